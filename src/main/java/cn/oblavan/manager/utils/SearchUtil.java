/*
 * Keeps a short search history as one string in an ACache under the caller's key, in the default
 * storage folder. Entries are joined by "=", and a fixed "清除记录" entry always comes first. save
 * appends a new entry unless it is already present and, once 11 pieces are stored, drops the
 * oldest real entry. getStrArray splits the string back into a list, placeholder included, oldest
 * first, and clear removes the key.
 */
package cn.oblavan.manager.utils;

import android.text.TextUtils;

import cn.oblavan.manager.cache.ACache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchUtil {
    /**
     * Separator between entries; a search text that contains "=" is split into several entries
     * when read back.
     */
    private final static String LINE = "=";

    public static void save(String str, String key) {
        try {
            File file = SDUtil.createDir();
            ACache mCache = ACache.get(file);
            String value = mCache.getAsString(key);
            if (TextUtils.isEmpty(value)) {
                // The first save for a key writes the placeholder, then str, e.g. "清除记录=tea".
                mCache.put(key, "清除记录" + LINE + str);
            } else {
                List<String> list = getStrArray(key);
                // Reversing the list does not affect the duplicate check below.
                Collections.reverse(list);
                if (list != null) {
                    int len = list.size();
                    boolean isContainer = false;
                    for (int i = 0; i < len; i++) {
                        if (str.equals(list.get(i))) {
                            isContainer = true;
                            break;
                        }
                    }
                    // A text that is already stored, including one equal to the placeholder, is
                    // not added again.
                    if (isContainer) {
                        return;
                    }
                    // len counts the placeholder, so with at most 10 pieces a plain append is
                    // enough; e.g. the placeholder and 9 searches become 11 pieces.
                    if (len > 0 && len < 11) {
                        mCache.put(key, value + LINE + str);
                        return;
                    } else {
                        /** 去掉最早的一条记录(下标1)，保留首位的清除记录 */
                        String[] array = value.split(LINE);
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < array.length; i++) {
                            if (i != 1) {
                                if (i != array.length - 1) {
                                    sb.append(array[i] + LINE);
                                } else {
                                    sb.append(array[i]);
                                }
                            }
                        }
                        // The old value is removed before the trimmed one is written; e.g.
                        // "清除记录=a=…=j" plus "k" drops "a" and again stores 11 pieces.
                        SearchUtil.clear(key);
                        mCache.put(key, sb.toString() + LINE + str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(String key) {
        try {
            File file = SDUtil.createDir();
            ACache mCache = ACache.get(file);
            mCache.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns entries in stored order, placeholder first, then oldest to newest; an absent key or
     * any failure gives an empty list.
     */
    public static List<String> getStrArray(String key) {
        List<String> list = new ArrayList<String>();
        try {
            File file = SDUtil.createDir();
            ACache mCache = ACache.get(file);
            String value = mCache.getAsString(key);
            if (!TextUtils.isEmpty(value)) {
                String[] array = value.split(LINE);
                if (array != null) {
                    if (array.length > 0) {
                        for (String str : array) {
                            list.add(str);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
