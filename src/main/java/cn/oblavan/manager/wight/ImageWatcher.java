/*
 * A full-screen black overlay holding a ViewPager of large images. Helper builds it on top of an
 * Activity's content, and it stays hidden until show is called. show installs a fresh
 * PictureAdapter over the given URLs and jumps to the tapped thumbnail's index. Each page loads
 * through the caller's Loader and reports long presses along with the matching receipt.
 * handleBackPressed, also run when a page is tapped, hides the overlay and drops the adapter so
 * its pages are removed.
 */
package cn.oblavan.manager.wight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.oblavan.manager.entity.ReceiptList;

import java.util.List;

/**
 * 全屏查看大图：盖在Activity内容之上，左右滑动切换，点击或返回键关闭
 */
public class ImageWatcher extends FrameLayout {

    private final ViewPager vPager;
    /**
     * Must be set before show, and only Helper.create sets it.
     */
    private Loader mLoader;
    /**
     * 0 means none, in which case the loader's own error drawable is used.
     */
    private int mErrorImageRes;
    private OnPictureLongPressListener mLongPressListener;
    /**
     * Both lists are read by page position; a receipt list, when given, must be at least as long
     * as the URL list.
     */
    private List<String> mUrlList;
    private List<ReceiptList> mReceiptList;

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // 显示时拦下所有触摸，不传给下层界面
        setClickable(true);
        vPager = new ViewPager(context);
        addView(vPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts hidden, so the overlay sits in the hierarchy without covering anything until
        // show.
        setVisibility(GONE);
    }

    /**
     * @param clickedImage   被点击的缩略图
     * @param imageGroupList 同组的全部缩略图
     * @param urlList        大图地址
     * @param rlList         对应的回执，可为null
     */
    public boolean show(ImageView clickedImage, List<ImageView> imageGroupList, List<String> urlList, List<ReceiptList> rlList) {
        mUrlList = urlList;
        mReceiptList = rlList;
        // A new adapter on every call rebuilds all pages for the new list.
        vPager.setAdapter(new PictureAdapter());
        // indexOf gives -1 when the tapped view is not in the group, and max turns that into the
        // first page. The thumbnails and URLs are taken to share one order.
        vPager.setCurrentItem(Math.max(imageGroupList.indexOf(clickedImage), 0), false);
        setVisibility(VISIBLE);
        return true;
    }

    /**
     * 正在显示时关闭并返回true，否则返回false
     */
    public boolean handleBackPressed() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        // Clearing the adapter destroys every page, which removes their ImageViews from the pager.
        vPager.setAdapter(null);
        return true;
    }

    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // show sets mUrlList before attaching the adapter, so it is set whenever this runs.
            return mUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any page closes the viewer.
                    handleBackPressed();
                }
            });
            iv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongPressListener != null) {
                        // The receipt is null when none were given, and the final argument is
                        // always 0 here.
                        mLongPressListener.onPictureLongPress(iv, mUrlList.get(position), position,
                                mReceiptList == null ? null : mReceiptList.get(position), 0);
                    }
                    return true;
                }
            });
            // The callbacks may run later; each writes to this page's own ImageView, captured
            // above.
            mLoader.load(getContext(), mUrlList.get(position), new LoadCallback() {
                @Override
                public void onResourceReady(Bitmap resource) {
                    iv.setImageBitmap(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    iv.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (mErrorImageRes != 0) {
                        iv.setImageResource(mErrorImageRes);
                    } else {
                        iv.setImageDrawable(errorDrawable);
                    }
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem.
            container.removeView((View) object);
        }
    }

    public static class Helper {
        private final Activity activity;
        private Loader loader;
        private int errorImageRes;
        private OnPictureLongPressListener longPressListener;

        /**
         * Private, so instances come only from with().
         */
        private Helper(Activity activity) {
            this.activity = activity;
        }

        public static Helper with(Activity activity) {
            return new Helper(activity);
        }

        public Helper setLoader(Loader loader) {
            this.loader = loader;
            return this;
        }

        public Helper setErrorImageRes(int errorImageRes) {
            this.errorImageRes = errorImageRes;
            return this;
        }

        public Helper setOnPictureLongPressListener(OnPictureLongPressListener listener) {
            this.longPressListener = listener;
            return this;
        }

        /**
         * 创建并加到Activity内容区的最上层（初始隐藏）
         */
        public ImageWatcher create() {
            // The watcher's context is the Activity itself.
            ImageWatcher watcher = new ImageWatcher(activity);
            watcher.mLoader = loader;
            watcher.mErrorImageRes = errorImageRes;
            watcher.mLongPressListener = longPressListener;
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Added as the last child, so it draws above the existing content; each call to create
            // adds one more watcher.
            content.addView(watcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return watcher;
        }
    }

    /**
     * 图片加载器，由调用方实现（如Glide）
     */
    public interface Loader {
        /**
         * The result comes back through lc, whose three methods each set the page image.
         */
        void load(Context context, String url, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Bitmap resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface OnPictureLongPressListener {
        /**
         * ImageWatcher always passes 0 as type.
         */
        void onPictureLongPress(ImageView v, String url, int pos, ReceiptList rl, int type);
    }
}
