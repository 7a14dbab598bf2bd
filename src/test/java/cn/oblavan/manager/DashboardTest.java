/*
 * Drives MainActivity and its BoardFragment under Robolectric, feeding location fixes, clicks,
 * activity results and key events by hand, and reading counts and city names back from the
 * fragment's views. Every test logs in through TestSupport. Private fragment fields such as mLat,
 * mLon and isLocal are read by reflection. Requests are made to fail by pointing the
 * manager.api.host system property at an unreachable address, which a finally block restores. The
 * cached city list under the cityBean preference is shared by the board, SelectCityAct and the
 * assertions.
 */
package cn.oblavan.manager;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblavan.manager.act.AnnualListActivity;
import cn.oblavan.manager.act.CarCountDetailAct;
import cn.oblavan.manager.act.CarQueryAct;
import cn.oblavan.manager.act.DriverQueryAct;
import cn.oblavan.manager.act.InsureListActivity;
import cn.oblavan.manager.act.LoginActivity;
import cn.oblavan.manager.act.SelectCityAct;
import cn.oblavan.manager.act.SettingAct;
import cn.oblavan.manager.act.SpecialTaskAct;
import cn.oblavan.manager.act.ViolationActivity;
import cn.oblavan.manager.act.ZxingActivity;
import cn.oblavan.manager.dialogs.ConfirmDialog;
import cn.oblavan.manager.fragments.BoardFragment;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.UserUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static cn.oblavan.manager.TestSupport.fix;
import static cn.oblavan.manager.TestSupport.lastToast;
import static cn.oblavan.manager.TestSupport.nextStarted;
import static cn.oblavan.manager.TestSupport.start;
import static cn.oblavan.manager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, the menu, the first-run prompts and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Robolectric's application for the running test, used as the Context for intents, preferences
     * and system-service shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 5: the city list comes and is cached; a failed fix changes nothing; a fix in 东莞市 brings its counts, and a later fix in 深圳市 brings 深圳's; a later request that fails is told. */
    @Test
    public void dashboardShowsTheCountsOfTheLocatedCity() {
        TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        BoardFragment board = board(main);
        // Waits until the board has stored the downloaded city list under cityBean, so the fixes
        // below meet a filled list.
        waitFor("city list cached", () -> SharedPreUtil.getString(app, "cityBean").contains("深圳市"));
        // A fix in 北京市 is expected to leave both the city label and the car count empty after
        // settling.
        board.onLocationChanged(fix(39.9, 116.4, "北京市", 12));
        TestSupport.settle();
        assertEquals("", text(board, R.id.tvLeft));
        assertEquals("", text(board, R.id.tv_car_count));

        board.onLocationChanged(fix(23.020536, 113.751765, "东莞市", 0));
        // Counts arrive asynchronously, so the test polls until the car-count view is non-empty
        // before it reads the other views.
        waitFor("counts", () -> !text(board, R.id.tv_car_count).isEmpty());
        assertEquals("东莞市", text(board, R.id.tvLeft));
        assertEquals("4", text(board, R.id.tv_car_count));
        assertEquals("3", text(board, R.id.tv_driver_count));
        // The fix's coordinates are also persisted as strings, with all six decimals kept.
        assertEquals("23.020536", SharedPreUtil.getLatitude(app));
        assertEquals("113.751765", SharedPreUtil.getLongitude(app));

        board.onLocationChanged(fix(22.533191, 113.930478, "深圳市", 0));
        // Polls for 深圳's value 3 rather than for non-empty text, because the view still holds 东莞's
        // 4 until the new response lands.
        waitFor("深圳's counts", () -> "3".equals(text(board, R.id.tv_car_count)));
        assertEquals("深圳市", text(board, R.id.tvLeft));

        // Keeps the current host so that the finally block can put it back; later tests in the
        // same JVM read the same property.
        String host = System.getProperty("manager.api.host");
        // A loopback address on port 1 makes the next count request fail to connect, and the
        // network-error toast is expected.
        System.setProperty("manager.api.host", "http://127.0.0.1:1");
        try {
            board.onLocationChanged(fix(23.020536, 113.751765, "东莞市", 0));
            waitFor("a failed request is told", () -> "网络开小差了，请稍后再试哦。".equals(lastToast()));
        } finally {
            System.setProperty("manager.api.host", host);
        }
    }

    /** Job 6: another city picked in SelectCityAct brings its counts, and the map goes to its geocoded centre. */
    @Test
    public void pickingAnotherCityReloadsCountsAndMovesTheMap() {
        TestSupport.login();
        // Storing 东莞市 before the activity starts makes the board load that city's counts, 4 cars,
        // without any fix.
        SharedPreUtil.setCity(app, "东莞市");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        BoardFragment board = board(main);
        waitFor("counts", () -> "4".equals(text(board, R.id.tv_car_count)));

        TestSupport.click(board.getView().findViewById(R.id.tvLeft));
        // The city label opens SelectCityAct for a result and passes the current city as the city
        // extra.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("东莞市", pick.intent.getStringExtra("city"));
        SelectCityAct city = start(SelectCityAct.class, pick.intent);
        ListView list = city.findViewById(R.id.lv_question);
        // Three cities are expected once the list arrives; row 0 is the current 东莞市 and is the
        // only row checked, so row 1 (深圳市) is shown unchecked.
        waitFor("cities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_sel).getVisibility());
        View shenzhen = list.getAdapter().getView(1, null, list);
        assertEquals("深圳市", ((TextView) shenzhen.findViewById(R.id.id_tv_city)).getText().toString());
        assertEquals(View.GONE, shenzhen.findViewById(R.id.iv_sel).getVisibility());
        // Clicking a row sets the result and finishes SelectCityAct at once.
        TestSupport.click(shenzhen);
        assertTrue(city.isFinishing());

        // Robolectric does not carry results between activities, so the picker's result code and
        // intent are handed back to MainActivity by hand.
        shadowOf(main).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        waitFor("new counts", () -> "3".equals(text(board, R.id.tv_car_count)));
        assertEquals("深圳市", text(board, R.id.tvLeft));
        assertEquals("3", text(board, R.id.tv_driver_count));
        // mLat and mLon are private to BoardFragment; the polled centre, 22.543099 and 114.057868,
        // is what the test expects the geocoder to return for 深圳市.
        waitFor("geocoded centre", () -> (double) ReflectionHelpers.getField(board, "mLat") == 22.543099);
        assertEquals(114.057868, (double) ReflectionHelpers.getField(board, "mLon"), 1e-9);
    }

    /** Job 6/7 rule: picking the phone's own city (the 当前定位 row) re-locates by GPS instead of geocoding. */
    @Test
    public void pickingTheLocatedCityRelocatesByGps() {
        TestSupport.login();
        SharedPreUtil.setCity(app, "深圳市");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        BoardFragment board = board(main);
        waitFor("counts", () -> "3".equals(text(board, R.id.tv_car_count)));
        TestSupport.click(board.getView().findViewById(R.id.tvLeft));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectCityAct city = start(SelectCityAct.class, pick.intent);
        waitFor("cities", () -> ((ListView) city.findViewById(R.id.lv_question)).getAdapter() != null);
        // tv_loca shows the stored city, here 深圳市, as the phone's own city.
        assertEquals("深圳市", TestSupport.text(city, R.id.tv_loca));
        TestSupport.click(city.findViewById(R.id.tv_loca));
        shadowOf(main).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // Instead of geocoding, the board sets isLocal and waits for a GPS fix, so after settling
        // mLat is still 0.0.
        assertTrue((boolean) ReflectionHelpers.getField(board, "isLocal"));
        TestSupport.settle();
        assertEquals(0.0, (double) ReflectionHelpers.getField(board, "mLat"), 0);
    }

    /** Job 7: the locate button re-centres on the next fix, which also sets the city and its counts. */
    @Test
    public void locateButtonRecentresOnTheNextFix() {
        TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        BoardFragment board = board(main);
        // The locate button is pressed only once the city list is cached, so the fix below can be
        // matched to a city.
        waitFor("city list cached", () -> !SharedPreUtil.getString(app, "cityBean").isEmpty());
        TestSupport.click(board.getView().findViewById(R.id.id_iv_location));
        // isLocal stays set until a fix arrives; the fix below clears it and moves the map to that
        // fix.
        assertTrue((boolean) ReflectionHelpers.getField(board, "isLocal"));

        board.onLocationChanged(fix(22.533191, 113.930478, "深圳市", 0));
        assertFalse((boolean) ReflectionHelpers.getField(board, "isLocal"));
        assertEquals(22.533191, (double) ReflectionHelpers.getField(board, "mLat"), 1e-9);
        // The same fix is persisted as the stored latitude string.
        assertEquals("22.533191", SharedPreUtil.getLatitude(app));
        waitFor("counts", () -> "3".equals(text(board, R.id.tv_car_count)));
        assertEquals("深圳市", text(board, R.id.tvLeft));
    }

    /** Job 9: every menu entry opens its screen with the caller's extras; the five unbuilt ones say so. */
    @Test
    public void menuOpensEveryEntryAndFlagsTheUnbuiltOnes() {
        TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        TestSupport.click(main.findViewById(R.id.rb_menu));
        // A LinkedHashMap keeps the insertion order, so each entry is clicked and its start
        // checked before the next entry is clicked.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.tv_car_check, CarQueryAct.class);
        screens.put(R.id.tv_driver_check, DriverQueryAct.class);
        screens.put(R.id.tv_car_insure, InsureListActivity.class);
        screens.put(R.id.tv_car_detail, CarCountDetailAct.class);
        screens.put(R.id.tv_car_collect, CarCountDetailAct.class);
        screens.put(R.id.tv_violation, ViolationActivity.class);
        screens.put(R.id.tv_special_task, SpecialTaskAct.class);
        screens.put(R.id.tv_car_annual, AnnualListActivity.class);
        screens.put(R.id.tv_car_scan, ZxingActivity.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            TestSupport.click(main.findViewById(e.getKey()));
            Intent next = nextStarted(main);
            assertEquals(e.getValue().getName(), next.getComponent().getClassName());
            // Both tv_car_detail and tv_car_collect open CarCountDetailAct; the stringkey extra
            // tells them apart, 2 for detail and 1 for collect.
            if (e.getKey() == R.id.tv_car_detail || e.getKey() == R.id.tv_car_collect) {
                assertEquals(e.getKey() == R.id.tv_car_detail ? 2 : 1, next.getIntExtra("stringkey", 0));
            }
        }
        // Drains every start still recorded, so the assertNull checks below see only what the
        // unbuilt entries start.
        while (nextStarted(main) != null) {
            // the screens started before the menu (LoginActivity's MainActivity) are left behind
        }
        for (int id : new int[]{R.id.tv_order_dispatch, R.id.tv_driver_dispatch, R.id.tv_car_turnout, R.id.tv_car_turnin, R.id.tv_accident}) {
            // Resets the toast shadow so that only this click's toast can satisfy the check.
            ShadowToast.reset();
            TestSupport.click(main.findViewById(id));
            assertEquals("待开发……", lastToast());
            assertNull(nextStarted(main));
        }
    }

    /** Jobs 1 and 9: without a stored user the menu and Settings send the user to LoginActivity. */
    @Test
    public void withoutAUserMenuAndSettingsOpenLogin() {
        TestSupport.login();
        // Built with its own controller rather than TestSupport.start, so the same activity can be
        // paused and resumed after the user is cleared.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        TestSupport.click(main.findViewById(R.id.rb_menu));
        // The user is cleared after the menu is already shown; the pause and resume that follow
        // must make tv_car_check go to LoginActivity.
        UserUtil.clearUser(app);
        controller.pause().resume();
        TestSupport.click(main.findViewById(R.id.tv_car_check));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // SettingAct started without a user is expected to toast 请先登录, finish itself and start
        // LoginActivity.
        SettingAct setting = start(SettingAct.class, new Intent(app, SettingAct.class));
        assertEquals("请先登录", lastToast());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    }

    /** Job 39: permissions are asked; the GPS and notification prompts open their settings and tell on return; network changes are passed on; offline no request goes out. */
    @Test
    public void firstStartAsksForPermissionsGpsAndNotifications() {
        // GPS is switched off before the activity starts, so the GPS prompt appears on first
        // start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The storage permission request is expected under request code 1.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));

        // prompt finds the showing ConfirmDialog by its title; confirming opens the
        // location-source settings for a result.
        TestSupport.click(prompt("为了准确定位，建议您开启GPS").findViewById(R.id.tv_sure));
        ShadowActivity.IntentForResult gps = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
        // Returning with result code 0 while GPS is still off must bring the GPS-off toast.
        shadowOf(main).receiveResult(gps.intent, 0, null);
        waitFor("gps toast", () -> "GPS尚未开启，定位功能将无法使用".equals(lastToast()));

        TestSupport.click(prompt("为了及时收到消息，建议您开启通知").findViewById(R.id.tv_sure));
        ShadowActivity.IntentForResult notify = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, notify.intent.getAction());
        // Notifications are enabled in the shadow before the return, so the notification-off toast
        // must not appear.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        shadowOf(main).receiveResult(notify.intent, 0, null);
        TestSupport.settle();
        assertNotEquals("通知尚未开启，将无法收到消息提醒", lastToast());

        // A null active network plus a CONNECTIVITY_ACTION broadcast simulates going offline;
        // recorded broadcasts are cleared first so only what follows is searched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle();
        boolean told = false;
        // Looks for a newMsg broadcast whose stringkey is noNet and whose package is this app's
        // own.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told |= "cn.estronger.svan.driver.newMsg".equals(i.getAction()) && "noNet".equals(i.getStringExtra("stringkey"))
                    && app.getPackageName().equals(i.getPackage());
        }
        assertTrue(told);

        // SelectCityAct opened while offline must toast check_network and never fetch, so cityBean
        // in the sp_string preferences stays empty.
        start(SelectCityAct.class, new Intent(app, SelectCityAct.class));
        TestSupport.settle();
        TestSupport.settle();
        assertEquals(app.getString(R.string.check_network), lastToast());
        assertEquals("no request goes out offline", "", app.getSharedPreferences("sp_string", 0).getString("cityBean", ""));
    }

    /** Job 39: a resume asks for storage again only for a forced update; phone state is asked for while install-time permissions are held. */
    @Test
    public void permissionsAreAskedOnceAndPhoneStateToo() {
        // Wifi-state and coarse-location are granted before the first start, leaving storage and
        // phone state to be asked for.
        shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION");
        TestSupport.login();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        ShadowActivity.PermissionsRequest storage = shadowOf(first.get()).getLastRequestedPermission();
        first.pause().resume();
        // assertSame shows that the resume made no new request: the last recorded request is still
        // the one from setup.
        assertSame(storage, shadowOf(first.get()).getLastRequestedPermission());

        // With storage granted as well, a fresh MainActivity's last request must include
        // READ_PHONE_STATE.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowActivity.PermissionsRequest phone = shadowOf(start(MainActivity.class, new Intent(app, MainActivity.class))).getLastRequestedPermission();
        assertNotNull(phone);
        assertTrue(Arrays.asList(phone.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
    }

    /** Job 40: Back once warns; a second Back within two seconds closes every screen; after two seconds it warns again. */
    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        TestSupport.login();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        SettingAct setting = start(SettingAct.class, new Intent(app, SettingAct.class));
        // A single ACTION_DOWN event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", lastToast());
        // Advancing the main looper clock by 2.1 s puts the next press outside the two-second
        // window, so it only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // This press falls within two seconds of the previous one, so MainActivity finishes and so
        // does SettingAct, opened above it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
    }

    /**
     * Returns the first BoardFragment in MainActivity's support fragment manager and fails the
     * test if none is attached.
     */
    private static BoardFragment board(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BoardFragment) {
                return (BoardFragment) f;
            }
        }
        throw new AssertionError("no BoardFragment");
    }

    /**
     * Reads a TextView's text from the fragment's view; the fragment must already have its view
     * and the id must be a TextView.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The showing ConfirmDialog with this text. */
    private static Dialog prompt(String content) {
        // isShowing is checked because the shadow keeps every dialog ever shown, so a dismissed
        // prompt with the same title would otherwise match.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing() && content.equals(((TextView) d.findViewById(R.id.title)).getText().toString())) {
                return d;
            }
        }
        throw new AssertionError("no prompt " + content);
    }
}
