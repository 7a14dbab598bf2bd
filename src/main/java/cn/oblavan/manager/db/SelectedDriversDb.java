/*
 * Maps one chosen driver to a row of the selected_drivers table, with a generated local id next to
 * the server's driver_id and the driver's display fields. Rows are built with one of the two
 * argument constructors: the longer one takes work_status and distance_from_warehouse, and the
 * shorter one sets both to -1. Several column names differ from the field names, so queries must
 * use the names in the annotations.
 */
package cn.oblavan.manager.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 专线任务已选择的司机（xUtils 数据库表）
 */
@Table(name = "selected_drivers")
public class SelectedDriversDb {

    /**
     * Local primary key assigned on insert. A newly constructed object holds 0 until then.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * No unique constraint is declared on this column, so the same driver can be stored in more
     * than one row unless callers check first.
     */
    @Column(name = "driver_id")
    private int driver_id;
    /** DatabaseActivity reads this column as name and the next as age, and sets sex. */
    @Column(name = "name")
    private String realname;
    @Column(name = "age")
    private String avatar;
    /**
     * No constructor sets sex, so every row built here stores false.
     */
    @Column(name = "sex")
    private boolean sex;
    @Column(name = "tel")
    private String tel;
    @Column(name = "car_number")
    private String car_number;
    @Column(name = "car_type")
    private String car_type;
    /** 忙碌状态（busy_status），-1 表示未知 */
    @Column(name = "work_status")
    private int work_status;
    /** 距仓库距离（KM），-1 表示未知 */
    @Column(name = "distance_from_warehouse")
    private int distance_from_warehouse;

    /**
     * No-argument constructor that the database library can use to create objects when it reads
     * rows.
     */
    public SelectedDriversDb() {
    }

    public SelectedDriversDb(int driver_id, String realname, String avatar, String tel, String car_number, String car_type) {
        // Passes -1 for both work_status and distance_from_warehouse.
        this(driver_id, realname, avatar, tel, car_number, car_type, -1, -1);
    }

    public SelectedDriversDb(int driver_id, String realname, String avatar, String tel, String car_number, String car_type,
                             int work_status, int distance_from_warehouse) {
        this.driver_id = driver_id;
        this.realname = realname;
        this.avatar = avatar;
        this.tel = tel;
        this.car_number = car_number;
        this.car_type = car_type;
        this.work_status = work_status;
        this.distance_from_warehouse = distance_from_warehouse;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCar_number() {
        return car_number;
    }

    public String getCar_type() {
        return car_type;
    }

    public int getWork_status() {
        return work_status;
    }

    public int getDistance_from_warehouse() {
        return distance_from_warehouse;
    }

    /** One row as DatabaseActivity lists it. */
    @Override
    public String toString() {
        // Leaves out sex, work_status and distance_from_warehouse.
        return "SelectedDriversDb{id=" + id + ", driver_id=" + driver_id + ", realname='" + realname + "', avatar='" + avatar
                + "', tel='" + tel + "', car_number='" + car_number + "', car_type='" + car_type + "'}";
    }
}
