/*
 * Overlay that swaps a content view for a status screen with an image, a message, a refresh button
 * and a loading indicator. Callers pass the content view to failure or noDatas to hide it and show
 * the no-data panel, and to complete to show it again and hide this layout. Tapping the screen
 * switches to the loading panel when isReflesh is true, then calls the listener. The listener can
 * then call failure or complete to replace the loading panel.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.utils.DensityUtil;

/**
 * 空布局
 *
 *
 */

public class EmptyLayout extends RelativeLayout {

    private RelativeLayout rlScreen;  //屏幕布局
    private ImageView ivType;        //状态图片
    private TextView tvType;         //提示文字
    private TextView tvRefresh;      // 可点击刷新按钮
    private LinearLayout llProgress; //数据加载进度条布局
    private LinearLayout llNoWorkNet; //无网络或要更新数据布局
    private RefreshListener mRefreshListener = null; //可刷新监听器
    /**
     * When false, taps skip the switch to the loading panel and only reach the listener.
     */
    private boolean isReflesh = true;//是否刷新
    private Context context;


    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent, so its own root layout params are dropped; the params built
        // below make it fill this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.wrong_empty, null);
        ivType = (ImageView) view.findViewById(R.id.ivType);
        tvRefresh = (TextView) view.findViewById(R.id.tv_Refresh);
        rlScreen = (RelativeLayout) view.findViewById(R.id.rl_screen);

        rlScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to loading first lets a failure or complete call made by the listener
                // replace it during the same click.
                if (isReflesh) {
                    reflesh();
                }
                if (mRefreshListener != null) {
                    mRefreshListener.onClick();
                }
            }
        });

        tvType = (TextView) view.findViewById(R.id.tvType);
        llProgress = (LinearLayout) view.findViewById(R.id.llProgress);
        llNoWorkNet = (LinearLayout) view.findViewById(R.id.llNoWorkNet);

        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(view, params);
    }

    /**
     * 设置刷新监听器
     *
     * @param refreshListener 刷新事件
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        // Keeps the current isReflesh value, which stays true unless the two-argument overload
        // changed it.
        mRefreshListener = refreshListener;
    }

    public void setRefreshListener(RefreshListener refreshListener, boolean isReflesh) {
        mRefreshListener = refreshListener;
        this.isReflesh = isReflesh;
    }

    /**
     * Hides the no-data panel and shows progress; the content view and this layout's own
     * visibility are left as they are.
     */
    public void reflesh() {
        llNoWorkNet.setVisibility(View.GONE);
        llProgress.setVisibility(View.VISIBLE);

    }

    /**
     * 无数据时的处理，显示刷新按钮
     *
     * @param v
     * @param resId
     * @param message
     */
    public void noDatas(View v, int resId, String message) {
        failure(v, resId, message);
        // Called after failure so the refresh button stays visible over the no-data panel.
        tvRefresh.setVisibility(View.VISIBLE);
    }

    public void noDatas(View v) {
        complete(v);
        // Hiding the button here matters because failure does not touch it, so a later failure
        // call would otherwise still show it.
        tvRefresh.setVisibility(View.GONE);
    }


    /**
     * 设置状态图片，供外部调用
     *
     * @param resId
     */
    public void setImageView(int resId) {
        ivType.setImageResource(resId);
    }

    /**
     * 数据为空时的处理，供外部调用
     *
     * @param view
     * @param resId
     * @param message
     */
    public void failure(View view, int resId, String message) {
        // The content view goes away and this layout appears; a zero resId keeps the current
        // image, and an empty or null message hides the text line.
        view.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.GONE);
        llNoWorkNet.setVisibility(View.VISIBLE);
        if (resId != 0) {
            ivType.setImageResource(resId);
        }
        if (!TextUtils.isEmpty(message)) {
            tvType.setText(message);
            tvType.setVisibility(View.VISIBLE);
        } else {
            tvType.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other overload, this one sets both texts directly and leaves the image, the
     * message's visibility and the button's visibility as they were.
     */
    public void failure(View view, String message, String refresh) {
        view.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.GONE);
        llNoWorkNet.setVisibility(View.VISIBLE);
        tvType.setText(message);
        tvRefresh.setText(refresh);
    }

    public void complete(View view) {
        view.setVisibility(View.VISIBLE);
        this.setVisibility(View.GONE);
    }


    public void setTvStatusMargin() {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvType.getLayoutParams();
            // Pulls the message up by 50dp, converted to pixels; the cast needs tvType's parent to
            // be a LinearLayout, and any exception is printed and leaves the margin unchanged.
            layoutParams.setMargins(0, DensityUtil.dip2px(context, -50), 0, 0);
            tvType.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 刷新监听器
     */
    public interface RefreshListener {
        void onClick();
    }
}
