/*
 * Gathers text helpers used across the app: an empty check that also treats "null" as empty, HTML
 * parsing, URL decoding, sorted parameter strings for request signatures, list joining, and an
 * EditText filter that allows at most two decimals. myStatusBar and setLabel are UI helpers, and
 * md5 and setLabel only forward to other classes.
 */
package cn.oblavan.manager.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.ListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 文本工具：HTML、编码、请求签名等
 */
public class TextUtil {

    /* null、空白和"null"都算空 */
    public static boolean isEmpty(String str) {
        // Because the text is trimmed first, "  null " also counts as empty; any other text, even
        // "NULL", does not.
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    /* 解析HTML文本（<br />、<font color>、&emsp;等） */
    public static CharSequence getCharSequence(String html) {
        // null becomes an empty string, so fromHtml always receives text.
        return Html.fromHtml(html == null ? "" : html);
    }

    /* URL解码，失败时原样返回 */
    public static String URLDecode2UTF(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * 签名用的参数串：key按ASCII升序，key=value 用&连接，值为null的跳过,
     * 例如 {b=2, A=1} -> "a=1&b=2"
     *
     * @param urlEncode  value是否URL编码（UTF-8）
     * @param keyToLower key是否转小写
     */
    public static String formatUrlMap(Map<String, Object> paraMap, boolean urlEncode, boolean keyToLower) {
        List<String> keys = new ArrayList<>(paraMap.keySet());
        // Keys are sorted by char code before any lowercasing, so uppercase keys come first: {a=1,
        // B=2} with keyToLower gives "b=2&a=1".
        Collections.sort(keys);
        StringBuilder buf = new StringBuilder();
        for (String key : keys) {
            if (paraMap.get(key) == null) {
                continue; // 值为空的参数不会上传，也不参与签名
            }
            // Values that are not strings are turned into text with String.valueOf, e.g. 12
            // becomes "12".
            String val = String.valueOf(paraMap.get(key));
            if (urlEncode) {
                try {
                    val = URLEncoder.encode(val, "UTF-8");
                } catch (Exception e) {
                    // If encoding fails, the raw value is kept.
                    e.printStackTrace();
                }
            }
            // The separator goes before every pair except the first; an empty map, or one with
            // only null values, gives "".
            buf.append(buf.length() == 0 ? "" : "&").append(keyToLower ? key.toLowerCase() : key).append("=").append(val);
        }
        return buf.toString();
    }

    /* 32位小写MD5 */
    public static String md5(String str) {
        return UserUtil.md5(str);
    }

    /* 用分隔符拼接，如 ["12","7"] -> "12,7" */
    public static String listToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty list gives "", and a single item appears with no separator.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /* 状态栏颜色和app主色一致 */
    public static void myStatusBar(Activity activity) {
        // Below Android 5.0 the call does nothing, since setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The colour only shows when the window draws system bar backgrounds and the status
            // bar is not translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.text_color_blue));
        }
    }

    /* 下拉刷新/上拉加载的提示文字 */
    public static void setLabel(PullToRefreshListView lvDatas) {
        ListActivity.setLabel(lvDatas);
    }

    /* 只能输入最多两位小数的数字 */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this listener again; the rewritten text already passes both
                // checks, so the nested call changes nothing further.
                String str = s.toString();
                int point = str.indexOf(".");
                if (point == 0) {
                    // ".5" -> "0.5"
                    str = "0" + str;
                    point = 1;
                    editText.setText(str);
                    // Moves the cursor to the end after the text is replaced.
                    editText.setSelection(str.length());
                }
                // Digits beyond two after the point are cut: "12.345" has 3 and becomes "12.34",
                // while "12.3" is left alone.
                if (point >= 0 && str.length() - 1 - point > 2) {
                    str = str.substring(0, point + 3);
                    editText.setText(str);
                    editText.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
