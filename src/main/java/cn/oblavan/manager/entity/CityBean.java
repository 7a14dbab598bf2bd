/*
 * Holds a city list; each entry has an id, a region_name and a region string.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * /system/dep_list 城市列表
 */
public class CityBean {

    /**
     * Null when not filled, so callers check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String region_name;
        private String region;

        public int getId() {
            return id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public String getRegion() {
            return region;
        }
    }
}
