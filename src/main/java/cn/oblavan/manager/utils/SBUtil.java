/*
 * Builds intents for a given action, puts one payload into a Bundle under a fixed key, and sends
 * them as broadcasts: a map under MAPKEY, a string under STRINGKEY or a list under LISTKEY.
 * register subscribes a PublicReceiver to the single action it reports.
 */
package cn.oblavan.manager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.oblavan.manager.receiver.PublicReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcast helpers. Each broadcast is addressed to this app's own package, so only its own
 * receivers get it. Senders and receivers must use the same action strings below and the matching
 * extra key.
 */
public class SBUtil {

    /**
     * Extra keys; each send method writes its payload under one of them, and a receiver must read
     * with the same key.
     */
    public static final String MAPKEY ="mapkey";
    public static final String LISTKEY ="listkey";
    public static final String STRINGKEY ="stringkey";

    public static final String completeOrder = "cn.estronger.svan.driver.completeOrder";

    public static final String ORDER_ROBBED = "cn.estronger.svan.driver.orderRobbed";

    public static final String newMes = "cn.estronger.svan.driver.newMsg";

    public static final String cancelOrder = "cn.estronger.svan.driver.cancelOrder";

    public static final String orders = "cn.estronger.svan.driver.orders";

    public static final String logout = "cn.estronger.svan.driver.logout";

    public static final String login = "cn.estronger.svan.driver.login";

    public static final String PAY_CHANGE = "cn.estronger.svan.driver.payChange";

    public static final String ASSIGN_CANCEL = "cn.estronger.svan.driver.assignCancel";

    public static final String LOCATION_RESULT = "cn.estronger.svan.driver.location.result";

    public static void send(Context context, Map map, String action) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());

        Bundle bundle = new Bundle();
        // map must be a HashMap at runtime, or this cast throws ClassCastException.
        bundle.putSerializable(MAPKEY, (HashMap) map);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }

    public static void sentString(Context context, String string, String action) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());

        Bundle bundle = new Bundle();
        bundle.putString(STRINGKEY, string);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }

    public static void sendList(Context context, List list, String action) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());

        Bundle bundle = new Bundle();
        // list must be an ArrayList whose elements are CharSequence, such as strings.
        bundle.putCharSequenceArrayList(LISTKEY, (ArrayList<CharSequence>) list);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }

    public static void register(Context context, PublicReceiver publicReceiver) {

        IntentFilter filter = new IntentFilter();
        // Registers for the single action returned by getAction(), so one receiver handles just
        // one of the action strings above.
        filter.addAction(publicReceiver.getAction());
        context.registerReceiver(publicReceiver, filter);
    }
}
