/*
 * Serves as the base for the app's screens: on creation it injects views, tints the status bar on
 * most devices and registers a receiver that logs the user out when a logout broadcast arrives.
 * Subclasses send POST calls through the doRequest overloads, which check connectivity, show an
 * optional loading dialog, record the _nonce from each reply and resend on token errors. Each
 * reply that is not resent goes to onComplete with the caller's type code, and transport failures
 * go to onFailure. Session-ending error codes are rebroadcast so the receiver performs the logout,
 * onResume restarts location tracking for a logged-in user, and onDestroy cancels the latest
 * request and unregisters the receiver.
 */
package cn.oblavan.manager.root;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.LoginActivity;
import cn.oblavan.manager.dialogs.LoadingDialog;
import cn.oblavan.manager.receiver.PublicReceiver;
import cn.oblavan.manager.service.LocationService;
import cn.oblavan.manager.utils.CommonHelper;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.NetWorkUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SBUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.SystemUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.UserUtil;
import cn.oblavan.manager.utils.Utils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class RootActivity extends AppCompatActivity implements IRoot {
    /**
     * Holds only the handle of the most recent doRequest call; each new call overwrites it, so
     * onDestroy cancels just that one.
     */
    private Callback.Cancelable mCancelable;
    /**
     * Shared by createDialog and closeDialog; closeDialog sets it back to null so the next
     * createDialog builds a dialog with its new message.
     */
    private LoadingDialog mDialog;
    private boolean isGet = true;
    private PublicReceiver mLogoutReciver;
    private Bundle savedInstanceState;
    public OnRefreshOverListener onRefreshOverListener;
    private String _nonce;
    /**
     * Counts token resends over the whole life of the activity: it is shared by every request,
     * only ever incremented and never reset.
     */
    private int request_retry_count=0;//token 失败重新请求的次数
    /**
     * Raw body of the latest doRequest reply, whether the server reported success or an error.
     */
    private String mResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ButterKnife.bind(this);
        this.savedInstanceState = savedInstanceState;
        // Receives the logout action that doRequest itself broadcasts for device_mismatch and
        // no_login errors; onDestroy unregisters it.
        mLogoutReciver = new PublicReceiver(this,"cn.estronger.svan.driver.logout");
        mLogoutReciver.setReceive(new PublicReceiver.DoReceive() {
            @Override
            public void getMap(Map map) {
                // The account-security text is the fallback message; a non-empty msg entry in the
                // broadcast map replaces it.
                String msg = getString(R.string.account_security);
                if (!getData(map, "msg").isEmpty()) {
                    msg = getData(map, "msg");
                }
                RootApp.getApp().isShowDialog = true;
                // Logout order: clear the stored user data, the saved nonce and the click flag,
                // stop location tracking, open the login screen with the message, then finish the
                // remaining activities.
                UserUtil.clearUser(RootActivity.this);
                UserUtil.clearUserInfo(RootActivity.this);
                SharedPreUtil.clearString(RootActivity.this, "_nonce");
                SharedPreUtil.clearString(RootActivity.this, "isClick");
                stopService(new Intent(RootActivity.this, LocationService.class));
                IntentUtil.jump(RootActivity.this, LoginActivity.class, msg);
                RootApp.getApp().finishActivities();
            }
        });
        initData();//在主线程中初始化数据
        /**android 4.4以上支持，把app状态栏颜色和我们的包颜色一致即可*/
        String systemType = SystemUtil.getDeviceBrand();
        // SDK_INT above KITKAT means API 20 and up. Devices whose brand is OPPO or xiaomi,
        // compared ignoring case, keep the default status bar, and any exception while tinting is
        // only printed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !systemType.equalsIgnoreCase("OPPO") && !systemType.equalsIgnoreCase("xiaomi")) {
            try {
                TextUtil.myStatusBar(RootActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !systemType.equalsIgnoreCase("OPPO") && systemType.equalsIgnoreCase("xiaomi")) {
            //小米不做状态栏适配
        }
    }


    /**保存后的Bundle*/
    protected Bundle getSaveBundle(){
        // Null on a first launch; otherwise the state that was passed to onCreate.
        return savedInstanceState;
    }
    protected void headBack() {
        // The header helpers need a layout that contains these ids and has been set before they
        // are called; if a view is missing, findViewById returns null and the call throws.
        RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rlLeft);
        rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置头部头条
     */
    protected void setHeadName(int nameId) {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(nameId);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 设置头部头条
     */
    protected void setHeadName(String name) {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(name);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 设置头部右边文本按钮
     */
    protected void setHeadRightTextClick(int nameId, boolean isShow) {
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText(nameId);
        if (isShow) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the text's space in the header, whereas setHeadRightImg uses GONE
            // and frees it.
            tvRight.setVisibility(View.INVISIBLE);
        }
    }

    protected void setHeadRightImg(int resId, boolean isShow) {
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setImageResource(resId);
        if (isShow) {
            ivRight.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.GONE);
        }
    }

    /**
     * 设置头部下边线是否显示
     */
    protected void setDownLineVis(boolean isShow) {
        ImageView ivline = (ImageView) findViewById(R.id.iv_line);
        // Only ever hides the line; passing true leaves its visibility unchanged.
        if (!isShow)
            ivline.setVisibility(View.INVISIBLE);
    }


    public interface OnRefreshOverListener{
        /**
         * 设置刷新完成过
         * @param flag
         */
        void setRefreshOver(boolean flag);

    }


    /**设置快速恢复是否要请求网络*/
    protected void setOnStart(boolean requestOnStart){
        isGet=requestOnStart;
    }

    @Override
    public void doRequest(final String action, ReParam params, final int type, final String msg, final boolean isDialog) {
        /*显示请求进度框*/
        if(isDialog){
            createDialog(msg);
        }
        spm("是哪个接口=" + action + ",请求码type=" + type);

        // With no connection the request is never sent: onFailure gets the check-network text at
        // once, and a shown dialog is closed 100 ms later on the main thread.
        if (!NetWorkUtil.checkNet(this)) {
            onFailure(getString(R.string.check_network));
            //弹框自动消失
            RootApp.getMainHandle().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /*请求网路的取消动画*/
                    if(isDialog){
                        closeDialog();
                    }

                }
            },100);
            return;
        }
        // A null params becomes an empty ReParam, and that same object is reused by the token
        // resend below.
        final ReParam finalParams = params == null ? new ReParam() : params;
        final RequestParams mParams = finalParams.getRP(RootActivity.this, action);
        // Upload actions get a 50-second connect timeout; every other action gets 10 seconds.
        if ("/system/upload_img".equals(action) || "receipt_pic".equals(action)) {
            mParams.setConnectTimeout(50000);//图片上传
        } else {
            mParams.setConnectTimeout(10 * 1000);
        }
        mCancelable = x.http().post(mParams, new CommonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                /*请求网路的取消动画*/
                if(isDialog){
                    closeDialog();
                }
                //每次响应后把当前的_nonce记录下来（下次访问的时候就可以用到啦）
                _nonce= ResultUtil.getTargetStr(content, "_nonce");
                SharedPreUtil.putString(getApplicationContext(), "_nonce", _nonce);
                mResult = content;
                // Error replies are reshaped into a map that holds the server message under msg
                // and the error code under err_type, which is the form the logout receiver reads.
                if (!isSuccess(content)) {
                    Map errinfo = getContent(content);
                    errinfo.put("msg", getMsg(content));
                    String err_type = getData(errinfo, "error_code");
                    errinfo.put("err_type", err_type);

                    // Session-ending codes are broadcast rather than handled here; onComplete
                    // still receives the reply afterwards.
                    if ("device_mismatch".equals(err_type) || "no_login".equals(err_type)) {
                        SBUtil.send(RootActivity.this, errinfo, "cn.estronger.svan.driver.logout");
                    }else if (err_type.equals("empty_token") || err_type.equals("invalid_token")) {
                        // Token errors resend the same request and return without calling
                        // onComplete. The counter starts at 0 and is tested with <= 3 before it is
                        // incremented, so up to four resends happen in total; after that the error
                        // reply reaches onComplete like any other.
                        if (request_retry_count<=3)//重试次数有限
                        {
                            doRequest(action, finalParams, type, msg, isDialog);
                            request_retry_count++;
                            return;
                        }
                    }
                }
                onComplete(content, type);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(isDialog){
                    closeDialog();
                }
                // Connectivity is checked again so that a lost connection and any other error show
                // different messages; neither path calls onComplete.
                if (!NetWorkUtil.checkNet(RootActivity.this)) {
                    onFailure(getString(R.string.request_wrong));
                } else {
                    onFailure("网络开小差了，请稍后再试哦。");//正常错误解析
                    spm("2222=" + ex.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //关闭进度框
                if(isDialog){
                    closeDialog();
                }
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so this hook runs
                // once for every attempt, each token resend included.
                mOnFinshed();
            }

        });
    }

    /**
     * 请求结束时回调，子类可重写
     */
    public void mOnFinshed(){

    }


    /**
     * get 请求
     */
    public void requestGet(String url, final int type) {
        // A plain GET whose handle is not kept, so onDestroy never cancels it; no dialog, nonce or
        // resend handling applies to it.
        RequestParams mParams = new RequestParams(url);
        x.http().get(mParams, new CommonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                onComplete(content, type);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onFailure("网络开小差了，请稍后再试哦！");
                spm("为什么进来？" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }


        });
    }

    /**
     * 'city'
     * : '深圳',
     * 'address'
     * :'南山区高新园'
     */
    public void requestGet(String city, String address, final int type) {
        // Geocoding GET: the host comes from Const.host with the given default, and city and
        // address are added as query parameters. Errors and cancellations are ignored, so
        // onComplete is called only on success.
        RequestParams params = new RequestParams(Const.host("manager.amap.host", "http://restapi.amap.com") + "/v3/geocode/geo?key=YOUR_AMAP_KEY&s=rsv3");
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("address", address);
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String content) {
                onComplete(content, type);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    public void setOnRefreshOverListener(OnRefreshOverListener onRefreshOverListener){
        this.onRefreshOverListener=onRefreshOverListener;
    }

    /**
     * @param action
     * @param params
     * @param type
     * @param isDialog:是否显示网路请求的进度动画 true：显示
     */
    public void doRequest(final String action, ReParam params, final int type, final boolean isDialog) {
        // Same as the full overload, with a fixed loading text as the dialog message.
        doRequest(action, params, type, "数据加载中...", isDialog);
    }

    public void doRequest(final String action, ReParam params, final int type) {
        // A null msg and isDialog false mean no dialog is shown; the shorter overloads below also
        // default type to 0.
        doRequest(action, params, type, null, false);
    }


    public void doRequest(final String action, ReParam params) {
        doRequest(action, params, 0, null, false);
    }

    public void doRequest(final String action, final int type) {
        doRequest(action, null, type, null, false);
    }

    public void doRequest(final String action) {
        doRequest(action, null, 0, null, false);
    }

    @Override
    public Map getContent(String result) {
        return ResultUtil.getContent(result);
    }

    @Override
    public List<Map> getLists(String result) {
        return ResultUtil.getLists(result);
    }

    public List<Map> getRowsList(String result) {
        Map mData = getContent(result);
        // Reads rows from the string form of the content map, not from the raw reply.
        return ResultUtil.getTargetLists(mData.toString(), "rows");
    }

    public String getString(String json, String key) {
        return ResultUtil.getString(json, key);
    }

    public String getDataString(String json, String key) {
        return ResultUtil.getDataString(json, key);
    }

    @Override
    public boolean isSuccess(String result) {
        return ResultUtil.isSuccess(result);
    }

    public String getMsg(String result) {
        return ResultUtil.getMsg(result);
    }

    public String getData(Map info, String key) {
        return ResultUtil.getData(info, key);
    }

    public void createDialog(String msg) {
        // An existing dialog is shown again with its old text; msg is used only when a new dialog
        // is built.
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, msg);
        }
        mDialog.show();
    }

    public void closeDialog() {
        // If dismissing throws, the reference is still dropped, so the next createDialog starts
        // fresh.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            mDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**如果用户已登录（user !=null）,则开全局定位经纬度*/
        if (UserUtil.getUser(this) != null) {
            if (!Utils.isServiceRunning(this, getString(R.string.location_service))) {
                try {
                    startService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The analytics session calls here and in onPause come in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest doRequest call is cancelled; earlier doRequest calls and every
        // requestGet call keep running.
        if (mCancelable != null) {
            mCancelable.cancel();
            mCancelable = null;
        }
        if (mLogoutReciver != null) {
            unregisterReceiver(mLogoutReciver);
        }
    }


    public void spm(String msg) {
        Utils.showPrintLog(msg);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every finish path, headBack included, also closes the soft
        // keyboard.
        CommonHelper.closeSoftInputMethod(this);
    }

    //保存数据
    public void setString(String key, String value) {
        // commit() writes synchronously on the calling thread.
        SharedPreferences preferences = getSharedPreferences("sp_string", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //获得数据
    public String getString(String key) {
        // Reads the private sp_string file that setString writes; a missing key gives an empty
        // string.
        SharedPreferences preferences = getSharedPreferences("sp_string", MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    //清除
    public void clearString(String key) {
        SharedPreferences preferences = getSharedPreferences("sp_string", MODE_PRIVATE);
        // The removal is written synchronously with commit, as in setString.
        preferences.edit().remove(key).commit();
    }

}
