/*
 * Models a response envelope in which a status flag, a numeric code and a message travel with a
 * payload holding a total count and a list of vehicle rows. Each row nests a type record and a
 * driver record, and the driver nests department and branch records. Deep values therefore come
 * from chained getters such as getData().getRows().get(i).getDriver().getDep(), and any link may
 * be null if it was never set. Every class in the tree implements Serializable, so the graph can
 * pass through Java serialization. No class holds logic: getters return the stored value or
 * reference, and setters overwrite it.
 */
package cn.oblavan.manager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * renaming a field or method here or in a nested class changes that id, and copies serialized
 * before the change then fail to deserialize with an InvalidClassException.
 */
public class CarDetailBean implements Serializable {

    /**
     * This is a primitive, so an envelope whose status was never set reads as false, the same as
     * one explicitly set to false.
     */
    private boolean status;
    /**
     * Defaults to 0 when never set, so a missing code and an explicit 0 look alike to any caller
     * testing it.
     */
    private int code;
    private String message;
    /**
     * Stays null until setData runs, so a chain like getData().getRows() throws
     * NullPointerException on an envelope that carries no payload.
     */
    private DataBean data;
    /**
     * The accessors keep the leading underscore (get_nonce, set_nonce), so JavaBeans introspection
     * reports the property as _nonce. Renaming the field or either accessor changes what
     * reflection-based tools see.
     */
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

    /**
     * Declared static, so a DataBean can be created and serialized on its own without an enclosing
     * CarDetailBean. The same holds for every nested class below.
     */
    public static class DataBean implements Serializable{

        /**
         * Stored independently of rows; nothing here keeps total equal to rows.size(). A total of
         * 25 beside a rows list of 10 is a valid state, so code that needs the list length must
         * read rows, not total.
         */
        private int total;
        /**
         * List is not itself Serializable, so serializing this bean works only when the runtime
         * list (for example an ArrayList) and its elements are serializable. RowsBean is.
         */
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Returns the held reference, not a copy, so adding to, removing from or sorting the
         * returned list changes this bean. The result is null if no list was ever set.
         */
        public List<RowsBean> getRows() {
            return rows;
        }

        /**
         * Keeps the caller's list itself, so later changes the caller makes to that list show up
         * through getRows.
         */
        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * Holds one vehicle record as flat fields plus two nested objects. Several numeric-looking
         * values, for example kilometer, key_count and limit_people, are Strings, so any
         * arithmetic needs parsing and a plan for empty or non-numeric text. The int fields
         * instead read 0 when unset.
         */
        public static class RowsBean implements Serializable{

