/*
 * Holds one row of an order's route: a stage type code, the address and contact for that stage, a
 * completion time and a list of receipt images. It is plain fields with getters and setters, and
 * nothing here checks the type code or computes anything.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * 订单轨迹的一行（OrderTrackAct 组装，OrderRouteAdapter 显示）
 * type：8 已完成，5 到仓，3 出发，1 提货，2 卸货
 */
public class RouteItemBean {

    private int type;
    private String address_detail;
    private String linker;
    private int complete_time;
    /**
     * Receipt images for this stage, each a thumbnail and full URL pair; the field stays null
     * unless a setter or the data fills it.
     */
    private List<OrderReceiptBean> order_receipt;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }

    public int getComplete_time() {
        return complete_time;
    }

    public void setComplete_time(int complete_time) {
        this.complete_time = complete_time;
    }

    public List<OrderReceiptBean> getOrder_receipt() {
        return order_receipt;
    }

    public void setOrder_receipt(List<OrderReceiptBean> order_receipt) {
        this.order_receipt = order_receipt;
    }

    /**
     * One receipt image; thumb and url are kept exactly as given, with no check that either is
     * set.
     */
    public static class OrderReceiptBean {

        private String thumb;
        private String url;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
