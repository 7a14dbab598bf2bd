/*
 * Holds a page of drivers as data.rows. Each row has an id, name, avatar, phone, car number and
 * car type, plus a select flag kept only on the client. Setters exist for most fields so rows can
 * be changed in code; tel has only a getter.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * /driver/lists 司机列表
 */
public class Driver {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when not filled.
         */
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {

            private int id;
            private String realname;
            private String avatar;
            private String tel;
            /**
             * car_number and car_type are flat strings here. In DriverGridBean the car is a nested
             * object instead.
             */
            private String car_number;
            private String car_type;
            /** 本地选中状态，服务器不返回 */
            private boolean select;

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

            public String getTel() {
                return tel;
            }

            public String getCar_number() {
                return car_number;
            }

            public void setCar_number(String car_number) {
                this.car_number = car_number;
            }

            public String getCar_type() {
                return car_type;
            }

            public void setCar_type(String car_type) {
                this.car_type = car_type;
            }

            public boolean isSelect() {
                return select;
            }

            /**
             * false for every new row until a caller sets it.
             */
            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
