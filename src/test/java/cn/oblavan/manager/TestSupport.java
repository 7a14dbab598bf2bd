package cn.oblavan.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.oblavan.manager.act.LoginActivity;

import cn.oblavan.manager.server.StubServer;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * What the tests share: one stand-in server for the whole run, the settings that point the app at
 * it, and waiting on the main looper until a reply has been handled.
 */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once and points the app's hosts at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("manager.api.host", server.baseUrl());
            System.setProperty("manager.update.host", server.baseUrl());
            System.setProperty("manager.amap.host", server.baseUrl());
            System.setProperty("manager.static.host", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive from xUtils' own threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Idles the main looper for a while so that late replies are handled. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Signs in through the real LoginActivity with the stand-in's user and returns the screen; the
     * stored user, the session cookie and the _nonce are then in place for the next screen.
     */
    public static LoginActivity login(String user, String password) {
        server();
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        click(login.findViewById(R.id.btnLogin));
        waitFor("login reply", () -> login.isFinishing() || lastToast() != null && !lastToast().isEmpty());
        return login;
    }

    public static LoginActivity login() {
        LoginActivity login = login("manager", "123456");
        waitFor("login", login::isFinishing);
        return login;
    }

    /** A location fix as the AMap client would hand it to the listener the code registers (no fix comes here). */
    public static AMapLocation fix(double lat, double lon, String city, int error) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setCity(city);
        fix.setErrorCode(error);
        return fix;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** A pull while the server cannot be reached: the failure is told and the pull completed. */
    public static void pullFails(PullToRefreshListView ptr) {
        String host = System.getProperty("manager.api.host");
        System.setProperty("manager.api.host", "http://127.0.0.1:1");
        try {
            ptr.setRefreshing();
            waitFor("no server", () -> "网络开小差了，请稍后再试哦。".equals(lastToast()));
            assertFalse("the pull is completed", ptr.isRefreshing());
        } finally {
            System.setProperty("manager.api.host", host);
        }
    }

    /** A tap; xUtils drops an @Event click within 300 ms (wall clock) of the last one, so that clock is cleared first. */
    public static void click(View view) {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
