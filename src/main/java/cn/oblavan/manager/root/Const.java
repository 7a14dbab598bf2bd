/*
 * Holds app-wide constants and two static helpers: a version lookup and a system-property lookup
 * for server addresses. Action lists request paths that carry no scheme or host. Keys lists string
 * keys, such as the one ListActivity passes to getData to read a result map. Nothing here keeps
 * state; the nested classes only group constants. Some names appear in both nested classes with
 * different values, so each use must name Action or Keys to get the intended string.
 */
package cn.oblavan.manager.root;

import android.content.Context;
import android.content.pm.PackageManager;

import org.xutils.x;

/**
 * Every member is static, so callers use the class directly and never need an instance.
 */
public class Const {

    public static final String SP_STRING = "sp_string";

    /**
     * The package manager comes from x.app(), while the package name comes from the passed
     * context. Flag 0 asks for no extra package details. If the lookup throws
     * NameNotFoundException, the stack trace is printed and null is returned, so callers must
     * handle a null version.
     */
    public static String getVersion(Context context) {
        // Starts as null so that the catch path falls through to return null.
        String vName = null;
        try {
            vName = x.app().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vName;
    }


    /**
     * 外部服务器地址：系统属性 name 有值时用它（测试与启动时指向本机的替身服务器），否则用默认地址
     */
    public static String host(String name, String def) {
        // System.getProperty returns def when no property of that name is set, so a null def can
        // yield null. A null name throws NullPointerException and an empty name throws
        // IllegalArgumentException. Properties are process-wide, so setting one changes the result
        // of every later call with that name. For example, host("x", "d") returns "d" until
        // property x is set.
        return System.getProperty(name, def);
    }

    /**
     * Action键值
     */
    public static final class Action {


        /**
         * 登陆
         */
        public static final String login = "/login";


        /**
         * 首页
         */
        public static final String home = "/home";

        /**
         * 当前车辆信息
         */
        public static final String car_info = "/car/car_info";

        /**
         * 上传车辆位置
         */
        public static final String updatePosition = "/driver/account/location";

        /**
         * 当前版本信息
         */
        public static final String checkVersion = "/system/last_version";

        /**
         * 可服务区域
         */
        public static final String enableRegion = "/system/dep_list";

        /**
         * Each path in Action begins with a slash and has no host, so it has to be joined to a
         * base address. A base that already ends in a slash would give a doubled slash.
         */
        public static final String myDriver = "/user/account/favorites";

        /**
         * 车辆列表
         */
        public static final String car_lists = "/car/lists";

        /**
         * 司机列表
         */
        public static final String driver_list = "/driver/lists";

        /**
         * 标局列表
         */
        public static final String list = "/biao/list";

        /**
         * 标局详情
         */
        public static final String detail = "/biao/detail";
        /**
         * 车辆详情
         */
        public static final String car_detail = "/car/detail";

        /**
         * 车辆牌照查询
         */
        public static final String car_query = "/car/query";

        /**
         * 车辆汇总
         */
        public static final String summary = "/car/summary";


        /**
         * Like login and home, this path sits at the root rather than under a resource prefix such
         * as /car or /order.
         */
        public static final String logout = "/logout";
        /**
         * 司机详情
         */
        public static final String driver_detail = "/driver/detail";


        /**
         * 历史订单
         */
        public static final String history = "/order/history";

        /**
         * 车辆年审
         */
        public static final String annual_verification = "/car/history/annual_verification";

        /**
         * 车辆保险
         */
        public static final String insurance = "/car/last/insurance";


        /**
         * 车辆保险历史
         */
        public static final String history_insure = "/car/history/insurance";

        /**
         * 保险列表
         */
        public static final String insure_list = "/car/insurance/list";

        /**
         * 年审列表
         */
        public static final String annual_list = "/car/annual_verification/list";

        /**
         * 订单列表
         */
        public static final String orders = "/order/list";

        /**
         * Unlike most fields here, these two have no Javadoc and are spaced oddly, but they behave
         * the same as the others.
         */
        public static final String  biao_driver= "/biao/biao_driver";
        /**
         * Kept separate from bind further down, which is /car/bind/identify; the two differ only
         * by the bind segment.
         */
        public static final String  identify= "/car/identify";
        /**
         * 上传图片
         */
        public static final String uploadImg = "/system/upload_img";

        /**
         * The violation list lives under /violation, but its detail path is under /driver/account,
         * so editing one path does not imply the other.
         */
        public static final String violation_list = "/violation/list";
        public static final String violation_detail = "/driver/account/violation_detail";
        public static final String arrange_driver = "/biao/arrange_driver";
        public static final String cancel_reason = "/order/cancel_reason";
        public static final String cancelOrder = "/order/cancel";
        public static final String change_driver_list = "/order/change_driver_list";
        public static final String change_driver = "/order/change_driver";
        /**
         * bind uses the /car prefix, while unbind_car and bind_car on the next lines use /driver.
         * These are three distinct paths.
         */
        public static final String bind = "/car/bind/identify";
        public static final String unbind_car = "/driver/unbind/car";
        public static final String bind_car = "/driver/bind/car";


        public static final String branch_list = "/system/branch_list";
        public static final String order_detail = "/order/detail";
        /**
         * Car changes are under /driver, while change_driver and change_driver_list above are
         * under /order.
         */
        public static final String change_car = "/driver/car/change";
        /**
         * This is a different path from updatePosition, which is /driver/account/location; both
         * end in location but have different prefixes.
         */
        public static final String location = "/order/location";


    }

    /**
     * Unlike the Action paths, this is a complete plain-http URL that already has a query string.
     * Any further parameters must therefore be appended with an ampersand, not a question mark.
     */
    public static final String LATLON = "http://restapi.amap.com/v3/geocode/geo?key=YOUR_AMAP_KEY&s=rsv3";

    /**
     * 缓存key的集合
     */
    public static final class Keys {

        /**
         * Most values in Keys are the same as their constant names. The exceptions are DOMAIN,
         * COOKIE_NAME, SEARCH_BIAO, SEARCH_VIOLATION and car_detail, whose strings differ from
         * their names.
         */
        public static final String content = "content";
        public static final String message = "message";
        public static final String number = "number";

        public static final String type = "type";
        /**
         * SN and sn further down differ only in case. Map keys are case-sensitive, so they refer
         * to two separate entries.
         */
        public static final String SN = "SN";

        /** 登陆用户名  **/
        public static final String username = "username";
        public static final String nickname = "nickname";

        /****************************** 通知消息 **************************/

        /** 消息id **/
        public static final String nofity_id = "nofity_id";
        /** 消息内容 **/
        public static final String des = "des";
    /****************************** 通知消息 **************************/



        public static final String hxUid = "hxUid";
        /**
         * This generic key differs from the specific ids below, such as car_id, order_id,
         * driver_id and biao_id, which are separate strings.
         */
        public static final String id = "id";
        public static final String img = "img";
        public static final String thumb = "thumb";
        public static final String name = "name";
        public static final String address = "address";
        public static final String avatar = "avatar";
        public static final String tel = "tel";
        public static final String realname = "realname";
        public static final String remark = "remark";
        /**
         * The leading underscore is part of the key string itself.
         */
        public static final String _nonce = "_nonce";
        /** 查询条件  **/
        public static final String search = "search";
        /** 订单状态  已完成  配送中  待配送  **/
        public static final String order_status = "order_status";
        /**
         * amount and order_amount further down are separate keys, so a lookup under one never
         * finds a value stored under the other.
         */
        public static final String amount = "amount";
        /** 总公里  **/
        public static final String kilometer = "kilometer";
        /** 绑定状态  **/
        public static final String bind_status = "bind_status";
        /** 已绑定公里  **/
        public static final String bind_kilometer = "bind_kilometer";
        /**
         * end_date, end_date_text, date_end and distribution_end_date are four separate strings;
         * the word order decides which one a lookup uses.
         */
        public static final String end_date = "end_date";
        /** 未解绑车辆数量 **/
        public static final String cnt = "cnt";
        /** 未解绑车辆总车辆数量  **/
        public static final String car_count = "car_count";
        /** 未解绑东风车辆数量  **/
        public static final String cnt_cartype_3 = "cnt_cartype_3";
        /** 未解绑东风已绑定车辆数量  **/
        public static final String cnt_cartype_3_bound = "cnt_cartype_3_bound";
        /** 未解绑东风未绑定车辆数量  **/
        public static final String cnt_cartype_3_unbound = "cnt_cartype_3_unbound";

        /** 未解绑普通车辆数量  **/
        public static final String cnt_cartype_4 = "cnt_cartype_4";
        /** 未解绑普通已绑定车辆数量  **/
        public static final String cnt_cartype_4_bound = "cnt_cartype_4_bound";
        /** 未解绑普通未绑定车辆数量  **/
        public static final String cnt_cartype_4_unbound = "cnt_cartype_4_unbound";

        /** 未解绑挡板车辆数量  **/
        public static final String cnt_cartype_is_tailboard = "cnt_cartype_is_tailboard";
        /** 未解绑挡板已绑定车辆数量  **/
        public static final String cnt_is_tailboard_bound = "cnt_is_tailboard_bound";
        /** 未解绑挡板未绑定车辆数量  **/
        public static final String cnt_is_tailboard_unbound = "cnt_is_tailboard_unbound";
        /** 车运力id  **/
        public static final String branch_id = "branch_id";
        /** 车运力  **/
        public static final String branch = "branch";
        /** 车型  **/
        public static final String car_type_text = "car_type_text";
        /** 可以配送地区  **/
        public static final String distribution_area = "distribution_area";
        /** 配送周期  **/
        public static final String distribution_cycle = "distribution_cycle";
        /** 货物类型  **/
        public static final String cargo_type = "cargo_type";
        public static final String is_need_with_board = "is_need_with_board";
        public static final String other_describe = "other_describe";


        public static final String address_detail = "address_detail";
        /** 解绑后，可以接单距离  **/
        public static final String unbind_kilometer = "unbind_kilometer";
        public static final String car = "car";
        public static final String driver = "driver";
        /**
         * The plural driver_ids is a separate key from driver_id further down.
         */
        public static final String driver_ids = "driver_ids";
        public static final String car_id = "car_id";
        public static final String sn = "sn";

        public static final String data = "data";
        public static final String date = "date";
        /**
         * Here date comes first, as in date_start and date_end. start_date and end_date elsewhere
         * put it last, so both forms exist as separate keys.
         */
        public static final String date_start = "date_start";
        public static final String date_end = "date_end";
        public static final String page = "page";
        public static final String dimension = "dimension";
        public static final String work_status = "work_status";
        public static final String busy_status = "busy_status";


        public static final String score = "score";
        public static final String substation = "substation";
        public static final String warehouse = "warehouse";
        public static final String department = "department";
        public static final String quotation = "quotation";


        public static final String customer_sn = "customer_sn";
        public static final String order_id = "order_id";
        public static final String order_time = "order_time";
        public static final String order_amount = "order_amount";
        /**
         * ListActivity reads this key from the result content in order mode to fill its
         * total-count header.
         */
        public static final String order_total = "order_total";
        public static final String couponid = "couponid";
        /** 是否需要搬运工   **/
        public static final String is_need_carry = "is_need_carry";
        public static final String is_need_back = "is_need_back";
        /** 是否需要水电验收**/
        public static final String is_need_receipt = "is_need_receipt";
        public static final String device_id = "device_id";
        public static final String log_time = "log_time";

        public static final String status = "status";
        /**
         * status and status_text are separate entries; a lookup under status does not return the
         * text form.
         */
        public static final String status_text = "status_text";
        public static final String distance_from_warehouse = "distance_from_warehouse";
        public static final String driver_name = "driver_name";
        public static final String driver_realname = "driver_realname";
        public static final String driver_tel = "driver_tel";
        public static final String cargo_format_describe = "cargo_format_describe";


        public static final String car_license_pic = "car_license_pic";
        public static final String is_tailboard = "is_tailboard";
        public static final String warehouse_linker = "warehouse_linker";
        public static final String warehouse_tel = "warehouse_tel";
        public static final String car_owner = "car_owner";
        public static final String car_number = "car_number";
        public static final String insurance_company = "insurance_company";
        public static final String is_need_collection_on_delivery = "is_need_collection_on_delivery";
        /**
         * This shares its name with Action.driver_detail but holds a plain key, not a path.
         */
        public static final String driver_detail = "driver_detail";
        /**
         * The value is car_lists, so a lookup through this constant reads the car_lists entry, not
         * an entry named car_detail. Action.car_detail is a path instead.
         */
        public static final String car_detail = "car_lists";
        public static final String dep_id = "dep_id";
        public static final String violation_id = "violation_id";
        public static final String violation_location = "violation_location";
        public static final String violation_time = "violation_time";
        public static final String reason = "reason";
        public static final String handle_way = "handle_way";
        public static final String page_count = "page_count";

        public static final String distribution_start_date = "distribution_start_date";
        public static final String distribution_end_date = "distribution_end_date";

        public static final String password = "password";
        /**
         * The stored string is spelled exactly as written, domian. Anything saved or read under it
         * must go through this constant, because a retyped key with a different spelling would be
         * a different key.
         */
        public static final String DOMAIN = "domian";
        /**
         * The value user_id does not match the constant name.
         */
        public static final String COOKIE_NAME = "user_id";


        /**
         * Both search keys carry a manager_search prefix. Their values differ from their constant
         * names, which matters when matching stored data by string.
         */
        public static final String SEARCH_BIAO= "manager_search_array";
        public static final String SEARCH_VIOLATION= "manager_search_violation";

        public static final String biao_id = "biao_id";
        public static final String come_from = "come_from";
        public static final String reason_id = "reason_id";
        public static final String driver_id = "driver_id";
        public static final String upfile = "upfile";
        public static final String biao_name = "biao_name";
        public static final String biao_type = "biao_type";
        public static final String nearby_distance = "nearby_distance";
        public static final String estimated_mileage = "estimated_mileage";
        public static final String charge_unit = "charge_unit";
        public static final String end_date_text = "end_date_text";
        public static final String start_date = "start_date";
        public static final String latitude = "latitude";
        public static final String longitude = "longitude";
        public static final String car_type_name = "car_type_name";
        public static final String car_type = "car_type";

        public static final String start_time = "start_time";
        public static final String end_time = "end_time";
        public static final String estimated_time = "estimated_time";

        public static final String start_mileage = "start_mileage";
        public static final String finish_mileage = "finish_mileage";
        public static final String driver_count = "driver_count";
        public static final String work_begin_time = "work_begin_time";
        /**
         * car_identifuy and car_identify two lines down are separate keys. Whichever spelling a
         * map uses decides which constant finds its value.
         */
        public static final String car_identifuy = "car_identifuy";
        public static final String bind_car_id = "bind_car_id";
        public static final String car_identify = "car_identify";
        public static final String receipt_pic = "receipt_pic";
        /**
         * This key is camelCase, while most keys here use underscores; the exact casing has to
         * match when reading.
         */
        public static final String fromType = "fromType";
        public static final String dep_name = "dep_name";
        public static final String city = "city";
        /**
         * this_review_time, next_review_time and last_annual_verification are three separate keys
         * about annual verification dates, with no shared prefix.
         */
        public static final String this_review_time = "this_review_time";
        public static final String last_annual_verification = "last_annual_verification";
        public static final String next_review_time = "next_review_time";
        public static final String last_insurance = "last_insurance";
    }

}
