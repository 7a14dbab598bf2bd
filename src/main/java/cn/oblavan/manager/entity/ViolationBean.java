/*
 * Models a violation list response as a tree: an outer object holds DataBean, which holds the
 * RowsBean entries, one per violation. Every level implements Serializable because a single
 * RowsBean is sent through an Intent, and Java serialization needs each nested object type to be
 * serializable as well. The classes offer only getters, so the values come from deserialization
 * and app code has no way to change them.
 */
package cn.oblavan.manager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /violation/list 违章列表（单条 RowsBean 经 Intent 传给 ViolationDetailAct，所以要 Serializable）
 */
public class ViolationBean implements Serializable {

    /**
     * Stays null when the response has no data object; callers reach the rows through
     * getData().getRows().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * One entry per violation; null when the response carries no rows.
         */
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean implements Serializable {

            /** 0 未处理，1 已处理，2 已上传 */
            private int status;
            private String status_text;
            private String SN;
            private String car_number;
            /** 年月，如 201904 */
            private String violation_date;
            private int violation_time;
            private String violation_location;
            private String content;
            /**
             * Amount and score are kept as strings exactly as received, so any arithmetic must
             * parse them first.
             */
            private String amount;
            private String score;
            private String substation;
            private String handle_way;
            private int create_time;
            private int accept_time;
            private String remark;
            /**
             * Picture addresses for the violation; a List of String serializes along with the row
             * when it goes through an Intent.
             */
            private List<String> pics;

            public int getStatus() {
                return status;
            }

            public String getStatus_text() {
                return status_text;
            }

            public String getSN() {
                return SN;
            }

            public String getCar_number() {
                return car_number;
            }

            public String getViolation_date() {
                return violation_date;
            }

            public int getViolation_time() {
                return violation_time;
            }

            public String getViolation_location() {
                return violation_location;
            }

            public String getContent() {
                return content;
            }

            public String getAmount() {
                return amount;
            }

            public String getScore() {
                return score;
            }

            public String getSubstation() {
                return substation;
            }

            public String getHandle_way() {
                return handle_way;
            }

            public int getCreate_time() {
                return create_time;
            }

            public int getAccept_time() {
                return accept_time;
            }

            public String getRemark() {
                return remark;
            }

            public List<String> getPics() {
                return pics;
            }
        }
    }
}
