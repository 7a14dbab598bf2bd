/*
 * Draws a circle, filled with circleColor or outlined with strokeColor, with optional bold text
 * centered over it. The three-argument constructor reads the colors, the radius (default 10dp) and
 * the text from XML attributes. onDraw builds fresh paints on each pass from those fields. Some
 * setters redraw, and the others leave their change for the next draw.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.oblavan.manager.R;

/**
 * 自定义圆形控件
 */
public class CusCircle extends View {

    private int outStrokeWidth = 2;//外边框宽度
    private int circleColor;//圆环的颜色
    private int mTextColor;//文字的颜色
    private float circleRadius; // 圆环的半径
    /**
     * -1 means no outline; opaque white is also -1 as an int, so passing white selects the filled
     * style.
     */
    private int strokeColor = -1;//外边框颜色

    private Paint mPiant, mTextPiant;
    private String text = "";
    private Context mContext;

    public CusCircle(Context context) {
        this(context, null);
    }

    public CusCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CusCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusCircle);
        circleColor = a.getColor(R.styleable.CusCircle_circleColor, Color.RED);
        circleRadius = a.getDimension(R.styleable.CusCircle_circleRadius, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
        text = a.getString(R.styleable.CusCircle_text);
        mTextColor = a.getColor(R.styleable.CusCircle_textColor, -1);
        strokeColor = a.getColor(R.styleable.CusCircle_strokeColor, -1);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPiant = new Paint();
        mPiant.setColor(circleColor);
        // With a stroke color the ring is drawn as an outline and circleColor is overwritten, so
        // circleColor shows only in the filled case.
        if (strokeColor != -1) {
            mPiant.setStyle(Paint.Style.STROKE);
            mPiant.setStrokeWidth(outStrokeWidth);//设置边框宽度
            mPiant.setColor(strokeColor);//传入的进行赋值
        } else {
            mPiant.setStyle(Paint.Style.FILL);
            mPiant.setStrokeWidth(0);
        }
        mPiant.setAntiAlias(true);// 消除锯齿

        // Half the width serves as both the x and the y of the center, so the circle sits centered
        // only when the view is square.
        int centX = getWidth() / 2;
        canvas.drawCircle(centX, centX, circleRadius, mPiant);

        //画文字
        if (!TextUtils.isEmpty(text)) {
            mTextPiant = new Paint();
            mTextPiant.setStrokeCap(Paint.Cap.ROUND);///字体线段style
            mTextPiant.setAntiAlias(true);
            // Text size equals half the width, for example 30px in a 60px view.
            mTextPiant.setTextSize(centX);
            // A color of 0 falls back to white; the attribute default of -1 already gives white.
            if (0 != mTextColor) {
                mTextPiant.setColor(mTextColor);
            } else {
                mTextPiant.setColor(Color.WHITE);
            }

            Paint.FontMetricsInt fontMetrics = mTextPiant.getFontMetricsInt();
            // Baseline that centers the font's top-to-bottom box: a height of 100, top -40 and
            // bottom 10 give (100 - 10 - 40)/2 + 40 = 65.
            int exactlyY = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;//内容的y轴居中计算办法
            mTextPiant.setTypeface(Typeface.DEFAULT_BOLD);//内容加粗
            // Measured after the bold typeface is set, so the horizontal centering uses the bold
            // width.
            float tvWidth = mTextPiant.measureText(text);
            canvas.drawText(text, centX - tvWidth / 2,exactlyY, mTextPiant);
        }
    }

    /**
     * 设置圆的背景颜色
     */
    public void setCircleColor(int color) {
        // Does not redraw; the color shows on the next draw, as with setText and setTextColor.
        this.circleColor = color;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
        invalidate();
        requestLayout();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
        requestLayout();
    }
}
