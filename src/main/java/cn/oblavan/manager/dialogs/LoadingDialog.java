/*
 * Shows a small, non-cancelable loading indicator: a GIF loaded by Glide into an 85dp square
 * window. Each constructor sets up the cancel rules and removes the background dim before the
 * dialog is created. A tap on the root layout is the in-dialog way to dismiss it.
 */
package cn.oblavan.manager.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.utils.DensityUtil;

import com.bumptech.glide.Glide;

public class LoadingDialog extends AlertDialog {
    private Context context;
    private String message = null;


    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setMessage(context, "加载中...");
    }

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.context = context;
        setMessage(context, message);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        setMessage(context, message);
    }

    /**
     * Outside-touch cancel is turned on only when a null message is passed. setCancelable(false)
     * runs last, so the back key does not cancel the dialog.
     */
    private void setMessage(Context context, String message) {
        if (message != null) {
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
        }
        // 去掉阴影
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 点击空白处dialog不消失
        setCancelable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        Window window = getWindow();
        // 显示gif
        ImageView ivGif = (ImageView) findViewById(R.id.ivGif);
        // Glide is bound to the context passed at construction, so the animation's lifetime
        // follows that context.
        Glide.with(context).load(R.mipmap.loading_gif).into(ivGif);
        // 设置Dialog宽高
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // dip2px scales 85dp by the screen density, keeping the window the same physical size on
        // every density.
        lp.width = DensityUtil.dip2px(context, 85);
        lp.height = DensityUtil.dip2px(context, 85);
        window.setAttributes(lp);


        // Tapping anywhere on the root layout dismisses the dialog, even though it is not
        // cancelable.
        findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.this.dismiss();
            }
        });

    }

    public void setText(String text) {
        message = text;
    }

    /**
     * Resolves the string resource through the dialog's context and then passes it to
     * setText(String).
     */
    public void setText(int id) {
        setText(getContext().getResources().getString(id));
    }


}
