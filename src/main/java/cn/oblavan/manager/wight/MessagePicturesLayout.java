/*
 * A FlowLayout of square thumbnails, so they wrap into rows, that passes taps and long presses to
 * a Callback. set rebuilds every thumbnail and keeps the views in iPictureList, whose index ties
 * each view to the same index in the URL and receipt lists. A tap either toggles that receipt's
 * select flag or asks to open the large image, depending on the mode given to set.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.oblavan.manager.entity.ReceiptList;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片缩略图九宫格，点击缩略图交给Callback（通常打开ImageWatcher查看大图）
 */
public class MessagePicturesLayout extends FlowLayout implements View.OnClickListener, View.OnLongClickListener {

    private final List<ImageView> iPictureList = new ArrayList<>();
    private List<String> mUrlList;
    private List<ReceiptList> mReceiptList;
    /**
     * Position of this whole group in an outer list, passed back unchanged.
     */
    private int mPosition;
    private boolean isSelect;
    private int mImageWidth;
    private final int mSpace;
    private Callback mCallback;

    public MessagePicturesLayout(Context context) {
        this(context, null);
    }

    public MessagePicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 80 dp thumbnails with 4 dp gaps, converted to pixels.
        mImageWidth = (int) (80 * density);
        mSpace = (int) (4 * density);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 缩略图边长，单位dp
     */
    public void setImageWidth(int width) {
        // Takes effect only at the next set, since existing thumbnails keep their params.
        mImageWidth = (int) (width * getResources().getDisplayMetrics().density);
    }

    /**
     * @param thumbList 缩略图地址
     * @param urlList   大图地址，与缩略图一一对应
     * @param position  所在列表的位置
     * @param rlList    每张图对应的回执，可为null
     * @param select    true时点击为选中，否则查看大图
     */
    public void set(List<String> thumbList, List<String> urlList, int position, List<ReceiptList> rlList, boolean select) {
        mUrlList = urlList;
        mReceiptList = rlList;
        mPosition = position;
        isSelect = select;
        // Old thumbnails go first, so calling set again on a reused row never stacks images.
        removeAllViews();
        iPictureList.clear();
        for (int i = 0; i < thumbList.size(); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(this);
            iv.setOnLongClickListener(this);
            MarginLayoutParams lp = new MarginLayoutParams(mImageWidth, mImageWidth);
            // Right and bottom margins alone give the gaps between thumbnails and between rows.
            lp.setMargins(0, 0, mSpace, mSpace);
            addView(iv, lp);
            iPictureList.add(iv);
            Glide.with(getContext()).load(thumbList.get(i)).into(iv);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback a tap does nothing, not even toggle selection.
        if (mCallback == null) {
            return;
        }
        if (isSelect) {
            // Select mode needs a receipt list at least as long as the thumbnails; the tapped
            // view's index picks its receipt.
            ReceiptList rl = mReceiptList.get(iPictureList.indexOf(v));
            rl.setSelect(!rl.isSelect());
            // The callback gets the whole receipt list, not just the toggled item.
            mCallback.onThumbPictureSelect(mPosition, iPictureList.size(), mReceiptList);
        } else {
            mCallback.onThumbPictureClick((ImageView) v, iPictureList, mUrlList, mReceiptList);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mCallback == null) {
            return false;
        }
        int index = iPictureList.indexOf(v);
        Map<String, Object> map = new HashMap<>();
        // The large-image URL at the pressed index, not the thumbnail's.
        map.put("url", mUrlList.get(index));
        map.put("position", mPosition);
        mCallback.onThumbPicturePress(map, index);
        // Returning true consumes the press so no click follows; the false above leaves the press
        // to normal handling.
        return true;
    }

    public interface Callback {
        void onThumbPictureClick(ImageView clickedImage, List<ImageView> imageGroupList, List<String> urlList, List<ReceiptList> rlList);

        void onThumbPictureSelect(int position, int size, List<ReceiptList> rlList);

        void onThumbPicturePress(Map map, int position);
    }
}
