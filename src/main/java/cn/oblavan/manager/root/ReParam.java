/*
 * Collects request parameters in a map and turns them into a multipart xUtils RequestParams for a
 * URL relative to a configured host. Both builders set a user-agent made of the app version plus
 * the tail of the system agent. They add an uppercased MD5 signature when a non-empty "_nonce" is
 * stored. getRP sends the fields only when signing. getRPArray also adds platform and version
 * parameters and repeats one key for each list item. It always sends _nonce and _sign, as empty
 * strings when unsigned.
 */
package cn.oblavan.manager.root;

import android.content.Context;
import android.text.TextUtils;

import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.TextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

public class ReParam {
    /**
     * Kept between builds: getRP removes "upfile" from it and getRPArray adds platform and
     * version. Those changes persist until clear().
     */
    private Map<String, Object> mMap = new HashMap<>();

    public void clear() {
        if (mMap != null && mMap.size() > 0) {
            mMap.clear();
        }
    }

    /**
     * An empty key is ignored. A null value is stored, but the builders skip it.
     */
    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key))
            mMap.put(key, value);
    }

    public void puts(String key, String value) {
        if (!TextUtils.isEmpty(key))
            mMap.put(key, value);
    }

    public void put(String key, File file) {
        if (null != file)
            mMap.put(key, file);
    }

    /**
     * Null values are dropped. String and File arguments bind to the more specific overloads
     * above, so only other types reach this one.
     */
    public void put(String key, Object value) {
        if (null != value)
            mMap.put(key, value);
    }

    public RequestParams getRP(Context mContext, String url) {
        String baseUrl = Const.host("manager.api.host", "https://api.manager.example");
        // The relative url is appended to the base host unchanged.
        RequestParams mRequestParams = new RequestParams(baseUrl + url);
        mRequestParams.setMultipart(true);
        String userAgent = System.getProperty("http.agent");
        // The agent is cut at its first space. For example, "Dalvik/2.1.0 (Linux; U; Android 11)"
        // leaves " (Linux; U; Android 11)" after the app name and version.
        String subAgent = userAgent.substring(userAgent.indexOf(" "), userAgent.length());
        mRequestParams.addHeader("user-agent","AndroidForDriver/"+Const.getVersion(mContext)+subAgent);
        for (String paramName : mMap.keySet()) {
            Object paramValue = mMap.get(paramName);
            // Files become file parts, arrays go through addParameter, other non-null values are
            // sent as strings and nulls are skipped.
            if (paramValue instanceof File) {
                mRequestParams.addBodyParameter(paramName, paramValue, null);
            } else if (paramValue != null && paramValue.getClass().isArray()) {
                mRequestParams.addParameter(paramName, paramValue);
            } else {
                if(paramValue != null){
                    mRequestParams.addBodyParameter(paramName, paramValue.toString());
                }
            }
        }
        // 由于签名的时候不必上传文件
        if (mMap.containsKey("upfile")) {
            // The body is already built, so the file is still uploaded. Its key is removed from
            // mMap itself, so later builds from this object no longer include it.
            mMap.remove("upfile");
        }
        //添加一个签名,由参数、_nonce和key拼接，然后md5加密
        if (SharedPreUtil.getString(mContext, "_nonce") != null && !SharedPreUtil.getString(mContext, "_nonce").isEmpty()) {
            String _nonce = SharedPreUtil.getString(mContext, "_nonce");
            String value = TextUtil.formatUrlMap(mMap, false, true);
            value = value + _nonce + "&android_YOUR_SIGN_KEY";
            String _sign = TextUtil.md5(value);
            // The MD5 text is trimmed and uppercased before sending.
            _sign = _sign.trim().toUpperCase();
            mRequestParams.addBodyParameter("_nonce", _nonce);
            mRequestParams.addBodyParameter("_sign", _sign);
        }
        return mRequestParams;
    }


    public RequestParams getRPArray(Context mContext, String url, List<String> list, String key) {
        String baseUrl = Const.host("manager.api.host", "https://api.manager.example");
        RequestParams mRequestParams = new RequestParams(baseUrl + url);
        mRequestParams.setMultipart(true);
        String userAgent = System.getProperty("http.agent");
        String subAgent = userAgent.substring(userAgent.indexOf(" "), userAgent.length());
        mRequestParams.addHeader("user-agent","AndroidForDriver/"+Const.getVersion(mContext)+subAgent);
        //添加固定参数
        mMap.put("platform", "android");
        mMap.put("version", Const.getVersion(mContext));
        for (String paramName : mMap.keySet()) {
            Object paramValue = mMap.get(paramName);
            if (paramValue instanceof File) {
                mRequestParams.addBodyParameter(paramName, paramValue, null);
            } else {
                if (paramValue != null) {
                    mRequestParams.addBodyParameter(paramName, "" + paramValue.toString());
                }
            }
        }
        // The list items are not in mMap, so each is sent under the same key but none is part of
        // the signature; an empty list adds nothing.
        for (int i = 0; i < list.size(); i++) {
            mRequestParams.addParameter(key, list.get(i));
        }

        //添加一个签名,由参数、_nonce和key拼接，然后md5加密
        String nonce;
        String sign;
        // Unlike getRP, the empty fallback still sends _nonce and _sign as empty strings.
        if (SharedPreUtil.getString(mContext, "_nonce") == null || SharedPreUtil.getString(mContext, "_nonce").isEmpty()) {
            nonce = "";
            sign = "";
        } else {
            String _nonce = SharedPreUtil.getString(mContext, "_nonce");
            String value = TextUtil.formatUrlMap(mMap, false, true);
            value = value + _nonce + "&android_YOUR_SIGN_KEY";
            String _sign = TextUtil.md5(value);
            _sign = _sign.trim().toUpperCase();
            nonce = _nonce;
            sign = _sign;
        }
        mRequestParams.addBodyParameter("_nonce", nonce);
        mRequestParams.addBodyParameter("_sign", sign);
        return mRequestParams;
    }
}
