/*
 * Walks the driver screens under Robolectric: the menu opens DriverQueryAct, a found row opens
 * DriverDetailAct, and from there LocationActivity and BindCarActivity are started, with each
 * result handed back by hand through the shadow's receiveResult. The helpers at the end reach
 * lists inside pull-to-refresh wrappers, read row text, and pull fragments, private fields and SDK
 * listeners out by reflection. Map apps are faked by installing packages in the shadow package
 * manager, and IntentUtil's static cache of seen packages is cleared after each test. Starts are
 * read in order from TestSupport.nextStarted and filtered by target class in started.
 */
package cn.oblavan.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import cn.oblavan.manager.act.*;
import cn.oblavan.manager.dialogs.SelectNavigateDialog;
import cn.oblavan.manager.fragments.AboutTaFragment;
import cn.oblavan.manager.fragments.CarFragment;
import cn.oblavan.manager.service.LocationService;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.SharedPreUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.regex.*;

import static cn.oblavan.manager.TestSupport.click;
import static cn.oblavan.manager.TestSupport.lastToast;
import static cn.oblavan.manager.TestSupport.text;
import static cn.oblavan.manager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Drivers: search, detail, position and navigation, binding cars, the favourites list (jobs 18-21, 41). */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {

    /** IntentUtil keeps every installed package it has seen in a static list: forget the map apps installed here. */
    @After
    public void forgetInstalledApps() throws Exception {
        // mPackageNames is static, so without clearing it a package installed by one test would
        // still count as installed in the next.
        Field seen = IntentUtil.class.getDeclaredField("mPackageNames");
        seen.setAccessible(true);
        ((List<?>) seen.get(null)).clear();
    }

    /** Job 18: from the menu, search by plate or name, no match, clear, narrow by city and branch, page, open a row, pick a city again. */
    @Test
    public void searchDriversFromMenuByTextCityAndBranch() {
        // The search screen opened from the menu starts with eight drivers.
        DriverQueryAct q = driverQuery(menu());
        ListView lv = list(q);
        assertEquals(8, items(lv).getCount());
        // Lowercase 粤b is expected to become 粤B in the box and to match two drivers' plates.
        type(q, R.id.cet_input_search, "粤b");
        waitFor("plate search", () -> names(lv).equals(Arrays.asList("王磊", "刘洋")));
        assertEquals("粤B", text(q, R.id.cet_input_search));
        // Two quick edits in a row: only the final term's results may be shown, so a late reply
        // for 张 must not replace the 粤b list.
        EditText box = q.findViewById(R.id.cet_input_search);
        box.setText("张");
        box.setText("粤b");
        waitFor("last term", () -> names(lv).contains("王磊"));
        // Settles after the first match so that any late reply has landed before the exact-list
        // check.
        TestSupport.settle();
        assertEquals("only the last term's drivers", Arrays.asList("王磊", "刘洋"), names(lv));
        type(q, R.id.cet_input_search, "张");
        waitFor("name search", () -> names(lv).equals(Collections.singletonList("张伟")));
        type(q, R.id.cet_input_search, "无此人");
        waitFor("no match", () -> "暂无数据".equals(lastToast()));
        // Clearing the box brings back all eight loaded drivers with the list visible.
        type(q, R.id.cet_input_search, "");
        assertEquals(8, items(lv).getCount());
        assertEquals("the loaded drivers show again", View.VISIBLE, q.findViewById(R.id.ptr_lv).getVisibility());

        // The city popup is opened only after the city list has been stored.
        waitFor("city list", () -> !q.getString("cityBean").isEmpty());
        TestSupport.click(q.findViewById(R.id.rbp_city));
        // Row 1 of the city popup is 东莞市, as the label check shows, and it narrows the list to
        // three drivers.
        pickInPopup(1);
        assertEquals("东莞市", text(q, R.id.rbp_city));
        waitFor("drivers of 东莞", () -> names(lv).equals(Arrays.asList("张伟", "李强", "赵敏")));
        TestSupport.click(q.findViewById(R.id.rbp_branch));
        // The branch popup fills asynchronously; its first tv_city_branch reads 选择分部, so the pick
        // at position 1 lands on 松山湖分部.
        waitFor("branch popup", () -> popup() != null && popup().isShowing()
                && "选择分部".equals(rowText(popup().getContentView(), R.id.tv_city_branch)));
        pickInPopup(1);
        assertEquals("松山湖分部", text(q, R.id.rbp_branch));
        waitFor("drivers of 松山湖分部", () -> names(lv).equals(Arrays.asList("张伟", "赵敏")));

        ((PullToRefreshListView) q.findViewById(R.id.ptr_lv)).pullUpToRefresh();
        // With only two drivers in the branch, pulling up for the next page brings the end-of-list
        // toast and the count stays 2.
        waitFor("end of list", () -> "没有更多数据了".equals(lastToast()));
        assertEquals(2, items(lv).getCount());
        click(row(lv, 1));
        // The row click passes the driver id 207 in the stringkey extra.
        assertEquals(207, started(q, DriverDetailAct.class).getIntExtra("stringkey", 0));

        // Switching to 深圳 and back to 东莞 must bring back the same three drivers, with the branch
        // filter gone.
        TestSupport.click(q.findViewById(R.id.rbp_city));
        pickInPopup(2);
        waitFor("drivers of 深圳", () -> names(lv).contains("王磊"));
        TestSupport.click(q.findViewById(R.id.rbp_city));
        pickInPopup(1);
        waitFor("东莞 picked again", () -> names(lv).equals(Arrays.asList("张伟", "李强", "赵敏")));
    }

    /** Job 19: the detail of a found driver, both tabs, and dialling after the confirm dialog. */
    @Test
    public void driverDetailShowsProfileStatusAndCar() {
        DriverDetailAct d = detail("张伟");
        assertEquals("4.5分", text(d, R.id.tv_star));
        assertEquals("13800000001", text(d, R.id.id_tv_linker_tel));
        assertEquals("东莞·松山湖分部", text(d, R.id.tv_city_branch));
        assertEquals("配送中", text(d, R.id.tv_order_status));
        assertEquals("在线", text(d, R.id.tv_gps_status));
        // The GPS time is relative to now, so only its minutes-and-seconds pattern is checked.
        assertTrue(text(d, R.id.tv_gps_time), text(d, R.id.tv_gps_time).matches("\\d+分钟\\d+秒前"));
        assertEquals("441901198801010007", text(d, R.id.tv_license));
        assertEquals("2023-01-15", text(d, R.id.tv_hiredate));
        assertEquals("线上37单\t\t托运单3单", text(d, R.id.tv_order_count));
        assertEquals("粤S12345", text(d, R.id.tv_car_num));
        assertEquals("东风4.2米厢式", text(d, R.id.tv_car_type));
        assertEquals("12034 KM", text(d, R.id.tv_km));

        // Clicking the name opens a confirm dialog for the phone number; only its finish button
        // starts the dial.
        TestSupport.click(d.findViewById(R.id.tv_name));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定拨打：13800000001", rowText(confirm.getWindow().getDecorView(), R.id.tv_content));
        click(confirm.findViewById(R.id.dialog_button_finish));
        // started with a null class returns the first start that has no component, here the
        // implicit ACTION_DIAL intent.
        Intent dial = started(d, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13800000001"), dial.getData());
    }

    /**
     * Job 20: the driver's point and address (from the geocode listener AboutTaFragment registers; a
     * failed search says so, no nearby POI gives the formatted address), my own position and back, then Baidu navigation chosen once, to the point converted to BD-09.
     */
    @Test
    public void driverPositionShowsAddressMyPlaceAndNavigates() throws Exception {
        DriverDetailAct d = detail("张伟");
        // AboutTaFragment's first anonymous class is its geocode listener; one bound to the live
        // fragment lets the test feed it chosen results.
        Constructor<?> registers = Class.forName(AboutTaFragment.class.getName() + "$1").getDeclaredConstructor(AboutTaFragment.class);
        registers.setAccessible(true);
        GeocodeSearch.OnGeocodeSearchListener geocoded = (GeocodeSearch.OnGeocodeSearchListener) registers.newInstance(fragment(d, AboutTaFragment.class));
        // A null result with code 1802 is expected to show the local_fail text.
        geocoded.onRegeocodeSearched(null, 1802);
        assertEquals(d.getString(R.string.local_fail), text(d, R.id.tv_current_add));
        // With an empty POI list the formatted address is shown; with one POI, its title is shown
        // instead.
        RegeocodeResult noPoi = regeo("", "广东省东莞市松山湖大道1号", 23.0205, 113.7518);
        noPoi.getRegeocodeAddress().setPois(new ArrayList<>());
        geocoded.onRegeocodeSearched(noPoi, 1000);
        assertEquals("广东省东莞市松山湖大道1号", text(d, R.id.tv_current_add));
        geocoded.onRegeocodeSearched(regeo("松山湖科技产业园", "广东省东莞市松山湖大道1号", 23.0205, 113.7518), 1000);
        assertEquals("松山湖科技产业园", text(d, R.id.tv_current_add));

        TestSupport.click(d.findViewById(R.id.ll_current));
        // stringkey 2 opens LocationActivity for the driver's position, titled 司机位置.
        Intent open = started(d, LocationActivity.class);
        assertEquals(2, open.getIntExtra("stringkey", 0));
        LocationActivity l = TestSupport.start(LocationActivity.class, open);
        assertEquals("司机位置", text(l, R.id.tvTitle));
        assertEquals("松山湖科技产业园", text(l, R.id.tv_address));
        assertEquals("广东省东莞市松山湖大道1号", text(l, R.id.tv_address_detail));

        // The camera listener sits somewhere inside the aMap object; finding it lets the test
        // report camera moves by hand.
        AMap.OnCameraChangeListener camera = registered(field(l, "aMap"), AMap.OnCameraChangeListener.class);
        AMapLocation mine = fix(23.03, 113.75, "东莞市", "东莞市政府", "广东省东莞市南城街道鸿福路99号");
        // The first fix leaves the driver's point on screen; after the locate button the next fix
        // shows my address, and pressing the button again returns to the driver's address.
        l.onLocationChanged(mine);
        settleCamera(camera, 23.0205, 113.7518);
        TestSupport.click(l.findViewById(R.id.id_iv_location));
        l.onLocationChanged(mine);
        assertEquals("广东省东莞市南城街道鸿福路99号", text(l, R.id.tv_address_detail));
        settleCamera(camera, 23.03, 113.75);
        TestSupport.click(l.findViewById(R.id.id_iv_location));
        settleCamera(camera, 23.0205, 113.7518);
        assertEquals("广东省东莞市松山湖大道1号", text(l, R.id.tv_address_detail));

        // Installing this package makes the chooser's matching radio button usable.
        install("com.baidu.BaiduMap");
        TestSupport.click(l.findViewById(R.id.tv_navigate));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.rb_navi_bd)).setChecked(true);
        // tv_once navigates this time only, so the stored navigate choice stays 每次提醒我.
        click(chooser.findViewById(R.id.tv_once));
        Intent baidu = started(l, null);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Pulls the destination latitude and longitude out of the URI; the driver's 23.0205,
        // 113.7518 must arrive converted as 23.026807 and 113.758220, within 1e-9.
        Matcher m = Pattern.compile("destination=latlng:([0-9.]+),([0-9.]+)\\|").matcher(baidu.getDataString());
        assertTrue(baidu.getDataString(), m.find());
        assertEquals(23.02680689911366, Double.parseDouble(m.group(1)), 1e-9);
        assertEquals(113.75822049240391, Double.parseDouble(m.group(2)), 1e-9);
        assertEquals("每次提醒我", SharedPreUtil.getString(l, "navigate"));

        l.onRegeocodeSearched(null, 1802);
        l.onRegeocodeSearched(null, 1802);
        // Without POIs the name is the formatted address with province, city and township removed:
        // 广东省东莞市南城街道鸿福路99号 minus 广东省, 东莞市 and 南城街道 leaves 鸿福路99号.
        RegeocodeResult spot = regeo("", "广东省东莞市南城街道鸿福路99号", 23.03, 113.75);
        spot.getRegeocodeAddress().setPois(Collections.emptyList());
        spot.getRegeocodeAddress().setProvince("广东省");
        spot.getRegeocodeAddress().setCity("东莞市");
        spot.getRegeocodeAddress().setTownship("南城街道");
        l.onRegeocodeSearched(spot, 1000);
        assertEquals("a spot without POIs is named from its address", "鸿福路99号", text(l, R.id.tv_address));
    }

    /**
     * Job 21: bind a picked car with its mileage, change it for another, unbind it; the detail shows
     * each change kept by the stand-in. A second unbind from a stale screen is refused.
     */
    @Test
    public void bindChangeAndUnbindCarKeepsEachChange() {
        // 赵敏 starts with no car, so the bind entry is visible.
        DriverDetailAct d = detail("赵敏");
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_bind).getVisibility());
        TestSupport.click(d.findViewById(R.id.tv_bind));
        IntentForResult open = Shadows.shadowOf(d).getNextStartedActivityForResult();
        // The bind screen receives the driver id as a String extra, "207".
        assertEquals("207", open.intent.getStringExtra("id"));
        BindCarActivity bind = TestSupport.start(BindCarActivity.class, open.intent);
        pickCar(bind, R.id.ll_select_car, "粤s", "粤S34567（4.2米厢式）");
        assertEquals("粤S34567（4.2米厢式）", text(bind, R.id.tv_car_num_type));
        // Submit stays disabled until a mileage is typed.
        assertFalse(bind.findViewById(R.id.btn_submit).isEnabled());
        type(bind, R.id.cet_mileage, "30250");
        submit(d, open.intent, bind, "绑定成功");
        // The detail reloads after the result and shows the new plate and mileage with the bind
        // entry hidden.
        waitFor("bound car", () -> text(d, R.id.tv_car_num).equals("粤S34567"));
        assertEquals("30250 KM", text(d, R.id.tv_km));
        assertEquals(View.GONE, d.findViewById(R.id.ll_bind).getVisibility());

        TestSupport.click(d.findViewById(R.id.btn_change));
        open = Shadows.shadowOf(d).getNextStartedActivityForResult();
        // In change mode the current car is prefilled under the title 改绑车辆; the new car and its
        // mileage are both entered.
        BindCarActivity change = TestSupport.start(BindCarActivity.class, open.intent);
        assertEquals("改绑车辆", text(change, R.id.tvTitle));
        assertEquals("粤S34567（4.2米厢式）", text(change, R.id.tv_car_num_type));
        type(change, R.id.cet_mileage, "30211");
        pickCar(change, R.id.ll_change_car, "粤s0", "粤S01234（6.8米高栏）");
        type(change, R.id.cet_change_mileage, "3350");
        submit(d, open.intent, change, "更换成功");
        waitFor("changed car", () -> text(d, R.id.tv_car_num).equals("粤S01234"));
        assertEquals("3350 KM", text(d, R.id.tv_km));

        TestSupport.click(d.findViewById(R.id.btn_untie));
        open = Shadows.shadowOf(d).getNextStartedActivityForResult();
        BindCarActivity unbind = TestSupport.start(BindCarActivity.class, open.intent);
        // A second unbind screen opened from the same intent before the first submits acts on a
        // driver who by then has no car.
        BindCarActivity stale = TestSupport.start(BindCarActivity.class, open.intent);
        assertEquals("解绑车辆", text(unbind, R.id.tvTitle));
        type(unbind, R.id.cet_mileage, "3300");
        submit(d, open.intent, unbind, "解绑成功");
        waitFor("bind entry back", () -> d.findViewById(R.id.ll_bind).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.ll_car_info).getVisibility());

        // The server answers 该司机未绑定车辆; the screen stays open with submit enabled for another try.
        type(stale, R.id.cet_mileage, "3300");
        TestSupport.click(stale.findViewById(R.id.btn_submit));
        waitFor("refusal", () -> "该司机未绑定车辆".equals(lastToast()));
        assertFalse(stale.isFinishing());
        assertTrue(stale.findViewById(R.id.btn_submit).isEnabled());
    }

    /** Job 41: favourites nearest to my stored position first, work status and distance; dialling; a new fix re-sorts. */
    @Test
    public void favouriteDriversNearestFirstAndDial() throws Exception {
        TestSupport.login();
        // Stores 23.03, 113.75 as my position through LocationService's own listener before the
        // list opens.
        locate(23.03, 113.75, "东莞市");
        DriverListActivity f = TestSupport.start(DriverListActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "cn.oblavan.manager.act.DriverListActivity"));
        PullToRefreshListView ptr = f.findViewById(R.id.lvDatas);
        ListView lv = ptr.getRefreshableView();
        waitFor("favourites", () -> items(lv).getCount() == 8);
        assertEquals("司机列表", text(f, R.id.tvTitle));
        View first = row(lv, 0);
        View second = row(lv, 1);
        assertEquals("张伟", rowText(first, R.id.tv_name));
        assertEquals("在线", rowText(first, R.id.tv_status));
        // 张伟 sorts first at about 1.1 km from the stored point; 赵敏, offline, shows no distance at
        // all.
        assertEquals("距我约1.1km", rowText(first, R.id.tv_distance));
        assertEquals("赵敏", rowText(second, R.id.tv_name));
        assertEquals("离线", rowText(second, R.id.tv_status));
        assertEquals(View.GONE, second.findViewById(R.id.tv_distance).getVisibility());

        click(first.findViewById(R.id.id_iv_phone));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_finish));
        assertEquals(Uri.parse("tel:13800000001"), started(f, null).getData());

        ((AMapLocationListener) field(field(f, "mLocationUtil"), "mListener"))
                .onLocationChanged(fix(22.5332, 113.9305, "深圳市", null, null));
        // The 深圳 fix fed to the list's own location listener, followed by a refresh, puts 王磊 first
        // at 0.0 km, so sorting uses the newest fix.
        ptr.setRefreshing();
        waitFor("re-sorted", () -> rowText(row(lv, 0), R.id.tv_name).equals("王磊"));
        assertEquals("距我约0.0km", rowText(row(lv, 0), R.id.tv_distance));
        assertEquals(8, items(lv).getCount());
    }

    /** The city list cached by one visit lets the next visit's first load filter by the located city. */
    @Test
    public void cachedCityListFiltersNextVisitByLocatedCity() throws Exception {
        MainActivity main = menu();
        locate(23.03, 113.75, "东莞市");
        // The located 东莞市 is already the city filter on the first visit.
        DriverQueryAct first = driverQuery(main);
        assertEquals("东莞市", text(first, R.id.rbp_city));
        waitFor("city list cached", () -> !first.getString("cityBean").isEmpty());
        // A second search screen opens filtered to 东莞市 from its first load, since the city list is
        // now cached.
        assertEquals(Arrays.asList("张伟", "李强", "赵敏"), names(list(driverQuery(main))));
        String host = System.getProperty("manager.api.host");
        System.setProperty("manager.api.host", "http://127.0.0.1:1");
        DriverQueryAct offline;
        try {
            PullToRefreshListView ptr = first.findViewById(R.id.ptr_lv);
            // A pull started on the first screen must be completed when its request fails.
            ptr.setRefreshing();
            TestSupport.click(main.findViewById(R.id.tv_driver_check));
            // A screen opened while the host is unreachable shows the network toast.
            offline = TestSupport.start(DriverQueryAct.class, started(main, DriverQueryAct.class));
            waitFor("no server", () -> "网络开小差了，请稍后再试哦。".equals(lastToast()));
            TestSupport.settle();
            assertFalse("the pull is completed", ptr.isRefreshing());
        } finally {
            System.setProperty("manager.api.host", host);
        }
        // With the host restored, clicking rl_screen retries the load and keeps the 东莞市 filter.
        click(offline.findViewById(R.id.rl_screen));
        waitFor("retried", () -> items(list(offline)).getCount() > 0);
        assertEquals("the retry keeps the city", Arrays.asList("张伟", "李强", "赵敏"), names(list(offline)));
    }

    /** A branch needs a city first. */
    @Test
    public void driverSearchNeedsCityForBranch() {
        DriverQueryAct q = driverQuery(menu());
        // Without a city the branch button toasts 请先选择城市 and unchecks itself.
        TestSupport.click(q.findViewById(R.id.rbp_branch));
        assertEquals("请先选择城市", lastToast());
        assertFalse(((RadioButton) q.findViewById(R.id.rbp_branch)).isChecked());
    }

    /** Changing needs the new car and both mileages (the old car is fixed); a mileage keeps two decimals. */
    @Test
    public void changeCarNeedsNewCarAndBothMileages() {
        TestSupport.login();
        // type 2 opens change mode with the current car passed as car_type_name; the old car's
        // picker row is disabled.
        BindCarActivity change = TestSupport.start(BindCarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BindCarActivity.class).putExtra("id", "201").putExtra("type", 2).putExtra("car_type_name", "粤S12345（东风4.2米厢式）"));
        assertFalse(change.findViewById(R.id.ll_select_car).isEnabled());
        type(change, R.id.cet_mileage, "1");
        assertFalse("the unbind mileage alone is not enough", change.findViewById(R.id.btn_submit).isEnabled());
        type(change, R.id.cet_mileage, "");
        // .5 is written out as 0.5 in the box.
        type(change, R.id.cet_change_mileage, ".5");
        assertEquals("0.5", text(change, R.id.cet_change_mileage));
        TestSupport.click(change.findViewById(R.id.ll_change_car));
        // The picker's result is returned directly with id 110 and the new car's label.
        Shadows.shadowOf(change).receiveResult(Shadows.shadowOf(change).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("car_type_name", "粤S01234（6.8米高栏）").putExtra("id", 110));
        assertEquals("粤S01234（6.8米高栏）", text(change, R.id.tv_change_num_type));
        assertFalse(change.findViewById(R.id.btn_submit).isEnabled());
        // A mileage keeps two decimals: 12100.345 becomes 12100.34, and with all fields filled
        // submit becomes enabled.
        type(change, R.id.cet_mileage, "12100.345");
        assertEquals("12100.34", text(change, R.id.cet_mileage));
        assertTrue(change.findViewById(R.id.btn_submit).isEnabled());
    }

    /** With GPS off the prompt opens the settings or goes on; "always" keeps 高德 and skips the chooser; a missing app is reported. */
    @Test
    public void navigationAsksForGpsKeepsAlwaysChoiceAndNeedsTheApp() {
        TestSupport.login();
        HashMap<String, String> point = new HashMap<>();
        point.put("address", "松山湖科技产业园");
        point.put("latitude", "23.0205");
        point.put("longitude", "113.7518");
        LocationActivity l = TestSupport.start(LocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationActivity.class).putExtra("mapkey", point).putExtra("stringkey", 2));
        // With GPS off, navigate shows a prompt first; tv_sure opens the location-source settings.
        Shadows.shadowOf(l.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.click(l.findViewById(R.id.tv_navigate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(l, null).getAction());
        // tv_cancel goes on to the chooser; tv_always stores 高德导航 even though the app is missing,
        // so the toast appears and nothing starts.
        TestSupport.click(l.findViewById(R.id.tv_navigate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof SelectNavigateDialog);
        click(chooser.findViewById(R.id.tv_always));
        assertEquals("您尚未安装高德地图", lastToast());
        assertNull(started(l, null));
        assertEquals("高德导航", SharedPreUtil.getString(l, "navigate"));

        // With the app installed and the always choice stored, navigating skips the chooser and
        // starts the app directly.
        install("com.autonavi.minimap");
        TestSupport.click(l.findViewById(R.id.tv_navigate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectNavigateDialog);
        Intent gaode = started(l, null);
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // Coordinates are written with six decimals: 23.0205 becomes 23.020500 and 113.7518
        // becomes 113.751800.
        assertTrue(gaode.getDataString(), gaode.getDataString().matches("androidamap://navi\\?.*&lat=23.020500&lon=113.751800&dev=0&style=4"));
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity menu() {
        // Logs in, starts MainActivity and switches to the menu tab; callers click menu entries on
        // the returned activity.
        TestSupport.login();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_menu));
        return main;
    }

    private static DriverQueryAct driverQuery(MainActivity main) {
        // Clicks the menu's driver entry, starts the recorded DriverQueryAct intent and waits for
        // its first page to be non-empty.
        TestSupport.click(main.findViewById(R.id.tv_driver_check));
        DriverQueryAct q = TestSupport.start(DriverQueryAct.class, started(main, DriverQueryAct.class));
        waitFor("driver list", () -> items(list(q)).getCount() > 0);
        return q;
    }

    /** Menu → driver search → the name → its row. */
    private static DriverDetailAct detail(String name) {
        DriverQueryAct q = driverQuery(menu());
        // The search must narrow to exactly this one name, so row 0 is that driver.
        type(q, R.id.cet_input_search, name);
        waitFor("search " + name, () -> names(list(q)).equals(Collections.singletonList(name)));
        click(row(list(q), 0));
        DriverDetailAct d = TestSupport.start(DriverDetailAct.class, started(q, DriverDetailAct.class));
        // Waits for both the name and the CarFragment, since the detail's parts fill
        // asynchronously.
        waitFor("detail", () -> text(d, R.id.tv_name).equals(name) && fragment(d, CarFragment.class) != null);
        return d;
    }

    /** Opens the car picker, searches, picks that car and hands the result back. */
    private static void pickCar(BindCarActivity bind, int rowId, String search, String label) {
        // rowId chooses which picker opens: ll_select_car for binding, ll_change_car for the new
        // car when changing.
        TestSupport.click(bind.findViewById(rowId));
        Intent open = Shadows.shadowOf(bind).getNextStartedActivityForResult().intent;
        SelectCarActivity pick = TestSupport.start(SelectCarActivity.class, open);
        type(pick, R.id.cet_car_search, search);
        ListView lv = pick.findViewById(R.id.lv_car);
        waitFor("cars " + search, () -> lv.getAdapter().getCount() > 0);
        // Clicks each row whose label equals the wanted one; the click finishes the picker, whose
        // result is then passed back to the bind screen.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (rowText(row(lv, i), R.id.tv_car_num_type).equals(label)) {
                lv.performItemClick(row(lv, i), i, i);
            }
        }
        assertTrue(pick.isFinishing());
        Shadows.shadowOf(bind).receiveResult(open, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
    }

    private static void submit(DriverDetailAct d, Intent open, BindCarActivity bind, String message) {
        // Submit must be enabled, the bind screen must finish with the given toast, and its result
        // is returned to the detail so the detail reloads.
        assertTrue(bind.findViewById(R.id.btn_submit).isEnabled());
        TestSupport.click(bind.findViewById(R.id.btn_submit));
        waitFor(message, bind::isFinishing);
        assertEquals(message, lastToast());
        Shadows.shadowOf(d).receiveResult(open, Shadows.shadowOf(bind).getResultCode(), Shadows.shadowOf(bind).getResultIntent());
    }

    /** Stores a position as the app's location service does on a fix. */
    private static void locate(double lat, double lon, String city) throws Exception {
        // Builds and creates LocationService, then calls its location listener directly, reached
        // through the mLocationUtil field.
        LocationService s = Robolectric.buildService(LocationService.class).create().get();
        ((AMapLocationListener) field(field(s, "mLocationUtil"), "mListener")).onLocationChanged(fix(lat, lon, city, null, null));
    }

    private static AMapLocation fix(double lat, double lon, String city, String aoi, String address) {
        // Only coordinates, city, AOI name and address are set; the provider string is gps.
        AMapLocation f = new AMapLocation("gps");
        f.setLatitude(lat);
        f.setLongitude(lon);
        f.setCity(city);
        f.setAoiName(aoi);
        f.setAddress(address);
        return f;
    }

    private static RegeocodeResult regeo(String title, String formatted, double lat, double lon) {
        // Builds a reverse-geocode result with one POI titled title at the point; callers replace
        // the POI list to reach the no-POI path.
        RegeocodeAddress a = new RegeocodeAddress();
        a.setFormatAddress(formatted);
        a.setPois(Collections.singletonList(new PoiItem("1", new LatLonPoint(lat, lon), title, formatted)));
        return new RegeocodeResult(new RegeocodeQuery(new LatLonPoint(lat, lon), 200, GeocodeSearch.AMAP), a);
    }

    /** What the map reports after moveCamera: the move, then its end at the target. */
    private static void settleCamera(AMap.OnCameraChangeListener camera, double lat, double lon) {
        // Zoom 17 with no tilt or bearing; the listener is told of the move and then of its end at
        // the same position.
        CameraPosition p = new CameraPosition(new LatLng(lat, lon), 17f, 0, 0);
        camera.onCameraChange(p);
        camera.onCameraChangeFinish(p);
    }

    private static void install(String pkg) {
        // Registers a package in the shadow package manager so the app finds that map app
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static PopupWindow popup() {
        // The latest popup window recorded app-wide by the shadow application.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickInPopup(int position) {
        // Clicks the row at that position in the city-or-branch popup, then settles so the reload
        // it starts can run.
        ListView lv = popup().getContentView().findViewById(R.id.lv_city_branch);
        lv.performItemClick(row(lv, position), position, position);
        TestSupport.settle();
    }

    private static ListView list(DriverQueryAct q) {
        // The plain ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) q.findViewById(R.id.ptr_lv)).getRefreshableView();
    }

    private static List<String> names(ListView lv) {
        // Collects the name of each row of the wrapped adapter, so header views are left out.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items(lv).getCount(); i++) {
            out.add(rowText(row(lv, i), R.id.tv_driver_name));
        }
        return out;
    }

    /** The list's own adapter (a pull-to-refresh list wraps it). */
    private static ListAdapter items(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Unwraps the header adapter so counts and rows exclude the header and footer views the
        // pull-to-refresh list adds.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView lv, int i) {
        // Inflates a fresh row view from the adapter rather than reading an on-screen child.
        return items(lv).getView(i, null, lv);
    }

    private static String rowText(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        // Settles after setText so text watchers and any requests they start get to run before the
        // caller checks.
        TestSupport.settle();
    }

    /** The next start of that screen of the app, or (cls null) of another app; starts are recorded app-wide. */
    private static Intent started(Activity from, Class<?> cls) {
        // Consumes starts until the wanted one; skipped starts are lost, so later calls see only
        // what comes after it.
        for (Intent i; (i = TestSupport.nextStarted(from)) != null; ) {
            // A null cls matches implicit intents with no component, such as dialling, settings or
            // another app's intent.
            if (cls == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static <T> T fragment(FragmentActivity a, Class<T> cls) {
        // Returns null while no such fragment is attached, which lets callers poll for it.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared on the object's own class; inherited fields are not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The listener of that type an SDK object keeps somewhere inside (its fields are obfuscated). */
    private static <T> T registered(Object root, Class<T> type) throws Exception {
        // Breadth-first search over instance fields, at most five levels deep from root.
        List<Object> todo = Collections.singletonList(root);
        // An identity set stops cycles and repeated visits, even when objects override equals.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int depth = 0; depth < 5; depth++) {
            List<Object> next = new ArrayList<>();
            for (Object o : todo) {
                // The type check comes before the null and seen checks, so a listener is returned
                // at the first level where any path reaches it.
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
                // java.lang objects and nulls are not expanded.
                if (o == null || !seen.add(o) || o.getClass().getName().startsWith("java.lang")) {
                    continue;
                }
                // Walks up superclasses to collect inherited fields, stopping at the first android
                // class.
                for (Class<?> c = o.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        // Static and primitive fields are skipped; only object references are
                        // followed.
                        if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                            f.setAccessible(true);
                            next.add(f.get(o));
                        }
                    }
                }
            }
            todo = next;
        }
        // No listener of that type within five levels fails the test.
        throw new AssertionError("no " + type.getSimpleName() + " registered");
    }
}
