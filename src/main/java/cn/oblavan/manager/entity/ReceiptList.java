/*
 * Holds one selectable item made of a picture id, a location id and a position, with a selection
 * flag reachable both as a public field and through accessors.
 */
package cn.oblavan.manager.entity;

public class ReceiptList {

    public boolean isSelect;//是否被选中
    private String picId;
    private String locationId;
    private int pos;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
