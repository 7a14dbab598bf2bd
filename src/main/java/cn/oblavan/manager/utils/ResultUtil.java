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

/**
 * Helpers that read the server's JSON replies. Parse failures are printed and swallowed. Each
 * method returns a fallback instead of throwing: "" for strings, an empty list or map, or null
 * where noted.
 */
public class ResultUtil {
    /**
     * The top-level "companyInfo" value is stored by jsonToMap as JSON text, so it is parsed a
     * second time here. If the field is absent, the result is an empty map.
     */
    public static Map<String, String> getCompanyInfo(String paramString) {
        Map<String, String> localMap = jsonToMap(getData(jsonToMap(paramString), "companyInfo"));
        return localMap;
    }

    /**
     * The value under the key is parsed as a JSON array of objects. Elements that are not objects
     * become empty maps. Invalid or missing text gives an empty list.
     */
    public static List<Map> getList(Map paramMap, String paramString) {
        ArrayList<Map> localArrayList = new ArrayList();
        paramString = getData(paramMap, paramString);
        try {
            JSONArray localJSONArray = new JSONArray(paramString);
            if (localJSONArray.length() > 0) {
                for (int i = 0; ; i++) {
                    if (i >= localJSONArray.length())
                        return localArrayList;
                    Map localMap = jsonToMap(localJSONArray.getString(i));
                    if (localMap != null)
                        localArrayList.add(localMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localArrayList;
    }

    public static int getApplyStatus(String paramString) {
        return UnitUtil.toInt(getData(jsonToMap(paramString), "applyStatus"));
    }

    public static int getCertificationStatus(String paramString) {
        return UnitUtil.toInt(getData(jsonToMap(paramString), "certificationStatus"));
    }

    /**
     * Returns false for null or empty input. Otherwise the "status" field decides.
     */
    public static boolean getStatecode(String paramString) {
        boolean bool = false;
        try {
            if (!TextUtils.isEmpty(paramString)) {
                String str = getData(jsonToMap(paramString), "status");
                bool = UnitUtil.toBoolean(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bool;
    }

    public static String getMsg(String paramString) {
        return getData(jsonToMap(paramString), "message");
    }

    /**
     * Gives the nested "data" object as a flat map of strings. Values nested deeper stay JSON
     * text.
     */
    public static Map getContent(String paramString) {
        Map localMap = jsonToMap(getData(jsonToMap(paramString), "data"));
        return localMap;
    }

    public static String getTargetStr(String result, String target) {
        return getData(jsonToMap(result), target);
    }

    /**
     * Never returns null. Every value is stored as its toString(), so nested objects and arrays
     * become JSON text and JSON null becomes "null", which getData turns into "". Unparseable
     * input gives an empty map.
     */
    public static Map jsonToMap(String paramString) {
        HashMap localHashMap = new HashMap();
        try {
            JSONObject json = new JSONObject(paramString);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                localHashMap.put(key, json.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localHashMap;
    }

    /**
     * Entries that JSONObject.put rejects, such as a NaN or infinite number, are dropped silently.
     * The object is still added to the array.
     */
    public static String listToJsonArray(List<Map> paramList) {
        JSONArray localJSONArray = new JSONArray();
        for (int i = 0; ; i++) {
            if (i >= paramList.size())
                return localJSONArray.toString();
            Map localMap = (Map) paramList.get(i);
            Iterator localIterator = localMap.entrySet().iterator();
            JSONObject localObject = new JSONObject();
            Map.Entry localEntry;
            while (true) {
                if (localIterator.hasNext()) {
                    localEntry = (Map.Entry) localIterator.next();
                    try {
                        localObject.put((String) localEntry.getKey(), localEntry.getValue());
                    } catch (JSONException localJSONException) {
                    }
                } else {
                    localJSONArray.put(localObject);
                    break;
                }
            }

        }


    }

    /**
     * Expects a top-level "data" array. If an element fails part-way through, the maps collected
     * so far are returned.
     */
    public static List<Map> getData(String paramString) {
        ArrayList<Map> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONObject(paramString).getJSONArray("data");
                if ((localJSONArray != null) && (localJSONArray.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            return localArrayList;

                        Map localMap = jsonToMap(localJSONArray.getString(i));

                        if (localMap != null)
                            localArrayList.add(localMap);
                    }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }

        return localArrayList;
    }

    /**
     * Same parsing as getData(String): a top-level "data" array of objects.
     */
    public static List<Map> getLists(String paramString) {
        ArrayList<Map> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONObject(paramString).getJSONArray("data");
                if ((localJSONArray != null) && (localJSONArray.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            return localArrayList;

                        Map localMap = jsonToMap(localJSONArray.getString(i));

                        if (localMap != null)
                            localArrayList.add(localMap);
                    }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }

        return localArrayList;
    }

    /**
     * Like getLists, but the array is read from the top-level field named by target.
     */
    public static List<Map> getTargetLists(String paramString, String target) {
        ArrayList<Map> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONObject(paramString).getJSONArray(target);
                if ((localJSONArray != null) && (localJSONArray.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            return localArrayList;

                        Map localMap = jsonToMap(localJSONArray.getString(i));

                        if (localMap != null)
                            localArrayList.add(localMap);
                    }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }

        return localArrayList;
    }

    /**
     * Reads data.<target> as an object whose fields are arrays of ViolationBean. Each field yields
     * one single-entry map from the field name to all its beans, e.g. {"a":[x,y],"b":[]} gives
     * [{a=[x,y]}]; a field with an empty array yields none. Because any Exception is caught, one bad element ends the parse and returns the
     * maps built so far.
     */
    public static List<Map<String, ArrayList<ViolationBean>>> getTargetListTemp(String paramString, String target) {
        ArrayList<Map<String, ArrayList<ViolationBean>>> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                String data = getData(getContent(paramString), target);

                JSONObject jsonObject = new JSONObject(data);

                Iterator iterator = jsonObject.keys();
                Map<String, ArrayList<ViolationBean>> localMap = null;
                while (true) {
                    if (!iterator.hasNext()) {
                        return localArrayList;
                    }
                    String key = (String) iterator.next();
                    JSONArray localJSONArray = jsonObject.getJSONArray(key);
                    ArrayList<ViolationBean> mapList = new ArrayList<>();
                    Gson gson = null;
                    if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
                        for (int i = 0; ; i++) {
                            if (i >= localJSONArray.length()) {
                                break;
                            }

                            String result3 = localJSONArray.getString(i);
                            gson = new Gson();
                            mapList.add((ViolationBean) gson.fromJson(result3, ViolationBean.class));
                            // A new map is made for each element, but all of them hold the same
                            // mapList. After the loop, the last map therefore holds every bean.
                            localMap = new HashMap<String, ArrayList<ViolationBean>>();
                            localMap.put(key, mapList);
                        }
                    }
                    // an empty array has no beans and no map of its own, so it adds nothing
                    if (!mapList.isEmpty()) {
                        localArrayList.add(localMap);
                    }
                }
            } catch (Exception localException) {
                localException.printStackTrace();


            }

        return localArrayList;
    }

    /**
     * The path is data.<target>. A missing "data" object or target field gives an empty list.
     */
    public static List<Map> getDataArray(String paramString, String target) {
        ArrayList<Map> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONObject(paramString).getJSONObject("data").getJSONArray(target);
                if ((localJSONArray != null) && (localJSONArray.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            return localArrayList;

                        Map localMap = jsonToMap(localJSONArray.getString(i));

                        if (localMap != null)
                            localArrayList.add(localMap);
                    }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        return localArrayList;
    }

    public static List<Map> getAppLists(String paramString) {
        ArrayList<Map> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONArray(paramString);
                if (localJSONArray.length() > 0)
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            return localArrayList;

                        Map localMap = jsonToMap(localJSONArray.getString(i));

                        if (localMap != null)
                            localArrayList.add(localMap);
                    }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        return localArrayList;
    }

    /**
     * Returns "" for empty input or a missing key. Non-string values come back as their text.
     */
    public static String getString(String paramString1, String paramString2) {
        if (!TextUtils.isEmpty(paramString1))
            try {
                String str = new JSONObject(paramString1).getString(paramString2);

                return str;
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        return "";
    }

    public static String getDataString(String paramString1, String paramString2) {
        if (!TextUtils.isEmpty(paramString1))
            try {
                String str = new JSONObject(paramString1).getJSONObject("data").getString(paramString2);

                return str;
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        return "";
    }

    /**
     * Reads the top-level "picks" array.
     */
    public static List<Map> getPicks(String paramString) {
        ArrayList<Map> localArrayList = new ArrayList();
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONObject(paramString).getJSONArray("picks");
                if ((localJSONArray != null) && (localJSONArray.length() > 0))
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            return localArrayList;
                        Map localMap = jsonToMap(localJSONArray.getString(i));
                        if (localMap != null)
                            localArrayList.add(localMap);
                    }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }

        return localArrayList;
    }

    /**
     * The path is records.users. When "records" is missing, getRecords returns null and the
     * NullPointerException is caught here. The result is then null, as it also is for an empty
     * array.
     */
    public static List<JSONObject> getMapUsers(String paramString) {
        List users = null;
        try {
            users = getJSONArrays(getJSONArray(paramString, "users"));
        } catch (Exception e) {
        }
        return users;
    }

    public static List<JSONObject> getMapCompanies(String paramString) {
        List localObject = null;
        try {
            localObject = getJSONArrays(getJSONArray(paramString, "companies"));
        } catch (Exception localException) {
        }
        return localObject;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. A non-object element stops the
     * loop, and the objects before it are returned.
     */
    public static List<JSONObject> getJSONArrays(JSONArray paramJSONArray) {
        ArrayList<JSONObject> localArrayList = null;
        if ((paramJSONArray != null) && (paramJSONArray.length() > 0))
            try {
                localArrayList = new ArrayList();
                for (int i = 0; ; i++) {
                    if (i >= paramJSONArray.length())
                        break;

                    localArrayList.add(paramJSONArray.getJSONObject(i));
                }


            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        return localArrayList;
    }

    /**
     * The path is data.code_list. Each element is kept as its text, so numeric codes become
     * strings.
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

    public static List<Map> getJSONArrays(JSONObject paramJSONObject, String paramString) {
        List<Map> localObject = null;
        try {
            localObject = getJSONArrayLists(paramJSONObject.getJSONArray(paramString).toString());
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return localObject;
    }

    private static JSONArray getJSONArray(String paramString1, String paramString2) {
        JSONArray localObject = null;
        try {
            localObject = getRecords(paramString1).getJSONArray(paramString2);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return localObject;
    }

    /**
     * Returns null when the input is not JSON or has no "records" object.
     */
    private static JSONObject getRecords(String paramString) {
        JSONObject localObject = null;
        try {
            localObject = new JSONObject(paramString).getJSONObject("records");
        } catch (JSONException localJSONException) {
        }
        return localObject;
    }

    /**
     * Unlike most list readers here, this returns null for empty, invalid or zero-length input.
     */
    public static List<Map> getJSONArrayLists(String paramString) {
        ArrayList<Map> localArrayList = null;
        if (!TextUtils.isEmpty(paramString))
            try {
                JSONArray localJSONArray = new JSONArray(paramString);
                if (localJSONArray.length() > 0) {
                    localArrayList = new ArrayList();
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            break;

                        Map localObject = jsonToMap(localJSONArray.getString(i));

                        if (localObject != null)
                            localArrayList.add(localObject);
                    }
                }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        return localArrayList;
    }

    public static boolean isSuccess(String result) {
        boolean flag = false;
        try {
            flag = getStatecode(result);
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Returns "" when the map is null, lacks the key, or the value prints as "null". A null value
     * also ends up as "", because string concatenation turns it into "null".
     */
    public static String getData(Map paramMap, String paramString) {

        String localString = "";
        if ((paramMap != null) && (paramMap.containsKey(paramString))) {
            if (("" + paramMap.get(paramString)) != null)
                localString = "" + paramMap.get(paramString);
            if ((localString != null) && (localString.equals("null")))
                localString = "";
        }
        return localString;
    }

    /**
     * A missing key throws JSONException to the caller. An empty array gives null.
     */
    public static List<Map> getListMap(JSONObject paramJSONObject, String paramString)
            throws JSONException {
        return getJSONArrayLists(paramJSONObject.getJSONArray(paramString).toString());
    }

    /**
     * Returns the 1-based position of the match, or 1 when absent. A miss therefore looks the same
     * as a match at index 0.
     */
    public static int getIndex1(String[] paramArray, String paramString) {
        for (int i = 0; ; i++) {
            if (i >= paramArray.length)
                return 1;
            if (paramArray[i].equals(paramString))
                return i + 1;
        }
    }

    /**
     * Returns the 0-based position. When the string is absent, i is reset to 0 and 0 is returned,
     * so a miss looks the same as a match at index 0.
     */
    public static int getIndex(String[] paramArray, String paramString) {
        for (int i = 0; ; i++) {
            if (i >= paramArray.length)
                i = 0;
            else {
                if (!paramArray[i].equals(paramString))
                    continue;
            }
            return i;
        }
    }

    /**
     * paramString is parsed as an index. A non-number or out-of-range index falls back to the
     * first element, e.g. "7" on a 3-item array gives paramArray[0].
     */
    public static String getIndexOfString(String[] paramArray, String paramString) {
        String str = "";
        try {
            str = paramArray[Integer.parseInt(paramString)];
        } catch (Exception localException) {
            str = paramArray[0];
        }
        return str;
    }
}
