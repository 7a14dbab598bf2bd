/*
 * Robolectric tests that drive the app's real screens and helpers against the HTTP server from
 * TestSupport.server(). They cover the session ending on sign-in elsewhere, retry on a stale
 * nonce, logout, the Settings and About screens, the update check, LocationService, push alias and
 * notifications, cookie sync and error reports. Most tests sign in with TestSupport.login, start
 * an Activity, act through TestSupport.click, then use waitFor on the asynchronous reply before
 * asserting. Results between activities are handed over through the shadow Activity, and
 * ShadowLooper moves the clock where a delay matters.
 */
package cn.oblavan.manager;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.oblavan.manager.act.AboutActivity;
import cn.oblavan.manager.act.LoginActivity;
import cn.oblavan.manager.act.SelectCityAct;
import cn.oblavan.manager.act.SetNavigateAct;
import cn.oblavan.manager.act.SettingAct;
import cn.oblavan.manager.fragments.BoardFragment;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.service.LocationService;
import cn.oblavan.manager.utils.JpushUtil;
import cn.oblavan.manager.utils.NotificationHelper;
import cn.oblavan.manager.utils.SBUtil;
import cn.oblavan.manager.utils.SDUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.SystemUtil;
import cn.oblavan.manager.utils.UserUtil;

