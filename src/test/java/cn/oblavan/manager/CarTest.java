/*
 * Drives the car screens under Robolectric: look-up by plate, fleet summary, car list, car detail,
 * insurance and inspection histories, and the insurance and annual lists. Most tests sign in and
 * reach their screen from MainActivity's menu tab through openIntent or open, then wait with
 * waitFor for replies and check views, toasts, dialogs and started intents. Moving between screens
 * means taking the intent an activity started with next and starting it by hand, so each hop must
 * follow the click that fired it. List helpers read rows through the HeaderViewListAdapter
 * wrapping each pull-to-refresh list's adapter, and popups are always the latest popup window.
 */
package cn.oblavan.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.oblavan.manager.act.AnnualHistoryActivity;
import cn.oblavan.manager.act.AnnualListActivity;
import cn.oblavan.manager.act.CarCountDetailAct;
import cn.oblavan.manager.act.CarDetailAct;
import cn.oblavan.manager.act.CarQueryAct;
import cn.oblavan.manager.act.InsureHistoryActivity;
import cn.oblavan.manager.act.InsureListActivity;
import cn.oblavan.manager.entity.Province;
import cn.oblavan.manager.fragments.CarBaseInfoFragment;
import cn.oblavan.manager.fragments.CarInsureFragment;
import cn.oblavan.manager.fragments.InsureFragment;
import cn.oblavan.manager.fragments.InsureFragment2;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.wight.ImageWatcher;

