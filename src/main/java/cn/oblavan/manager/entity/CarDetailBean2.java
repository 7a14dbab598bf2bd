/*
 * Holds one car's detail as nested Serializable beans: its type with image, size and load figures,
 * a list of type specs, and the department and branch it belongs to. Every nested class must stay
 * Serializable so the whole object can go into a Bundle.
 */
package cn.oblavan.manager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /car/detail 车辆详情（放进 Bundle 传给 CarBaseInfoFragment，所以都要 Serializable）
 */
public class CarDetailBean2 implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private CarTypeBean car_type;
        /**
         * Each spec carries only a name. The list is null when not filled.
         */
        private List<CarTypeSpecBean> car_type_spec;
        private DepBean dep;
        /**
         * This BranchBean is the nested class below, not cn.oblavan.manager.entity.BranchBean.
         * Inside DataBean the member class's simple name shadows the top-level one.
         */
        private BranchBean branch;

        public CarTypeBean getCar_type() {
            return car_type;
        }

        public List<CarTypeSpecBean> getCar_type_spec() {
            return car_type_spec;
        }

        public DepBean getDep() {
            return dep;
        }

        public BranchBean getBranch() {
            return branch;
        }

        public static class CarTypeBean implements Serializable {

            private String name;
            private String img;
            /**
             * lwh, load and load_volume are kept as the strings received; nothing here turns them
             * into numbers.
             */
            private String lwh;
            private String load;
            private String load_volume;

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getLwh() {
                return lwh;
            }

            public String getLoad() {
                return load;
            }

            public String getLoad_volume() {
                return load_volume;
            }
        }

        public static class CarTypeSpecBean implements Serializable {

            private String name;

            public String getName() {
                return name;
            }
        }

        public static class DepBean implements Serializable {

            private String dep_name;

            public String getDep_name() {
                return dep_name;
            }
        }

        public static class BranchBean implements Serializable {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
