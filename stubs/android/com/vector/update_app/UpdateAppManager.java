package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for update-app's UpdateAppManager (com.vector.update_app, not served by any registry):
 * checkNewApp sends the params through the given HttpManager (POST or GET) to the update URL and
 * hands the reply to the callback; showDialogFragment shows the new version and its log in an
 * AlertDialog whose button downloads the APK through the HttpManager into the target path.
 * Nothing is installed.
 */
public class UpdateAppManager {

    private final Builder mBuilder;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mBuilder = builder;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback replyCallback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                UpdateAppBean updateApp = callback.parseJson(result);
                if (updateApp != null && updateApp.isUpdate()) {
                    mUpdateApp = updateApp;
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp();
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp();
            }
        };
        Map<String, String> params = mBuilder.params != null ? mBuilder.params : new HashMap<String, String>();
        if (mBuilder.isPost) {
            mBuilder.httpManager.asyncPost(mBuilder.updateUrl, params, replyCallback);
        } else {
            mBuilder.httpManager.asyncGet(mBuilder.updateUrl, params, replyCallback);
        }
    }

    /** A forced update (isConstraint) cannot be put off: no cancel button, not cancelable. */
    public void showDialogFragment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBuilder.activity)
                .setTitle("是否升级到" + mUpdateApp.getNewVersion() + "版本？")
                .setMessage(mUpdateApp.getUpdateLog())
                .setCancelable(!mUpdateApp.isConstraint())
                .setPositiveButton("立即升级", null);
        if (mBuilder.topPic != 0) {
            builder.setIcon(mBuilder.topPic);
        }
        if (!mUpdateApp.isConstraint()) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.show();
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (mBuilder.themeColor != 0) {
            button.setTextColor(mBuilder.themeColor);
        }
        // The dialog stays open while the APK downloads; the button shows the progress.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setEnabled(false);
                download(dialog, button);
            }
        });
    }

    private void download(final AlertDialog dialog, final Button button) {
        String url = mUpdateApp.getApkFileUrl();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        mBuilder.httpManager.download(url, mBuilder.targetPath, fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                button.setText("0%");
            }

            @Override
            public void onProgress(float progress, long total) {
                button.setText(Math.round(progress * 100) + "%");
            }

            @Override
            public void onResponse(File file) {
                dialog.dismiss();
            }

            @Override
            public void onError(String error) {
                button.setText("立即升级");
                button.setEnabled(true);
                Toast.makeText(mBuilder.activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static class Builder {

        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean isPost;
        private int topPic;
        private int themeColor;
        private Map<String, String> params;
        private String targetPath;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.isPost = post;
            return this;
        }

        /** Image shown at the top of the dialog. */
        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        /** Colour of the dialog's update button. */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** Folder the APK is saved into. */
        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        /**
         * No field is checked here, unlike the library's build, which throws NullPointerException
         * when the activity, HttpManager or update URL is missing.
         */
        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