import com.allen.library.SuperTextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import static cn.oblavan.manager.TestSupport.click;
import static cn.oblavan.manager.TestSupport.lastToast;
import static cn.oblavan.manager.TestSupport.text;
import static cn.oblavan.manager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 9, jobs 10-17: cars — look-up, summary, list, detail, insurance and annual inspection. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /** Job 10: the plate rule, a found car with its driver, the call after the confirm dialog, an unknown plate. */
    @Test
    public void lookUpACarByProvinceAndPlateThenCallItsDriver() {
        // open performs the login and the menu tap before the query screen exists, so the screen
        // is reached the way a user reaches it.
        CarQueryAct act = open(R.id.tv_car_check, CarQueryAct.class);
        EditText plate = act.findViewById(R.id.cet_car_num);
        Button query = act.findViewById(R.id.btn_query);
        // The field upper-cases what is typed, so "s1" reads back as "S1".
        plate.setText("s1");
        assertEquals("S1", plate.getText().toString());
        // Two characters keep the query button disabled; the six of the next line enable it.
        assertFalse("two characters are too short", query.isEnabled());
        plate.setText("s12345");
        assertTrue(query.isEnabled());
        // The appended emoji does not stay: the text is back to "S12345" right after, with no
        // wait.
        plate.append("😀");
        assertEquals("the emoji is rolled back", "S12345", plate.getText().toString());
        TestSupport.click(query);
        // The reply comes later; the info block only turns visible when a car is found, so the
        // wait checks its visibility.
        waitFor("car info", () -> act.findViewById(R.id.ll_info).getVisibility() == View.VISIBLE);
        // Searching the decor view lets the id/text pairs match views anywhere in the window.
        assertTexts(act.getWindow().getDecorView(),
                R.id.tv_driver_name, "张伟", R.id.tv_phone_number, "13800000001", R.id.tv_car_num, "粤S12345",
                R.id.tv_car_type, "东风4.2米厢式", R.id.tv_special, "不带尾板", R.id.tv_city, "东莞");

        // The tap opens a confirm dialog; dialAfterConfirm reads the latest dialog, so it must run
        // straight after this tap.
        TestSupport.click(act.findViewById(R.id.tv_phone_number));
        assertEquals("确定拨打：13800000001", dialAfterConfirm(act, "tel:13800000001"));
        // A second car is looked up to prove the dialog asks for the number now on screen, not the
        // first car's.
        plate.setText("s23456");
        TestSupport.click(query);
        waitFor("second car", () -> "13800000002".equals(text(act, R.id.tv_phone_number)));
        TestSupport.click(act.findViewById(R.id.tv_phone_number));
        assertEquals("each tap asks for the number on screen", "确定拨打：13800000002", dialAfterConfirm(act, "tel:13800000002"));

        // The province tap opens the grid popup that pickProvince reads as the latest popup.
        TestSupport.click(act.findViewById(R.id.tv_province));
        pickProvince("京");
        assertEquals("京", text(act, R.id.tv_province));
        TestSupport.click(query);
        // With the province changed the same digits find no car, which only shows as a toast.
        waitFor("unknown plate", () -> "未查询到该车辆".equals(lastToast()));
        // The block that was visible for the earlier car is hidden again after the failed query.
        assertEquals(View.GONE, act.findViewById(R.id.ll_info).getVisibility());
    }

    /** Job 11: counts by type, bound and unbound, with tail-board, for all cars, a city and a branch; a city picked again. */
    @Test
    public void fleetSummaryIsFilteredByCityAndBranch() {
        // One activity class serves both the summary and the car list; the menu entry decides
        // which, and the title tells them apart.
        CarCountDetailAct act = open(R.id.tv_car_collect, CarCountDetailAct.class);
        assertEquals("车辆汇总", text(act, R.id.tvTitle));
        // The total of 10 arriving means the reply is in; only then are the nine counts read.
        waitFor("summary", () -> "10".equals(text(act, R.id.tv_cnt)));
        // Order: type 4 total, bound, unbound; type 3 total, bound, unbound; tail-board total,
        // bound, unbound. Here 6 = 3 + 3, 4 = 3 + 1, 4 = 2 + 2, and the total 10 = 6 + 4.
        assertCounts(act, "6", "3", "3", "4", "3", "1", "4", "2", "2");
        // Tapping branch with no city only gives a toast; no popup is read here.
        TestSupport.click(act.findViewById(R.id.rbp_branch));
        assertEquals("a branch needs a city first", "请先选择城市", lastToast());

        // Position 1 of the city popup is the city named; its total 4 splits into 2 + 2 across the
        // two types.
        pickCity(act, 1, "东莞市");
        waitFor("city summary", () -> "4".equals(text(act, R.id.tv_cnt)));
        assertCounts(act, "2", "0", "2", "2", "2", "0", "2", "1", "1");
        // pickBranch waits for the popup titled for branches before picking, since the city popup
        // used the same list id.
        pickBranch(act, 1, "松山湖分部");
        waitFor("branch summary", () -> "2".equals(text(act, R.id.tv_cnt)));
        assertCounts(act, "1", "0", "1", "1", "1", "0", "1", "0", "1");

        // Switching to another city and back must query again, shown by the total going 4, 3, then
        // 4.
        pickCity(act, 2, "深圳市");
        waitFor("深圳 summary", () -> "3".equals(text(act, R.id.tv_cnt)));
        pickCity(act, 1, "东莞市");
        waitFor("东莞 picked again", () -> "4".equals(text(act, R.id.tv_cnt)));
    }

    /** The city list stored from an earlier reply fills the city popup when the server cannot be reached. */
    @Test
    public void cityPopupUsesTheStoredCityListWhenOffline() {
        // The intent is kept so the same screen can be started twice: once online to store the
        // city list, once offline.
        Intent intent = openIntent(R.id.tv_car_collect, CarCountDetailAct.class);
        CarCountDetailAct first = TestSupport.start(CarCountDetailAct.class, intent);
        // The activity's getString("cityBean") turns non-empty once the city list reply has been
        // stored.
        waitFor("city list stored", () -> !first.getString("cityBean").isEmpty());
        // The host property is saved so the finally block can put it back for the tests that
        // follow.
        String host = System.getProperty("manager.api.host");
        // Every request of the second start goes to an unreachable host and fails.
        System.setProperty("manager.api.host", "http://127.0.0.1:1");
        try {
            CarCountDetailAct offline = TestSupport.start(CarCountDetailAct.class, intent);
            // A failed request shows the network toast; the city popup must still open after it.
            waitFor("no server", () -> "网络开小差了，请稍后再试哦。".equals(lastToast()));
            TestSupport.click(offline.findViewById(R.id.rbp_city));
            assertNotNull("the city popup opens", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            ListView cities = popup().findViewById(R.id.lv_city_branch);
            // The 4 cities come from the list stored by the first start, not from a reply.
            assertEquals(4, cities.getAdapter().getCount());
        } finally {
            System.setProperty("manager.api.host", host);
        }
    }

    /** Job 12: five cars a page, pull-up to the end, pull-down back to page one; a reused row shows its own car; a row opens its car. */
    @Test
    public void carListPagesAndARowOpensTheCar() {
        // The same activity class as the summary, opened from the car-list entry.
        CarCountDetailAct act = open(R.id.tv_car_detail, CarCountDetailAct.class);
        assertEquals("车辆明细", text(act, R.id.tvTitle));
        PullToRefreshListView ptr = act.findViewById(R.id.ptr_lv);
        ListView lv = ptr.getRefreshableView();
        // rows counts the wrapped adapter only, so the header and footer the pull-to-refresh list
        // adds are not counted.
        waitFor("first page", () -> rows(lv) == 5);
        // A pull-up appends the second page: 5 + 5 = 10 rows.
        ptr.pullUpToRefresh();
        waitFor("second page", () -> rows(lv) == 10);
        // One more pull-up past the last page must toast and leave the count at 10.
        assertNoMore(ptr, lv, 10);
        // A pull-down reloads page one and replaces the 10 rows with its 5.
        ptr.setRefreshing();
        waitFor("refreshed", () -> rows(lv) == 5);
        TestSupport.pullFails(ptr);

        // row builds a fresh view for position 0 from the adapter, not the one on screen.
        View first = row(lv, 0);
        assertTexts(first,
                R.id.tv_car_num, "粤S12345", R.id.tv_mile, "12034.5 KM", R.id.tv_driver_name, "张伟",
                R.id.tv_tel, "13800000001", R.id.tv_city_branch2, "东莞/松山湖分部");
        // Row 0's view is passed as convertView for position 2, an unbound car; its branch text
        // must read empty, not the reused row's city and branch.
        View unbound = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(2, row(lv, 0), lv);
        assertTexts(unbound, R.id.tv_car_num, "粤S34567", R.id.tv_city_branch, "");
        // Position 1 is the first car because the list header takes position 0.
        lv.performItemClick(first, 1, 0);
        // carOf takes the next CarDetailAct intent the list started and reads its mapkey extra.
        Map<?, ?> car = carOf(act);
        // String.valueOf lets the check hold whether car_id came as a number or as text.
        assertEquals("101", String.valueOf(car.get("car_id")));
        assertEquals("粤S12345", car.get("number"));
    }

    /** Job 12's filters: the bind radio's index is the bind_status sent (0 unbound, 1 bound). */
    @Test
    public void carListFiltersByCityBranchBindStatusPlateAndDriver() {
        CarCountDetailAct act = open(R.id.tv_car_detail, CarCountDetailAct.class);
        // list unwraps the PullToRefreshListView to its inner ListView.
        ListView lv = list(act, R.id.ptr_lv);
        waitFor("first page", () -> rows(lv) == 5);
        pickCity(act, 1, "东莞市");
        // The city filter leaves its 4 cars.
        waitFor("city", () -> rows(lv) == 4);

        TestSupport.click(act.findViewById(R.id.rlRight));
        // form and status are kept and used again after the filter is reopened below, so those
        // taps assume the same popup content is shown again.
        View form = popup();
        RadioGroup status = form.findViewById(R.id.rg_status);
        assertEquals("未绑定", ((RadioButton) status.getChildAt(0)).getText());
        // Index 0 is unbound, sent as bind_status 0; in this city that leaves 2 cars.
        click(status.getChildAt(0));
        click(form.findViewById(R.id.tv_sure));
        waitFor("unbound", () -> rows(lv) == 2 && "粤S34567".equals(carNo(lv, 0)));
        assertEquals("粤S01234", carNo(lv, 1));

        TestSupport.click(act.findViewById(R.id.rlRight));
        assertEquals("已绑定", ((RadioButton) status.getChildAt(1)).getText());
        click(status.getChildAt(1));
        click(form.findViewById(R.id.tv_sure));
        waitFor("bound", () -> rows(lv) == 2 && "粤S12345".equals(carNo(lv, 0)));
        // The branch narrows the bound cars of the city to 1.
        pickBranch(act, 2, "长安分部");
        waitFor("bound in branch", () -> rows(lv) == 1 && "粤S23456".equals(carNo(lv, 0)));

        TestSupport.click(act.findViewById(R.id.rlRight));
        // Reset clears the earlier status and branch choices before the plate alone is sent.
        click(form.findViewById(R.id.tv_reSet));
        EditText plate = form.findViewById(R.id.cet_car_num);
        // The filter's plate field upper-cases too: "s0" becomes "S0" and matches a single car.
        plate.setText("s0");
        assertEquals("S0", plate.getText().toString());
        click(form.findViewById(R.id.tv_sure));
        waitFor("plate", () -> rows(lv) == 1 && "粤S01234".equals(carNo(lv, 0)));

        TestSupport.click(act.findViewById(R.id.rlRight));
        click(form.findViewById(R.id.tv_reSet));
        ((EditText) form.findViewById(R.id.cet_driver_name)).setText("李");
        click(form.findViewById(R.id.tv_sure));
        waitFor("driver", () -> rows(lv) == 1 && "粤S23456".equals(carNo(lv, 0)));
        assertEquals("李强", rowText(row(lv, 0), R.id.tv_driver_name));
    }

    /** Job 13: base info, the latest insurances and inspection; dial; image viewer (Back closes it first); PDF, and a failed one closes its loading dialog. */
    @Test
    public void carDetailShowsInsuranceImageAndPdf() {
        // carDetail goes menu, car list, first row, so the detail is for the first car.
        CarDetailAct act = carDetail();
        assertEquals("粤S12345", text(act, R.id.tv_car_num));
        assertTexts(view(act, CarBaseInfoFragment.class),
                R.id.tv_car_type, "东风4.2米厢式", R.id.tv_with_board, "厢式+国五", R.id.tv_volume, "4.2×1.9×1.9米",
                R.id.tv_nuclear_load, "1.5吨", R.id.tv_loading, "15方", R.id.tv_city, "东莞", R.id.tv_branch, "松山湖分部");

        // insuranceTab switches to the second tab and waits until its data are shown.
        View insure = insuranceTab(act);
        assertTexts(insure, R.id.tv_insure_tel, "95518", R.id.tv_insure_num, "PDAA202400025937", R.id.tv_business_com, "平安产险",
                R.id.tv_business_tel, "95511", R.id.tv_business_num, "PDAA202400026196");
        // Only the yyyy/MM/dd shape of the date is checked, not a fixed date.
        assertTrue(rowText(insure, R.id.tv_insure_date).matches("\\d{4}/\\d{2}/\\d{2}"));
        assertTrue(rowText(insure, R.id.tv_annual_date).matches("\\d{4}/\\d{2}/\\d{2}"));
        assertEquals(View.GONE, insure.findViewById(R.id.tv_not_annual).getVisibility());

        TestSupport.click(insure.findViewById(R.id.tv_insure_tel));
        assertEquals("确定拨打：95518", dialAfterConfirm(act, "tel:95518"));

        // With a licence image present the image grid is used and the PDF icon stays hidden.
        ViewGroup licence = insure.findViewById(R.id.mpl_back_img);
        assertEquals(View.GONE, insure.findViewById(R.id.iv_back_img).getVisibility());
        // The first image opens the ImageWatcher, which watcher finds as the last child of the
        // content view.
        click(licence.getChildAt(0));
        assertEquals(View.VISIBLE, watcher(act).getVisibility());
        // The first Back only hides the viewer; the activity keeps running.
        act.onBackPressed();
        assertEquals(View.GONE, watcher(act).getVisibility());
        assertFalse("Back closed the viewer only", act.isFinishing());

        // assertPdfShown waits for the PDF popup's single page and checks the cached file.
        TestSupport.click(insure.findViewById(R.id.iv_insure));
        assertPdfShown(act);
        click(popup().findViewById(R.id.iv_close));
        // The fragment's insurance_pic field is replaced by a path the test server has no file
        // for, so the next tap takes the failure path.
        ReflectionHelpers.setField(fragment(act, CarInsureFragment.class), "insurance_pic", TestSupport.server().baseUrl() + "/files/gone.pdf");
        TestSupport.click(insure.findViewById(R.id.iv_insure));
        waitFor("failed pdf", () -> "PDF文件预览失败".equals(lastToast()));
        // After the failure the loading dialog, the latest one, must be dismissed.
        assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
        // The popup is closed first, so this Back finishes the activity.
        click(popup().findViewById(R.id.iv_close));
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /** Jobs 14 and 15: compulsory, commercial and annual histories with their images and PDFs, also in reused rows; no page twice. */
    @Test
    public void insuranceAndAnnualHistoriesShowImagesAndPdfs() {
        CarDetailAct detail = carDetail();
        View insure = insuranceTab(detail);

        TestSupport.click(insure.findViewById(R.id.tv_history));
        // The history screen is started by hand from the intent the detail started.
        InsureHistoryActivity compulsory = TestSupport.start(InsureHistoryActivity.class, next(detail, InsureHistoryActivity.class));
        assertEquals("交强险", text(compulsory, R.id.tvTitle));
        PullToRefreshListView ptr = compulsory.findViewById(R.id.lvDatas);
        ListView lv = ptr.getRefreshableView();
        waitFor("compulsory history", () -> rows(lv) == 2);
        // Two rows make up the whole history; a further pull-up toasts and adds nothing.
        assertNoMore(ptr, lv, 2);
        // Row 1 has images: its PDF icon is hidden and its first image opens the viewer.
        View image = row(lv, 1);
        assertEquals("PDAA202400025974", rowText(image, R.id.tv_insure_num));
        assertEquals(View.GONE, image.findViewById(R.id.iv_insure).getVisibility());
        click(((ViewGroup) image.findViewById(R.id.mpl_insure)).getChildAt(0));
        assertEquals(View.VISIBLE, watcher(compulsory).getVisibility());
        // Row 0 carries a PDF instead of images.
        View pdf = row(lv, 0);
        assertEquals("中国人保财险", rowText(pdf, R.id.tv_insure_com));
        click(pdf.findViewById(R.id.iv_insure));
        assertPdfShown(compulsory);
        // The wrapped adapter is the list's RootAdapter, cast unchecked so its data methods can be
        // called.
        RootAdapter<Object> history = (RootAdapter<Object>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The image row's view is reused for the PDF row: the icon must show and the image grid
        // hide, not keep the image row's state.
        View reused = history.getView(0, image, lv);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.iv_insure).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.mpl_insure).getVisibility());
        // Giving updateData the adapter's own list leaves 2 rows, so the same rows are not added
        // twice.
        history.updateData(history.getData());
        assertEquals(2, history.getCount());
        // The rows are copied before setData(null); updateData on the emptied adapter must still
        // end with 2 rows.
        List<Object> rows = new ArrayList<>(history.getData());
        history.setData((List<Object>) null);
        history.updateData(rows);
        assertEquals(2, history.getCount());

        TestSupport.click(insure.findViewById(R.id.tv_history_com));
        InsureHistoryActivity commercial = TestSupport.start(InsureHistoryActivity.class, next(detail, InsureHistoryActivity.class));
        assertEquals("商业险", text(commercial, R.id.tvTitle));
        ListView lv2 = list(commercial, R.id.lvDatas);
        waitFor("commercial history", () -> rows(lv2) == 2);
        assertEquals("PDAA202400026196", rowText(row(lv2, 0), R.id.tv_insure_num));
        // A commercial row with no pictures hides the whole picture block.
        assertEquals(View.GONE, row(lv2, 0).findViewById(R.id.ll_pic).getVisibility());

        TestSupport.click(insure.findViewById(R.id.tv_history_annual));
        AnnualHistoryActivity annual = TestSupport.start(AnnualHistoryActivity.class, next(detail, AnnualHistoryActivity.class));
        ListView lv3 = list(annual, R.id.lvDatas);
        waitFor("annual history", () -> rows(lv3) == 2);
        // Only the date shape is checked.
        assertTrue(rowText(row(lv3, 0), R.id.tv_annual_this_date).matches("\\d{4}/\\d{2}/\\d{2}"));
        click(((ViewGroup) row(lv3, 0).findViewById(R.id.mpl_back_img)).getChildAt(0));
        assertEquals(View.VISIBLE, watcher(annual).getVisibility());
        // Row 1 of the annual history carries a PDF licence.
        click(row(lv3, 1).findViewById(R.id.iv_back_img));
        assertPdfShown(annual);
        // Row 0's view rebound to position 1 must show the PDF icon and hide the image grid.
        View reusedAnnual = ((HeaderViewListAdapter) lv3.getAdapter()).getWrappedAdapter().getView(1, row(lv3, 0), lv3);
        assertEquals(View.VISIBLE, reusedAnnual.findViewById(R.id.iv_back_img).getVisibility());
        assertEquals(View.GONE, reusedAnnual.findViewById(R.id.mpl_back_img).getVisibility());
        click(popup().findViewById(R.id.iv_close));
        ((Map) ((HeaderViewListAdapter) lv3.getAdapter()).getWrappedAdapter().getItem(1)).put("car_license_pic", "http://127.0.0.1:1/none.pdf");
        click(row(lv3, 1).findViewById(R.id.iv_back_img));
        waitFor("failed download", () -> "PDF文件预览失败".equals(lastToast()));
        // The loading dialog must be dismissed after the failed download.
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 16: both tabs, plate search and the status filter on the visible tab, and on the first tab when it is shown again; a row opens the car. */
    @Test
    public void insuranceListsSearchFilterAndOpenTheCar() {
        // An ActivityController is used so finally can pause, stop and destroy the activity even
        // when an assertion fails.
        ActivityController<InsureListActivity> controller = Robolectric.buildActivity(InsureListActivity.class,
                openIntent(R.id.tv_car_insure, InsureListActivity.class)).setup();
        try {
            InsureListActivity act = controller.get();
            // The compulsory tab's list sits in the InsureFragment's view.
            PullToRefreshListView ptr = view(act, InsureFragment.class).findViewById(R.id.lvDatas);
            ListView compulsory = ptr.getRefreshableView();
            waitFor("compulsory list", () -> rows(compulsory) == 5);
            assertEquals("粤S12345", plate(row(compulsory, 0)));
            assertEquals("在保", state(row(compulsory, 0)));
            ptr.pullUpToRefresh();
            // The second page adds one row: 5 + 1 = 6.
            waitFor("compulsory page 2", () -> rows(compulsory) == 6);

            ViewGroup tabs = act.findViewById(R.id.id_tablyout);
            click(tabs.getChildAt(1));
            // replied waits for the loading dialog to close, so the commercial rows can be read
            // without a further wait.
            replied();
            ListView commercial = ((PullToRefreshListView) view(act, InsureFragment2.class).findViewById(R.id.lvDatas)).getRefreshableView();
            assertEquals(5, rows(commercial));
            // The insurer name sits on the right side of the SuperTextView.
            assertEquals("平安产险", ((SuperTextView) row(commercial, 0).findViewById(R.id.tv_insure_com)).getRightString());
            EditText search = act.findViewById(R.id.cet_input_search);
            // This search runs on each text change; no Enter is sent, unlike the annual list.
            search.setText("s2");
            assertEquals("S2", search.getText().toString());
            waitFor("search", () -> rows(commercial) == 1);
            assertEquals("粤S23456", plate(row(commercial, 0)));
            // Clearing the field restores the 5 rows.
            search.setText("");
            waitFor("search cleared", () -> rows(commercial) == 5);

            TestSupport.click(act.findViewById(R.id.iv_filter));
            // The tv_down entry of the filter popup picks the lapsed state, leaving 2 rows.
            click(popup().findViewById(R.id.tv_down));
            waitFor("lapsed", () -> rows(commercial) == 2);
            View row = row(commercial, 0);
            assertEquals("脱保", state(row));
            // At this point the compulsory tab still holds its 6 rows.
            assertEquals("the other tab keeps its rows", 6, rows(compulsory));
            click(row);
            Map<?, ?> car = carOf(act);
            // Compared with a string here, unlike the String.valueOf check in the car list.
            assertEquals("104", car.get("car_id"));
            assertEquals("粤B45678", car.get("number"));

            click(tabs.getChildAt(0));
            // Showing the first tab again brings the lapsed filter to its list too, which the wait
            // sees in its first row.
            waitFor("the filter on the first tab", () -> rows(compulsory) > 0 && "脱保".equals(state(row(compulsory, 0))));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Job 17: paging, search on Enter, the status filter and an empty result; a row opens the car. */
    @Test
    public void annualListSearchesFiltersPagesAndOpensTheCar() {
        AnnualListActivity act = open(R.id.tv_car_annual, AnnualListActivity.class);
        PullToRefreshListView ptr = act.findViewById(R.id.ptr_lv);
        ListView lv = ptr.getRefreshableView();
        waitFor("first page", () -> rows(lv) == 5);
        ptr.pullUpToRefresh();
        // The second page adds two rows: 5 + 2 = 7.
        waitFor("second page", () -> rows(lv) == 7);
        assertNoMore(ptr, lv, 7);
        ptr.setRefreshing();
        waitFor("refreshed", () -> rows(lv) == 5);
        TestSupport.pullFails(ptr);

        EditText search = act.findViewById(R.id.cet_input_search);
        // Upper-casing happens at once; the search itself waits for Enter.
        search.setText("s");
        assertEquals("S", search.getText().toString());
        // enter sends only the key-down event of Enter.
        enter(search);
        waitFor("search", () -> rows(lv) == 3);
        TestSupport.click(act.findViewById(R.id.iv_filter));
        click(popup().findViewById(R.id.tv_down));
        // The lapsed filter on top of the search leaves one car.
        waitFor("lapsed", () -> rows(lv) == 1);
        View row = row(lv, 0);
        assertEquals("粤S34567", plate(row));
        assertEquals("脱审", state(row));
        click(row);
        Map<?, ?> car = carOf(act);
        assertEquals("103", car.get("car_id"));

        // A plate with no match gives the empty-data toast.
        search.setText("z");
        enter(search);
        waitFor("nothing found", () -> "暂无数据".equals(lastToast()));
    }

    /** Signs in, clicks the menu entry in MainActivity's menu tab and returns the intent it started. */
    private static Intent openIntent(int entry, Class<? extends Activity> cls) {
        // The login must come before MainActivity starts; the menu tab is then selected so the
        // entry view can be tapped.
        TestSupport.login();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_menu));
        TestSupport.click(main.findViewById(entry));
        // The intent is only returned, not started, so callers can start it more than once.
        return next(main, cls);
    }

    private static <T extends Activity> T open(int entry, Class<T> cls) {
        // Starts the intent openIntent returned and returns the activity typed as cls.
        return TestSupport.start(cls, openIntent(entry, cls));
    }

    /** The next activity the given one started that is of the class. */
    private static Intent next(Activity from, Class<? extends Activity> cls) {
        // Each nextStarted call gives the next intent the activity started; intents of other
        // classes are passed over, and null ends the search with an AssertionError.
        for (Intent i = TestSupport.nextStarted(from); i != null; i = TestSupport.nextStarted(from)) {
            // Implicit intents such as a dial have no component and are skipped.
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Menu → car list → the first car (粤S12345). */
    private static CarDetailAct carDetail() {
        CarCountDetailAct list = open(R.id.tv_car_detail, CarCountDetailAct.class);
        ListView lv = list(list, R.id.ptr_lv);
        waitFor("car list", () -> rows(lv) == 5);
        // Position 1 is the first car, after the header.
        lv.performItemClick(row(lv, 0), 1, 0);
        CarDetailAct act = TestSupport.start(CarDetailAct.class, next(list, CarDetailAct.class));
        // The detail is ready once the base info fragment has a view.
        waitFor("detail tabs", () -> view(act, CarBaseInfoFragment.class) != null);
        return act;
    }

    private static View insuranceTab(CarDetailAct act) {
        // The wait also checks the insurer text, so the tab's reply is shown, not just its
        // fragment.
        click(((ViewGroup) act.findViewById(R.id.id_tablyout)).getChildAt(1));
        waitFor("insurance", () -> view(act, CarInsureFragment.class) != null
                && "中国人保财险".equals(rowText(view(act, CarInsureFragment.class), R.id.tv_insure_com)));
        return view(act, CarInsureFragment.class);
    }

    /** The car the activity opened last: CarDetailAct's mapkey. */
    private static Map<?, ?> carOf(Activity from) {
        // Each call uses up the next CarDetailAct intent, so one row click allows one carOf.
        return (Map<?, ?>) next(from, CarDetailAct.class).getSerializableExtra("mapkey");
    }

    private static void enter(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static View view(FragmentActivity act, Class<? extends Fragment> cls) {
        Fragment f = fragment(act, cls);
        // Null while the fragment is missing or has no view yet, which the waits rely on.
        return f == null ? null : f.getView();
    }

    private static <T extends Fragment> T fragment(FragmentActivity act, Class<T> cls) {
        // isInstance also matches subclasses; the first match in the manager's list is returned.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static ListView list(Activity act, int id) {
        return ((PullToRefreshListView) act.findViewById(id)).getRefreshableView();
    }

    private static View popup() {
        // Only the latest popup window can be read; earlier ones are not reachable this way.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Until the reply has closed the loading dialog. */
    private static void replied() {
        // No dialog at all also counts as replied.
        waitFor("reply", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void pickProvince(String name) {
        GridView grid = popup().findViewById(R.id.gv_province);
        // The name's index in Province.provinceStr is taken as its grid position.
        int at = Arrays.asList(Province.provinceStr).indexOf(name);
        // The view comes fresh from getView, not from the screen, so the click works through the
        // listener the adapter sets on it.
        click(grid.getAdapter().getView(at, null, grid).findViewById(R.id.rb_province));
    }

    private static void pickCity(CarCountDetailAct act, int position, String name) {
        // Waits for the stored city list so the popup has entries before it opens.
        waitFor("city list", () -> !act.getString("cityBean").isEmpty());
        TestSupport.click(act.findViewById(R.id.rbp_city));
        ((ListView) popup().findViewById(R.id.lv_city_branch)).performItemClick(null, position, 0);
        assertEquals(name, text(act, R.id.rbp_city));
    }

    private static void pickBranch(CarCountDetailAct act, int position, String name) {
        TestSupport.click(act.findViewById(R.id.rbp_branch));
        // The branch popup reuses the list id of the city popup, so the title is checked before
        // picking.
        waitFor("branch popup", () -> {
            TextView title = popup().findViewById(R.id.tv_city_branch);
            return title != null && "选择分部".equals(title.getText().toString());
        });
        ((ListView) popup().findViewById(R.id.lv_city_branch)).performItemClick(null, position, 0);
        assertEquals(name, text(act, R.id.rbp_branch));
    }

    /** Ordinary (4), Dongfeng (3) and tail-board cars, each with bound and unbound. */
    private static void assertCounts(Activity act, String... n) {
        // The ids are in the order of the values passed, as listed on the summary test.
        int[] ids = {R.id.cnt_cartype_4, R.id.cnt_cartype_4_bound, R.id.cnt_cartype_4_unbound, R.id.cnt_cartype_3,
                R.id.cnt_cartype_3_bound, R.id.cnt_cartype_3_unbound, R.id.cnt_cartype_is_tailboard,
                R.id.cnt_is_tailboard_bound, R.id.cnt_is_tailboard_unbound};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("count " + i, n[i], text(act, ids[i]));
        }
        // The type totals also appear in their headers, equal to the first and fourth values.
        assertEquals(n[0], text(act, R.id.tv_cnt_cartype_4));
        assertEquals(n[3], text(act, R.id.tv_cnt_cartype_3));
    }

    /** A pull-up past the last page says so and adds nothing. */
    private static void assertNoMore(PullToRefreshListView ptr, ListView lv, int rows) {
        // The toast count is taken before pulling so only a new toast ends the wait.
        int shown = ShadowToast.shownToastCount();
        ptr.pullUpToRefresh();
        waitFor("end of list", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("没有更多数据了", lastToast());
        assertEquals(rows, rows(lv));
    }

    /** Confirms the open dialog, checks the dial intent and returns the dialog's text. */
    private static String dialAfterConfirm(Activity act, String tel) {
        // The confirm must be the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString();
        // Confirming dismisses the dialog and only then starts the dial.
        click(confirm.findViewById(R.id.dialog_button_finish));
        assertFalse(confirm.isShowing());
        // nextStarted is used rather than next because the dial intent has no component.
        Intent dial = TestSupport.nextStarted(act);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getDataString());
        return asked;
    }

    /** The PDF popup downloads policy.pdf from the stand-in and shows its page. */
    private static void assertPdfShown(Activity act) {
        RemotePDFViewPager pager = popup().findViewById(R.id.pdfView);
        waitFor("pdf", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // The file must have been downloaded into the cache dir as policy.pdf with its full 591
        // bytes.
        assertEquals(591, new File(act.getCacheDir(), "policy.pdf").length());
    }

    private static ImageWatcher watcher(Activity act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        // The viewer is taken to be the last child added to the content view.
        return (ImageWatcher) content.getChildAt(content.getChildCount() - 1);
    }

    /** Pairs of a view id and the text it must show. */
    private static void assertTexts(View in, Object... idAndText) {
        // An odd count of arguments throws when the missing text is read.
        for (int i = 0; i < idAndText.length; i += 2) {
            assertEquals(idAndText[i + 1], rowText(in, (Integer) idAndText[i]));
        }
    }

    private static String carNo(ListView lv, int i) {
        return rowText(row(lv, i), R.id.tv_car_num);
    }

    private static String plate(View row) {
        // The plate is the left string of the number/status view.
        return ((SuperTextView) row.findViewById(R.id.tv_number_status)).getLeftString();
    }

    private static String state(View row) {
        // The state is the right string of the same view.
        return ((SuperTextView) row.findViewById(R.id.tv_number_status)).getRightString();
    }

    private static int rows(ListView lv) {
        // Counts only the data rows, without the list's header and footer.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a new view, so taps on it run through
        // listeners bound in getView.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    private static String rowText(View view, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