            private int id;
            private String no;
            private int store_id;
            private int dep_id;
            private int branch_id;
            /**
             * Kept separately from car_type_text. No code here keeps car_type.getName() and
             * car_type_text in agreement, and car_type may be null while the text is set.
             */
            private CarTypeBean car_type;
            private int material_id;
            /**
             * An id kept alongside the nested driver object. Nothing ties it to driver.getId(), so
             * the two can differ, or one can be 0 or null while the other is set.
             */
            private int current_driver_id;
            private String car_type_text;
            private String number;
            private String vin;
            private String engine_no;
            private String archive_no;
            /**
             * Held as int, like the other int-typed date and time fields here, so no value above
             * 2147483647 can be stored; DriverDetailBean holds its gps_time as a long instead.
             */
            private int reg_date;
            private int scrap_date;
            private String review_label_pic;
            private int review_date;
            private String insurance_label_pic;
            private String env_label_pic;
            private String car_license;
            private String car_license_pic;
            private String car_license_pic2;
            private String car_license_time;
            private String certificate;
            private String certificate_time;
            private String insurance_pic;
            /**
             * Nothing checks that insurance_start_time is not later than insurance_end_time, and
             * both read 0 when unset.
             */
            private int insurance_start_time;
            private int insurance_end_time;
            /**
             * created_at is a String while updated_at is an int, so comparing or sorting rows by
             * these two first requires converting one form to the other.
             */
            private String created_at;
            private int updated_at;
            private String created_by;
            private String updated_by;
            /**
             * This row-level int status is separate from the envelope's boolean status; the two
             * share a name but not a type, and setting one never touches the other.
             */
            private int status;
            /**
             * A String here but an int kilometer in DriverDetailBean.DataBean, so copying a value
             * between them needs parsing in one direction and formatting in the other.
             */
            private String kilometer;
            private String break_rule_no_deal;
            private String break_rule_grade;
            private String owner;
            private String owner_address;
            private String use_nature;
            private String car_modal;
            private String organization;
            private int organization_time;
            private String limit_people;
            private String all_quality;
            private String equip_quality;
            private String limit_quality;
            private String out_look_size;
            private String pull_quality;
            private int nian_jian_time;
            private String reg_city;
            private String car_number_count;
            /**
             * The is_ flags from here on are ints, not booleans, so any integer can be stored and
             * an unset flag reads as 0. Code that tests them must decide how to treat values other
             * than 0 and 1.
             */
            private int is_license;
            private int is_license2;
            private int is_review_label;
            private int is_env_label;
            private String key_count;
            private String insurance_company;
            private String insurance_tel;
            private String insurance_number;
            private int is_insurance;
            private String insurance_amount;
            private int is_insurance_label;
            private String compulsory_insurance;
            private String rent_guest;
            /**
             * is_scrap and scrap_date are set independently. Nothing here requires a scrap date
             * when is_scrap is non-zero, or the reverse.
             */
            private int is_scrap;
            private String remark;
            private String outlook;
            private String chejia_number;
            private String env_label_number;
            private int is_tailboard;
            /**
             * An int flag this class never acts on: rows with is_del or forbidden set stay in the
             * rows list, so any filtering falls to callers.
             */
            private int is_del;
            private int forbidden;
            private String car_identify;
            /**
             * May be null for a row that has no driver object set, even while current_driver_id
             * holds a non-zero value.
             */
            private DriverBean driver;
            /**
             * Declared with a wildcard, so elements can only be read as Object and nothing but
             * null can be added through this type. Serialization also needs the runtime elements
             * to be serializable, which this declaration does not enforce.
             */
            private List<?> car_status;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNo() {
                return no;
            }

            public void setNo(String no) {
                this.no = no;
            }

            public int getStore_id() {
                return store_id;
            }

            public void setStore_id(int store_id) {
                this.store_id = store_id;
            }

            public int getDep_id() {
                return dep_id;
            }

            public void setDep_id(int dep_id) {
                this.dep_id = dep_id;
            }

            public int getBranch_id() {
                return branch_id;
            }

            public void setBranch_id(int branch_id) {
                this.branch_id = branch_id;
            }

            public CarTypeBean getCar_type() {
                return car_type;
            }

            /**
             * Stores the given CarTypeBean by reference and accepts null, after which
             * getCar_type() returns null.
             */
            public void setCar_type(CarTypeBean car_type) {
                this.car_type = car_type;
            }

            public int getMaterial_id() {
                return material_id;
            }

            public void setMaterial_id(int material_id) {
                this.material_id = material_id;
            }

            public int getCurrent_driver_id() {
                return current_driver_id;
            }

            public void setCurrent_driver_id(int current_driver_id) {
                this.current_driver_id = current_driver_id;
            }

            public String getCar_type_text() {
                return car_type_text;
            }

