/*
 * Checks a server for a newer app version and, when the reply succeeds, shows the update library's
 * dialog for it. checkVersion builds the POST parameters (platform and current version) and hands
 * them, with the endpoint path, to updateApp. updateApp checks the network first, then configures
 * an UpdateAppManager with the OkGo HTTP adapter, the server host plus that path, and external
 * storage as the download target. The callback's parseJson maps the reply into an UpdateAppBean
 * and stores the server's force flag in shared preferences, and hasNewApp opens the dialog. One
 * shared instance is reached through getInstance.
 */
package cn.oblavan.manager.updateapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.Const;
import cn.oblavan.manager.dialogs.LoadingDialog;
import cn.oblavan.manager.utils.NetWorkUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.utils.Utils;

import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新软件工具类
 */

public class UpdateAppUtils {

    /**
     * Lazily created by getInstance; the private constructor leaves that method as the only way to
     * obtain an instance.
     */
    private static UpdateAppUtils updateAppUtils;
    private LoadingDialog mDialog;

    private UpdateAppUtils() {

    }

    /**
     * 创建实例
     */
    public static synchronized UpdateAppUtils getInstance() {
        if (updateAppUtils == null) {
            updateAppUtils = new UpdateAppUtils();
        }
        return updateAppUtils;
    }

    /**
     * 检查版本号
     */
    public void checkVersion(final Activity activity, boolean isForce) {
        // isForce is not sent to the server; it only decides whether a "latest version" toast
        // appears when the reply is not a success.
        Map<String, String> map = new HashMap();
        map.put("host_platform", "android");
        map.put("curr_ver", UnitUtil.getVersion(activity));
        updateApp(activity, map, "/system/last_version", isForce);
    }

    private void updateApp(final Activity activity, Map<String, String> map, String url, final boolean isForce) {
        // Without a connection the check stops here with a toast, and no request is made.
        if (!NetWorkUtil.checkNet(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.check_network));
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        UpdateAppManager.Builder builder = new UpdateAppManager.Builder()
                //当前Activity
                .setActivity(activity)
                //更新地址
                .setHttpManager(new OkGoUpdateHttpUtil())
                .setUpdateUrl(Const.host("manager.update.host", "https://api-manager-test.example") + url)
                .setPost(true)
                .setTopPic(R.mipmap.version_top) //标题顶部图片
                .setThemeColor(Color.parseColor("#ffd65b")) //设置主题色
                .setParams(map) //添加额外参数
                .setTargetPath(path);
        builder.build().checkNewApp(new UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String json) {
                // Only a success reply produces a bean, and setUpdate is hard-coded to Yes, so any
                // successful reply is treated as a new version whatever ver holds.
                if (ResultUtil.isSuccess(json)) {
                    Map result = ResultUtil.getContent(json);
                    String ver = ResultUtil.getData(result, "ver");
                    String desc = ResultUtil.getData(result, "content");
                    String url = ResultUtil.getData(result, "url");
                    boolean isConstraint = false;
                    // An is_force value of 1 after toInt marks the update as constrained and
                    // stores true under isForce; any other value, including a missing one, stores
                    // false.
                    int is_force = UnitUtil.toInt(ResultUtil.getData(result, "is_force"));
                    if (is_force == 1) {
                        SharedPreUtil.setBoolean(activity, "isForce", true);
                        isConstraint = true;
                    } else {
                        SharedPreUtil.setBoolean(activity, "isForce", false);
                    }
                    Utils.showPrintLog("下载路径=" + url);
                    UpdateAppBean updateAppBean = new UpdateAppBean();
                    try {
                        updateAppBean
                                //（必须）是否更新Yes,No
                                .setUpdate("Yes")
                                //（必须）新版本号，
                                .setNewVersion(ver)
                                //（必须）下载地址
                                .setApkFileUrl(url)
                                //（必须）更新内容
                                .setUpdateLog(desc + "\r\n")
                                //是否强制更新，可以不设置
                                .setConstraint(isConstraint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return updateAppBean;
                } else {
                    // Reached on a non-success reply; the toast appears only for checks started
                    // with isForce true, so other checks stay quiet.
                    if (isForce) {
                        ToastUtil.show(activity, "已是最新版本");
                    }
                }
                // A non-success reply ends here, so no UpdateAppBean is produced.
                return null;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                updateAppManager.showDialogFragment();
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void noNewApp() {

            }

        });
    }

    /**
     * 关闭progress dialog
     */
    public void closeDialog() {
        // Dismisses the loading dialog if it is showing; if dismiss throws, the reference is still
        // cleared.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            mDialog = null;
        }
    }
}
