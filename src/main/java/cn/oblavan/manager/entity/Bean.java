/*
 * Holds the entries of a dropdown filter menu. Each AddressEntity has an id, a name and a list of
 * area names.
 */
package cn.oblavan.manager.entity;

import java.util.List;

/**
 * 下拉筛选菜单的数据（城市/网点）
 */
public class Bean {

    public static class AddressEntity {

        private int custId;
        private String name;
        private List<String> area;

        public int getCustId() {
            return custId;
        }

        public void setCustId(int custId) {
            this.custId = custId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * area has no setter, so it stays null unless code writes the field directly.
         */
        public List<String> getArea() {
            return area;
        }
    }
}
