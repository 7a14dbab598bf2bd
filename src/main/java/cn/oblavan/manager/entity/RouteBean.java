/*
 * Holds an order's route. order_track is the sequence of driving points. The start, arrive and
 * finish locations each hold a point and a time. waypoint_location lists stops with an address,
 * contact, position, completion time, warehouse and receipts. Coordinates are strings throughout,
 * so map code must convert them to numbers. The three location classes share LocationBean and add
 * nothing, so one method taking LocationBean can handle all of them.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * /order/location 订单轨迹：行车轨迹、出发/到达/完成位置和途经站点
 */
public class RouteBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Points are kept in list order; nothing here sorts them.
         */
        private List<OrderTrackBean> order_track;
        private StartLocationBean start_location;
        private ArriveLocationBean arrive_location;
        private FinishLocationBean finish_location;
        private List<WaypointLocationBean> waypoint_location;

        public List<OrderTrackBean> getOrder_track() {
            return order_track;
        }

        public StartLocationBean getStart_location() {
            return start_location;
        }

        public ArriveLocationBean getArrive_location() {
            return arrive_location;
        }

        public FinishLocationBean getFinish_location() {
            return finish_location;
        }

        public List<WaypointLocationBean> getWaypoint_location() {
            return waypoint_location;
        }

        public static class OrderTrackBean {

            /**
             * Double.parseDouble throws on null or "", so check both before converting.
             */
            private String cur_latitude;
            private String cur_longitude;

            public String getCur_latitude() {
                return cur_latitude;
            }

            public String getCur_longitude() {
                return cur_longitude;
            }
        }

        /** 出发、到达、完成时的位置与时间 */
        public static class LocationBean {

            private String cur_latitude;
            private String cur_longitude;
            /**
             * The time of that event as an int, like complete_time on waypoints.
             */
            private int cur_lasttime;

            public String getCur_latitude() {
                return cur_latitude;
            }

            public String getCur_longitude() {
                return cur_longitude;
            }

            public int getCur_lasttime() {
                return cur_lasttime;
            }
        }

        /**
         * These empty subclasses give the three fields separate types while sharing every getter.
         */
        public static class StartLocationBean extends LocationBean {
        }

        public static class ArriveLocationBean extends LocationBean {
        }

        public static class FinishLocationBean extends LocationBean {
        }

        /**
         * 站点：type 1 提货，其它为卸货
         */
        public static class WaypointLocationBean {

            /**
             * Compare with 1 to pick pickup stops. Any other value, including 0 when not filled,
             * counts as an unload stop.
             */
            private int type;
            /**
             * Waypoint coordinates are named latitude and longitude, without the cur_ prefix used
             * by track and location points.
             */
            private String address_detail;
            private String linker;
            private String latitude;
            private String longitude;
            private int complete_time;
            /**
             * Carries only a name and is null when not filled.
             */
            private WarehouseBean warehouse;
            /**
             * Each receipt has a thumb and a url; the list is null when not filled.
             */
            private List<OrderReceiptBean> order_receipt;

            public int getType() {
                return type;
            }

            public String getAddress_detail() {
                return address_detail;
            }

            public String getLinker() {
                return linker;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public int getComplete_time() {
                return complete_time;
            }

            public WarehouseBean getWarehouse() {
                return warehouse;
            }

            public List<OrderReceiptBean> getOrder_receipt() {
                return order_receipt;
            }

            public static class WarehouseBean {

                private String name;

                public String getName() {
                    return name;
                }
            }

            public static class OrderReceiptBean {

                private String thumb;
                private String url;

                public String getThumb() {
                    return thumb;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
