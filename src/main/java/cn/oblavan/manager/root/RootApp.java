/*
 * Sets up process-wide pieces when the app starts: xUtils, a main-thread Handler, the database
 * config, and a list of live Activities kept current by lifecycle callbacks. The static getters
 * return useful values only after onCreate has run. finishActivities and ExitApp both close every
 * Activity in that list.
 */
package cn.oblavan.manager.root;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化 xUtils，提供主线程 Handler、数据库和打开的 Activity 列表
 */
public class RootApp extends Application {

    /**
     * These statics are assigned in onCreate; before that, getApp and getMainHandle return null.
     */
    private static RootApp app;
    private static Handler mainHandle;
    private static DbManager.DaoConfig daoConfig;

    /** 被挤下线后置为 true */
    public boolean isShowDialog;

    /** 当前存活的 Activity，按创建顺序 */
    private final List<Activity> activities = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mainHandle = new Handler(Looper.getMainLooper());
        // xUtils must be initialised here before x.getDb or x.http is used anywhere.
        x.Ext.init(this);
        // Only the config is built here; the database itself is obtained on each getDbManager call
        // through x.getDb.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("manager.db")
                .setDbVersion(1);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list holds the Activities not yet
                // destroyed, in creation order.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static RootApp getApp() {
        return app;
    }

    public static Handler getMainHandle() {
        return mainHandle;
    }

    /**
     * 数据库（表 SelectedDriversDb）
     */
    public static DbManager getDbManager() {
        try {
            // Returns null when xUtils fails to open the database, so callers must check the
            // result.
            return x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 关闭此刻已打开的所有 Activity。被挤下线时先跳转登录页再调用，
     * 登录页此时还未创建，所以不会被关闭。
     */
    public void finishActivities() {
        // Loops over a copy so that onActivityDestroyed removing entries cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * 退出应用：关闭所有 Activity
     */
    public void ExitApp() {
        // Only finishes Activities; the process itself keeps running.
        finishActivities();
    }
}
