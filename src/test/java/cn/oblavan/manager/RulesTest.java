package cn.oblavan.manager;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.utils.EditTextUtil;
import cn.oblavan.manager.utils.OrderUtil;
import cn.oblavan.manager.utils.SearchUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Rules the jobs rest on: status texts, input masks, the request signature, the stored user, search history. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void orderStatusTextsAndColours() {
        TextView tv = new TextView(app);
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
        assertEquals("138****5678", EditTextUtil.phoneFourStar("13812345678"));
        assertEquals("12345", EditTextUtil.phoneFourStar("12345"));
        assertEquals("", EditTextUtil.phoneFourStar(null));
    }

    /** The signature covers the sorted non-empty parameters, the last _nonce and the key. */
    @Test
    public void requestIsSignedWithTheStoredNonce() throws Exception {
        ReParam param = new ReParam();
        assertNull(body(param.getRP(app, "/home"), "_sign"));

        SharedPreUtil.putString(app, "_nonce", "abc123");
        param.put("page", "2");
        param.put("Dep_id", "7");
        param.put("keyword", (String) null);
        RequestParams rp = param.getRP(app, "/car/lists");
        assertEquals("abc123", body(rp, "_nonce"));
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
        String stored = UserUtil.getSP(app).getAll().values().iterator().next().toString();
        assertFalse(stored.contains("manager"));
        User back = UserUtil.getUser(app);
        assertEquals("运营经理", back.getNickname());
        assertEquals("m@example.com", back.getEmail());
        UserUtil.clearUser(app);
        assertNull(UserUtil.getUser(app));
    }

    /** At most ten terms after the "清除记录" entry, oldest dropped first, no duplicates. */
    @Test
    public void searchHistoryKeepsTenNewestDistinctTerms() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 1; i <= 12; i++) {
            SearchUtil.save("t" + i, "order");
        }
        SearchUtil.save("t12", "order");
        assertEquals(Arrays.asList("清除记录", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10", "t11", "t12"),
                SearchUtil.getStrArray("order"));
        SearchUtil.clear("order");
        assertEquals(0, SearchUtil.getStrArray("order").size());
    }

    private static String body(RequestParams rp, String key) {
        Map<String, String> map = new HashMap<>();
        for (KeyValue kv : rp.getBodyParams()) {
            map.put(kv.key, kv.getValueStrOrNull());
        }
        return map.get(key);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, d));
    }
}
