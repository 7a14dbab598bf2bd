/*
 * Keeps the signed-in user in one private SharedPreferences file, stored as Base64 of its fastjson
 * JSON. A second key holds a user-info copy, and a boolean is kept under isHXLogin. Login state
 * comes from the stored user: isLogin and the id, name and nickname getters decode it on each
 * call, so a missing user reads as logged out. Clearing either user key also sets isHXLogin to
 * false, and the update methods clear before saving. md5 is a standalone hex-digest helper.
 */
package cn.oblavan.manager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.oblavan.manager.entity.User;

import com.alibaba.fastjson.JSONObject;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserUtil {
	/**
	 * Keys within the mUserSpKey file: mUserKey holds the signed-in user and mUserInfoSpKey holds
	 * the user-info copy.
	 */
	private static final String mUserKey = "mUserKey";
	private static final String mEmpKey = "empKey";
	private static final String mUserInfoSpKey = "mUserInfoSpKey";

	/**
	 * Name of the preferences file that getSP opens in private mode for every read and write here.
	 */
	private static final String mUserSpKey = "mUserSpKey";
	private static final String isHXLogin="isHXLogin";

	
	public static void setHXLogin(Context con,boolean isLogin){
		try {
			// Commits synchronously. Errors are printed and swallowed, so callers such as
			// clearUser carry on.
			SharedPreferences.Editor editor = UserUtil.getEditor(con);
			editor.putBoolean(isHXLogin, isLogin);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getHXLogin(Context con){
		SharedPreferences mSharedPreferences=UserUtil.getSP(con);
		return mSharedPreferences.getBoolean(isHXLogin, false);
		
	}

	public static String getId(Context context) {
		// Returns "" when no user is stored; if the stored user's id is null, that null is
		// returned.
		String id = "";
		User user = UserUtil.getUser(context);
		if (user != null) {
			id = user.getId();
		}
		return id;
	}

	public static String getNiceName(Context context) {
		String nice = "";
		
		User user = UserUtil.getUser(context);
		if (user != null) {
			nice = user.getNickname();
		}
		return nice;
	}

	public static String getName(Context context) {
		String name = "";
		
		User user = UserUtil.getUser(context);
		if (user != null) {
			name = user.getUsername();
		}
		return name;
	}

	public static boolean isLogin(Context context) {
		// Logged in means a user is stored and its id is neither null nor empty.
		return !TextUtils.isEmpty(UserUtil.getId(context));
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			// Hashes the UTF-8 bytes. Both checked exceptions are rethrown unchecked because Java
			// platforms are required to support MD5 and UTF-8.
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Each byte is masked to 0-255 and padded to two hex digits, so 0x0A gives "0a" and
			// the result has 32 lowercase characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static void updateUser(Context con, User mUser) {
		try {
			// Clearing first also resets isHXLogin to false, and saveUser does not set it back.
			// Failures are printed and swallowed.
			clearUser(con);
			saveUser(mUser, con);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void clearEmp(Context con) {
		SharedPreferences.Editor editor = UserUtil.getEditor(con);
		editor.remove(mEmpKey);
		editor.commit();
	}

	public static void saveUser(User mUser, Context con) {
		SharedPreferences.Editor editor = UserUtil.getEditor(con);
		// The user is serialized to JSON with fastjson, then Base64-encoded before it is stored.
		editor.putString(mUserKey, encode(JSONObject.toJSONString(mUser)));
		editor.commit();
	}

	public static User getUser(Context con) {
		SharedPreferences mSharedPreferences = UserUtil.getSP(con);
		String data = decode(mSharedPreferences.getString(mUserKey, ""));

		// Decoded text that is empty returns null; otherwise fastjson builds a User from the JSON.
		if (!TextUtils.isEmpty(data)) {
			return JSONObject.parseObject(data, User.class);
		} else {
			return null;
		}
	}

	public static void clearUser(Context con) {
		SharedPreferences.Editor editor = UserUtil.getEditor(con);
		editor.remove(mUserKey);
		editor.commit();
		// Removing the user also sets isHXLogin to false.
		setHXLogin(con, false);

	}

	public static SharedPreferences getSP(Context con) {
		return con
				.getSharedPreferences(mUserSpKey, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context con) {

		return getSP(con).edit();
	}

	private static String encode(String data) {
		// formatString turns null into "" before both encode and decode, so the Base64 calls never
		// receive null.
		return Base64.encode(formatString(data));
	}

	private static String decode(String data) {
		return Base64.decode(formatString(data));
	}

	private static String formatString(String data) {
		if (data == null) {
			data = "";
		}
		return data;
	}

	// user info
	public static void saveUserInfo(User mUser, Context con) {
		SharedPreferences.Editor editor = UserUtil.getEditor(con);
		// Same format as saveUser, but written under the separate user-info key.
		editor.putString(mUserInfoSpKey, encode(JSONObject.toJSONString(mUser)));
		editor.commit();
	}

	public static User getUserInfo(Context con) {
		SharedPreferences mSharedPreferences = UserUtil.getSP(con);
		String data = decode(mSharedPreferences.getString(mUserInfoSpKey,
				""));

		if (!TextUtils.isEmpty(data)) {
			return JSONObject.parseObject(data, User.class);
		} else {
			return null;
		}
	}

	public static void clearUserInfo(Context con) {
		SharedPreferences.Editor editor = UserUtil.getEditor(con);
		editor.remove(mUserInfoSpKey);
		editor.commit();
		// As with clearUser, removing the user-info copy also sets isHXLogin to false.
		setHXLogin(con, false);

	}

	public static void updateUserInfo(Context con, User mUser) {
		try {
			clearUserInfo(con);
			saveUserInfo(mUser, con);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
