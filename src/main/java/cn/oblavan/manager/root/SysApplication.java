/*
 * Keeps one process-wide list of Activities that should close together. Callers add each one as it
 * opens, then call finishActivity once to finish them all and empty the list.
 */
package cn.oblavan.manager.root;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录需要一起关闭的 Activity（扫码页），绑定成功后一起 finish
 */
public class SysApplication {

    private static SysApplication instance;
    /**
     * Holds strong references until finishActivity runs; adding the same Activity twice makes it
     * get finished twice.
     */
    private List<Activity> activityList = new LinkedList<>();

    private SysApplication() {
    }

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Cleared after finishing so that a later batch starts empty.
        activityList.clear();
    }
}
