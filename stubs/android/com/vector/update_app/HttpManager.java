package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for update-app's HttpManager (com.vector.update_app, not served by any registry): the
 * network layer the app hands to UpdateAppManager (the app's OkGoUpdateHttpUtil implements it).
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** @param progress the fraction downloaded, 0..1 */
        void onProgress(float progress, long total);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }
}
