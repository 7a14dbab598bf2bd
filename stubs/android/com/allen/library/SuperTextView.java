package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for SuperTextView (com.allen.library, not served by any registry): a row with a left
 * TextView and a right TextView, constructible from XML.
 */
public class SuperTextView extends RelativeLayout {

    private final TextView mLeftView;
    private final TextView mRightView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes reach only RelativeLayout here, unlike the library's SuperTextView, which
     * also reads its own row text and style attributes from them.
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftView = new TextView(context);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(mLeftView, left);
        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.END);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(mRightView, right);
    }

    public SuperTextView setLeftString(CharSequence string) {
        mLeftView.setText(string);
        return this;
    }

    public SuperTextView setRightString(CharSequence string) {
        mRightView.setText(string);
        return this;
    }

    public SuperTextView setRightTextColor(int color) {
        mRightView.setTextColor(color);
        return this;
    }

    public String getLeftString() {
        return mLeftView.getText().toString();
    }

    public String getRightString() {
        return mRightView.getText().toString();
    }
}
