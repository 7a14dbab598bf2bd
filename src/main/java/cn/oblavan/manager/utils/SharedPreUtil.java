/*
 * Stores and reads app settings in one private SharedPreferences file whose name is
 * SHAREDPRE_NAME. Each setter takes a fresh editor from getEditor, writes one key and commits
 * synchronously, and each getter reads through getSp with a fixed default, so a value that was
 * never written comes back as that default. Named accessors use the private key constants, while
 * the generic putString, getString, setBoolean, getBoolean, getFirst, setFirst and clearString
 * overloads take any key. The generic and named methods therefore share the same entries. The
 * class holds no settings of its own, and the methods are static and need no instance.
 */
package cn.oblavan.manager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

public class SharedPreUtil {
    /**
     * Every getter and setter opens the file by this one name, so keys must be unique across the
     * whole app, and renaming the file would leave values written under the old name unread.
     */
    private final static String SHAREDPRE_NAME = "SHAREDPRE_NAME";
    private final static String isFirstInApp = "isFirstInApp";
    private final static String isChatting = "isChatting";
    private final static String microblog_id = "microblog_id";
    private final static String newBlogTime = "newBlogTime";
    private final static String CITY = "city";
    private final static String tbNeedCheck = "tbNeedCheck";
    private final static String tbContactF = "tbContactF";
    private final static String tbFindFPhone = "tbFindFPhone";
    private final static String tbNewsRemind = "tbNewsRemind";
    private final static String tbVoice = "tbVoice";
    private final static String tbShake = "tbShake";
    /**
     * Key for the app list, which is stored as one JSON string built by ResultUtil rather than as
     * separate entries.
     */
    private static final String appDatalist = "appDatalist";
    private static final String is_user_guide_showed = "is_user_guide_showed";


    private final static String APP_NET_START = "APP_NET_START";
    private final static String APP_NET_TODAY = "APP_NET_TODAY";
    private final static String APP_NET_TOTAL = "APP_NET_TOTAL";
    private final static String APP_DATE_END = "APP_DATE_END";


    private static final String resultSharedData = "resultSharedData";

    /**
     * Created lazily by getInstance; it carries no fields, so every stored value lives only in the
     * preferences file.
     */
    private static SharedPreUtil mSharedPreUtil;

    private SharedPreUtil() {

    }

    public static SharedPreUtil getInstance() {
        if (mSharedPreUtil == null) {
            mSharedPreUtil = new SharedPreUtil();
        }
        return mSharedPreUtil;
    }

    /**
     * ResultUtil.listToJsonArray serialises the list into a single string. The editor applies
     * queued removals before puts at commit, so the new string replaces the old one.
     */
    public static void setAppDatalist(Context context, List<Map> values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(appDatalist);
        editor.putString(appDatalist, ResultUtil.listToJsonArray(values));
        // commit writes to disk on the calling thread and blocks until it finishes; its boolean
        // result is discarded here and in every other setter.
        editor.commit();
    }

    /**
     * 设置城市
     */
    public static void setCity(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(CITY, values);
        editor.commit();
    }

    /**
     * 得到城市
     */
    public static String getCity(Context context) {
        return getSp(context).getString(CITY, "");
    }

    public static List<Map> getAppDatalist(Context context) {
        // When the key was never written, ResultUtil.getAppLists receives the empty string, so the
        // result for a fresh install depends on how it handles "".
        return ResultUtil.getAppLists(getSp(context).getString(appDatalist, ""));
    }

    public static void setNBT(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(newBlogTime, values);
        editor.commit();
    }

