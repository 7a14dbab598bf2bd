/*
 * Robolectric tests that pin the helper rules the app's screens rely on: status texts, input
 * masks, the signed request, the stored user, search history, dates, amounts, bitmaps,
 * permissions, contacts, violation groups and tabs. Preferences, storage and the content resolver
 * all belong to the one application context, so each test writes its state before reading it back.
 * The image-load test calls the local test server from TestSupport and polls until the views
 * change. Fragment tests idle the main looper so transactions commit. Two private helpers read
 * back a request body field and compute the expected uppercase hex MD5.
 */
package cn.oblavan.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.entity.ViolationBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.EditTextUtil;
import cn.oblavan.manager.utils.OrderUtil;
import cn.oblavan.manager.utils.PermissionUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SDUtil;
import cn.oblavan.manager.utils.SearchUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.TabFragmentUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.utils.UserUtil;
import cn.oblavan.manager.wight.LoadingCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the jobs rest on: status texts, input masks, the request signature, the stored user, search history; the helpers for dates, amounts, bitmaps, permissions, contacts and tabs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Robolectric's application context; values written through it in one step are read back
     * through it in the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void orderStatusTextsAndColours() {
        TextView tv = new TextView(app);
        // Status 5 gives its text and the ARGB colour 0xff469ef9. Statuses 0 and 11 give the same
        // text. A status with no mapping, such as 3, gives an empty string from setStatusStr.
        OrderUtil.setStatus(tv, 5);
        assertEquals("配送中", tv.getText().toString());
        assertEquals(0xff469ef9, tv.getCurrentTextColor());
        OrderUtil.setStatus(tv, 0);
        assertEquals("已取消", tv.getText().toString());
        OrderUtil.setStatus(tv, 11);
        assertEquals("已取消", tv.getText().toString());
        assertEquals("已完成", OrderUtil.setStatusStr(8));
        assertEquals("", OrderUtil.setStatusStr(3));
    }

    @Test
    public void phoneNumbersAreMasked() {
        // Eleven digits keep the first three and the last four, with four stars between. A string
        // too short to mask comes back unchanged, and null becomes an empty string instead of
        // throwing.
        assertEquals("138****5678", EditTextUtil.phoneFourStar("13812345678"));
        assertEquals("12345", EditTextUtil.phoneFourStar("12345"));
        assertEquals("", EditTextUtil.phoneFourStar(null));
    }

    /** The signature covers the sorted non-empty parameters, the last _nonce and the key. */
    @Test
    public void requestIsSignedWithTheStoredNonce() throws Exception {
        ReParam param = new ReParam();
        // With no parameters put, the request carries no _sign field at all.
        assertNull(body(param.getRP(app, "/home"), "_sign"));

        // The nonce is stored before the request is built, so getRP reads it from preferences and
        // sends it as _nonce.
        SharedPreUtil.putString(app, "_nonce", "abc123");
        param.put("page", "2");
        // The key is put as Dep_id, but the expected signed text spells it dep_id, which sorts
        // ahead of page.
        param.put("Dep_id", "7");
        // A null value is left out of both the body and the signed text.
        param.put("keyword", (String) null);
        RequestParams rp = param.getRP(app, "/car/lists");
        assertEquals("abc123", body(rp, "_nonce"));
        // Expected input: the sorted key=value pairs joined by &, then the nonce and the key
        // appended with no separator, hashed by the md5 helper below.
        assertEquals(md5("dep_id=7&page=2abc123&android_YOUR_SIGN_KEY"), body(rp, "_sign"));
        assertNull(body(rp, "keyword"));
    }

    @Test
    public void storedUserSurvivesTheRoundTrip() {
        User user = new User();
        user.setUsername("manager");
        user.setNickname("运营经理");
        user.setEmail("m@example.com");
        UserUtil.updateUser(app, user);
        // Reads the first raw value in the user preferences. Its stored form must not contain the
        // username as plain text, yet getUser still rebuilds every field.
        String stored = UserUtil.getSP(app).getAll().values().iterator().next().toString();
        assertFalse(stored.contains("manager"));
        User back = UserUtil.getUser(app);
        assertEquals("运营经理", back.getNickname());
        assertEquals("m@example.com", back.getEmail());
        // Once the user is cleared, getUser returns null rather than an empty User.
        UserUtil.clearUser(app);
        assertNull(UserUtil.getUser(app));
    }

    /** At most ten terms after the "清除记录" entry, oldest dropped first, no duplicates. */
    @Test
    public void searchHistoryKeepsTenNewestDistinctTerms() {
        // SearchUtil keeps history on external storage, so the state is set to mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Twelve terms are saved. With a cap of ten, t1 and t2 fall out.
        for (int i = 1; i <= 12; i++) {
            SearchUtil.save("t" + i, "order");
        }
        // Saving t12 again keeps one copy, still at the end.
        SearchUtil.save("t12", "order");
        assertEquals(Arrays.asList("清除记录", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10", "t11", "t12"),
                SearchUtil.getStrArray("order"));
        // After clear, the list is fully empty; even the clear-history entry is gone.
        SearchUtil.clear("order");
        assertEquals(0, SearchUtil.getStrArray("order").size());
    }

    /** Cents, ages, times shown with minutes, steps and day switches, dates that cannot be read, an empty clipboard. */
    @Test
    public void amountsDatesAndTimes() {
        // The decimal text 2.10 becomes 210, a count of hundredths.
        assertEquals(210, UnitUtil.weiXinToInt("2.10"));
        // A birthday written with slashes is not read as a date and gives 0, as does null.
        assertEquals(0, UnitUtil.getAgeByBirthday("1990/05/20"));
        assertEquals(0, UnitUtil.getAgeByBirthday(null));
        assertTrue(DateUtil.isOutOfTime(""));
        // GregorianCalendar months are zero-based, so 2 is March. The millis go in as decimal
        // text, and the seconds are dropped from both outputs.
        long t = new GregorianCalendar(2024, 2, 4, 9, 50, 7).getTimeInMillis();
        assertEquals("2024-03-04 09:50", UnitUtil.formatDate2("" + t));
        assertEquals("2024年03月04日 09:50", UnitUtil.formatDate11("" + t));
        Calendar day = new GregorianCalendar(2024, 2, 4, 10, 10);
        // From 09:50 to 10:10 is 20 minutes; at a step of 5 that gives 4.
        assertEquals(4, DateUtil.calculateStep(new GregorianCalendar(2024, 2, 4, 9, 50), day, 5));
        // Both times fall on 4 March, so no day switch lies between them.
        assertEquals(0, DateUtil.daySwitchesBetween(new GregorianCalendar(2024, 2, 4), day));
        // Robolectric's clipboard starts empty, so paste returns an empty string.
        assertEquals("", UnitUtil.paste(app));
    }

    /** Resizing to the same size keeps a usable bitmap; a file that cannot be written gives no path. */
    @Test
    public void bitmapsResizedAndSaved() {
        // Copying with isMutable false yields an immutable bitmap.
        Bitmap still = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        // Resizing to the same 4x4 size must not hand back a recycled bitmap.
        assertFalse(BitmapUtil.getResizedBitmap(still, 4, 4).isRecycled());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder does not exist, so the write fails and null comes back instead of a path.
        assertNull(SDUtil.saveBitmap(80, "no/such/folder/photo", still));
    }

    /** A failed image load shows the image view again and hides the loading circle. */
    @Test
    public void failedImageLoadEndsTheLoadingCircle() {
        ImageView iv = new ImageView(app);
        LoadingCircleView circle = new LoadingCircleView(app);
        // Both views start invisible, so the wait below can pass only after the failure path has
        // set the image visible and the circle gone.
        iv.setVisibility(View.INVISIBLE);
        circle.setVisibility(View.INVISIBLE);
        // The test server does not serve this path, so the load fails.
        BitmapUtil.getIn().display(iv, TestSupport.server().baseUrl() + "/order/none.jpg", circle);
        // display loads asynchronously, so the check is polled rather than made once.
        TestSupport.waitFor("the failed load", () -> iv.getVisibility() == View.VISIBLE && circle.getVisibility() == View.GONE);
    }

    /** Storage and camera permissions are asked in one request. */
    @Test
    public void photoPermissionsAskedTogether() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtil.requstPhotoPermission(activity);
        // The last request must hold exactly these three permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    /** Each contact with a number comes back with its name and number. */
    @Test
    public void contactsCarryNameAndNumber() {
        // The column names match the ContactsContract phone columns; data1 holds the number.
        MatrixCursor rows = new MatrixCursor(new String[]{"display_name", "data1", "photo_id", "contact_id"});
        rows.addRow(new Object[]{"张三", "13800000001", 0, 1});
        rows.addRow(new Object[]{"李四", "13800000002", 0, 2});
        // The fake cursor delegates moves, reads and close to the MatrixCursor. The shadow
        // resolver returns it for a query on the phone content URI.
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
            @Override public boolean moveToNext() { return rows.moveToNext(); }
            @Override public String getString(int i) { return rows.getString(i); }
            @Override public long getLong(int i) { return rows.getLong(i); }
            @Override public void close() { rows.close(); }
        });
        // Rows come back in cursor order, so the second row is at index 1.
        List<Map<String, String>> contacts = new EditTextUtil().getContact(app, 0);
        assertEquals(2, contacts.size());
        assertEquals("李四", contacts.get(1).get("name"));
        assertEquals("13800000002", contacts.get(1).get("phone"));
    }

    /** Violation groups: an empty group adds nothing, each other group once. */
    @Test
    public void emptyViolationGroupAddsNothing() {
        // Groups a and c are empty arrays, and b holds one empty object. Only b becomes a map, and
        // its list holds one bean.
        String reply = "{\"data\":{\"list\":{\"a\":[],\"b\":[{}],\"c\":[]}}}";
        List<Map<String, ArrayList<ViolationBean>>> groups = ResultUtil.getTargetListTemp(reply, "list");
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).get("b").size());
    }

    /** The first tab's fragment is added once; tapping the second tab adds its fragment and hides the first. */
    @Test
    public void tabsAddEachFragmentOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two tabs and a container with a generated id are set as content, so the fragment manager
        // can find the container by id.
        RadioGroup tabs = new RadioGroup(activity);
        tabs.addView(new RadioButton(activity));
        tabs.addView(new RadioButton(activity));
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        LinearLayout page = new LinearLayout(activity);
        page.addView(tabs);
        page.addView(box);
        activity.setContentView(page);
        ArrayList<Fragment> fragments = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment()));
        // Building the helper wires the tab listener and adds the first fragment; nothing else is
        // called.
        new TabFragmentUtil(tabs, box.getId(), fragments, activity.getSupportFragmentManager());
        // Idling the main looper runs the committed fragment transactions before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.get(0).isAdded());
        // Clicking the second radio button checks it, and that check drives the switch.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.get(1).isAdded() && fragments.get(0).isHidden());
    }

    /**
     * Collects the body params into a map. A repeated key keeps its last value, and an absent key
     * gives null.
     */
    private static String body(RequestParams rp, String key) {
        Map<String, String> map = new HashMap<>();
        for (KeyValue kv : rp.getBodyParams()) {
            map.put(kv.key, kv.getValueStrOrNull());
        }
        return map.get(key);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032X pads with leading zeros to 32 uppercase
        // hex digits, so digests that start with zero bytes still match.
        return String.format("%032X", new BigInteger(1, d));
    }
}
