/*
 * Hosts the app's three bottom tabs (board, data, menu) and runs the startup checks. initData
 * requests location and phone-state permissions, restores the selected tab index from the saved
 * bundle, builds the fragments and the FragmentAdapter that ties them to the rgFoot radio group,
 * then registers a connectivity receiver and prompts for notifications and GPS. The adapter's
 * listener keeps currentIndex up to date, and onSaveInstanceState writes it back. The app version
 * check runs only once storage write permission is held: right away, after a permission grant, or
 * on resume when the "isForce" preference is set.
 */
package cn.oblavan.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.oblavan.manager.adapters.FragmentAdapter;
import cn.oblavan.manager.dialogs.ConfirmDialog;
import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.fragments.BoardFragment;
import cn.oblavan.manager.fragments.DataFragment;
import cn.oblavan.manager.fragments.MenuFragment;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.updateapp.UpdateAppUtils;
import cn.oblavan.manager.utils.DoubleClickExitHelper;
import cn.oblavan.manager.utils.NetWorkUtil;
import cn.oblavan.manager.utils.PermissionUtil;
import cn.oblavan.manager.utils.SBUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.SystemUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.Utils;
import cn.oblavan.manager.wight.RadioButtonPlus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends RootActivity {
    @ViewInject(R.id.rgFoot)
    private RadioGroup rgFoot;
    @ViewInject(R.id.rb_board)
    private RadioButtonPlus rb_board;
    @ViewInject(R.id.rb_data)
    private RadioButtonPlus rb_data;
    @ViewInject(R.id.rb_menu)
    private RadioButtonPlus rb_menu;

    private FragmentAdapter fragmentAdapter;
    private User mUser;
    private BroadcastReceiver connectionReceiver;

    /**
     * Each flag is set only when the user taps the matching dialog's confirm button, so
     * onActivityResult shows its reminder only after a real trip to the settings screen.
     */
    private boolean isClickSetGps;
    private boolean isClickSetNotify;

    /**
     * 返回
     */
    private DoubleClickExitHelper exitHelper = new DoubleClickExitHelper(this);
    /**
     * Index of the shown tab, following the fragment list order (0 board, 1 data, 2 menu);
     * restored in initData and saved in onSaveInstanceState.
     */
    private int currentIndex = 0;
    private int selectId = -1;

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onComplete(String result, int code) {
    }

    @Override
    public void initData() {
        // Location permission is requested at runtime only on API 23 and later; older systems
        // grant it at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.requestPermission(this, "android.permission.ACCESS_COARSE_LOCATION", REQUEST_LOCATION);
        }
        applyPermissions();
        // Restoring before initFragment lets the adapter open on the tab that was showing, e.g. a
        // saved "current" of 2 reopens the menu tab, and selectId takes the matching radio button
        // id.
        if (getSaveBundle() != null) {
            currentIndex = getSaveBundle().getInt("current");
            if (currentIndex == 0) {
                selectId = R.id.rb_board;
            } else if (currentIndex == 1) {
                selectId = R.id.rb_data;
            } else if (currentIndex == 2) {
                selectId = R.id.rb_menu;
            }
        }
        // initListener must run after initFragment, because it calls a method on fragmentAdapter,
        // which initFragment creates.
        initFragment();

        initListener();
        // On every connectivity change, NetWorkUtil.checkNet decides whether the string "noNet" or
        // "Net" is broadcast through SBUtil.
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetWorkUtil.checkNet(MainActivity.this)) {
                    SBUtil.sentString(context, "noNet", "cn.estronger.svan.driver.newMsg");
                } else {
                    SBUtil.sentString(context, "Net", "cn.estronger.svan.driver.newMsg");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(connectionReceiver, filter);

        //判断是否打开允许通知，如果关闭提示去系统设置中打开
        suggestOpenNotify();
        //判断GPS是否打开，如果关闭提示去打开GPS
        suggestOpenGps();
    }


    private void initListener() {
        // Keeps currentIndex and selectId in step with the tab the user picks, so
        // onSaveInstanceState stores the right index.
        this.fragmentAdapter.setOnRgsExtraCheckedChangedListener(new FragmentAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void onChanged(RadioGroup radioGroup, int checkedId, int position) {
                selectId = checkedId;
                currentIndex = position;
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", currentIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with extra "type" 0 checks the board button and also tells the adapter
        // directly; any other value, including the -1 default, changes nothing.
        int type = intent.getIntExtra("type", -1);
        if (type == 0) {
            if (!rb_board.isChecked()) rb_board.setChecked(true);
            this.fragmentAdapter.onCheckedChanged(rgFoot, R.id.rb_board);
        }
    }

    private void applyPermissions() {
        // 版本判断。当手机系统大于 23 时，才有必要去判断权限是否获取
        String[] perms = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE"
        };
        // Only READ_PHONE_STATE is checked, but both permissions in perms are requested together,
        // and with the REQUEST_EXTERNAL_STORAGE code, so this result also reaches the
        // version-check branch of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，才需要动态申请
            ActivityCompat.requestPermissions(this, perms, REQUEST_EXTERNAL_STORAGE);
        }


    }

    //请求状态码
    private static final int REQUEST_LOCATION = 3;
    /**
     * Request codes for the two settings screens opened from the prompts; onActivityResult tells
     * the results apart by them.
     */
    private final int doOpenGps = 103;
    private final int doOpenNotify = 105;

    private void initFragment() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(0, new BoardFragment());
        fragments.add(1, new DataFragment());
        fragments.add(2, new MenuFragment());
        // currentIndex picks the tab shown first, and rgFoot drives switching among the three
        // fragments placed in mFrameLayout.
        fragmentAdapter = new FragmentAdapter(this, fragments, R.id.mFrameLayout, currentIndex, this.rgFoot, true, this);
        // When write permission is missing, verifyStoragePermissions asks for it and returns
        // false; the version check then starts from onRequestPermissionsResult once permission is
        // granted.
        if (verifyStoragePermissions())
            UpdateAppUtils.getInstance().checkVersion(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the "isForce" flag is true in preferences, the version check repeats every time
        // the activity resumes.
        if (SharedPreUtil.getBoolean(this, "isForce", false) && verifyStoragePermissions())
            UpdateAppUtils.getInstance().checkVersion(this, false);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * 权限检查
     */
    private boolean verifyStoragePermissions() {
        // Below API 23 the result stays true, since runtime permissions do not exist there.
        boolean hasPermission = true;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            try {
                int permission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    hasPermission = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while checking counts as no permission, so no version check starts.
                hasPermission = false;

            }

        }
        return hasPermission;
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read: for the storage request that is READ_EXTERNAL_STORAGE,
        // the first entry of PERMISSIONS_STORAGE, and for the request from applyPermissions it is
        // READ_PHONE_STATE.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//有权限
            if (requestCode == REQUEST_EXTERNAL_STORAGE)
                UpdateAppUtils.getInstance().checkVersion(this, false);
        }
    }

    /**
     * 提示打开允许通知
     */
    private void suggestOpenNotify() {
        // The dialog can't be dismissed by tapping outside it; confirming opens this app's details
        // page in system settings, where notifications can be allowed.
        if (!SystemUtil.isNotificationEnabled(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(getString(R.string.suggest_open_notify), getString(R.string.go_set));
            dialog.setOnConfirmClickListener(new ConfirmDialog.onConfirmListener() {
                @Override
                public void onConfirmClick() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, doOpenNotify);
                    isClickSetNotify = true;
                }
            });
        }
    }

    /**
     * 提示打开gps
     */
    private void suggestOpenGps() {
        // Follows the same pattern for location, but confirming opens the system location source
        // settings instead.
        if (!Utils.testingGPS(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(getString(R.string.suggest_open_gps), getString(R.string.go_set));
            dialog.setOnConfirmClickListener(new ConfirmDialog.onConfirmListener() {
                @Override
                public void onConfirmClick() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, doOpenGps);
                    isClickSetGps = true;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case doOpenGps:
                // Shows an 8-second reminder only if GPS is still off on return and the user
                // actually went to settings from the prompt.
                if (!Utils.testingGPS(this) && isClickSetGps) {//gps没有打开
                    ToastUtil.showLong(this, getString(R.string.no_open_gps), 8000);
                }
                break;
            case doOpenNotify:
                if (!SystemUtil.isNotificationEnabled(this) && isClickSetNotify) {//没有允许通知
                    ToastUtil.showLong(this, getString(R.string.no_open_notify), 8000);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
    }

    /**
     * 双击返回退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is always consumed here, so the default back handling never runs
                // and exitHelper alone decides whether the app exits.
                exitHelper.onBackPress();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