    /**
     * Shares the file with the named keys, so putString(context, "city", v) changes the same entry
     * that getCity reads.
     */
    public static void putString(Context context, String key, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, values);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void setBoolean(Context context, String key, boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, values);
        editor.commit();
    }

    /**
     * Unlike the named boolean getters, the caller supplies the default.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultBoolean) {
        return getSp(context).getBoolean(key, defaultBoolean);
    }


    public static String getNBT(Context context) {
        return getSp(context).getString(newBlogTime, "");
    }

    public static void setMBId(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(microblog_id, values);
        editor.commit();
    }

    public static String getMBId(Context context) {
        return getSp(context).getString(microblog_id, "");
    }

    public static void setNeedCheck(Context context, Boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(tbNeedCheck, values);
        editor.commit();
    }

    public static Boolean getNeedCheck(Context context) {
        // tbNeedCheck, tbContactF and tbFindFPhone default to false, while tbNewsRemind, tbVoice
        // and tbShake below default to true, so those three count as enabled until they are
        // explicitly set to false.
        return getSp(context).getBoolean(tbNeedCheck, false);
    }

    public static void setContactF(Context context, Boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(tbContactF, values);
        editor.commit();
    }

    public static Boolean getContactF(Context context) {
        return getSp(context).getBoolean(tbContactF, false);
    }

    public static void setFindFPhone(Context context, Boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(tbFindFPhone, values);
        editor.commit();
    }

    public static Boolean getFindFPhone(Context context) {
        return getSp(context).getBoolean(tbFindFPhone, false);
    }

    public static void setNewsRemind(Context context, Boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(tbNewsRemind, values);
        editor.commit();
    }

    public static Boolean getNewsRemind(Context context) {
        return getSp(context).getBoolean(tbNewsRemind, true);
    }

    public static void setVoice(Context context, Boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(tbVoice, values);
        editor.commit();
    }

    public static Boolean getVoice(Context context) {
        return getSp(context).getBoolean(tbVoice, true);
    }

    public static void setShake(Context context, Boolean values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(tbShake, values);
        editor.commit();
    }

    public static Boolean getShake(Context context) {
        return getSp(context).getBoolean(tbShake, true);
    }

    public static void setSharedData(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(resultSharedData, values);
        editor.commit();
    }

    public static String getSharedData(Context context) {
        return getSp(context).getString(resultSharedData, "");
    }

    public static void setAddress(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        // The address, latitude and longitude keys are inline literals rather than constants, so
        // they share the generic namespace. For example, getString(context, "latitude") returns
        // the same value as getLatitude.
        editor.putString("address", values);
        editor.commit();
    }

    public static String getAddress(Context context) {
        return getSp(context).getString("address", "");
    }

    public static void setLatitude(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("latitude", values);
        editor.commit();
    }

    public static void setLongitude(Context context, String values) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("longitude", values);
        editor.commit();
    }

    public static String getLatitude(Context context) {
        return getSp(context).getString("latitude", "");
    }

    public static String getLongitude(Context context) {
        return getSp(context).getString("longitude", "");
    }

    /**
     * Returns true until setFirst(context) has run once, and false on every read after that.
     */
    public static boolean getFirst(Context context) {
        return getSp(context).getBoolean(isFirstInApp, true);
    }

    public static void setFirst(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(isFirstInApp, false);
        editor.commit();
    }

    public static boolean getIsChatting(Context context) {
        return getSp(context).getBoolean(isChatting, false);
    }

    public static void setIsChatting(Context context, boolean chatting) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(isChatting, chatting);
        editor.commit();
    }


    /**
     * Used with setFirst(context, key), which stores 1, this pair acts as a per-key flag: 0 before
     * it is set and 1 after. Reading a key stored as a long or a string with this int getter
     * throws ClassCastException, because SharedPreferences keeps each value's type.
     */
    public static int getFirst(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }

    public static String getFirstString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    /**
     * The overloads differ only in the type they store (int 1, String, int, long), so each key
     * must always be read with the matching getter: getFirst, getFirstString or getLong.
     */
    public static void setFirst(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, 1);
        editor.commit();
    }

    public static void setFirst(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static void setFirst(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setFirst(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 获取sp
     */
    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. The framework returns the same
        // SharedPreferences object for the same name, so repeated calls share one in-memory copy.
        return context.getSharedPreferences(SHAREDPRE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取Editor
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        // A new editor for each call means every setter commits on its own, and two setters called
        // in a row cause two separate disk writes.
        return getSp(context).edit();
    }

    public static void clearString(Context context, String key) {
        // After removal, every getter for this key returns its default again; for example, getCity
        // gives "" and getVoice gives true.
        getEditor(context).remove(key).commit();
    }


}
