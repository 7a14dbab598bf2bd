/*
 * Adapts the update library's HttpManager interface to xUtils requests. GET parameters go into the
 * query string and POST parameters into a multipart body, and both results arrive through
 * StringCallback, which forwards success and error to the library's callback. download saves to
 * path/fileName and maps xUtils progress events onto the library's FileCallback. Cancel and finish
 * events are ignored, so a cancelled request reports neither success nor error.
 */
package cn.oblavan.manager.updateapp;

import com.vector.update_app.HttpManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 给UpdateAppManager用的网络请求（xUtils实现）
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        RequestParams rp = new RequestParams(url);
        // Each map entry becomes one query parameter; an empty map sends the bare URL.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            rp.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(rp, new StringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        RequestParams rp = new RequestParams(url);
        // Multipart encoding is used for every POST, whatever the parameters are.
        rp.setMultipart(true);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            rp.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(rp, new StringCallback(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        RequestParams rp = new RequestParams(url);
        // The target file is path joined with fileName, e.g. path "/sdcard/dl" and "app.apk" give
        // "/sdcard/dl/app.apk".
        rp.setSaveFilePath(new File(path, fileName).getAbsolutePath());
        x.http().get(rp, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                callback.onBefore();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is reported as a fraction, e.g. 500 of 2000 bytes gives 0.25; a total
                // of 0 or less reports 0 so nothing divides by zero.
                callback.onProgress(total > 0 ? current * 1f / total : 0, total);
            }

            @Override
            public void onSuccess(File result) {
                callback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                callback.onError(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Bridges an xUtils string callback to the update library's callback and keeps no other state.
     */
    private static class StringCallback implements org.xutils.common.Callback.CommonCallback<String> {
        private final Callback callBack;

        StringCallback(Callback callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(String result) {
            callBack.onResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callBack.onError(String.valueOf(ex.getMessage()));
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