            public void setCar_type_text(String car_type_text) {
                this.car_type_text = car_type_text;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getVin() {
                return vin;
            }

            public void setVin(String vin) {
                this.vin = vin;
            }

            public String getEngine_no() {
                return engine_no;
            }

            public void setEngine_no(String engine_no) {
                this.engine_no = engine_no;
            }

            public String getArchive_no() {
                return archive_no;
            }

            public void setArchive_no(String archive_no) {
                this.archive_no = archive_no;
            }

            public int getReg_date() {
                return reg_date;
            }

            public void setReg_date(int reg_date) {
                this.reg_date = reg_date;
            }

            public int getScrap_date() {
                return scrap_date;
            }

            public void setScrap_date(int scrap_date) {
                this.scrap_date = scrap_date;
            }

            public String getReview_label_pic() {
                return review_label_pic;
            }

            public void setReview_label_pic(String review_label_pic) {
                this.review_label_pic = review_label_pic;
            }

            public int getReview_date() {
                return review_date;
            }

            public void setReview_date(int review_date) {
                this.review_date = review_date;
            }

            public String getInsurance_label_pic() {
                return insurance_label_pic;
            }

            public void setInsurance_label_pic(String insurance_label_pic) {
                this.insurance_label_pic = insurance_label_pic;
            }

            public String getEnv_label_pic() {
                return env_label_pic;
            }

            public void setEnv_label_pic(String env_label_pic) {
                this.env_label_pic = env_label_pic;
            }

            public String getCar_license() {
                return car_license;
            }

            public void setCar_license(String car_license) {
                this.car_license = car_license;
            }

            public String getCar_license_pic() {
                return car_license_pic;
            }

            public void setCar_license_pic(String car_license_pic) {
                this.car_license_pic = car_license_pic;
            }

            public String getCar_license_pic2() {
                return car_license_pic2;
            }

            public void setCar_license_pic2(String car_license_pic2) {
                this.car_license_pic2 = car_license_pic2;
            }

            public String getCar_license_time() {
                return car_license_time;
            }

            public void setCar_license_time(String car_license_time) {
                this.car_license_time = car_license_time;
            }

            public String getCertificate() {
                return certificate;
            }

            public void setCertificate(String certificate) {
                this.certificate = certificate;
            }

            public String getCertificate_time() {
                return certificate_time;
            }

            public void setCertificate_time(String certificate_time) {
                this.certificate_time = certificate_time;
            }

            public String getInsurance_pic() {
                return insurance_pic;
            }

            public void setInsurance_pic(String insurance_pic) {
                this.insurance_pic = insurance_pic;
            }

            public int getInsurance_start_time() {
                return insurance_start_time;
            }

            public void setInsurance_start_time(int insurance_start_time) {
                this.insurance_start_time = insurance_start_time;
            }

            public int getInsurance_end_time() {
                return insurance_end_time;
            }

            public void setInsurance_end_time(int insurance_end_time) {
                this.insurance_end_time = insurance_end_time;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public int getUpdated_at() {
                return updated_at;
            }

            public void setUpdated_at(int updated_at) {
                this.updated_at = updated_at;
            }

            public String getCreated_by() {
                return created_by;
            }

            public void setCreated_by(String created_by) {
                this.created_by = created_by;
            }

            public String getUpdated_by() {
                return updated_by;
            }

            public void setUpdated_by(String updated_by) {
                this.updated_by = updated_by;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getKilometer() {
                return kilometer;
            }

            public void setKilometer(String kilometer) {
                this.kilometer = kilometer;
            }

            public String getBreak_rule_no_deal() {
                return break_rule_no_deal;
            }

            public void setBreak_rule_no_deal(String break_rule_no_deal) {
                this.break_rule_no_deal = break_rule_no_deal;
            }

            public String getBreak_rule_grade() {
                return break_rule_grade;
            }

            public void setBreak_rule_grade(String break_rule_grade) {
                this.break_rule_grade = break_rule_grade;
            }

            public String getOwner() {
                return owner;
            }

            public void setOwner(String owner) {
                this.owner = owner;
            }

            public String getOwner_address() {
                return owner_address;
            }

            public void setOwner_address(String owner_address) {
                this.owner_address = owner_address;
            }

            public String getUse_nature() {
                return use_nature;
            }

            public void setUse_nature(String use_nature) {
                this.use_nature = use_nature;
            }

            public String getCar_modal() {
                return car_modal;
            }

            public void setCar_modal(String car_modal) {
                this.car_modal = car_modal;
            }

            public String getOrganization() {
                return organization;
            }

            public void setOrganization(String organization) {
                this.organization = organization;
            }

            public int getOrganization_time() {
                return organization_time;
            }

            public void setOrganization_time(int organization_time) {
                this.organization_time = organization_time;
            }

            public String getLimit_people() {
                return limit_people;
            }

            public void setLimit_people(String limit_people) {
                this.limit_people = limit_people;
            }

            public String getAll_quality() {
                return all_quality;
            }

            public void setAll_quality(String all_quality) {
                this.all_quality = all_quality;
            }

            public String getEquip_quality() {
                return equip_quality;
            }

            public void setEquip_quality(String equip_quality) {
                this.equip_quality = equip_quality;
            }

            public String getLimit_quality() {
                return limit_quality;
            }

            public void setLimit_quality(String limit_quality) {
                this.limit_quality = limit_quality;
            }

            public String getOut_look_size() {
                return out_look_size;
            }

            public void setOut_look_size(String out_look_size) {
                this.out_look_size = out_look_size;
            }

            public String getPull_quality() {
                return pull_quality;
            }

            public void setPull_quality(String pull_quality) {
                this.pull_quality = pull_quality;
            }

            public int getNian_jian_time() {
                return nian_jian_time;
            }

            public void setNian_jian_time(int nian_jian_time) {
                this.nian_jian_time = nian_jian_time;
            }

            public String getReg_city() {
                return reg_city;
            }

            public void setReg_city(String reg_city) {
                this.reg_city = reg_city;
            }

            public String getCar_number_count() {
                return car_number_count;
            }

            public void setCar_number_count(String car_number_count) {
                this.car_number_count = car_number_count;
            }

            public int getIs_license() {
                return is_license;
            }

            public void setIs_license(int is_license) {
                this.is_license = is_license;
            }

            public int getIs_license2() {
                return is_license2;
            }

            public void setIs_license2(int is_license2) {
                this.is_license2 = is_license2;
            }

            public int getIs_review_label() {
                return is_review_label;
            }

            public void setIs_review_label(int is_review_label) {
                this.is_review_label = is_review_label;
            }

            public int getIs_env_label() {
                return is_env_label;
            }

            public void setIs_env_label(int is_env_label) {
                this.is_env_label = is_env_label;
            }

            public String getKey_count() {
                return key_count;
            }

            public void setKey_count(String key_count) {
                this.key_count = key_count;
            }

            public String getInsurance_company() {
                return insurance_company;
            }

            public void setInsurance_company(String insurance_company) {
                this.insurance_company = insurance_company;
            }

            public String getInsurance_tel() {
                return insurance_tel;
            }

            public void setInsurance_tel(String insurance_tel) {
                this.insurance_tel = insurance_tel;
            }

            public String getInsurance_number() {
                return insurance_number;
            }

            public void setInsurance_number(String insurance_number) {
                this.insurance_number = insurance_number;
            }

            public int getIs_insurance() {
                return is_insurance;
            }

            public void setIs_insurance(int is_insurance) {
                this.is_insurance = is_insurance;
            }

            public String getInsurance_amount() {
                return insurance_amount;
            }

            public void setInsurance_amount(String insurance_amount) {
                this.insurance_amount = insurance_amount;
            }

            public int getIs_insurance_label() {
                return is_insurance_label;
            }

            public void setIs_insurance_label(int is_insurance_label) {
                this.is_insurance_label = is_insurance_label;
            }

            public String getCompulsory_insurance() {
                return compulsory_insurance;
            }

            public void setCompulsory_insurance(String compulsory_insurance) {
                this.compulsory_insurance = compulsory_insurance;
            }

            public String getRent_guest() {
                return rent_guest;
            }

            public void setRent_guest(String rent_guest) {
                this.rent_guest = rent_guest;
            }

            public int getIs_scrap() {
                return is_scrap;
            }

            public void setIs_scrap(int is_scrap) {
                this.is_scrap = is_scrap;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getOutlook() {
                return outlook;
            }

            public void setOutlook(String outlook) {
                this.outlook = outlook;
            }

            public String getChejia_number() {
                return chejia_number;
            }

            public void setChejia_number(String chejia_number) {
                this.chejia_number = chejia_number;
            }

            public String getEnv_label_number() {
                return env_label_number;
            }

            public void setEnv_label_number(String env_label_number) {
                this.env_label_number = env_label_number;
            }

            public int getIs_tailboard() {
                return is_tailboard;
            }

            public void setIs_tailboard(int is_tailboard) {
                this.is_tailboard = is_tailboard;
            }

            public int getIs_del() {
                return is_del;
            }

            public void setIs_del(int is_del) {
                this.is_del = is_del;
            }

            public int getForbidden() {
                return forbidden;
            }

            public void setForbidden(int forbidden) {
                this.forbidden = forbidden;
            }

            public String getCar_identify() {
                return car_identify;
            }

            public void setCar_identify(String car_identify) {
                this.car_identify = car_identify;
            }

            public DriverBean getDriver() {
                return driver;
            }

            /**
             * Stores the DriverBean reference itself, so rows given the same instance share it,
             * and a change made through one row shows in every such row.
             */
            public void setDriver(DriverBean driver) {
                this.driver = driver;
            }

            /**
             * Returns the wildcard list as held. Callers must cast each element to the type they
             * expect, and a wrong cast fails only at runtime with ClassCastException.
             */
            public List<?> getCar_status() {
                return car_status;
            }

            public void setCar_status(List<?> car_status) {
                this.car_status = car_status;
            }

            /**
             * RowsBean keeps no separate type id, so getCar_type().getId() is a row's only type
             * id; it reads 0 when unset.
             */
            public static class CarTypeBean implements Serializable{

                private int id;
                private String name;
                private String img;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getImg() {
                    return img;
                }

                public void setImg(String img) {
                    this.img = img;
                }
            }

            /**
             * Describes the driver attached to a row. Its id is an int here while
             * DriverDetailBean.DataBean holds its id as a String, so matching the two needs a
             * conversion.
             */
            public static class DriverBean implements Serializable{

                private int id;
                private String realname;
                private String username;
                /**
                 * dep_id and branch_id repeat ids that the nested dep and branch objects also
                 * carry. Nothing here keeps dep_id equal to dep.getId() or branch_id equal to
                 * branch.getId().
                 */
                private int dep_id;
                private int branch_id;
                private String avatar;
                /**
                 * Either nested object may be null even when the matching id field is non-zero, so
                 * check before calling getDep_name() or getName() on them.
                 */
                private DepBean dep;
                private BranchBean branch;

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

                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }

                public int getDep_id() {
                    return dep_id;
                }

                public void setDep_id(int dep_id) {
                    this.dep_id = dep_id;
                }

                public int getBranch_id() {
                    return branch_id;
                }

                public void setBranch_id(int branch_id) {
                    this.branch_id = branch_id;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public DepBean getDep() {
                    return dep;
                }

                public void setDep(DepBean dep) {
                    this.dep = dep;
                }

                public BranchBean getBranch() {
                    return branch;
                }

                public void setBranch(BranchBean branch) {
                    this.branch = branch;
                }

                /**
                 * Reached through DriverBean.getDep(). Its name field is dep_name while
                 * BranchBean's is plain name, so shared code cannot read both names through one
                 * getter name.
                 */
                public static class DepBean implements Serializable{

                    private int id;
                    private String dep_name;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getDep_name() {
                        return dep_name;
                    }

                    public void setDep_name(String dep_name) {
                        this.dep_name = dep_name;
                    }
                }

                /**
                 * Reached through DriverBean.getBranch(). Like DepBean it holds only an id and a
                 * name, with the id reading 0 when unset.
                 */
                public static class BranchBean implements Serializable{

                    private int id;
                    private String name;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }
            }
        }
    }
}
