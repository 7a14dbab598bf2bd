/*
 * A RadioButton with no added behaviour: each constructor passes straight to the platform one.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部导航、筛选条使用的单选按钮
 */
public class RadioButtonPlus extends RadioButton {

    public RadioButtonPlus(Context context) {
        super(context);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
