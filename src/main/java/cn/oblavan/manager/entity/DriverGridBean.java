/*
 * Holds a grid of drivers as data.rows. Each row carries an id, name, avatar and busy_status, a
 * nested car with a number and a type name, and a nested driver_location with the distance to the
 * warehouse. Every level has setters, so rows can be built or changed in code. Reading a car type
 * name takes three steps, getCar().getCar_type().getName(), and each step is null when that part
 * is not filled.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * /biao/biao_driver、/order/change_driver_list 司机宫格数据
 */
public class DriverGridBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {

            private int id;
            private String realname;
            private String avatar;
            /** 0 空闲，1 忙碌，2 离线 */
            private int busy_status;
            /**
             * This CarBean is the nested RowsBean.CarBean. Inside RowsBean it shadows
             * cn.oblavan.manager.entity.CarBean.
             */
            private CarBean car;
            private DriverLocationBean driver_location;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getRealname() {
                return realname;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            /**
             * Returns 0 when not filled, which is the same value as free, so a missing status
             * reads as free.
             */
            public int getBusy_status() {
                return busy_status;
            }

            public void setBusy_status(int busy_status) {
                this.busy_status = busy_status;
            }

            public CarBean getCar() {
                return car;
            }

            public void setCar(CarBean car) {
                this.car = car;
            }

            public DriverLocationBean getDriver_location() {
                return driver_location;
            }

            public void setDriver_location(DriverLocationBean driver_location) {
                this.driver_location = driver_location;
            }

            public static class CarBean {

                private String number;
                private CarTypeBean car_type;

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public CarTypeBean getCar_type() {
                    return car_type;
                }

                public void setCar_type(CarTypeBean car_type) {
                    this.car_type = car_type;
                }

                public static class CarTypeBean {

                    private String name;

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }
            }

            public static class DriverLocationBean {

                /** 距仓库距离（KM） */
                private int distance_from_warehouse;

                /**
                 * 0 when not filled, which reads the same as a driver at the warehouse.
                 */
                public int getDistance_from_warehouse() {
                    return distance_from_warehouse;
                }

                public void setDistance_from_warehouse(int distance_from_warehouse) {
                    this.distance_from_warehouse = distance_from_warehouse;
                }
            }
        }
    }
}
