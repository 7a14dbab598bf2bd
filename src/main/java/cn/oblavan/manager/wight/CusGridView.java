/*
 * Grid that asks for enough height to show every row instead of scrolling, for use inside a
 * scrolling parent.
 */
package cn.oblavan.manager.wight;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/***
 *
 * 嵌套在ScollView中使用，展开显示全部内容；
 * 可给ScollView设置 android:descendantFocusability="blocksDescendants"，防止抢夺GridView的焦点
 */
public class CusGridView extends GridView {

	public CusGridView(Context context) {
		super(context);
	}

	public CusGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CusGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 重新计算高度
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// The height spec is AT_MOST with the largest size a MeasureSpec can carry, because its
		// top two bits hold the mode; GridView then measures all rows and takes their full height.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
