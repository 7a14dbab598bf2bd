/*
 * Reads phone contacts into deduplicated name and number maps. It also supports input fields by
 * tying an icon's visibility to a field's text, moving focus to a field, and masking digits of a
 * phone number. The contact query runs on the calling thread and needs the contacts read
 * permission.
 */
package cn.oblavan.manager.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditTextUtil {
    /**
     * 得到手机通讯录联系人信息
     *
     * @return 返回手机通讯录联系人信息
     */
    public List<Map<String, String>> getContact(Context context, int top) {

        // Holds one map per phone row with the keys name and phone, so a contact with several
        // numbers yields several maps.
        List<Map<String, String>> contact = new ArrayList<>();
        // 获取手机通讯录信息
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

        // 获取手机联系人
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);


        if (phones != null) {
            // The column indexes used below follow PHONES_PROJECTION: 0 is the name, 1 the number,
            // 2 the photo id and 3 the contact id.
            while (phones.moveToNext()) {
                // 如果没有电话号码
                String phoneNumber = phones.getString(1);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                String contactName = phones.getString(0);

                // 包装成Map<String,String>
                Long contactid = phones.getLong(3);
                Long photoid = phones.getLong(2);

                Map<String, String> map = new HashMap<>();
                map.put("name", contactName);
                map.put("phone", phoneNumber);

                if (photoid > 0) {
                    // 头像ID
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                }
                contact.add(map);
            }
            phones.close();
        }

        // 防止重复
        List<Map<String, String>> resultList = new ArrayList<>();
        // HashMap equality compares entries, so rows with the same name and number collapse to the
        // first one while the provider's order is kept.
        Set<Map<String, String>> set = new HashSet<>();
        for (Map<String, String> item : contact) {
            if (set.add(item)) {
                resultList.add(item);

            }
        }
        return resultList;

    }

    /* 给EditText设置改变监听 */
    public static void addTextCL(final EditText mEditText, final ImageView imageView) {
        // After each change, imageView is shown while the field holds text and hidden when it is
        // empty; the state before the first change is not set here.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /* 展开输入法 */
    public static void showKeyBoard(EditText et) {
        // No InputMethodManager call is made, so whether the soft keyboard appears depends on the
        // window's input settings.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }

    //手机号中间4个数星标取代
    public static String phoneFourStar(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Keeps the first three digits, replaces the next four with **** and keeps any digits
            // after, so 12345678901 becomes 123****8901. Every run of seven or more digits is
            // masked this way, and shorter runs stay unchanged.
            str = str.replaceAll("(\\d{3})\\d{4}(\\d{0,})", "$1****$2");
        } else {
            return "";
        }
        return str;
    }
}
