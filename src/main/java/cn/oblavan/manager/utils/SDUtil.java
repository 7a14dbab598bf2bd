/*
 * Manages app folders on external storage. createDir builds <storage root>/<subs>, defaulting to
 * "mabang", and the cache folder is <root>/mabang/Acache, which getAcache measures and clearAcache
 * empties. Each path helper calls createDir again, which creates the folder if it is missing and
 * returns null when storage is not mounted. The class also saves a Bitmap as a JPEG and sends an
 * error-report request.
 */
package cn.oblavan.manager.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SDUtil {
    /**
     * Default folder under the storage root, and also the parent of the cache folder.
     */
    private static String _dirName = "mabang";// 图片文件夹路径
    /**
     * Appended to _dirName, giving the cache path "mabang/Acache" relative to the root.
     */
    private static String _dirSubs = "/Acache";

    /**
     * Deletes only the direct entries; File.delete fails on a non-empty subfolder, so such a
     * folder and its contents stay.
     */
    public static void clearAcache() {
        File dir = acacheFile();
        File[] files = dir.listFiles();
        int len;
        if (files != null && (len = files.length) > 0) {
            for (int i = 0; i < len; i++) {
                files[i].delete();
            }
        }
    }

    public static String getAcache() {
        // Total bytes of all files under the cache folder, counted recursively, then formatted by
        // UnitUtil.FileSize.
        long acacheSize = SDUtil.getDirSize(acacheFile());
        return UnitUtil.FileSize(acacheSize);
    }

    /**
     * Sums file sizes depth-first. Any exception, such as a null listing for a missing folder,
     * stops the walk and returns the bytes counted so far.
     */
    private static long getDirSize(File dir) {
        long size = 0;
        try {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirSize(fileList[i]);

                } else {
                    size = size + getFileSize(fileList[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Uses FileInputStream.available(), an int, as the size of a freshly opened file; a missing or
     * unreadable file counts as 0.
     */
    private static long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis;
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取Acache路径
     *
     * @return
     */
    public static File acacheFile() {
        return createDir(_dirName + _dirSubs);
    }

    /**
     * 获取Acache路径
     *
     * @return
     */
    public static String acachePath() {
        File sdDir;
        sdDir = createDir(_dirName + _dirSubs);
        return sdDir.toString();
    }

    /**
     * 创建公用SDcard路径文件夹
     *
     * @return
     */
    public static File createDir() {
        return createDir(null);
    }

    /**
     * 创建SDcard路径文件夹
     *
     * @return
     */
    public static File createDir(String subs) {
        File dirFile = null;
        try {
            boolean sdCardExist = isExistSD();
            if (sdCardExist) {
                File sdDir = null;
                // 获取根目录
                sdDir = Environment.getExternalStorageDirectory();
                // 得到文件夹路径
                subs = TextUtils.isEmpty(subs) ? _dirName : subs;
                // Empty or null subs falls back to _dirName; e.g. subs "mabang/Acache" gives
                // <root>/mabang/Acache, and mkdirs below also creates any missing parent folders.
                String path = sdDir.getPath() + '/' + subs;
                dirFile = new File(path);
                if (!dirFile.exists()) { // 判断文件是否存在
                    dirFile.mkdirs(); // 创建文件夹
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives null, the same result as unmounted storage.
            dirFile = null;
        }
        return dirFile;
    }

    /**
     * 获取图片路径
     *
     * @return
     */
    public static String bitmapPath() {
        return createDir().toString();
    }

    /**
     * 获得带文件夹名称的路径对象
     *
     * @param fileName
     * @return
     */
    public static File createFileOnSD(String fileName) {
        File file = null;
        try {
            File dir = createDir();
            // createDir() can return null; new File(null, fileName) is then just fileName, a
            // relative path.
            file = new File(dir, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 判断SDCard是否存在[当没有外挂SD卡时,内置ROM也被识别为存在sd卡]
     *
     * @return
     */
    public static boolean isExistSD() {
        boolean result = false;
        try {
            String sdcard = Environment.getExternalStorageState();
            // 判断sd卡是否存在
            result = Environment.MEDIA_MOUNTED.equals(sdcard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存bitmap图片
     *
     * @param quality 图片品质，0-100
     * @param name    图片名
     * @param bitmap  需要保存的bitmap
     * @return
     */
    public static String saveBitmap(int quality, String name, Bitmap bitmap) {
        String result = null;
        if (isExistSD()) {
            // Writes to a fixed path under /sdcard. Returns null when storage is not mounted or the
            // file cannot be opened.
            File f = new File("/sdcard/" + name + ".jpg");
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is flushed and closed before the path is returned; a failure here is
                // only printed, and the path is still returned.
                if (fOut != null) {
                    try {
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            result = f.getAbsolutePath();
        }
        return result;
    }

    /**
     * 错误数据上传；
     *
     * @param params
     */
    public static void sendErrorInfo(RequestParams params) {
        // Sends params as a GET request and returns at once. Only onSuccess acts, by logging the
        // response; errors, cancellation and completion are ignored.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("hf", "发送成功=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
