/*
 * Static and instance helpers for getting, saving, resizing and displaying images. Static methods
 * load bitmaps from a content Uri or a URL, render an ImageView into a bitmap, save that bitmap
 * and announce it to the media scanner, and rescale a bitmap. Instance methods are reached through
 * the lazily created getIn object. They bind URLs to ImageViews with the xUtils image loader,
 * using placeholders or a progress view.
 */
package cn.oblavan.manager.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.wight.LoadingCircleView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.common.Callback;
import org.xutils.common.util.IOUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * 加载路径图片
     */
    public static Bitmap getBitmapFromUri(Uri mUri, Context context) {
        // Any failure, including an unreadable Uri, is logged and turned into null.
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), mUri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取imageView的bitmap对象
     */
    public static Bitmap getViewBitmap(ImageView addViewContent) {
        if (addViewContent == null) {
            return null;
        }
        // Uses the view's current size, so the view must already be laid out; a zero width or
        // height makes Bitmap.createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(addViewContent.getWidth(), addViewContent
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        addViewContent.draw(canvas);
        return bitmap;
    }

    /**
     * 保存照片
     */
    public static void saveBitmap(Context context, ImageView iv) {
        try {
            // The view is drawn into a bitmap and saved under a random name. A null saved path
            // becomes an empty File path, which skips the broadcast.
            String saved = SDUtil.saveBitmap(100, UnitUtil.randName(null), getViewBitmap(iv));
            File path = new File(saved == null ? "" : saved);
            if (!TextUtils.isEmpty(path.getPath())) {
                Uri uri = Uri.fromFile(path);
                // The scan broadcast asks the media scanner to index the saved file so it appears
                // in the media store.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重设bitmap的高宽
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth,
                                          int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        // Each scale factor is target size over source size for its axis, e.g. 200x100 resized to
        // 100x100 gives 0.5 and 1.0, so the aspect ratio is not kept.
        float scaleWidth = newWidth / (float) width;
        float scaleHeight = newHeight / (float) height;
        // CREATE A MATRIX FOR THE MANIPULATION
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                width, height, matrix, false);
        // createBitmap can return the same object when nothing changes; the source is recycled
        // only when a distinct bitmap came back, so callers must not use bm afterwards.
        if (resizedBitmap != bm) {
            bm.recycle();
        }
        return resizedBitmap;
    }

    private static BitmapUtil mBitmapUtil;

    /**
     * Lazily creates the single shared instance used to call the instance methods.
     */
    public static BitmapUtil getIn() {
        if (mBitmapUtil == null) {
            mBitmapUtil = new BitmapUtil();
        }
        return mBitmapUtil;
    }


    /**
     * Loads url into iv stretched to fill it, showing home_logo while loading and on failure; GIFs
     * are not ignored.
     */
    public void setB(ImageView iv, String url) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.home_logo)
                .setLoadingDrawableId(R.mipmap.home_logo).build();
        x.image().bind(iv, url, imageOptions);
    }

    /**
     * Works like the two-argument form but uses the caller's drawable as both the loading and the
     * failure placeholder.
     */
    public void setB(ImageView iv, String url, int drawId) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(drawId)
                .setLoadingDrawableId(drawId).build();
        x.image().bind(iv, url, imageOptions);
    }

    /**
     * Uses the same options as the two-argument setB.
     */
    public void setAD(ImageView iv, String url) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.home_logo)
                .setLoadingDrawableId(R.mipmap.home_logo).build();
        x.image().bind(iv, url, imageOptions);
    }

    public void setPicSelector(String url, ImageView iv) {
        // Delegates to the ImageLoader obtained with 3 and LIFO; xUtils is not used here.
        ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        imageLoader.loadImage(url, iv);
    }

    /**
     * Hides iv and shows mLCV while waiting, feeds mLCV the download percent, and shows iv again
     * on success or error; a cancellation leaves both views as they are.
     */
    public void display(final ImageView iv, final String url, final LoadingCircleView mLCV) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        x.image().bind(iv, url, imageOptions, new Callback.ProgressCallback<Drawable>() {
            @Override
            public void onWaiting() {
                iv.setVisibility(View.GONE);
                mLCV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percent is computed in long arithmetic before the cast, e.g. 500 of 2000
                // bytes gives 25.
                mLCV.setProgress((int) (100 * current / total));
            }

            @Override
            public void onSuccess(Drawable result) {
                iv.setVisibility(View.VISIBLE);
                mLCV.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                iv.setVisibility(View.VISIBLE);
                mLCV.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 获取远程或本地图片
     */
    public static Bitmap GetLocalOrNetBitmap(String imageurl) {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(imageurl).openStream(), 1024);

            // The whole response is read into memory through 1024-byte buffers before decoding.
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            IOUtil.copy(in, out);
            // Flushing pushes the last buffered bytes into dataStream; without it toByteArray
            // could miss the tail.
            out.flush();
            byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null for data it cannot decode, so callers get null both for
            // I/O errors and for non-image content.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable getDrawable(String url) {
        URL myFileUrl = null;
        Drawable drawable = null;
        try {
            // Opens a connection and builds the drawable straight from the stream; an I/O error
            // leaves the result null.
            myFileUrl = new URL(url);
            URLConnection conn = myFileUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            drawable = Drawable.createFromStream(is, "background.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

}
