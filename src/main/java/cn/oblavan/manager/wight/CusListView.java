/*
 * List that measures itself tall enough for all of its items, so it expands fully inside a
 * scrolling parent.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**

 * 嵌套在ScollView中使用，展开显示全部内容；
 * 可给ScollView设置 android:descendantFocusability="blocksDescendants"，防止抢夺ListView的焦点
 */
public class CusListView extends ListView {

public CusListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
}

public CusListView(Context context, AttributeSet attrs) {
	super(context, attrs);
}

public CusListView(Context context) {
	super(context);
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	// 重新计算高度 expandSpec
	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2 ,
			 				MeasureSpec.AT_MOST);
	// Replaces the parent's height spec with AT_MOST and the largest 30-bit size, which makes
	// ListView add up the height of every item.
	super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
