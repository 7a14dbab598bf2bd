/*
 * A horizontal row of five ImageViews, created grey with 2 dp side padding, whose images setMark
 * switches between yellow and grey.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.oblavan.manager.R;

/**
 * 司机星级：五颗星，分数以内的整星点亮
 */
public class Star extends LinearLayout {

    private static final int COUNT = 5;

    public Star(Context context) {
        this(context, null);
    }

    public Star(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int space = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COUNT; i++) {
            ImageView iv = new ImageView(context);
            iv.setPadding(space, 0, space, 0);
            addView(iv);
        }
        setMark(0);
    }

    /**
     * 例如4.5分点亮4颗星
     */
    public void setMark(float mark) {
        // Star i+1 lights only when it fits within mark, so 0.9 lights none, 5 or more lights all,
        // and halves never show. Only the first COUNT children are touched.
        for (int i = 0; i < COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i + 1 <= mark ? R.mipmap.star_yellow : R.mipmap.star_gray);
        }
    }
}
