/*
 * Shows the contact page: the app version prefixed with "V", the logged-in user's email when one
 * is stored and not empty, and tappable email, phone and website fields. Taps arrive at onClick
 * through xUtils @Event. A tap on the back area finishes the activity, the email field opens a
 * mail app, and the phone field asks for confirmation before opening the dialer.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.ConfirmDialog;
import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.utils.UserUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressWarnings("all")
/**
 * 联系我们
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends RootActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.id_tv_version)
    private TextView mTvVersion;
    @ViewInject(R.id.id_tv_email)
    private TextView mTvEmail;
    @ViewInject(R.id.tv_copyright)
    private TextView mCopyright;

    private ConfirmDialog mConfirmDialog;

    private User user;
    private DialogUtils mDialogUtils;

    @Override
    public void initData() {
        mTvTitle.setText("联系我们");
        mTvVersion.setText("V" + UnitUtil.getVersion(this));

        user = UserUtil.getUser(this);
        // With no stored user, or an empty email, the email field keeps the text from the layout.
        if (user != null) {
            String email = user.getEmail();
            if (!TextUtil.isEmpty(email)) {
                mTvEmail.setText(email);
            }
        }
    }

    @Override
    public void onComplete(String msg, int type) {

    }

    @Override
    public void onFailure(String msg) {
        // Request failures are shown to the user as a toast.
        ToastUtil.show(this, msg);
    }


    @Event({R.id.id_tv_email, R.id.id_tv_phone, R.id.id_tv_website, R.id.rlLeft})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.id_tv_email:
                // startActivity throws when no installed app handles mailto, and the catch turns
                // that into a toast.
                try {
                    Uri uri = Uri.parse("mailto:" + mTvEmail.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, "手机未安装邮箱应用");
                }
                break;
            case R.id.id_tv_phone:
                // The dialog is built on the first tap, with the phone text as it reads at that
                // moment; later taps only show the same dialog again.
                if (mDialogUtils == null) {
                    mDialogUtils = new DialogUtils(this);
                    mDialogUtils.setData(getString(R.string.sure_call) + tvPhone.getText().toString(),
                            "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mDialogUtils.hideDialog();
                                    // ACTION_DIAL opens the dialer with the number filled in but
                                    // does not place the call, so no call permission is needed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + tvPhone.getText().toString());
                                    intent.setData(data);
                                    startActivity(intent);
                                }
                            });
                    mDialogUtils.initDialog();
                } else {
                    // 如果存在就直接显示
                    mDialogUtils.showDialog();
                }
                break;
            case R.id.id_tv_website:
                String url = tvWeb.getText().toString().trim();
                break;
        }
    }

    @ViewInject(R.id.id_tv_phone)
    private TextView tvPhone;

    @ViewInject(R.id.id_tv_website)
    private TextView tvWeb;

    @ViewInject(R.id.tv_company)
    private TextView tvCompany;

}
