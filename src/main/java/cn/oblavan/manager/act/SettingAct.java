/*
 * Settings screen showing the user's name, the app version, the notification switch and the chosen
 * navigation app, with each row opening another screen or action. Without a stored user, both
 * initData and onResume send the user to LoginActivity and close. Logout runs through a confirm
 * dialog, then logout(), then doRequest, and onComplete clears the session data on success.
 * onActivityResult stores the navigation choice returned by SetNavigateAct and resyncs the
 * notification switch with the system setting.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.updateapp.UpdateAppUtils;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.SystemUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.utils.UserUtil;
import cn.oblavan.manager.utils.Utils;
import cn.oblavan.manager.wight.CircularImageView;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingAct extends RootActivity {

    @ViewInject(R.id.id_tv_version)
    private TextView mTvVersion;
    @ViewInject(R.id.id_tv_logout)
    private TextView tvLogout;
    @ViewInject(R.id.iv_notify)
    private CheckBox ivNotify;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.civ_head_img)
    private CircularImageView civHeadImg;
    @ViewInject(R.id.id_tv_local)
    private TextView tvLocal;
    private User user;
    private DialogUtils mDialogUtils;

    /**
     * Request codes for the navigation picker and the system app-details screen.
     */
    private final int setNavigate = 102;
    private final int doOpenNotify = 105;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Set to true only by verifyStoragePermissions and never reset. It stays false on the click
     * that triggers the permission prompt.
     */
    boolean hasStoragePermission = false;
    /**
     * Sends the device serial to /logout. The response arrives asynchronously in onComplete.
     */
    public void logout() {
        ReParam param = new ReParam();
        param.put("device_id", Build.SERIAL);
        doRequest("/logout", param);
    }

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.set);
        user = UserUtil.getUser(this);
        if (user == null) {
            tvLogout.setText(R.string.login);
            ToastUtil.show(SettingAct.this, "请先登录");
            IntentUtil.jump(SettingAct.this, LoginActivity.class);
            finish();
        } else {
            tvName.setText(user.getUsername());
            tvLogout.setText(R.string.exit);
        }
        mTvVersion.setText("V" + UnitUtil.getVersion(this));
        // The switch shows the stored isOpen flag, which defaults to false, rather than querying
        // the system here.
        if (SharedPreUtil.getBoolean(this, "isOpen", false)) {
            ivNotify.setChecked(true);
        } else {
            ivNotify.setChecked(false);
        }
        if (SharedPreUtil.getString(this, "navigate") != null && !SharedPreUtil.getString(this, "navigate").isEmpty()) {
            String navigateLocal = SharedPreUtil.getString(this, "navigate");
            tvLocal.setText(navigateLocal);
        }
    }

    /**
     * The logout is the only request this screen sends, so every result is treated as its
     * response.
     */
    @Override
    public void onComplete(String result, int type) {
        spm("退出登录/接口返回：请求码type=" + type + "，接口结果=" + result);
        if (isSuccess(result)) {
            // Clears the stored user, two preference strings and all cookies before opening login,
            // so the next session starts without old credentials.
            UserUtil.clearUser(this);
            SharedPreUtil.clearString(this,"priori");
            SharedPreUtil.clearString(this,"_nonce");
            DbCookieStore.INSTANCE.removeAll();
            IntentUtil.jump(SettingAct.this, LoginActivity.class);
            finish();
        } else {
            ToastUtil.show(this, getMsg(result));
        }
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * Rechecks the user each time the screen returns to the front, since the stored user may have
     * been cleared while another screen was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = UserUtil.getUser(this);
        if (user == null) {
            tvLogout.setText(R.string.login);
            ToastUtil.show(SettingAct.this, "请先登录");
            IntentUtil.jump(SettingAct.this, LoginActivity.class);
            finish();
        } else {
            tvLogout.setText(R.string.exit);
        }
    }

    @Event({R.id.id_rl_law, R.id.id_rl_local, R.id.id_rl_about, R.id.id_rl_updata, R.id.id_tv_logout, R.id.iv_notify, 2131231011})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.id_rl_law:
                ToastUtil.show(this, "待开发……");
                break;
            case R.id.id_rl_local:
                // The choice comes back in onActivityResult under request code 102.
                IntentUtil.jumpForResult(this, SetNavigateAct.class, setNavigate);
                break;
            case R.id.id_rl_about:
                IntentUtil.jump(this, AboutActivity.class);
                break;
            case R.id.id_rl_updata:
                // The update check runs only when storage permission is already held and the click
                // is not a fast repeat.
                if (verifyStoragePermissions() && !Utils.isFastClick()) {
                    UpdateAppUtils.getInstance().checkVersion(this, true);
                }
                break;
            case R.id.id_tv_logout:
                // With no user the row acts as a login link, and no dialog is shown.
                if (user!=null){
                    if (mDialogUtils == null) {
                        mDialogUtils = new DialogUtils(SettingAct.this);
                        // The confirm dialog is built once and reused; confirming hides it before
                        // the logout request goes out.
                        mDialogUtils.setData(getString(R.string.login_out), "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialogUtils.hideDialog();
                                logout();
                            }
                        });
                        mDialogUtils.initDialog();
                    } else {
                            mDialogUtils.showDialog();
                    }
                }else {
                    IntentUtil.jump(this, LoginActivity.class);
                }
                break;
            case R.id.iv_notify:
                // Tapping the switch opens the system app-details screen. On return,
                // onActivityResult sets the switch from the real notification state, overriding
                // the tap's own toggle.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivityForResult(intent,doOpenNotify);
                break;
            default:
                break;
        }
    }
  private boolean verifyStoragePermissions() {
        // Runtime permissions apply from API 23 (M); below that, storage access counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int permission = ActivityCompat.checkSelfPermission(SettingAct.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // Asks for both read and write access but returns the current flag, which is
                    // false on this first request.
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    hasStoragePermission = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            hasStoragePermission = true;
        }
        return hasStoragePermission;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            int permission = grantResults[0];
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case setNavigate:
                // data is null when SetNavigateAct was left through its back action, so the stored
                // choice is kept.
                if (data != null) {
                    String navigate = data.getStringExtra("navigate");
                    tvLocal.setText(navigate);
                    SharedPreUtil.putString(this, "navigate", navigate);
                }
                break;
            case doOpenNotify:
                // resultCode is ignored; the system notification setting alone decides both the
                // switch and the stored isOpen flag.
                if (!SystemUtil.isNotificationEnabled(this)){
                    ivNotify.setChecked(false);
                    SharedPreUtil.setBoolean(this,"isOpen",false);
                }else {
                    ivNotify.setChecked(true);
                    SharedPreUtil.setBoolean(this, "isOpen", true);
                }
                break;
        }
    }
}
