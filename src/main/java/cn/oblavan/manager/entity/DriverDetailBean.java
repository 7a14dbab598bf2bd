/*
 * Models a response envelope for a single driver, with the same status, code, message and _nonce
 * fields as CarDetailBean. Its payload is one flat record rather than a list of rows. The record
 * gathers display text, counts, coordinates and the driver's current car into scalar fields with
 * no nested objects. Both classes implement Serializable and only store and return values.
 */
package cn.oblavan.manager.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, any change to this class's members alters the derived id, and
 * copies serialized earlier no longer read back.
 */
public class DriverDetailBean implements Serializable {

    private boolean status;
    private int code;
    private String message;
    private DataBean data;
    private String _nonce;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String get_nonce() {
        return _nonce;
    }

    public void set_nonce(String _nonce) {
        this._nonce = _nonce;
    }

    public static class DataBean implements Serializable{

        /**
         * The id is a String here but an int in CarDetailBean's DriverBean, so matching a driver
         * across the two beans needs Integer.parseInt or String.valueOf.
         */
        private String id;
        private String realname;
        private String avatar;
        private String tel;
        /**
         * A float, so a rating such as 4.5 is stored exactly while 4.1 is held only approximately.
         * Compare values with a tolerance rather than ==.
         */
        private float level_star;
        private String dep_name;
        private String branch_name;
        private String work_status_text;
        private String gps_status_text;
        private String gps_time_text;
        /**
         * gps_time is a long and gps_time_text a separate String. Nothing here derives one from
         * the other, so they can disagree if only one is set.
         */
        private long gps_time;
        /**
         * Coordinates are Strings, so distance or map math requires parsing them (for example with
         * Double.parseDouble). Null or empty text makes that parse throw.
         */
        private String cur_longitude;
        private String cur_latitude;
        private String license;
        private String audit_time_text;
        /**
         * Online and offline order counts are kept apart with no total field, so a caller wanting
         * the sum adds them; for example, 3 and 2 give 5.
         */
        private int online_order_count;
        private int offline_order_count;
        private String car_number;
        /**
         * The car's type logo and text sit flat here, whereas CarDetailBean's row keeps its img
         * inside a nested CarTypeBean.
         */
        private String car_type_logo;
        private String car_type_text;
        /**
         * An int here, whereas CarDetailBean's row keeps kilometer as a String; it reads 0 when
         * unset.
         */
        private int kilometer;
        private String last_report_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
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

        public void setTel(String tel) {
            this.tel = tel;
        }

        public float getLevel_star() {
            return level_star;
        }

        public void setLevel_star(float level_star) {
            this.level_star = level_star;
        }

        public String getDep_name() {
            return dep_name;
        }

        public void setDep_name(String dep_name) {
            this.dep_name = dep_name;
        }

        public String getBranch_name() {
            return branch_name;
        }

        public void setBranch_name(String branch_name) {
            this.branch_name = branch_name;
        }

        public String getWork_status_text() {
            return work_status_text;
        }

        public void setWork_status_text(String work_status_text) {
            this.work_status_text = work_status_text;
        }

        public String getGps_status_text() {
            return gps_status_text;
        }

        public void setGps_status_text(String gps_status_text) {
            this.gps_status_text = gps_status_text;
        }

        public String getGps_time_text() {
            return gps_time_text;
        }

        public void setGps_time_text(String gps_time_text) {
            this.gps_time_text = gps_time_text;
        }

        public long getGps_time() {
            return gps_time;
        }

        public void setGps_time(long gps_time) {
            this.gps_time = gps_time;
        }

        public String getCur_longitude() {
            return cur_longitude;
        }

        public void setCur_longitude(String cur_longitude) {
            this.cur_longitude = cur_longitude;
        }

        public String getCur_latitude() {
            return cur_latitude;
        }

        public void setCur_latitude(String cur_latitude) {
            this.cur_latitude = cur_latitude;
        }

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public String getAudit_time_text() {
            return audit_time_text;
        }

        public void setAudit_time_text(String audit_time_text) {
            this.audit_time_text = audit_time_text;
        }

        public int getOnline_order_count() {
            return online_order_count;
        }

        public void setOnline_order_count(int online_order_count) {
            this.online_order_count = online_order_count;
        }

        public int getOffline_order_count() {
            return offline_order_count;
        }

        public void setOffline_order_count(int offline_order_count) {
            this.offline_order_count = offline_order_count;
        }

        public String getCar_number() {
            return car_number;
        }

        public void setCar_number(String car_number) {
            this.car_number = car_number;
        }

        public String getCar_type_logo() {
            return car_type_logo;
        }

        public void setCar_type_logo(String car_type_logo) {
            this.car_type_logo = car_type_logo;
        }

        public String getCar_type_text() {
            return car_type_text;
        }

        public void setCar_type_text(String car_type_text) {
            this.car_type_text = car_type_text;
        }

        public int getKilometer() {
            return kilometer;
        }

        public void setKilometer(int kilometer) {
            this.kilometer = kilometer;
        }

        public String getLast_report_time() {
            return last_report_time;
        }

        public void setLast_report_time(String last_report_time) {
            this.last_report_time = last_report_time;
        }
    }
}
