/*
 * Draws a five-star rating bar from two square bitmaps and turns a touch x-coordinate into a star
 * count. The constructor fixes every size from bHeight: each star is bHeight pixels square, each
 * gap is bHeight/4, and the left edges are stored in position1 to position5. A touch stores its x
 * in scrollX and redraws. onDraw and getStartNum map scrollX to a count with the same bounds, and
 * each draw reports that count to the listener.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.oblavan.manager.R;

public class CommentView extends View {

    /**
     * Last touched or set x-coordinate, in pixels from the view's left edge; only onDraw and
     * getStartNum read it.
     */
    private float scrollX;
    private Bitmap notSelectBitmap;
    private Bitmap selectBitmap;
    private int bHeight;
    private int space;
    private int width;
    private int position2;
    private int position3;
    private int position4;
    private int position5;
    private boolean mTouchEnable = true;

    public float getScroX() {
        return scrollX;
    }

    /**
     * Redraws right away, so the filled stars and the listener follow the new value.
     */
    public void setScroX(float x) {
        scrollX = x;
        invalidate();
    }

    /**
     * Does not redraw; a disabled view ignores touches but still accepts setScroX.
     */
    public void setmTouchEnable(boolean mTouchEnable) {
        this.mTouchEnable = mTouchEnable;
    }

    /**
     * 自定义评分控件
     *
     * @param context
     * @param bHeight 传入公共界面的统一的标准高度，必须传入！！！
     */
    public CommentView(Context context, int bHeight) {
        super(context);
        this.bHeight = bHeight;
        //按照4分的比例计算控件的空余位置
        space = bHeight / 4;
        // With bHeight 40, space is 10 and the total width is 5*40 + 4*10 = 240 pixels.
        width = bHeight * 5 + space * 4;
        notSelectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.star_gray);
        //强转成正方形的图片，防止图片扭曲失真
        notSelectBitmap = ThumbnailUtils.extractThumbnail(notSelectBitmap, bHeight, bHeight);
        selectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.star_yellow);
        selectBitmap = ThumbnailUtils.extractThumbnail(selectBitmap, bHeight, bHeight);
        // Each left edge is one star plus one gap past the previous one; with bHeight 40 the edges
        // are 0, 50, 100, 150 and 200.
        position2 = bHeight + space;
        position3 = bHeight * 2 + space * 2;
        position4 = bHeight * 3 + space * 3;
        position5 = bHeight * 4 + space * 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        canvas.drawBitmap(notSelectBitmap, position1, 0, paint);
        canvas.drawBitmap(notSelectBitmap, position2, 0, paint);
        canvas.drawBitmap(notSelectBitmap, position3, 0, paint);
        canvas.drawBitmap(notSelectBitmap, position4, 0, paint);
        canvas.drawBitmap(notSelectBitmap, position5, 0, paint);

        // A star counts once scrollX passes its left edge, so a touch in the gap after a star
        // still counts that star; the bounds are strict, so an x exactly on an edge, such as 50,
        // fills no star.
        if (scrollX > position1 && scrollX < position2) {
            canvas.drawBitmap(selectBitmap, position1, 0, paint);
        } else if (scrollX > position2 && scrollX < position3) {
            canvas.drawBitmap(selectBitmap, position1, 0, paint);
            canvas.drawBitmap(selectBitmap, position2, 0, paint);
        } else if (scrollX > position3 && scrollX < position4) {
            canvas.drawBitmap(selectBitmap, position1, 0, paint);
            canvas.drawBitmap(selectBitmap, position2, 0, paint);
            canvas.drawBitmap(selectBitmap, position3, 0, paint);
        } else if (scrollX > position4 && scrollX < position5) {
            canvas.drawBitmap(selectBitmap, position1, 0, paint);
            canvas.drawBitmap(selectBitmap, position2, 0, paint);
            canvas.drawBitmap(selectBitmap, position3, 0, paint);
            canvas.drawBitmap(selectBitmap, position4, 0, paint);
        } else if (scrollX > position5) {
            canvas.drawBitmap(selectBitmap, position1, 0, paint);
            canvas.drawBitmap(selectBitmap, position2, 0, paint);
            canvas.drawBitmap(selectBitmap, position3, 0, paint);
            canvas.drawBitmap(selectBitmap, position4, 0, paint);
            canvas.drawBitmap(selectBitmap, position5, 0, paint);
        }
        // Runs on every draw, not only when the count changes, so the listener can receive the
        // same count repeatedly.
        if (mListener != null) {
            mListener.onChange(getStartNum());
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent asked for with the fixed size from the constructor, so
        // layout params cannot resize the stars.
        setMeasuredDimension(width, bHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnable) {
            return false;
        } else {
            switch (event.getAction()) {
                // Only the initial press sets the rating; returning true claims the gesture, but
                // later moves fall to the final return false and change nothing.
                case MotionEvent.ACTION_DOWN:
                    scrollX = (int) event.getX();
                    invalidate();
                    return true;
            }
        }
        return false;
    }

    /**
     * Uses the same mapping as onDraw: with edges 0, 50, 100, 150 and 200, an x of 75 gives 2, 210
     * gives 5, and 0 or an unset value gives 0.
     */
    public int getStartNum() {
        int num = 0;
        if (scrollX > position1 && scrollX < position2) {
            num = 1;
        } else if (scrollX > position2 && scrollX < position3) {
            num = 2;
        } else if (scrollX > position3 && scrollX < position4) {
            num = 3;
        } else if (scrollX > position4 && scrollX < position5) {
            num = 4;
        } else if (scrollX > position5) {
            num = 5;
        }
        return num;
    }

    /**
     * 设置变化监听
     *
     * @param mListener
     */
    public void setOnChangeListener(onChangeListener mListener) {
        this.mListener = mListener;
    }

    private onChangeListener mListener;
    /**
     * 第一个星星位置
     */
    private static int position1 = 0;

    public interface onChangeListener {
        void onChange(int num);
    }
}
