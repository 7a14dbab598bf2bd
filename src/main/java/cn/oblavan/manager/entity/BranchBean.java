/*
 * Holds a branch list as id and name pairs under data.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * /system/branch_list 网点列表
 */
public class BranchBean {

    /**
     * Null when not filled, so callers check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
