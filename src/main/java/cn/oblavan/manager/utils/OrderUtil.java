/*
 * Turns numeric order states, charger types and role names into Chinese display text. Each method
 * is a standalone switch that shares no state with the others: the setters write straight into the
 * TextViews passed in, and the String methods return the label. An unmatched value leaves the
 * views as they were, returns an empty string, or, for roles, returns the input itself.
 */
package cn.oblavan.manager.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class OrderUtil {


    /**
     * Status 11, negative codes and codes above 12 fall to default and change nothing. Views are
     * only written, never cleared, so state 0 (no button or tip) and state 10 (no tip) leave those
     * views showing their earlier text.
     */
    public static void setOrderStatus(TextView tvStatus, TextView tvButton, TextView tvTip, int status) {
        switch (status) {
            case 0:
                tvStatus.setText("已取消");
                break;
            case 1:
                tvStatus.setText("已接单");
                tvButton.setText("出车");
                tvTip.setText("请确认出车去客户指定地点");
                break;

            case 2:
                tvStatus.setText("已出车");
                tvButton.setText("到达拉货点");
                tvTip.setText("请尽快到达客户指定点拉货");
                break;

            case 3:
                tvStatus.setText("装货中");
                tvButton.setText("确认完成装货");
                tvTip.setText("请确认并出发去途经点或目的地");
                break;

            case 4:
                tvStatus.setText("订单进行中");
                tvButton.setText("完成订单");
                tvTip.setText("向右滑动确认成订单");
                break;

            case 5:
                tvStatus.setText("送货中");
                tvButton.setText("到达目的地");
                tvTip.setText("请小心运输，注意安全");
                break;

            case 6:
                tvStatus.setText("装卸中");
                tvButton.setText("单据拍照上传");
                tvTip.setText("请拍摄回单等相关单据");
                break;

            case 7:
                tvStatus.setText("装卸中");
                tvButton.setText("完成装卸");
                tvTip.setText("完成装卸或去往下一目的地");
                break;

            case 8:
                tvStatus.setText("已完成");
                tvButton.setText("查看单据");
                // Only this state touches visibility, and no case here sets the tip visible again,
                // so a reused view stays hidden for later states.
                tvTip.setVisibility(View.GONE);
                break;
            case 9:
                tvStatus.setText("装卸完成");
                tvButton.setText("去往下一目的地");
                tvTip.setText("请选择地点并去往下一目的地");
                break;
            case 10:
                tvStatus.setText("订单明细");
                tvButton.setText("抢单");
                break;
            case 12:
                tvStatus.setText("待收款");
                tvButton.setText("确认收款");
                tvTip.setText("向右滑动确认收款");
                break;
            default:
                break;
        }
    }


    /**
     * Handles only 1 and 2 and writes the same text to both the label and the button; any other
     * value leaves both views untouched.
     */
    public static void setOrderReportStatus(TextView tvStatus, TextView tvButton, int status) {
        switch (status) {
            case 1:
                tvStatus.setText("到达配送点");
                tvButton.setText("到达配送点");
                break;
            case 2:
                tvStatus.setText("完成配送");
                tvButton.setText("完成配送");
                break;
            default:
                break;
        }
    }

    /**
     * There is no default branch, so a type other than 10, 20, 30 or 40 keeps the view's current
     * text.
     */
    public static void setChargerType(TextView tvStatus, int chargerType) {
        switch (chargerType) {
            case 10:
                tvStatus.setText("粤沃");
                break;
            case 20:
                tvStatus.setText("爱充");
                break;
            case 30:
                tvStatus.setText("马帮充电桩");
                break;
            case 40:
                tvStatus.setText("马帮补电车");
                break;
        }
    }

    /**
     * Handles only 0, 2, 5, 6 and 8; any other code keeps the view's previous text and colour.
     */
    public static void setStatus(TextView tvStatus, int status) {
        switch (status) {
            case 0:
                tvStatus.setText("已取消");
                tvStatus.setTextColor(Color.parseColor("#999999"));
                break;
            case 2:
                tvStatus.setText("已出车");
                tvStatus.setTextColor(Color.parseColor("#e8c000"));
                break;
            case 8:
                tvStatus.setText("已完成");
                tvStatus.setTextColor(Color.parseColor("#27ae61"));
                break;
            // 5 has no break and falls into 6, so both states get the same label and colour.
            case 5:
                //运输中
            case 6:
                //装卸中
                tvStatus.setText("配送中");
                tvStatus.setTextColor(Color.parseColor("#469ef9"));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the same labels that setStatus writes, for the same five codes; any other code gives
     * an empty string rather than null.
     */
    public static String setStatusStr(int status) {
        String str;
        switch (status) {
            case 0:
                str = "已取消";
                break;
            case 2:
                str = "已出车";
                break;
            case 8:
                str = "已完成";
                break;
            case 5:
                //运输中
            case 6:
                //装卸中
                str = "配送中";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    /**
     * The code set differs from setStatusStr: 30 and 31 appear only here, 0 and 6 are absent, and
     * 5 gets a different tag than its label elsewhere.
     */
    public static String setStatusShortStr(int status) {
        String str;
        switch (status) {
            case 30:
                str = "提";
                break;
            case 2:
                str = "出";
                break;
            case 8:
                str = "完";
                break;
            case 5:
                str = "仓";
                break;
            case 31:
                str = "卸";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    public static String setRoleStr(String role) {
        String str;
        // Switching on a String calls role.hashCode(), so a null role throws NullPointerException.
        switch (role) {
            case "driver":
                str = "司机";
                break;
            case "admin":
                str = "管理员";
                break;
            case "system":
                str = "系统";
                break;
            case "user":
                str = "用户";
                break;
            default:
                // Unknown roles come back unchanged; for example, "guest" returns "guest".
                str = role;
                break;
        }
        return str;
    }

}