import com.amap.api.location.AMapLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static cn.oblavan.manager.TestSupport.fix;
import static cn.oblavan.manager.TestSupport.lastToast;
import static cn.oblavan.manager.TestSupport.nextStarted;
import static cn.oblavan.manager.TestSupport.start;
import static cn.oblavan.manager.TestSupport.text;
import static cn.oblavan.manager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session, Settings and About, the update check, the background location and the push helpers. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The Robolectric application, used as the Context for preferences, services, packages and
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 2: the account signs in on another phone; the next reply says device_mismatch and every screen gives way to login. */
    @Test
    public void signingInElsewhereSendsThisPhoneBackToLogin() throws Exception {
        TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // A stored city list shows the dashboard has loaded, so the session is in use before the
        // second login.
        waitFor("dashboard's city list", () -> !SharedPreUtil.getString(app, "cityBean").isEmpty());
        // A cookieless HTTP login with the same account plays the other phone.
        assertTrue(post("/login", "username=manager&password=123456", null).contains("登录成功"));

        // The left title button opens the city picker for a result, and its request is the one
        // answered device_mismatch.
        TestSupport.click(main.findViewById(R.id.tvLeft));
        SelectCityAct city = start(SelectCityAct.class, shadowOf(main).getNextStartedActivityForResult().intent);
        waitFor("forced logout", city::isFinishing);
        // MainActivity closes too, not just the screen that got the reply.
        assertTrue(main.isFinishing());
        assertNull(UserUtil.getUser(app));
        assertEquals("", SharedPreUtil.getString(app, "_nonce"));
        // The location service is stopped along with the session.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent login = nextStarted(city);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("账号已在其他设备登录", login.getStringExtra("mapkey"));
        // The logout broadcast is limited to the app's own package.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SBUtil.logout.equals(i.getAction()) && app.getPackageName().equals(i.getPackage())));
    }

    /** Job 3: a stale _nonce is answered invalid_token; the request goes again with the new one, four times per screen, then the error shows. */
    @Test
    public void staleNonceIsRetriedFourTimesPerScreen() {
        TestSupport.login();
        // The stored city matches the city in the fix sent below.
        SharedPreUtil.setCity(app, "东莞市");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        TextView cars = main.findViewById(R.id.tv_car_count);
        waitFor("counts", () -> "4".equals(cars.getText().toString()));
        AMapLocationListener board = null;
        // Picks out the BoardFragment among the main screen's fragments; it is the location
        // listener that reloads the counts.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            board = f instanceof BoardFragment ? (BoardFragment) f : board;
        }
        for (int i = 1; i <= 5; i++) {
            // Blanking the count and storing a stale nonce before each fix makes each round's wait
            // prove that a fresh reply arrived.
            cars.setText("");
            SharedPreUtil.putString(app, "_nonce", "0");
            Objects.requireNonNull(board).onLocationChanged(fix(23.020536, 113.751765, "东莞市", 0));
            // Rounds one to four recover through a retry. The fifth finds the screen's four
            // retries used up, so the error toast shows and the count stays blank.
            if (i <= 4) {
                waitFor("retried counts " + i, () -> "4".equals(cars.getText().toString()));
            } else {
                waitFor("error shown", () -> "签名错误".equals(lastToast()));
                assertEquals("", cars.getText().toString());
            }
        }
    }

    /** Job 4 (with the mended device_id): confirm, and the session ends on the stand-in and on the phone. */
    @Test
    public void logoutEndsTheSessionOnBothSides() throws Exception {
        TestSupport.login();
        // Taken before logout so the old session can be replayed afterwards.
        String cookie = sessionCookie();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The right title button opens Settings.
        TestSupport.click(main.findViewById(R.id.tvRight));
        SettingAct setting = start(SettingAct.class, nextStarted(main));
        assertEquals("manager", text(setting, R.id.tv_name));

        TestSupport.click(setting.findViewById(R.id.id_tv_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        TestSupport.click(confirm.findViewById(R.id.dialog_button_finish));
        waitFor("logout", setting::isFinishing);
        assertNull(UserUtil.getUser(app));
        assertEquals("", SharedPreUtil.getString(app, "_nonce"));
        // The HTTP cookie store is emptied as well.
        assertTrue(DbCookieStore.INSTANCE.getCookies().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // Replaying the old cookie is answered no_login, so the server has ended the session too.
        assertTrue(post("/system/dep_list", "", cookie).contains("no_login"));
    }

    /** Job 36: the navigation app chosen is kept and shown; the notification row follows the system setting. */
    @Test
    public void settingsKeepTheNavigationAppAndFollowNotifications() {
        // Installing a package under that navigation app's name makes it count as present, so it
        // can be chosen.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(gaode);
        TestSupport.login();
        SettingAct setting = start(SettingAct.class, new Intent(app, SettingAct.class));
        TestSupport.click(setting.findViewById(R.id.id_rl_local));
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        // Settings asks for the choice with request code 102.
        assertEquals(102, pick.requestCode);
        SetNavigateAct navi = start(SetNavigateAct.class, pick.intent);
        TestSupport.click(navi.findViewById(R.id.rb_select_gd));
        TestSupport.click(navi.findViewById(R.id.btn_sure));
        assertTrue(navi.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result is handed
        // back by hand.
        shadowOf(setting).receiveResult(pick.intent, shadowOf(navi).getResultCode(), shadowOf(navi).getResultIntent());
        assertEquals("高德导航", text(setting, R.id.id_tv_local));
        // A fresh Settings screen shows the same choice, so it was stored, and a fresh picker
        // starts with it checked.
        assertEquals("高德导航", text(start(SettingAct.class, new Intent(app, SettingAct.class)), R.id.id_tv_local));
        assertTrue(((RadioButton) start(SetNavigateAct.class, pick.intent).findViewById(R.id.rb_select_gd)).isChecked());

        CheckBox notify = setting.findViewById(R.id.iv_notify);
        // Tapping the row opens the system app-details page instead of toggling it.
        TestSupport.click(notify);
        ShadowActivity.IntentForResult system = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.intent.getAction());
        // On return the row reads the system setting, still off here. The default of true in the
        // next check means it passes only if false was written.
        shadowOf(setting).receiveResult(system.intent, 0, null);
        assertFalse(notify.isChecked());
        assertFalse(SharedPreUtil.getBoolean(app, "isOpen", true));
        TestSupport.click(notify);
        // With notifications turned on in the system, the next return checks the row and stores
        // true. The default of false proves the write.
        notifications().setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, 0, null);
        assertTrue(notify.isChecked());
        assertTrue(SharedPreUtil.getBoolean(app, "isOpen", false));
    }

    /** Job 36: About shows the version and the account's email, mails and dials; an account without email keeps the company's. */
    @Test
    public void aboutShowsTheAccountEmailAndOpensMailAndDialer() {
        TestSupport.login();
        SettingAct setting = start(SettingAct.class, new Intent(app, SettingAct.class));
        // The version label shows the same on Settings and on About.
        assertEquals("V1.0.38", text(setting, R.id.id_tv_version));
        TestSupport.click(setting.findViewById(R.id.id_rl_about));
        AboutActivity about = start(AboutActivity.class, nextStarted(setting));
        assertEquals("V1.0.38", text(about, R.id.id_tv_version));
        assertEquals("manager@oblavan.example", text(about, R.id.id_tv_email));
        // Tapping the email opens a mail composer addressed to it.
        TestSupport.click(about.findViewById(R.id.id_tv_email));
        Intent mail = nextStarted(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:manager@oblavan.example", mail.getDataString());
        TestSupport.click(about.findViewById(R.id.id_tv_phone));
        // The phone row asks for confirmation in a dialog before dialing.
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_finish));
        Intent dial = nextStarted(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // A second account without an email signs in; waiting for its login screen to finish means
        // the session has switched.
        LoginActivity other = TestSupport.login("guangzhou", "654321");
        waitFor("second login", other::isFinishing);
        AboutActivity noEmail = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        // About falls back to a fixed address for that account.
        assertEquals("service@example.com", text(noEmail, R.id.id_tv_email));
    }

    /** Job 37: with storage granted, the start finds 1.0.40 on the stand-in, shows its log, and the button downloads it. */
    @Test
    public void newerVersionOnStartShowsItsLogAndDownloads() throws Exception {
        // Storage is granted before the start, so the check runs without a permission prompt.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        TestSupport.login();
        start(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor("update dialog", () -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("是否升级到1.0.40版本？", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增扫码绑定车辆"));
        TestSupport.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog closes once the positive button's download has finished.
        waitFor("download", () -> !dialog.isShowing());
        File apk = new File(Environment.getExternalStorageDirectory(), "manager-1.0.40.apk");
        long served = new File("stubs/server/files/manager-1.0.40.apk").length();
        assertTrue(served > 0);
        // The saved APK must have the same byte count as the file the server serves from
        // stubs/server/files.
        assertEquals(served, apk.length());
        // The default of true makes this pass only if the reply was stored as not forced.
        assertFalse(SharedPreUtil.getBoolean(app, "isForce", true));
    }

    /** Job 37 (mended row): the update row asks for storage first, then checks and says when the phone is up to date. */
    @Test
    public void updateRowAsksForStorageThenSaysUpToDate() {
        // The installed version is made the newest, so the check finds nothing to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.40";
        TestSupport.login();
        SettingAct setting = start(SettingAct.class, new Intent(app, SettingAct.class));
        TestSupport.click(setting.findViewById(R.id.id_rl_updata));
        // Without storage, the first tap only requests it.
        assertTrue(Arrays.asList(shadowOf(setting).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.WRITE_EXTERNAL_STORAGE"));
        TestSupport.settle();
        // The last toast is still the sign-in one, so no check ran.
        assertEquals("登录成功", lastToast());

        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        TestSupport.click(setting.findViewById(R.id.id_rl_updata));
        waitFor("up to date", () -> "已是最新版本".equals(lastToast()));
        // Up to date means no update dialog is shown.
        assertNull(updateDialog());
    }

    /** Job 38: started on resume; a fix is stored, a failed one is not; updatePosition reports to the stand-in and keeps the new _nonce. */
    @Test
    public void locationServiceStoresFixesAndReportsThePosition() {
        TestSupport.login();
        start(MainActivity.class, new Intent(app, MainActivity.class));
        boolean started = false;
        // Drains every started service, looking for LocationService among them.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= LocationService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);

        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // Reflection reaches the listener the service registered on its location helper, so fixes
        // can be fed in directly.
        AMapLocationListener registered = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mLocationUtil"), "mListener");
        registered.onLocationChanged(fix(23.020536, 113.751765, "东莞市", 0));
        // A second fix with a nonzero last argument must leave the first fix's stored values
        // alone.
        registered.onLocationChanged(fix(22.5, 114.0, "深圳市", 12));
        assertEquals("23.020536", SharedPreUtil.getLatitude(app));
        assertEquals("113.751765", SharedPreUtil.getLongitude(app));
        assertEquals("东莞市", SharedPreUtil.getCity(app));

        // Saved so the wait below can tell that the reply carried a new nonce.
        String nonce = SharedPreUtil.getString(app, "_nonce");
        ReParam position = new ReParam();
        position.put("latitude", SharedPreUtil.getLatitude(app));
        position.put("longitude", SharedPreUtil.getLongitude(app));
        service.updatePosition(position, null);
        waitFor("position reported", () -> !nonce.equals(SharedPreUtil.getString(app, "_nonce")));
        // The server recorded the stored latitude and longitude for the signed-in account.
        assertEquals("23.020536,113.751765", TestSupport.server().position("manager"));
    }

    /** Job 44: the push alias is set and cleared; a pushed message becomes a notification that opens MainActivity. */
    @Test
    public void pushAliasAndNotifications() {
        JpushUtil.registerPush("manager", app);
        // The alias answer arrives through the main looper, so the flag is read only after
        // settling.
        TestSupport.settle();
        assertTrue(JpushUtil.isRegisterPush);
        JpushUtil.unRegisterPush(app);
        TestSupport.settle();
        assertFalse(JpushUtil.isRegisterPush);

        // Two pushes with different messages and extras become two notifications.
        NotificationHelper.show(app, push("托运单SN001已送达", "{\"order_id\":\"5001\"}"));
        NotificationHelper.show(app, push("托运单SN002已取消", "{\"order_id\":\"5002\"}"));
        ShadowNotificationManager shown = notifications();
        assertEquals(2, shown.size());
        // Ids count up from 1, so notification 1 is the first push.
        assertEquals("托运单SN001已送达", String.valueOf(shown.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(shown.getNotification(2).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent marks itself as coming from a push and carries the push extra JSON
        // unchanged.
        assertTrue(open.getBooleanExtra("push", false));
        assertEquals("{\"order_id\":\"5002\"}", open.getStringExtra(JPushInterface.EXTRA_EXTRA));
        // The stored counter holds the next id: 3, after ids 1 and 2.
        assertEquals("3", SharedPreUtil.getString(app, "nofity_id"));
    }

    /** Job 44: a failed alias call (JPush's 6002 time-out) leaves the flag as it was and is asked again after a minute. */
    @Test
    public void failedAliasCallsAreAskedAgainLater() {
        // Settling first leaves the alias call as the first message on the main looper, where
        // answerAliasCall looks for it.
        TestSupport.settle();
        JpushUtil.isRegisterPush = false;
        JpushUtil.registerPush("manager", app);
        // The 6002 answer leaves the flag false.
        answerAliasCall(6002, "manager");
        assertFalse(JpushUtil.isRegisterPush);
        // A minute later the call is made again, and answered normally this time, it sets the
        // flag.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(JpushUtil.isRegisterPush);

        JpushUtil.unRegisterPush(app);
        // Unregistering fails the same way, and the flag stays true until the retry a minute
        // later.
        answerAliasCall(6002, "");
        assertTrue(JpushUtil.isRegisterPush);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(JpushUtil.isRegisterPush);
    }

    /** The stand-in answers code 0: its queued answer is taken off the main looper and the callback gets this one instead. */
    private static void answerAliasCall(int code, String alias) {
        // mMessages is the head of the main looper's queue, taken to be the pending alias answer.
        Message call = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        // The TagAliasCallback held by that pending Runnable.
        TagAliasCallback callback = ReflectionHelpers.getField(call.getCallback(), "val$callback");
        // Removed so the queued default answer never reaches the callback.
        call.getTarget().removeCallbacks(call.getCallback());
        callback.gotResult(code, alias, null);
        TestSupport.settle();
    }

    /** Job 44: the session cookie reaches the WebView store; an error report reaches the stand-in. */
    @Test
    public void sessionCookieReachesWebViewAndErrorReportIsSent() {
        TestSupport.login();
        String base = TestSupport.server().baseUrl();
        // syncCookie copies the app's session cookie into the WebView cookie store for the
        // server's base URL.
        SystemUtil.syncCookie(app, base);
        assertTrue(CookieManager.getInstance().getCookie(base).contains(sessionCookie()));

        RequestParams report = new RequestParams(base + "/system/error_info");
        report.addQueryStringParameter("error", "NullPointerException in BoardFragment");
        SDUtil.sendErrorInfo(report);
        // The server's reply is seen only in the log under tag hf, so the wait reads ShadowLog.
        waitFor("report answered", () -> ShadowLog.getLogsForTag("hf").stream().anyMatch(l -> l.msg.contains("已收到")));
    }

    /** The update dialog on screen, or null. */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matched by the title prefix so other dialogs are ignored; the first showing match
            // wins.
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith("是否升级")) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static Bundle push(String message, String extra) {
        // Same keys JPush uses to deliver a message, with a fixed title.
        Bundle b = new Bundle();
        b.putString(JPushInterface.EXTRA_TITLE, "运营管理");
        b.putString(JPushInterface.EXTRA_MESSAGE, message);
        b.putString(JPushInterface.EXTRA_EXTRA, extra);
        return b;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String sessionCookie() {
        // Returned as a Cookie header value, or null when there is no sid cookie.
        for (HttpCookie c : DbCookieStore.INSTANCE.getCookies()) {
            if ("sid".equals(c.getName())) {
                return "sid=" + c.getValue();
            }
        }
        return null;
    }

    /** A form POST from outside the app (another phone, or an old session cookie). */
    private static String post(String path, String form, String cookie) throws Exception {
        // Goes straight to the server, bypassing the app's HTTP stack and cookie store.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // With no cookie the request is anonymous, like one from another phone.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4 KB chunks until read returns -1, then decodes the body as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
