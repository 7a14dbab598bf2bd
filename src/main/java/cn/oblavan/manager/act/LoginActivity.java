/*
 * Runs the login screen: on open it pre-fills the last saved phone number, wipes any stored
 * session (user, user info, nonce, cookies, flags), and attaches watchers to both fields. The
 * watchers keep userName and passWord in step with the fields, roll back input that Utils rejects,
 * and enable the login button only when both are non-empty. The button sends those two values to
 * /login with request code doLogin. onComplete matches that code and, on success, stores the
 * returned user and flags, then opens MainActivity and finishes this screen.
 */
package cn.oblavan.manager.act;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.oblavan.manager.MainActivity;
import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.CommonHelper;
import cn.oblavan.manager.utils.EditTextUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.SBUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UserUtil;
import cn.oblavan.manager.utils.Utils;
import cn.oblavan.manager.wight.ClearEditText;

import com.alibaba.fastjson.JSONObject;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_login)
public class LoginActivity extends RootActivity {

    @ViewInject(R.id.btnLogin)
    private Button btnLogin;
    @ViewInject(R.id.cb_eye_one)
    private CheckBox cbPwdState;
    @ViewInject(R.id.etPassword)
    private ClearEditText etPassword;
    @ViewInject(R.id.etUserName)
    private ClearEditText etUserName;
    /**
     * Shared by both watchers: it holds the trimmed text from before the latest edit in whichever
     * field changed last.
     */
    private String inputStr;
    @ViewInject(R.id.ivLeft)
    private ImageView ivLeft;

    private User user;
    /**
     * Request code passed to doRequest and matched in onComplete to recognise the login reply.
     */
    private final int doLogin = 100;
    /**
     * Both start empty, so the button stays disabled until each watcher has seen text in its own
     * field.
     */
    private String userName = "";
    private String passWord = "";

    @Override
    public void initData() {
        ivLeft.setVisibility(View.INVISIBLE);
        setHeadName(R.string.login);
        // "phone" is written by loginOK after a successful login, so a returning user gets the
        // name filled in and the keyboard opens on the password field instead.
        if (!getString("phone").isEmpty()) {
            userName = getString("phone");
            etUserName.setText(userName);
            EditTextUtil.showKeyBoard(etPassword);
            Utils.showSoftInputMethod(this, etPassword);
        } else {
            EditTextUtil.showKeyBoard(etUserName);
            Utils.showSoftInputMethod(this, etUserName);
        }

        // A stored user means an earlier session exists; all its stored pieces are cleared before
        // the new login, so nothing from it survives if this login fails.
        user = UserUtil.getUser(this);
        if (user != null) {
            UserUtil.clearUser(this);
            UserUtil.clearUserInfo(this);
            SharedPreUtil.clearString(this, "_nonce");
            DbCookieStore.INSTANCE.removeAll();
            SharedPreUtil.clearString(this, "isClick");
            clearString("back_add");
        }

        cbPwdState.setOnCheckedChangeListener(new PwdStateChangeListener());

        etUserName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Keeps the text from before this edit so rejected input can be rolled back.
                inputStr = s.toString().trim();
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Read from the widget and trimmed, so text of only spaces counts as empty for the
                // button check below.
                userName = etUserName.getText().toString().trim();
                // A rollback re-enters this watcher with the earlier text, which sets userName and
                // the button; the rejected text is not checked again.
                if (Utils.isEmoji(s.toString())) {
                    ToastUtil.show(LoginActivity.this, "不支持表情符号");
                    etUserName.setText(inputStr);
                    return;
                }
                if (Utils.isSymbol(s.toString())) {
                    ToastUtil.show(LoginActivity.this, "不支持特殊符号");
                    etUserName.setText(inputStr);
                }
                if (passWord.isEmpty() || userName.isEmpty()) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputStr = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the name watcher, with passWord taking the role of userName.
                passWord = etPassword.getText().toString().trim();
                if (Utils.isEmoji(s.toString())) {
                    ToastUtil.show(LoginActivity.this, "不支持表情符号");
                    etPassword.setText(inputStr);
                    return;
                }
                if (Utils.isSymbol(s.toString())) {
                    ToastUtil.show(LoginActivity.this, "不支持特殊符号");
                    etPassword.setText(inputStr);
                }
                // The show/hide checkbox appears only while the trimmed password has at least one
                // character.
                if (passWord.length() > 0) {
                    cbPwdState.setVisibility(View.VISIBLE);
                } else {
                    cbPwdState.setVisibility(View.GONE);
                }

                if (passWord.isEmpty() || userName.isEmpty()) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onComplete(String result, int type) {
        spm("登录/返回结果：请求码type=" + type + "，接口结果=" + result);
        switch (type) {
            case doLogin:
                // The server message is shown for both success and failure replies.
                ToastUtil.show(this, getMsg(result));
                if (isSuccess(result)) {
                    // The user and flags are stored before MainActivity is started, so the next
                    // screen can read them.
                    loginOK(result);
                    CommonHelper.closeSoftInputMethod(this);
                    IntentUtil.jump(this, MainActivity.class);
                    finish();
                }
                break;
        }
    }

    private void loginOK(String result) {
        ToastUtil.show(this, "登录成功");
        JSONObject jb = JSONObject.parseObject(result);
        // This local User shadows the field, so the user field keeps the value read in initData.
        User user = JSONObject.toJavaObject(jb.getJSONObject("data"), User.class);

        SBUtil.send(this, null, "cn.estronger.svan.driver.login");
        UserUtil.updateUser(this, user);
        // Saves the trimmed name typed here; initData reads it back as "phone" on the next visit.
        setString("phone", userName);
        SharedPreUtil.setBoolean(this, "isFirst", true);
        SharedPreUtil.setBoolean(this, "isLogin", true);
    }

    @Override
    public void onFailure(String result) {
        ToastUtil.show(this, result);
    }

    @Event(value = {R.id.btnLogin})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                CommonHelper.closeSoftInputMethod(this);
                doLogin();
                break;
        }
    }

    /**
     * 执行登录操作
     */
    private void doLogin() {
        ReParam param = new ReParam();
        // Sends the trimmed values last captured by the watchers, not a fresh read of the fields.
        param.put("username", userName);
        param.put("password", passWord);
        doRequest("/login", param, doLogin, null, true);
    }

    private class PwdStateChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the cursor back to the end of the text after the display mode has changed.
            etPassword.setSelection(etPassword.getText().toString().length());
        }
    }
}
