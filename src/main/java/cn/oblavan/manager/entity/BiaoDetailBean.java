/*
 * Holds a line task's detail as nested beans. data carries the task's own fields and an
 * enterprise, and the enterprise carries a contact and a list of pickup warehouses. Every nested
 * class implements Serializable so the whole tree can go into a Bundle. The fields have only
 * getters, so values come only from code that writes the private fields directly.
 */
package cn.oblavan.manager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /biao/detail 专线任务详情（放进 Bundle 传给 BiaoDetailFragment，所以都要 Serializable）
 */
public class BiaoDetailBean implements Serializable {

    /**
     * Null when not filled; every task field is reached through it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int id;
        private String biao_name;
        /**
         * A plain string, unlike the nested car type objects in CarBean and CarDetailBean2.
         */
        private String car_type_text;
        private String distribution_area;
        private String estimated_mileage;
        private String cargo_type;
        private String cargo_format_describe;
        private String charge_unit;
        /**
         * The is_need_* values are ints, not booleans, so callers compare them with numbers. Each
         * is 0 when not filled.
         */
        private int is_need_receipt;
        private int is_need_carry;
        private int is_need_back;
        private int is_need_with_board;
        private int is_need_collection_on_delivery;
        /**
         * Dates and times are kept as strings; nothing here parses them.
         */
        private String distribution_start_date;
        private String distribution_end_date;
        private int car_count;
        private String distribution_cycle;
        private String work_begin_time;
        private String estimated_time;
        private String other_describe;
        /**
         * Null when not filled. WareHouseAdapter's list comes from getEnterprise().getWarehouse(),
         * so both steps need null checks.
         */
        private EnterpriseBean enterprise;

        public int getId() {
            return id;
        }

        public String getBiao_name() {
            return biao_name;
        }

        public String getCar_type_text() {
            return car_type_text;
        }

        public String getDistribution_area() {
            return distribution_area;
        }

        public String getEstimated_mileage() {
            return estimated_mileage;
        }

        public String getCargo_type() {
            return cargo_type;
        }

        public String getCargo_format_describe() {
            return cargo_format_describe;
        }

        public String getCharge_unit() {
            return charge_unit;
        }

        public int getIs_need_receipt() {
            return is_need_receipt;
        }

        public int getIs_need_carry() {
            return is_need_carry;
        }

        public int getIs_need_back() {
            return is_need_back;
        }

        public int getIs_need_with_board() {
            return is_need_with_board;
        }

        public int getIs_need_collection_on_delivery() {
            return is_need_collection_on_delivery;
        }

        public String getDistribution_start_date() {
            return distribution_start_date;
        }

        public String getDistribution_end_date() {
            return distribution_end_date;
        }

        public int getCar_count() {
            return car_count;
        }

        public String getDistribution_cycle() {
            return distribution_cycle;
        }

        public String getWork_begin_time() {
            return work_begin_time;
        }

        public String getEstimated_time() {
            return estimated_time;
        }

        public String getOther_describe() {
            return other_describe;
        }

        public EnterpriseBean getEnterprise() {
            return enterprise;
        }

        /**
         * Must stay Serializable. Otherwise writing the detail out fails with
         * NotSerializableException as soon as the serializer reaches this object.
         */
        public static class EnterpriseBean implements Serializable {

            private String name;
            private String linker;
            private String tel;
            /**
             * The element type must be Serializable too, because serializing the list serializes
             * each element.
             */
            private List<WarehouseBean> warehouse;

            public String getName() {
                return name;
            }

            public String getLinker() {
                return linker;
            }

            public String getTel() {
                return tel;
            }

            public List<WarehouseBean> getWarehouse() {
                return warehouse;
            }

            /**
             * 提货仓库
             */
            public static class WarehouseBean implements Serializable {

                /**
                 * WareHouseAdapter shows name, address_detail, linker and tel. address is carried
                 * here but not used there.
                 */
                private String name;
                private String address;
                private String address_detail;
                private String linker;
                private String tel;

                public String getName() {
                    return name;
                }

                public String getAddress() {
                    return address;
                }

                public String getAddress_detail() {
                    return address_detail;
                }

                public String getLinker() {
                    return linker;
                }

                public String getTel() {
                    return tel;
                }
            }
        }
    }
}
