/*
 * Holds a car query result as a list of cars. Each car has an id, a plate number and a nested car
 * type that carries only a name.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * /car/query 车辆查询（data 是数组）
 */
public class CarBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String number;
        /**
         * A nested object, so the type name is read as getCar_type().getName() and needs a null
         * check when car_type is not filled.
         */
        private CarTypeBean car_type;

        public int getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public CarTypeBean getCar_type() {
            return car_type;
        }

        public static class CarTypeBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
