/*
 * Data tab fragment whose layout holds a title bar; initData hides the left button of that bar and
 * sets the title to the data string. Its request callbacks are left empty.
 */
package cn.oblavan.manager.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_data)
public class DataFragment extends RootFragment {
    @ViewInject(R.id.rlLeft)
    private RelativeLayout mRlLeft;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_status)
    private TextView tvStatus;
    @Override
    public void initData() {
        // The left area of the title bar is hidden on this tab.
        mRlLeft.setVisibility(View.GONE);
        mTvTitle.setText(R.string.data);
    }

    @Override
    public void onComplete(String result, int type) {

    }

    @Override
    public void onFailure(String msg) {

    }
}
