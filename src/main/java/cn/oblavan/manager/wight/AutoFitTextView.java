package cn.oblavan.manager.wight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 *  按控件宽度缩小字号的Textview
 */
@SuppressLint("AppCompatCustomView")
public class AutoFitTextView extends TextView {

    private Paint mTextPaint;
    private float mTextSize;

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shrinks the text size one pixel at a time until the text fits between the paddings. It never
     * grows the size back, and it does nothing for null text, a zero width or no room between the
     * paddings.
     */
    private void refitText(String text, int textWidth){
        if(text == null || textWidth <= 0)
            return;
        // Works on a copy of the view's paint, so trial sizes don't touch the drawn text until the
        // final setTextSize.
        mTextPaint = new Paint();
        mTextPaint.set(this.getPaint());
        int targetWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        if (targetWidth <= 0)
            return;
        float[] textWidths = new float[text.length()];
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        float textLen = bounds.width();
        mTextSize = getTextSize();
        while (textLen > targetWidth){
            --mTextSize;
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.getTextWidths(text, textWidths);
            textLen = 0;
            for (float width : textWidths) {
                textLen += width;
            }
        }
        // Applied in pixels to match the unit returned by getTextSize().
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        refitText(this.getText().toString(), this.getWidth());
    }
}
