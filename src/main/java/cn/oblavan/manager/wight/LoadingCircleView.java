/*
 * Draws a light grey ring with a white arc over it whose sweep follows progress; setProgress
 * stores the value and asks for a redraw.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片下载进度圆环，进度0-100
 */
public class LoadingCircleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int progress;

    public LoadingCircleView(Context context) {
        super(context);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 3 dp, and the oval is inset by half of it so the line stays inside the
        // view.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // The arc starts at -90°, the top, and sweeps clockwise: 25 gives 90°, reaching three
        // o'clock. Progress is not clamped, and values of 100 or more draw a full ring.
        canvas.drawArc(mOval, -90, 360 * progress / 100f, false, mPaint);
    }
}
