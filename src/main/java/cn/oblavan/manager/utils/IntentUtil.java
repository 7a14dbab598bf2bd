/*
 * Helpers that build and fire Android intents for the rest of the app. They start activities with
 * extras, return results, and open the browser, the share sheet and SMS. They also hand navigation
 * off to the AMap or Baidu map apps. Most activity helpers store their payload under the MAPKEY
 * extra and a second value under STRINGKEY, so a receiving activity must read those keys with the
 * getter that matches the overload used; a map, a string or an int can each sit under MAPKEY. The
 * login-aware helpers check UserUtil.isLogin first and send a logged-out user to MainActivity
 * instead of the target. The map helpers share a static package-name list that is filled from
 * PackageManager before each installed-app check.
 */
package cn.oblavan.manager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.oblavan.manager.MainActivity;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentUtil {
    /**
     * Installed package names collected by initPackageManager; haveGaodeMap and haveBaiduMap each
     * fill it and then test it for their package.
     */
    private static List<String> mPackageNames = new ArrayList<>();

    private static final String GAODE_PACKAGE_NAME = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE_NAME = "com.baidu.BaiduMap";

    /**
     * Extra key for the main payload; depending on the overload it holds a HashMap, a String, an
     * int, a List or another Serializable.
     */
    public static final String MAPKEY = "mapkey";
    /**
     * Extra key for the secondary value; despite its name it carries an int in every overload
     * except jump(ctx, cls, String, String), where it holds a String.
     */
    public static final String STRINGKEY = "stringkey";

    /**
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param data 【ArrayList<Map>】
     */
    public static void jumpList(Context ctx, Class<? extends Activity> cls, ArrayList<Map> data, int code, int fromType) {
        // The list, the int code and fromType travel as three separate extras, so the receiver
        // reads the list under MAPKEY, the code under STRINGKEY and the origin under "fromType".
        Intent intent = new Intent(ctx, cls);
        intent.putExtra(MAPKEY, data);
        intent.putExtra(STRINGKEY, code);
        intent.putExtra("fromType", fromType);

        ctx.startActivity(intent);
    }


    /**
     * Returns true when the user is not logged in and MainActivity has been started instead, so
     * callers can stop their own navigation; when logged in it returns false and starts nothing.
     */
    public static boolean isGoLogin(Context ctx){
        if (!UserUtil.isLogin(ctx)){
            jump(ctx, MainActivity.class);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Opens cls only for a logged-in user; otherwise the user lands on MainActivity and cls is
     * never started.
     */
    public static void jumpLogin(Context ctx,Class<? extends Activity> cls){
          if (!UserUtil.isLogin(ctx)){
             jump(ctx, MainActivity.class);
          }else {
              jump(ctx,cls);
          }

    }

    /**
     * Same login gate as the two-argument form, but the logged-in path forwards the map through
     * jumpMap under MAPKEY.
     */
    public static void jumpLogin(Context ctx,Class<? extends Activity> cls,Map map){
        if (!UserUtil.isLogin(ctx)){
            jump(ctx, MainActivity.class);
        }else {
            jumpMap(ctx,cls,map);
        }

    }
    /**
     * 仅携带map数据
     *
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param data 【HashMap<String,Object>】
     */
    public static void jump(Context ctx, Class<? extends Activity> cls, Map data) {
        Intent intent = new Intent(ctx, cls);
        Bundle bundle = new Bundle();
        // The cast requires a HashMap; any other Map implementation throws ClassCastException
        // here, before the activity starts.
        bundle.putSerializable(MAPKEY, (HashMap<String, Object>) data);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * Java picks this overload for any argument that matches no narrower one; data must implement
     * Serializable, or the cast throws ClassCastException.
     */
    public static void jump(Context ctx, Class<? extends Activity> cls, Object data) {
        Intent intent = new Intent(ctx, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MAPKEY, (Serializable) data);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * 不携带任何数据
     *
     * @param ctx 上下文
     * @param cls 目标Activity类
     */
    public static void jump(Context ctx, Class<? extends Activity> cls) {
        Intent intent = new Intent(ctx, cls);
        ctx.startActivity(intent);
    }

    /**
     * 仅携带string数据
     *
     * @param ctx 上下文
     * @param cls 目标Activity类
     * @param string 【String】
     */
    public static void jump(Context ctx, Class<? extends Activity> cls, String string) {

        Intent intent = new Intent(ctx, cls);
        // Only MAPKEY is set, so the receiver reads the string with getStringExtra(MAPKEY).
        intent.putExtra(MAPKEY, string);
        ctx.startActivity(intent);
    }

    /**
     * 仅携带其他数据
     *
     * @param ctx 上下文
     * @param cls 目标Activity类
     * @param other 【int】
     */
    public static void jump(Context ctx, Class<? extends Activity> cls, int other) {

        Intent intent = new Intent(ctx, cls);
        // The int goes under STRINGKEY, not MAPKEY, so the receiver reads it with
        // getIntExtra(STRINGKEY, default).
        intent.putExtra(STRINGKEY, other);
        ctx.startActivity(intent);
    }

    /**
     * 仅携带string和其他数据
     *
     * @param ctx 上下文
     * @param cls 目标Activity类
     * @param string 【String】
     * @param other  【String】
     */
    public static void jump(Context ctx, Class<? extends Activity> cls, String string, String other) {

        Intent intent = new Intent(ctx, cls);
        intent.putExtra(MAPKEY, string);
        intent.putExtra(STRINGKEY, other);
        ctx.startActivity(intent);
    }

    /**
     * 仅携带string和其他数据
     *
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param string 【String】
     * @param code   请求码
     */
    public static void jump(Activity ctx, Class<? extends Activity> cls, String string, int code) {

        Intent intent = new Intent(ctx, cls);
        intent.putExtra(MAPKEY, string);
        intent.putExtra(STRINGKEY, code);
        // code is both stored as an extra and used as the request code, so onActivityResult in ctx
        // sees the same number that the target read from STRINGKEY.
        ctx.startActivityForResult(intent, code);
    }

    /**
     * 带map对象
     *
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param data 【HashMap<String,Object>】
     */
    public static void jumpMap(Context ctx, Class<? extends Activity> cls, Map data) {
        // Builds the same intent as jump(ctx, cls, Map); both wrap the HashMap in a Bundle under
        // MAPKEY.
        Intent intent = new Intent(ctx, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MAPKEY, (HashMap<String, Object>) data);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * Map对象和其他参数
     *
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param data 【HashMap<String,Object>】
     */
    public static void jump(Context ctx, Class<? extends Activity> cls, Map data, int code) {
        Intent intent = new Intent(ctx, cls);
        // The map is put directly as a Serializable extra rather than through a Bundle, but the
        // receiver still reads it with getSerializableExtra(MAPKEY).
        intent.putExtra(MAPKEY, (HashMap<String, Object>) data);
        intent.putExtra(STRINGKEY, code);
        ctx.startActivity(intent);
    }

    /**
     * Map对象和其他参数
     *
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param data 【HashMap<String,Object>】
     */
    public static void jumpMap(Context ctx, Class<? extends Activity> cls, Map data, int code) {
        Intent intent = new Intent(ctx, cls);
        intent.putExtra(MAPKEY, (HashMap<String, Object>) data);
        intent.putExtra(STRINGKEY, code);
        ctx.startActivity(intent);
    }

    /**
     * The target gets no extras; its result comes back to ctx.onActivityResult tagged with
     * reqCode.
     */
    public static void jumpForResult(Activity ctx, Class<? extends Activity> cls, int reqCode) {
        Intent intent = new Intent(ctx, cls);
        ctx.startActivityForResult(intent, reqCode);
    }

    /**
     * Unlike jump(Activity, cls, String, int), the request code and the STRINGKEY value are
     * separate here, so other can differ from reqCode.
     */
    public static void jumpForResult(Activity ctx, Class<? extends Activity> cls, int reqCode, String string, int other) {
        Intent intent = new Intent(ctx, cls);
        intent.putExtra(MAPKEY, string);
        intent.putExtra(STRINGKEY, other);
        ctx.startActivityForResult(intent, reqCode);
    }

    public static void jumpForResult(Activity ctx, Class<? extends Activity> cls, int reqCode, int other) {
        // Passes an empty string, so the target always finds a non-null string under MAPKEY; for
        // example, reqCode 3 and other 7 give MAPKEY "" and STRINGKEY 7, with results tagged 3.
        jumpForResult(ctx, cls, reqCode, "", other);
    }

    /**
     * 携带map数据跳转并等待结果，other 既作为请求码，也放入 bundle 中传递
     */
    public static void jumpForResult(Activity ctx, Class<? extends Activity> cls, Map data, int other) {
        Intent intent = new Intent(ctx, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MAPKEY, (HashMap<String, Object>) data);
        bundle.putInt(STRINGKEY, other);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent, other);
    }

    /**
     * Uses an implicit ACTION_VIEW intent, so the system picks a handler for the URL's scheme; if
     * no app can handle it, startActivity throws ActivityNotFoundException.
     */
    public static void jumpBrowser(Context ctx, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        ctx.startActivity(intent);
    }


    /**
     * 结果返回传递
     *
     * @param ctx  上下文
     * @param cls  目标Activity类
     * @param data 【String】
     */
    public static void jumpBack(Activity ctx, Class<? extends Activity> cls, String data) {
        // cls only names the intent's component, while setResult hands the intent back to the
        // caller as result data. Unlike the other jumpBack overloads, this one does not call
        // finish, so ctx stays open until it is finished elsewhere.
        Intent intent = new Intent(ctx, cls);
        intent.putExtra(MAPKEY, data);

        ctx.setResult(Activity.RESULT_OK, intent);
    }

    public static void jumpBack(Activity ctx, Class<? extends Activity> cls, int code) {
        Intent intent = new Intent(ctx, cls);
        // The int is stored under MAPKEY, so the caller reads it with getIntExtra(MAPKEY, default)
        // in onActivityResult.
        intent.putExtra(MAPKEY, code);

        ctx.setResult(Activity.RESULT_OK, intent);
        ctx.finish();
    }


    /**
     * 结果返回传递
     *
     * @param ctx  上下文
     * @param data 【String】
     */
    public static void jumpBack(Activity ctx, String data) {
        Intent intent = new Intent();
        intent.putExtra(MAPKEY, data);

        ctx.setResult(Activity.RESULT_OK, intent);
        ctx.finish();
    }

    /**
     * 结果返回传递
     *
     * @param ctx  上下文
     * @param data 【HashMap<String,Object>】
     */
    public static void jumpBack(Activity ctx, Map data) {
        Intent intent = new Intent();
        // The same HashMap cast applies here; a different Map type throws before any result is set
        // or the activity finishes.
        intent.putExtra(MAPKEY, (HashMap<String, Object>) data);

        ctx.setResult(Activity.RESULT_OK, intent);
        ctx.finish();
    }

    /**
     * 结果返回传递
     *
     * @param ctx  上下文
     * @param data 【String】
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static void jumpBack(Activity ctx, String data, double latitude, double longitude) {
        Intent intent = new Intent();
        intent.putExtra(MAPKEY, data);
        // The coordinates go under their own "latitude" and "longitude" keys next to the string
        // under MAPKEY, and the caller reads them with getDoubleExtra.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);

        ctx.setResult(Activity.RESULT_OK, intent);
        ctx.finish();
    }

    public static void call(Context ctx, String mobile) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
    }

    /**
     * 分享对话框
     *
     * @param activityTitle 选择框标题
     * @param msgTitle      标题
     * @param msgText       内容
     * @param imgPath       图片路径
     */
    public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/*");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser wraps the intent so the user picks the target app from a dialog titled
        // activityTitle.
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }

    public static void sendMsg(Context ctx, String mobile) {
        // Targets the messaging app through its MIME type; "address" pre-fills the recipient and
        // "sms_body" the text, which is left empty here.
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.putExtra("address", mobile);
        it.putExtra("sms_body", "");
        it.setType("vnd.android-dir/mms-sms");

        ctx.startActivity(it);
    }

    /**
     * 静态读取安装列表，如果安装，则目录存在。
     */
    public static boolean isInstallByRead(String packageName) {
        // Checks for the package's data directory by path instead of asking PackageManager, and
        // returns whatever File.exists reports for that path.
        return new File("/data/data/" + packageName).exists();
    }

    public static void openGaoDeMap(Context mContext, double mDesLatitude, double mDesLongitude) {
        if (haveGaodeMap(mContext)) {
            // Navigation starts only when both values are above zero; for example, a latitude of 0
            // or any negative longitude makes the method return without doing anything.
            if (mDesLatitude > 0 && mDesLongitude > 0) {
                LatLng mDesLatLng = new LatLng(mDesLatitude, mDesLongitude);

                NaviPara naviPara = new NaviPara();
                naviPara.setTargetPoint(mDesLatLng);
                // 设置导航策略，这里是避免拥堵
                naviPara.setNaviStyle(NaviPara.DRIVING_AVOID_CONGESTION);
                // 调起高德地图导航
                try {
                    AMapUtils.openAMapNavi(naviPara, mContext);
                } catch (AMapException e) {
                    // 如果没安装会进入异常，调起下载页面
                    AMapUtils.getLatestAMapApp(mContext);
                }
            }
        } else {
            Toast.makeText(mContext, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=" + GAODE_PACKAGE_NAME);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        }
    }

    public static void openBaiDuMap(Context mContext, double mDesLatitude, double mDesLongitude) {
        if (haveBaiduMap(mContext)) {
            if (mDesLatitude > 0 && mDesLongitude > 0) {
                Intent intent = null;
                try {
                    // Intent.getIntent parses this intent: URI into an intent aimed at the Baidu
                    // package with scheme bdapp, carrying the given coordinates as the
                    // destination.
                    intent = Intent.getIntent("intent://map/direction?" +
                            "destination=latlng:" + mDesLatitude + "," + mDesLongitude + "|name:我的目的地" +        //终点
                            "&mode=driving&" +          //导航路线方式
                            "&src=appname" +
                            "#Intent;" +
                            "scheme=bdapp;" +
                            "package=" + BAIDU_PACKAGE_NAME + ";" +
                            "end");

                    mContext.startActivity(intent); //启动调用
                } catch (URISyntaxException e) {
                    // A malformed URI is only logged; no navigation or store fallback follows.
                    Utils.showPrintLog("intent=" + e.getMessage());
                }
            }
        } else {
            Toast.makeText(mContext, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=" + BAIDU_PACKAGE_NAME);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Same store fallback as openGaoDeMap, guarded by resolveActivity so startActivity
            // runs only when a handler exists.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Adds the name of every package that getInstalledPackages(0) reports to mPackageNames; the
     * flag 0 requests only basic package info.
     */
    private static void initPackageManager(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        //获取所有apk信息
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                mPackageNames.add(packageInfos.get(i).packageName);
            }
        }
    }

    //判断手机已经安装的app
    public static boolean haveGaodeMap(Context mContext) {
        initPackageManager(mContext);
        // True if the AMap package name is in the shared list after the fill above.
        return mPackageNames.contains(GAODE_PACKAGE_NAME);
    }

    //判断手机已经安装的app
    public static boolean haveBaiduMap(Context mContext) {
        initPackageManager(mContext);
        return mPackageNames.contains(BAIDU_PACKAGE_NAME);
    }

    public static boolean isWeChatAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                // Compares ignoring case and returns on the first match; it returns false if the
                // list is null or nothing matches.
                if (packageInfos.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    // 获取 MIUI 版本号
    private static String getMiuiVersion() {
        String propName = KEY_MIUI_VERSION_NAME;
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command for the MIUI property and reads only its first output
            // line. line is null when the command prints nothing, and the method returns null on
            // an IOException.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Utils.showPrintLog("MiuiVersion = " + line);

        return line;
    }

}
