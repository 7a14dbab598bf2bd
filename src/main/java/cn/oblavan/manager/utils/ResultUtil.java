/*
 * Turns JSON response strings from the server into flat maps, lists of maps, single strings or
 * ints, and turns lists of maps back into a JSON array string. jsonToMap is the common step: it
 * flattens one object into a map whose values are all strings, so nested objects and arrays stay
 * as JSON text that a later call can parse again. getData(Map, key) then reads one field from such
 * a map, giving "" for anything absent. Many readers chain the two; getContent, for example,
 * parses the response, takes the "data" text and parses that. Parse failures are caught and
 * printed, so callers get an empty list, an empty map, "", false or null instead of an exception.
 */
package cn.oblavan.manager.utils;

import android.text.TextUtils;

import cn.oblavan.manager.entity.ViolationBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {
    /**
     * Flattens the "companyInfo" field of the response into a map; a missing field reaches
     * jsonToMap as "", which does not parse, so the result is an empty map.
     */
    public static Map<String, String> getCompanyInfo(String result) {
        return jsonToMap(getData(jsonToMap(result), "companyInfo"));
    }

    /**
     * map[key] must hold JSON array text; a missing key or non-array text ends in the catch with
     * an empty list. Each element is read back as text and flattened by jsonToMap, which never
     * returns null, so every element adds one map, an empty one when the element is not an object.
     */
    public static List<Map> getList(Map map, String key) {
        ArrayList<Map> list = new ArrayList();
        String json = getData(map, key);
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                // The loop ends only through the return once i reaches the length; a JSONException
                // part-way falls to the catch and returns the maps added so far.
                for (int i = 0; ; i++) {
                    if (i >= array.length())
                        return list;
                    Map item = jsonToMap(array.getString(i));
                    if (item != null)
                        list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static int getApplyStatus(String result) {
        // An absent field reaches UnitUtil.toInt as "".
        return UnitUtil.toInt(getData(jsonToMap(result), "applyStatus"));
    }

    public static int getCertificationStatus(String result) {
        return UnitUtil.toInt(getData(jsonToMap(result), "certificationStatus"));
    }

    /**
     * An empty or null result gives false without parsing; otherwise the "status" text, "" when
     * absent, goes to UnitUtil.toBoolean, and any exception thrown on the way also leaves false.
     */
    public static boolean getStatecode(String result) {
        boolean status = false;
        try {
            if (!TextUtils.isEmpty(result)) {
                String str = getData(jsonToMap(result), "status");
                status = UnitUtil.toBoolean(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return status;
    }

    public static String getMsg(String result) {
        // Text of the "message" field, or "" when the response does not parse or lacks it.
        return getData(jsonToMap(result), "message");
    }

    /**
     * Flattens the "data" field one level, e.g. {"data":{"id":3,"tags":[1]}} gives {id="3",
     * tags="[1]"}; deeper values stay as JSON text.
     */
    public static Map getContent(String result) {
        return jsonToMap(getData(jsonToMap(result), "data"));
    }

    public static String getTargetStr(String result, String target) {
        return getData(jsonToMap(result), target);
    }

    /**
     * Maps every top-level key to value.toString(): numbers and booleans become their text,
     * objects and arrays their JSON text, and a JSON null becomes "null", which getData(Map, key)
     * later turns into "". Text that fails to parse as an object gives an empty map.
     */
    public static Map jsonToMap(String jsonString) {
        HashMap map = new HashMap();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                map.put(key, json.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Each map becomes one JSONObject in list order. Keys are cast to String and values are put as
     * they are; an entry that JSONObject.put rejects is dropped silently and the rest of that
     * object is kept. An empty list gives "[]".
     */
    public static String listToJsonArray(List<Map> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; ; i++) {
            if (i >= list.size())
                return array.toString();
            Map map = list.get(i);
            Iterator iterator = map.entrySet().iterator();
            JSONObject object = new JSONObject();
            Map.Entry entry;
            // The break comes only after the object is appended, so each input map adds exactly
            // one element to the array, even an empty map, which becomes {}.
            while (true) {
                if (iterator.hasNext()) {
                    entry = (Map.Entry) iterator.next();
                    try {
                        object.put((String) entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                    }
                } else {
                    array.put(object);
                    break;
                }
            }

        }


    }

    /**
     * Reads the top-level "data" array of the response. Empty input, text that does not parse, or
     * a missing or non-array "data" all give an empty list; a failure part-way returns the maps
     * added so far.
     */
    public static List<Map> getData(String result) {
        ArrayList<Map> list = new ArrayList();
        if (!TextUtils.isEmpty(result))
            try {
                JSONArray array = new JSONObject(result).getJSONArray("data");
                if ((array != null) && (array.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            return list;

                        Map item = jsonToMap(array.getString(i));

                        if (item != null)
                            list.add(item);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return list;
    }

    /**
     * Does the same as getData(String): each element of the top-level "data" array becomes one
     * flattened map.
     */
    public static List<Map> getLists(String result) {
        ArrayList<Map> list = new ArrayList();
        if (!TextUtils.isEmpty(result))
            try {
                JSONArray array = new JSONObject(result).getJSONArray("data");
                if ((array != null) && (array.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            return list;

                        Map item = jsonToMap(array.getString(i));

                        if (item != null)
                            list.add(item);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return list;
    }

    /**
     * Same walk as getData(String), but over the top-level array named by target.
     */
    public static List<Map> getTargetLists(String result, String target) {
        ArrayList<Map> list = new ArrayList();
        if (!TextUtils.isEmpty(result))
            try {
                JSONArray array = new JSONObject(result).getJSONArray(target);
                if ((array != null) && (array.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            return list;

                        Map item = jsonToMap(array.getString(i));

                        if (item != null)
                            list.add(item);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return list;
    }

    /**
     * Reads data.<target> as an object whose fields are arrays of ViolationBean. Each field yields
     * one single-entry map from the field name to all its beans, e.g. {"a":[x,y],"b":[]} gives
     * [{a=[x,y]}]; a field with an empty array yields none. Because any Exception is caught, one bad element ends the parse and returns the
     * maps built so far.
     */
    public static List<Map<String, ArrayList<ViolationBean>>> getTargetListTemp(String result, String target) {
        ArrayList<Map<String, ArrayList<ViolationBean>>> list = new ArrayList();
        if (!TextUtils.isEmpty(result))
            try {
                // getContent flattens the response's "data" object into strings, so data.<target>
                // arrives here as JSON text and is parsed again; a missing target gives "", which
                // fails to parse and ends in the catch with an empty list.
                String data = getData(getContent(result), target);

                JSONObject jsonObject = new JSONObject(data);

                Iterator iterator = jsonObject.keys();
                Map<String, ArrayList<ViolationBean>> map = null;
                while (true) {
                    if (!iterator.hasNext()) {
                        return list;
                    }
                    String key = (String) iterator.next();
                    // Every field of the target object must be an array; a field of another type
                    // throws and stops the parse.
                    JSONArray array = jsonObject.getJSONArray(key);
                    ArrayList<ViolationBean> mapList = new ArrayList<>();
                    Gson gson = null;
                    if ((array != null) && (array.length() > 0)) {
                        for (int i = 0; ; i++) {
                            if (i >= array.length()) {
                                break;
                            }

                            String element = array.getString(i);
                            gson = new Gson();
                            mapList.add(gson.fromJson(element, ViolationBean.class));
                            // A new map is made for every element, but each one holds the same
                            // mapList, so the map left after the loop carries all of this key's
                            // beans.
                            map = new HashMap<String, ArrayList<ViolationBean>>();
                            map.put(key, mapList);
                        }
                    }
                    // an empty array has no beans and no map of its own, so it adds nothing
                    if (!mapList.isEmpty()) {
                        list.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();


            }

        return list;
    }

    /**
     * Reads data.<target> as an array of objects; a missing "data" or target gives an empty list.
     */
    public static List<Map> getDataArray(String result, String target) {
        ArrayList<Map> list = new ArrayList();
        if (!TextUtils.isEmpty(result))
            try {
                JSONArray array = new JSONObject(result).getJSONObject("data").getJSONArray(target);
                if ((array != null) && (array.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            return list;

                        Map item = jsonToMap(array.getString(i));

                        if (item != null)
                            list.add(item);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Takes a bare JSON array rather than a response object; empty or unparsable text gives an
     * empty list.
     */
    public static List<Map> getAppLists(String json) {
        ArrayList<Map> list = new ArrayList();
        if (!TextUtils.isEmpty(json))
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0)
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            return list;

                        Map item = jsonToMap(array.getString(i));

                        if (item != null)
                            list.add(item);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Returns "" when result is empty, does not parse, or lacks key.
     */
    public static String getString(String result, String key) {
        if (!TextUtils.isEmpty(result))
            try {
                return new JSONObject(result).getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return "";
    }

    /**
     * Same lookup one level down, inside the "data" object.
     */
    public static String getDataString(String result, String key) {
        if (!TextUtils.isEmpty(result))
            try {
                return new JSONObject(result).getJSONObject("data").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return "";
    }

    /**
     * Reads the top-level "picks" array, in the same way as getData(String).
     */
    public static List<Map> getPicks(String result) {
        ArrayList<Map> list = new ArrayList();
        if (!TextUtils.isEmpty(result))
            try {
                JSONArray array = new JSONObject(result).getJSONArray("picks");
                if ((array != null) && (array.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            return list;
                        Map item = jsonToMap(array.getString(i));
                        if (item != null)
                            list.add(item);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return list;
    }

    /**
     * Reads records.users as JSONObjects. Gives null when users is missing or its array is empty.
     * A missing records object makes getJSONArray dereference null, and that NullPointerException
     * is caught here, so the result is also null.
     */
    public static List<JSONObject> getMapUsers(String result) {
        List users = null;
        try {
            users = getJSONArrays(getJSONArray(result, "users"));
        } catch (Exception e) {
        }
        return users;
    }

    /**
     * Same path as getMapUsers, for records.companies.
     */
    public static List<JSONObject> getMapCompanies(String result) {
        List companies = null;
        try {
            companies = getJSONArrays(getJSONArray(result, "companies"));
        } catch (Exception e) {
        }
        return companies;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. An element that is not an object
     * throws inside the loop, and the objects collected before it are returned.
     */
    public static List<JSONObject> getJSONArrays(JSONArray array) {
        ArrayList<JSONObject> list = null;
        if ((array != null) && (array.length() > 0))
            try {
                list = new ArrayList();
                for (int i = 0; ; i++) {
                    if (i >= array.length())
                        break;

                    list.add(array.getJSONObject(i));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Collects data.code_list elements as text, e.g. [110000,"120000"] gives ["110000","120000"].
     * Every lookup that can throw runs before the first add, so any parse failure leaves the list
     * empty.
     */
    public static List<String> getCityCodeList(String content) {
        List<String> codes = new ArrayList<String>();

        JSONObject jsonObject = null;
        JSONArray array = null;
        try {
            jsonObject = new JSONObject(content);
            jsonObject = jsonObject.getJSONObject("data");
            array = jsonObject.getJSONArray("code_list");

            if (array != null && array.length() > 0) {
                for (int index = 0; index < array.length(); index++) {
                    codes.add(array.get(index).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return codes;
    }

    /**
     * Re-serialises object[key] and flattens each element; a missing key is caught and gives null,
     * as does an empty array.
     */
    public static List<Map> getJSONArrays(JSONObject object, String key) {
        List<Map> list = null;
        try {
            list = getJSONArrayLists(object.getJSONArray(key).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns records.<key>, or null when key is missing; a missing records object reaches the
     * caller as a NullPointerException, since only JSONException is caught here.
     */
    private static JSONArray getJSONArray(String result, String key) {
        JSONArray array = null;
        try {
            array = getRecords(result).getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Returns the records object, or null when result does not parse or lacks it; nothing is
     * printed in that case.
     */
    private static JSONObject getRecords(String result) {
        JSONObject records = null;
        try {
            records = new JSONObject(result).getJSONObject("records");
        } catch (JSONException e) {
        }
        return records;
    }

    /**
     * Unlike getAppLists, this returns null rather than an empty list for empty text or an empty
     * array, so callers must check for null. A failure part-way returns the maps added so far.
     */
    public static List<Map> getJSONArrayLists(String json) {
        ArrayList<Map> list = null;
        if (!TextUtils.isEmpty(json))
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    list = new ArrayList();
                    for (int i = 0; ; i++) {
                        if (i >= array.length())
                            break;

                        Map item = jsonToMap(array.getString(i));

                        if (item != null)
                            list.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return list;
    }

    public static boolean isSuccess(String result) {
        boolean flag = false;
        try {
            // Gives the same result as getStatecode, with a second catch around it.
            flag = getStatecode(result);
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Returns "" when map is null, the key is absent, the value is null or the value is the text
     * "null"; any other value comes back in its string form, e.g. 3 gives "3".
     */
    public static String getData(Map map, String key) {

        String value = "";
        if ((map != null) && (map.containsKey(key))) {
            if (("" + map.get(key)) != null)
                value = "" + map.get(key);
            if ((value != null) && (value.equals("null")))
                value = "";
        }
        return value;
    }

    public static List<Map> getListMap(JSONObject object, String key)
            throws JSONException {
        // Same as getJSONArrays(JSONObject, key), but a missing key throws JSONException to the
        // caller instead of giving null.
        return getJSONArrayLists(object.getJSONArray(key).toString());
    }

    /**
     * Returns the one-based position of the first element equal to value, e.g. {"a","b"} with "b"
     * gives 2. A value that is not found also gives 1, the same as a match on the first element.
     * Elements must be non-null.
     */
    public static int getIndex1(String[] array, String value) {
        for (int i = 0; ; i++) {
            if (i >= array.length)
                return 1;
            if (array[i].equals(value))
                return i + 1;
        }
    }

    /**
     * Returns the zero-based position of the first match. When nothing matches, i is reset to 0
     * and returned at once, so "not found" and "first element" both give 0.
     */
    public static int getIndex(String[] array, String value) {
        for (int i = 0; ; i++) {
            if (i >= array.length)
                i = 0;
            else {
                if (!array[i].equals(value))
                    continue;
            }
            return i;
        }
    }

    /**
     * index is parsed as a number. A non-number or out-of-range index falls back to the
     * first element, e.g. "7" on a 3-item array gives array[0].
     */
    public static String getIndexOfString(String[] array, String index) {
        String str = "";
        try {
            str = array[Integer.parseInt(index)];
        } catch (Exception e) {
            str = array[0];
        }
        return str;
    }
}
