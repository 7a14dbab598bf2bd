/*
 * Wraps a broadcast receiver that registers itself when constructed and hands the map extra of
 * each received broadcast to a DoReceive callback. Create it, then call setReceive before any
 * broadcast can arrive, because onReceive calls the callback directly.
 */
package cn.oblavan.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.oblavan.manager.utils.SBUtil;

import java.util.Map;

/**
 * 通用广播接收器：构造时按 action 注册，收到广播后把 SBUtil.MAPKEY 里的 Map 交给 DoReceive。
 * 注销由使用者调用 unregisterReceiver。
 */
public class PublicReceiver extends BroadcastReceiver {

    private String action;
    private DoReceive doReceive;

    public PublicReceiver(Context context, String action) {
        this.action = action;
        // Registration happens inside the constructor, so the receiver is live as soon as the
        // object exists.
        SBUtil.register(context, this);
    }

    public String getAction() {
        return action;
    }

    public void setReceive(DoReceive doReceive) {
        this.doReceive = doReceive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra under SBUtil.MAPKEY is cast to a raw Map; a broadcast without that extra
        // passes null to the callback.
        doReceive.getMap((Map) intent.getSerializableExtra(SBUtil.MAPKEY));
    }

    public interface DoReceive {
        void getMap(Map map);
    }
}
