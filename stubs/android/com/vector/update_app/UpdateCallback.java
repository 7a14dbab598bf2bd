package com.vector.update_app;

/**
 * Stand-in for update-app's UpdateCallback (com.vector.update_app, not served by any registry;
 * the release form with the no-argument noNewApp): the steps of UpdateAppManager.checkNewApp.
 */
public class UpdateCallback {

    /** @return the new version, or null (or a bean that is not isUpdate) when there is none */
    protected UpdateAppBean parseJson(String json) {
        return null;
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    /** Before the request is sent. */
    protected void onBefore() {
    }

    /** When the reply (or the error) has come back, before it is handled. */
    protected void onAfter() {
    }

    /** The server has no newer version, or the check failed. */
    protected void noNewApp() {
    }
}
