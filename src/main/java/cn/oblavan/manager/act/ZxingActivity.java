/*
 * Camera screen for scanning charging-pile QR codes, with manual entry of a pile number as an
 * alternative. initData checks camera permission, requesting it with code 11 on Android M and
 * later. makeScan runs either at once or from onRequestPermissionsResult once permission is
 * granted. It places a CaptureFragment in fl_my_container, or a no-permission fragment when
 * PhotoUtil reports no camera access. A decoded code containing "cn=" and a number typed into
 * InputPileNumDialog both lead to ScanResultAct. The isOpen flag is shared by the bottom light
 * toggle and the dialog's light toggle, so both switch the same flashlight state.
 */
package cn.oblavan.manager.act;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.InputPileNumDialog;
import cn.oblavan.manager.fragments.NoCameraPermissionFragment;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.SysApplication;
import cn.oblavan.manager.utils.CodeUtilsCopy;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.PhotoUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zxing)
public class ZxingActivity extends RootActivity implements View.OnClickListener{

    @ViewInject(R.id.activity_second)
    private FrameLayout activity_second;
    @ViewInject(R.id.activity_second)
    private FrameLayout flParent;
    /**
     * Checkbox inside the manual-entry dialog, looked up after the dialog is shown; the dialog's
     * onOpen listener updates it.
     */
    private CheckBox diaCbLight;
    @ViewInject(R.id.iv_light)
    private CheckBox cb_light;
    @ViewInject(R.id.tv_light)
    private TextView tv_light;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout llBottom;
    @ViewInject(R.id.ll_open_light)
    private LinearLayout ll_open_light;
    @ViewInject(R.id.ll_input_num)
    private LinearLayout ll_input_num;

    private NoCameraPermissionFragment noCameraFragment;
    //  二维码界面
    private CaptureFragment captureFragment;
    // 切换闪光相机
    private boolean isOpen = false;
    /**
     * Kept in a field so onKeyDown can check whether it is showing and dismiss it on back.
     */
    private InputPileNumDialog mInputNumDialog;

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.car_scan);
        if (isAuthority()){
            makeScan();
        }
        SysApplication.getInstance().addActivity(this);
    }

    @Event({R.id.ll_open_light,R.id.ll_input_num})
    private void onEventClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.ll_input_num:
                // A new dialog is built on each tap, and both listeners are attached before it is
                // shown.
                mInputNumDialog = new InputPileNumDialog(this);
                mInputNumDialog.setOnOpenClickListener(new InputPileNumDialog.onOpenClickListener() {
                    @Override
                    public void onOpen() {
                        // Flips the same isOpen flag as the bottom toggle, so turning the light on
                        // here and then tapping the bottom toggle turns it off.
                        if(!isOpen){
                            CodeUtils.isLightEnable(true);
                            diaCbLight.setChecked(true);
                            isOpen = true;
                        }else {
                            CodeUtils.isLightEnable(false);
                            diaCbLight.setChecked(false);
                            isOpen = false;
                        }
                    }
                });
                mInputNumDialog.setOnSureClickListener(new InputPileNumDialog.onSureClickListener() {
                    @Override
                    public void onClick(String pileNum) {
                        IntentUtil.jump(ZxingActivity.this, ScanResultAct.class,pileNum);
                    }
                });
                mInputNumDialog.show();
                // Looked up after show(), when the dialog's layout has been inflated and the view
                // can be found.
                diaCbLight = (CheckBox) mInputNumDialog.findViewById(R.id.dia_cb_light);
                break;
            case R.id.ll_open_light:
                // The label names the next action: after the light is turned on it reads
                // close_light, and after it is turned off it reads open_light.
                if(!isOpen){
                    CodeUtils.isLightEnable(true);
                    cb_light.setChecked(true);
                    isOpen = true;
                    tv_light.setText(getString(R.string.close_light));
                }else {
                    CodeUtils.isLightEnable(false);
                    cb_light.setChecked(false);
                    isOpen = false;
                    tv_light.setText(getString(R.string.open_light));
                }
                break;
            default:
                break;
        }
    }

    private boolean isAuthority(){
        // Below API 23, permissions are granted at install, so this returns true. On newer systems
        // without the grant it requests the camera and returns false, leaving makeScan to
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 11);
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 11 matches the request in isAuthority. If permission is denied, no fragment is
        // placed and the container stays empty.
        if(requestCode == 11){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeScan();
            }
        }
    }

    private void makeScan() {
        //  二维码界面
        captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        noCameraFragment = new NoCameraPermissionFragment();
        // A second camera check. When it fails, the screen gets a dark gray background and the
        // no-permission layout instead of the scanner.
        if (PhotoUtil.isCameraPermission()) {
            CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
            // commitAllowingStateLoss lets the replace proceed even after the activity state has
            // been saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commitAllowingStateLoss();
        } else {

            activity_second.setBackgroundColor(Color.parseColor("#333333"));
            CodeUtilsCopy.setFragmentArgs(noCameraFragment, R.layout.no_camera_permission);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, noCameraFragment).commit();

        }
    }

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // The code is everything after "cn=", URL-decoded. For example, "cn=P%2001" yields
            // "P 01".
            if (result.contains("cn=")){
                // indexOf finds the first "cn=", and adding 3 skips those characters. The rest of
                // the string is kept, so "id=1&cn=A&b=2" yields "A&b=2" before decoding.
                int codeStart = result.indexOf("cn=")+3;
                String encodedCode = result.substring(codeStart,result.length()).trim().trim();
                String code = TextUtil.URLDecode2UTF(encodedCode);
                IntentUtil.jump(ZxingActivity.this, ScanResultAct.class,code);
            }else {
                ToastUtil.show(ZxingActivity.this,"抱歉，桩信息不存在");
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode shows a message and closes the scanner, so the user must open it
            // again to retry.
            ToastUtil.show(ZxingActivity.this,"无法读取二维码信息，请稍后再试");
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground resets the checkbox and label to the light-off state.
        cb_light.setChecked(false);
        tv_light.setText(getString(R.string.open_light));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // A back press while the dialog is open only closes the dialog and is consumed, so the
            // activity stays.
            if (mInputNumDialog != null && mInputNumDialog.isShowing()){
                mInputNumDialog.dismiss();
                return true;
            }
        }
        // Back, when not consumed above, finishes the activity; other keys are handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the activity on the first back press, ignoring key repeats. It returns false, so
     * the dialog still processes the key itself.
     */
    private DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                finish();
            }
            return false;
        }
    };

    @Override
    public void onComplete(String result, int method) {

    }

    @Override
    public void onFailure(String msg) {

    }
}
