/*
 * A base fragment for screens that talk to the server: it inflates an annotated layout, runs
 * `initData`, and sends POST requests whose string results go to `onComplete`, or whose error
 * messages go to `onFailure`. The POST path reads the `_nonce` from each response and stores it in
 * shared preferences. Depending on `error_code`, it either broadcasts a logout or retries the same
 * request. A logout receiver set up in `onCreateView` clears the stored user and nonce when that
 * broadcast arrives. `onResume` starts `LocationService` for a logged-in user, and `onDestroy`
 * cancels the pending POST.
 */
package cn.oblavan.manager.root;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.LoadingDialog;
import cn.oblavan.manager.receiver.PublicReceiver;
import cn.oblavan.manager.service.LocationService;
import cn.oblavan.manager.utils.NetWorkUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SBUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.UserUtil;
import cn.oblavan.manager.utils.Utils;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class RootFragment extends Fragment implements IRoot {
    private boolean isGet = true;
    /**
     * Counts token-error retries for this fragment; nothing shown resets it.
     */
    private int request_retry_count = 0;
    /**
     * Handle of the most recent POST only; `onDestroy` cancels through it.
     */
    private Callback.Cancelable mCancelable;
    private View rootView;
    private String _nonce;

    private PublicReceiver mLogoutReciver; //退出响应
    private LoadingDialog mDialog;
    /**
     * Raw text of the last POST response, kept whether or not it reported success.
     */
    private String mResult;

    private LayoutInflater inflater;
    private Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        // Builds the view from the fragment's annotations; `initData` runs after this so
        // subclasses can reach injected views.
        rootView = x.view().inject(this, inflater, container);
        this.initData();

        // This action string must match the one sent in the POST success handler, or the logout
        // branch never reaches this receiver.
        mLogoutReciver = new PublicReceiver(getActivity(), "cn.estronger.svan.driver.logout");

        mLogoutReciver.setReceive(new PublicReceiver.DoReceive() {
            @Override
            public void getMap(Map map) {
                String security = getString(R.string.account_security);
                // A server-supplied `msg` in the broadcast map overrides the default
                // account-security text.
                if (getData(map, "msg") != null) {
                    security = getData(map, "msg");
                }
            // Raises the app-wide dialog flag, then wipes the user and the nonce so the next
            // request starts without them.
            RootApp.getApp().isShowDialog = true;
                UserUtil.clearUser(getActivity());
                SharedPreUtil.clearString(getActivity(),"_nonce");
            }
        });

        return rootView;
    }

    protected Bundle getSaveBundle() {
        return savedInstanceState;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public void doRequest(final String url, ReParam param, final int id, final String msg, final boolean dialog) {
        // The dialog is shown before the network check, so the offline branch must close it too.
        if (dialog) {
            this.createDialog(msg);
        }
        if (!NetWorkUtil.checkNet(getActivity())) {
            onFailure(getString(R.string.check_network));
            // Closing is posted 100 ms later instead of done at once, after `onFailure` has run.
            RootApp.getMainHandle().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog) {
                        closeDialog();
                    }
                }
            }, 100);
            return;
        }

        // A null param becomes an empty `ReParam`; the same object is passed on retries so each
        // retry sends identical parameters.
        final ReParam finalParams = param == null ? new ReParam() : param;
        RequestParams rp = finalParams.getRP(getActivity(),url);
        mCancelable = x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog) {
                    closeDialog();
                }
                // The nonce is taken from every response, including failures, and overwrites the
                // stored one.
                _nonce = ResultUtil.getTargetStr(result,"_nonce");
                SharedPreUtil.putString(getActivity(),"_nonce", _nonce);
                mResult = result;
                if (!isSuccess(result)) {
                    Map map = getContent(result);
                    // The response message is added to the content map so the logout receiver can
                    // show it.
                    map.put("msg", ResultUtil.getMsg(result));
                    String error_code = getData(map, "error_code");
                    if ("device_mismatch".equals(error_code) || "no_login".equals(error_code)) {//重新登陆
                        SBUtil.send(getActivity(), map, "cn.estronger.svan.driver.logout");
                    } else if ("empty_token".equals(error_code) || "invalid_token".equals(error_code)) {
                        // Because the check is `<= 3`, retries happen at counts 0, 1, 2 and 3. A
                        // fifth token error falls through to `onComplete`.
                        if(request_retry_count <= 3){
                            doRequest(url, finalParams, id, msg, dialog);
                            request_retry_count++;
                            return;
                        }
                    }
                }

                // Reached on success, on any other error code, after a logout broadcast, and once
                // retries run out; callers must check `isSuccess` themselves.
                onComplete(result, id);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog) {
                    closeDialog();
                }

                // When offline, the request_wrong message is shown. When online, the generic
                // message is shown.
                if (!NetWorkUtil.checkNet(getActivity())) {
                    onFailure(getString(R.string.request_wrong));//请求错误
                } else {
                    onFailure("网络开小差了，请稍后再试哦。");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation from `onDestroy` reports a failure message before closing the
                // dialog.
                onFailure("您已经取消请求");
                if (dialog) {
                    closeDialog();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 根据城市地址获取经纬度
     *
     * @param city
     * @param address
     * @param id
     */
    public void requestGet(String city, String address, final int id) {
        // A GET to the geocoding endpoint, whose host comes from `Const.host` with a default. The
        // raw result goes to `onComplete` under `id`; errors and cancellation are silently
        // dropped.
        RequestParams params = new RequestParams(Const.host("manager.amap.host", "http://restapi.amap.com") + "/v3/geocode/geo?key=YOUR_AMAP_KEY&s=rsv3");
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("address", address);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                onComplete(result, id);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 【GET】
     * get方式请求，独立于post请求
     *
     * @param url
     * @param id
     */
    public void requestGet(String url, final int id) {
        RequestParams params = new RequestParams(url);
        // Unlike the POST path, this GET does not read the nonce, does not check `isSuccess`, and
        // gives no cancel handle.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                onComplete(result, id);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onFailure("网络开小差了，请稍后再试哦！");
                spm("为什么进来？"+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 进行请求
     *
     * @param url 请求的URL地址
     * @param id  请求唯一标识
     */
    public void doRequest(final String url, ReParam params, final int id) {
        // The shorter overloads fill in a null message and no dialog. The URL-only form also uses
        // id 0.
        this.doRequest(url, params, id, null, false);
    }

    public void doRequest(final String url, final int id) {
        this.doRequest(url, null, id, null, false);
    }

    public void doRequest(final String url) {
        this.doRequest(url, null, 0, null, false);
    }

    /**
     * 创建加载对话框
     */
    public void createDialog(String msg) {
        // An existing dialog is reused, so `msg` only takes effect when the dialog is first
        // created.
        if (mDialog == null) {
            mDialog = new LoadingDialog(getActivity(), msg);
        }
        mDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public void closeDialog() {
        // Dismissing can throw if the activity is gone; the reference is cleared either way so the
        // next `createDialog` builds a fresh one.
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
    public void onResume() {
        super.onResume();
        //实时更新位置，调用服务定位
        if (UserUtil.getUser(getActivity()) != null) {
            boolean isRunning = Utils.isServiceRunning(getActivity(), getString(R.string.location_service));
            if (!isRunning) {
                try {
                    getActivity().startService(new Intent(getActivity(), LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
            mCancelable = null;
        }
    }

    /**
     * 获取Content的数据
     *
     * @param result 请求返回的数据
     */
    @Override
    public Map getContent(String result) {
        return ResultUtil.getContent(result);
    }

    @Override
    public List<Map> getLists(String result) {
        return ResultUtil.getData(result);
    }

    public List<Map> getRowsList(String result) {
        // Converts the content map to a string and pulls its `rows` list from that text.
        return ResultUtil.getTargetLists(getContent(result).toString(), "rows");
    }


    @Override
    public boolean isSuccess(String result) {
        return ResultUtil.isSuccess(result);
    }

    public String getResultMsg(String result) {
        return ResultUtil.getMsg(result);
    }

    public String getData(Map map, String key) {
        return ResultUtil.getData(map, key);
    }

    public void spm(String msg) {
        Utils.showPrintLog(msg);
    }
}
