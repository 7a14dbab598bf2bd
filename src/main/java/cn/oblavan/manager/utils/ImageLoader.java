/*
 * Loads images from URLs or local files into ImageViews off the main thread. loadImage first
 * checks an in-memory LRU cache keyed by path. On a miss it queues a decode task, and a fixed
 * thread pool takes tasks from the queue in FIFO or LIFO order. Decoded bitmaps go into the cache
 * and are posted to the main thread, where the ImageView tag decides whether the result is still
 * wanted.
 */
package cn.oblavan.manager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载本地/网络图片：内存缓存 + 线程池，任务按FIFO或LIFO取
 */
public class ImageLoader {
    private static ImageLoader mInstance;
    /**
     * Sized in bytes: one eighth of the heap limit, with each bitmap counted by getByteCount.
     */
    private LruCache<String, Bitmap> mLruCache;
    private ExecutorService mThreadPool;
    private LinkedList<Runnable> mTaskQueue = new LinkedList<>();
    private Type mType;
    /**
     * Bound to the main Looper so that results reach views from worker threads.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    public enum Type {
        FIFO, LIFO
    }

    private ImageLoader(int threadCount, Type type) {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mType = type;
    }

    /**
     * Only the first call's threadCount and type take effect; later arguments are ignored.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // ImageView被复用时，只显示最后一次请求的图片
        imageView.setTag(path);
        Bitmap bitmap = mLruCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Before layout the width is 0, so the screen width is used as the downsampling target.
        final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getResources().getDisplayMetrics().widthPixels;
        addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = decode(path, reqWidth);
                if (bm == null) {
                    return;
                }
                // The cache key is the path alone, so the first decoded size is reused for every
                // view showing that path.
                mLruCache.put(path, bm);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops the result when the view has since been given
                        // another path.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }

    private synchronized void addTask(Runnable task) {
        mTaskQueue.add(task);
        // Each queued task gets one pool job, and that job takes whichever task the order picks
        // when it runs; with LIFO the newest request is served first, e.g. rows just scrolled into
        // view.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next = takeTask();
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private synchronized Runnable takeTask() {
        // Both addTask and takeTask are synchronized on this instance, so adding and taking never
        // race on the LinkedList.
        return mType == Type.FIFO ? mTaskQueue.pollFirst() : mTaskQueue.pollLast();
    }

    private Bitmap decode(String path, int reqWidth) {
        try {
            // Remote images are decoded at full size, without the width-based sampling used below.
            if (path.startsWith("http")) {
                InputStream is = new URL(path).openStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
            // 本地图片按ImageView宽度压缩
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The sampling factor is the integer ratio of widths: a 4000px image for a 1080px view
            // gives 3, and a narrower image gives 1.
            options.inSampleSize = Math.max(options.outWidth / reqWidth, 1);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, and the task then leaves the view unchanged.
            return null;
        }
    }
}
