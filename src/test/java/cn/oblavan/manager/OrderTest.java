/*
 * Robolectric tests that drive the consignment-order screens of a task against fixed server data
 * for tasks 301 and 302. The screens covered are the status tabs on the task detail, date
 * filtering and paging, order search with its history, the order detail with dialling, driver
 * change, cancellation and tracking. Each test starts an activity with the "mapkey" and
 * "stringkey" extras its caller would pass. It then calls replied() to wait for the loading dialog
 * to close before asserting on rows rebuilt from the list adapters. The private helpers at the
 * bottom chain screens together and handle dialogs, toasts, date wheels and geocode answers.
 */
package cn.oblavan.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cn.oblavan.manager.act.*;
import cn.oblavan.manager.fragments.BookingNoteFragment;
import cn.oblavan.manager.fragments.TaskFragment2;
import cn.oblavan.manager.wight.DateTimePickerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import static cn.oblavan.manager.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** Jobs 26-31: a task's consignment orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Route name matched in the special-task list and in the order detail's tv_route_name;
     * search() also passes it as the stringkey for task 301.
     */
    private static final String TASK = "东莞松山湖电子料配送"; // task 301
    /**
     * Name that task() and search() hand over for any task id other than "301".
     */
    private static final String TASK2 = "深圳南山商超配送"; // task 302

    @Before
    public void setUp() {
        // External storage is reported as MEDIA_MOUNTED before the login, so any storage-state
        // check the app makes in this test passes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
    }

    /** Job 26 from the menu (专线任务, 运营中, a task, 托运单): this month's orders by status, with their total; a reused cancelled row is not grey. */
    @Test
    public void taskOrdersByStatusFromTheMenu() {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        click(main.findViewById(R.id.rb_menu));
        click(main.findViewById(R.id.tv_special_task));
        SpecialTaskAct tasks = start(SpecialTaskAct.class, nextStarted(main));
        // Child 1 of the tab layout is the second tab, 运营中; the task list is read from the
        // TaskFragment2 it shows.
        click(((ViewGroup) tasks.findViewById(R.id.id_tablyout)).getChildAt(1));
        ListView[] lv = new ListView[1];
        // A one-element array because the lambda passed to waitFor below can only read effectively
        // final locals; the loop keeps the last TaskFragment2 found.
        for (Fragment f : tasks.getSupportFragmentManager().getFragments()) {
            lv[0] = f instanceof TaskFragment2 ? list(f.getView(), R.id.lvDatas) : lv[0];
        }
        // Without this wait, indexOf on the next line would return -1 and get would throw before
        // the task list had loaded.
        waitFor("tasks", () -> texts(lv[0], R.id.tv_route_name).contains(TASK));
        // The row is chosen by route name, so the test does not depend on where the task sits in
        // the list.
        click(rows(lv[0]).get(texts(lv[0], R.id.tv_route_name).indexOf(TASK)));
        BiaoDetailActivity2 detail = openTask(nextStarted(tasks));

        View page = tab(detail, 1);
        ListView runningList = list(page, R.id.lvDatas);
        // Ages are in seconds, so membership in 本月 depends on when the test runs. On the 1st at
        // 00:30, order 401 (1800 s old) still falls in this month, while 402 (3600 s old) falls in
        // the previous one.
        List<String> running = thisMonth("TY2024000401", 1800, "TY2024000402", 3600, "TY2024000403", 7200);
        assertEquals(running, sns(page));
        // The count label follows the filtered list, for example 总共2单 when only two of the three
        // running orders are this month's.
        assertEquals(asList("总共" + running.size() + "单", "本月"), texts(page, R.id.tv_count, R.id.tv_date));
        page = tab(detail, 2);
        assertEquals(thisMonth("TY2024000404", 10800, "TY2024000411", 20000), sns(page));
        page = tab(detail, 3);
        assertEquals(thisMonth("TY2024000406", 14400, "TY2024000407", 16000), sns(page));
        // Every row on the cancelled tab shows 已取消 before one of those rows is reused below.
        assertTrue(texts(list(page, R.id.lvDatas), R.id.tv_status).stream().allMatch("已取消"::equals));
        // PullToRefreshListView wraps its adapter in a HeaderViewListAdapter, so the running tab's
        // own adapter is unwrapped before calling getView.
        ListAdapter runningRows = ((HeaderViewListAdapter) runningList.getAdapter()).getWrappedAdapter();
        // A row built for the cancelled tab is handed to the running adapter as convertView, as a
        // recycling list would do.
        View reused = runningRows.getView(0, rows(list(page, R.id.lvDatas)).get(0), runningList);
        // The reused row must come back in opaque 0xff333333, so the running adapter has to reset
        // the colour rather than keep the cancelled row's.
        assertEquals(0xff333333, ((TextView) reused.findViewById(R.id.tv_order_sn)).getCurrentTextColor());
    }

    /** Job 26: a month or a day range from SelectDateAct narrows the tab; the label says which. */
    @Test
    public void monthAndRangeNarrowTheList() {
        BiaoDetailActivity2 detail = openTask(task("301"));
        View page = tab(detail, 2);
        Calendar old = Calendar.getInstance();
        // 3456000 s is 40 days back, a time that lies in a calendar month other than the current
        // one, where order 405 sits.
        old.add(Calendar.SECOND, -3456000); // order 405
        SelectDateAct pick = selectDate(detail, page);
        click(pick.findViewById(R.id.rb_month));
        wheel(pick, old);
        // In month mode, the start label shows only year and month, formatted with this same
        // pattern.
        String month = new SimpleDateFormat("yyyy-MM").format(old.getTime());
        assertEquals(month, text(root(pick), R.id.rb_start_date));
        dateChosen(detail, pick);
        assertEquals(asList("TY2024000405"), sns(page));
        // When a month is picked, the date label shows that yyyy-MM string instead of 本月.
        assertEquals(asList("总共1单", month), texts(page, R.id.tv_count, R.id.tv_date));

        // After a range is picked, the same completed tab lists orders 404 and 411 and labels
        // itself with 'start至end'.
        String range = chooseRange(detail, page);
        assertEquals(asList("TY2024000404", "TY2024000411"), sns(page));
        assertEquals(range, text(page, R.id.tv_date));
    }

    /** Job 26: ten a page; pulling up appends the next, then says there is no more; pulling down starts over. */
    @Test
    public void pullingUpLoadsTheNextPage() {
        // Task 302 has 11 completed orders in the last month, one more than a page of ten.
        BiaoDetailActivity2 detail = openTask(task("302"));
        View page = tab(detail, 2);
        chooseRange(detail, page);
        ListView orders = list(page, R.id.lvDatas);
        // The first reply fills one page of ten, while the count label already gives the total of
        // 11.
        assertEquals(10, rows(orders).size());
        assertEquals("总共11单", text(page, R.id.tv_count));
        PullToRefreshListView ptr = page.findViewById(R.id.lvDatas);
        // Pulling up asks for the next page, whose single order is appended as row index 10.
        ptr.pullUpToRefresh();
        replied();
        assertEquals("TY2024000421", texts(orders, R.id.tv_order_sn).get(10));
        // Cleared so that lastToast() can only return a toast raised by the next pull.
        ShadowToast.reset();
        ptr.pullUpToRefresh();
        replied();
        // A pull past the last page shows this toast and leaves the 11 rows in place.
        assertEquals("没有更多数据了", lastToast());
        assertEquals(11, rows(orders).size());
        // setRefreshing is the pull-down path; it reloads from the first page, so the list drops
        // back to 10 rows.
        ptr.setRefreshing();
        replied();
        assertEquals(10, rows(orders).size());
    }

    /** Job 27: opening a hit keeps the term; its label searches again; the bin clears it; no hit or no term is said. */
    @Test
    public void searchKeepsItsHistoryUntilCleared() {
        SearchOrderListAct search = start(SearchOrderListAct.class, search("301"));
        // The term matches on customer numbers, since the three hits carry customer numbers that
        // start with KH0120.
        type(search, R.id.et_search, "KH0120");
        replied();
        ListView hits = list(root(search), R.id.ptr_lv);
        assertEquals(asList("TY2024000401", "TY2024000402", "TY2024000403"), texts(hits, R.id.tv_order_sn));
        View row = rows(hits).get(1);
        assertEquals(asList("粤S23456", "配送中", "客户单号：KH01206", "配送司机：李强", "备注：下午三点前送达"),
                texts(row, R.id.tv_car_num, R.id.tv_status, R.id.tv_customer_sn, R.id.tv_driver_name, R.id.tv_remark));
        click(row);
        // Tapping a hit starts the order detail screen, which is checked by class name only.
        assertEquals(OrderRecordDetailAct.class.getName(), nextStarted(search).getComponent().getClassName());

        // A fresh search screen still shows the term from the earlier instance, so the history
        // outlives the activity.
        search = start(SearchOrderListAct.class, search("301"));
        ViewGroup labels = search.findViewById(R.id.fl_layout);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history_parent).getVisibility());
        assertEquals(asList(1, "KH0120"), asList(labels.getChildCount(), ((TextView) labels.getChildAt(0)).getText().toString()));
        // Tapping a history label runs its search again and brings back the same three hits.
        click(labels.getChildAt(0));
        replied();
        assertEquals(3, rows(list(root(search), R.id.ptr_lv)).size());
        click(search.findViewById(R.id.iv_delete));
        // The bin empties the labels at once, and the next instance below hides the whole history
        // block.
        assertEquals(0, labels.getChildCount());
        search = start(SearchOrderListAct.class, search("301"));
        assertEquals(View.GONE, search.findViewById(R.id.ll_history_parent).getVisibility());
        // Search is scoped to the task passed in the intent, so an order of task 302 finds nothing
        // under task 301.
        type(search, R.id.et_search, "TY2024000408"); // an order of task 302
        replied();
        assertEquals(asList("没有找到相关信息", 0), asList(lastToast(), rows(list(root(search), R.id.ptr_lv)).size()));
        // A term of only whitespace is refused with a toast instead of being searched.
        type(search, R.id.et_search, " ");
        assertEquals("请输入搜索内容", lastToast());
    }

    /** Job 27: typed on before the first reply, only the last term's hits; a pull that fails stops spinning. */
    @Test
    public void typingOnListsTheLastTermAlone() {
        SearchOrderListAct search = start(SearchOrderListAct.class, search("301"));
        // Both terms are typed before any reply comes back; only TY2024000401's hits may remain
        // once the replies are handled.
        type(search, R.id.et_search, "KH0120");
        type(search, R.id.et_search, "TY2024000401");
        replied();
        settle();
        assertEquals(asList("TY2024000401"), texts(list(root(search), R.id.ptr_lv), R.id.tv_order_sn));
        TestSupport.pullFails(search.findViewById(R.id.ptr_lv));
    }

    /** Job 28: status, numbers, driver, car, remark, mileage; the task popup; dialling the contact and the driver. */
    @Test
    public void orderDetailShowsItsTaskAndDials() {
        // Order 404 is completed, so the detail title shows 已完成 and the bottom action bar is
        // hidden.
        OrderRecordDetailAct detail = openOrder("301", "TY2024000404");
        assertEquals(asList("已完成", TASK, "TY2024000404", "KH01212", "李强", "13800000002", "粤S23456", "已回单", "7940", "8000"),
                texts(root(detail), R.id.tvTitle, R.id.tv_route_name, R.id.tv_order_sn, R.id.tv_customer_num,
                        R.id.tv_driver_name, R.id.tv_tel, R.id.tv_car_num, R.id.tv_remark, R.id.tv_start_mile, R.id.tv_end_mile));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_btn).getVisibility());
        click(detail.findViewById(R.id.tv_look_detail));
        replied();
        // The task popup is the latest PopupWindow the application shows.
        PopupWindow pop = Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The second label joins the task's fields with newlines, in the order the popup lays them
        // out.
        assertEquals(asList("李经理", "东莞全市\n每周一至周六\n电子元器件\n需要\n需要\n不需要\n不需要"),
                texts(pop.getContentView(), R.id.tv_contact, R.id.tv_biao_detail));
        click(pop.getContentView().findViewById(R.id.tv_contact_tel));
        // Tapping the contact number closes the popup before asking to dial.
        assertFalse(pop.isShowing());
        assertEquals("tel:0769-22880001", dial(detail, "确定拨打：0769-22880001"));
        // ll_tel dials the driver's number shown in tv_tel, 13800000002.
        click(detail.findViewById(R.id.ll_tel));
        assertEquals("tel:13800000002", dial(detail, "确定拨打：13800000002"));
    }

    /** Job 29: a driver found by search and a reason (required); the detail then shows the new driver and car. */
    @Test
    public void changeTheDriverWithAReason() {
        OrderRecordDetailAct detail = openOrder("302", "TY2024000423");
        ArrangeDriverAct change = changeDriver(detail);
        // The change screen opens with the order's current driver already named as selected.
        assertEquals(asList("变更司机", "当前选择司机：王磊"), texts(root(change), R.id.tvTitle, R.id.tv_had_select));
        ListView drivers = list(root(change), R.id.ptr_lv);
        List<String> names = texts(drivers, R.id.tv_driver_name);
        // The full list offers other drivers but not the current one; names.toString() is the
        // failure message, so a mismatch shows the whole list.
        assertTrue(names.toString(), names.size() > 2 && names.contains("张伟") && !names.contains("王磊"));
        type(change, R.id.cet_search, "张");
        replied();
        assertEquals(asList("张伟"), texts(drivers, R.id.tv_driver_name));
        // After the search, row 0 is the only row, 张伟, and picking it updates the selected label.
        pick(drivers, 0);
        assertEquals("当前选择司机：张伟", text(root(change), R.id.tv_had_select));
        confirmChange(change, "司机临时请假");
        assertEquals("变更成功", toast());
        assertTrue(change.isFinishing());
        // The detail is opened anew, so the new driver and car are read from a fresh reply and not
        // from the old screen.
        detail = openOrder("302", "TY2024000423");
        assertEquals(asList("张伟", "粤S12345"), texts(root(detail), R.id.tv_driver_name, R.id.tv_car_num));
    }

    /** Job 29, mended: the box emptied, the found drivers stay listed; the one picked there is the one sent. */
    @Test
    public void driverPickedFromSearchResultsIsSent() {
        ArrangeDriverAct change = changeDriver(openOrder("302", "TY2024000424"));
        ListView drivers = list(root(change), R.id.ptr_lv);
        type(change, R.id.cet_search, "张");
        replied();
        // Emptying the box leaves the last search's single row listed instead of reloading every
        // driver.
        type(change, R.id.cet_search, "");
        assertEquals(asList("张伟"), texts(drivers, R.id.tv_driver_name));
        pick(drivers, 0);
        confirmChange(change, "顺路");
        assertEquals("变更成功", toast());
        // Only 张伟 was listed at index 0, so this confirms that the listed row is the one sent.
        assertEquals("张伟", text(root(openOrder("302", "TY2024000424")), R.id.tv_driver_name));
    }

    /** Job 30: "其他原因" needs text, not blank; once confirmed the stand-in cancels and the detail follows. */
    @Test
    public void cancelWithOtherReasonNeedsText() {
        OrderRecordDetailAct detail = openOrder("302", "TY2024000422");
        click(detail.findViewById(R.id.btn_cancel));
        CancelOrderAct cancel = start(CancelOrderAct.class, nextStarted(detail));
        ListView reasons = cancel.findViewById(R.id.lv_cancle);
        // Reasons arrive in a reply, so the test waits until all four rows are in the adapter.
        waitFor("reasons", () -> reasons.getAdapter().getCount() == 4);
        assertEquals(asList("客户取消订单", "车辆故障", "司机无法按时到达", "其他原因"), texts(reasons, R.id.tv_reason));
        // The tap goes to the row's ll_check child, which is the part that selects a reason.
        click(rows(reasons).get(3).findViewById(R.id.ll_check));
        View submit = cancel.findViewById(R.id.btn_submit);
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.ll_reason).getVisibility());
        assertFalse(submit.isEnabled());
        // Whitespace does not count as text: submit stays off until the typed reason has a
        // non-blank character.
        type(cancel, R.id.et_reason, "   ");
        assertFalse(submit.isEnabled());
        type(cancel, R.id.et_reason, "客户改约明天");
        // The counter reads typed length over a cap of 200, so this six-character reason gives
        // 6/200.
        assertEquals("6/200", text(root(cancel), R.id.tv_count));
        assertTrue(submit.isEnabled());
        click(submit);
        confirm("确定取消该托运单？");
        assertEquals("取消成功", toast());
        assertTrue(cancel.isFinishing());
        // Reopening the order shows it cancelled, and the bottom buttons are hidden as they are
        // for a finished order.
        detail = openOrder("302", "TY2024000422");
        assertEquals("已取消", text(root(detail), R.id.tvTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_btn).getVisibility());
    }

    /** Job 30: a listed reason needs no text; an order already cancelled is refused and the screen stays. */
    @Test
    public void cancelRulesAndRefusal() {
        // Order id 410 is given directly in the intent, without going through a search.
        CancelOrderAct cancel = start(CancelOrderAct.class, new Intent(app(), CancelOrderAct.class).putExtra("mapkey", "410"));
        ListView reasons = cancel.findViewById(R.id.lv_cancle);
        waitFor("reasons", () -> reasons.getAdapter().getCount() == 4);
        // Row 1, 车辆故障, is a listed reason, so no text box appears and submit is enabled at once.
        click(rows(reasons).get(1).findViewById(R.id.ll_check));
        assertEquals(View.GONE, cancel.findViewById(R.id.ll_reason).getVisibility());
        assertTrue(cancel.findViewById(R.id.btn_submit).isEnabled());
        click(cancel.findViewById(R.id.btn_submit));
        confirm("确定取消该托运单？");
        // The server refuses an order that is already cancelled; the screen shows its message and
        // does not finish.
        assertEquals("订单已取消", toast());
        assertFalse(cancel.isFinishing());
    }

    /** Job 31: a finished order's stops, finish first, with times, addresses, the receipt viewer; the log; two or all. */
    @Test
    public void trackAFinishedOrder() throws Exception {
        OrderRecordDetailAct detail = openOrder("301", "TY2024000404");
        click(detail.findViewById(R.id.tv_track));
        OrderTrackAct track = start(OrderTrackAct.class, nextStarted(detail));
        replied();
        assertEquals("已完成", text(root(track), R.id.tvTitle));
        ListView stops = track.findViewById(R.id.lv_list);
        // Three geocode answers are fed in turn. The assertions below show that they land on the
        // 已完成, 到仓 and 出车 stops, while the warehouse and receiver stops keep their own addresses.
        address(track, "东莞市南城区鸿福路88号附近");
        address(track, "松山湖工业北路仓库门口");
        address(track, "松山湖工业北路出车点");
        // Folded, only the first two of the five stops are shown.
        assertEquals(asList("已完成", "松山湖1号仓"), texts(stops, R.id.tv_title));
        click(track.findViewById(R.id.ll_show_hide));
        assertEquals(asList("已完成", "松山湖1号仓", "收货人陈生", "到仓", "出车"), texts(stops, R.id.tv_title));
        assertEquals(asList("东莞市南城区鸿福路88号附近", "东莞市松山湖工业北路1号仓", "东莞市南城区鸿福路88号", "松山湖工业北路仓库门口",
                "松山湖工业北路出车点"), texts(stops, R.id.tv_address_detail));
        List<String> times = texts(stops, R.id.tv_date);
        // Stops 2 and 3 share the times of stops 0 and 1. From 出车 it is 40 minutes to 已完成 and 20
        // minutes to 到仓.
        assertEquals(asList(times.get(0), times.get(1), 40L, 20L), asList(times.get(2), times.get(3),
                minutes(times.get(4), times.get(0)), minutes(times.get(4), times.get(3))));

        // Row 2 is the receiver's stop; the first child of its picture layout is its one receipt.
        click(rows(stops).get(2).<ViewGroup>findViewById(R.id.mpl_pictures).getChildAt(0)); // its one receipt
        ViewGroup content = track.findViewById(android.R.id.content);
        View viewer = content.getChildAt(content.getChildCount() - 1); // the ImageWatcher the screen added
        assertEquals(View.VISIBLE, viewer.getVisibility());
        // While the viewer is open, back only hides it; a second back, later, closes the screen.
        track.onBackPressed();
        assertEquals(View.GONE, viewer.getVisibility());
        assertFalse(track.isFinishing());

        // rb_track switches the same list to the order's operation log, newest first.
        click(track.findViewById(R.id.rb_track));
        replied();
        assertEquals(asList("订单已完成", "到达卸货点，装卸中", "司机已到达仓库装货", "司机已出车"), texts(stops, R.id.tv_title));
        assertEquals(asList("【角色】系统", "【操作人】系统"), texts(rows(stops).get(0), R.id.tv_role, R.id.tv_operator));
        click(track.findViewById(R.id.ll_show_hide));
        // Folding the four-entry log leaves two rows.
        assertEquals(2, rows(stops).size());
        track.onBackPressed();
        assertTrue(track.isFinishing());
    }

    /** Job 31: a running order lists its stops (a failed look-up too), then where it reached the warehouse, then where it set out; its log of two, folded. */
    @Test
    public void trackARunningOrder() throws Exception {
        OrderTrackAct track = start(OrderTrackAct.class, new Intent(app(), OrderTrackAct.class)
                .putExtra("mapkey", "402").putExtra("stringkey", 5));
        replied();
        assertEquals("配送中", text(root(track), R.id.tvTitle));
        ListView stops = track.findViewById(R.id.lv_list);
        // A failed look-up gives a null result and an error code; the two fixed stops must still
        // be listed, and no stop is added for it.
        track.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION); // as the SDK answers here
        assertEquals(asList("松山湖1号仓", "收货人陈生"), texts(stops, R.id.tv_title));
        // This answer names the warehouse-arrival stop, which only appears once the list is
        // unfolded.
        address(track, "松山湖仓库门口");
        click(track.findViewById(R.id.ll_show_hide));
        assertEquals(asList("松山湖1号仓", "收货人陈生", "到仓"), texts(stops, R.id.tv_title));
        address(track, "松山湖出车点");
        assertEquals(asList("松山湖1号仓", "收货人陈生", "到仓", "出车"), texts(stops, R.id.tv_title));
        List<String> times = texts(stops, R.id.tv_date);
        // Index 3 is 出车 and index 2 is 到仓, so minutes(t3, t2) is the 20 minutes from setting out
        // to arriving.
        assertEquals(asList("松山湖出车点", 20L), asList(texts(stops, R.id.tv_address_detail).get(3), minutes(times.get(3), times.get(2))));
        click(track.findViewById(R.id.rb_track));
        replied();
        // With only two entries, folding hides nothing.
        click(track.findViewById(R.id.ll_show_hide)); // two entries: folded, both stay
        assertEquals(asList("司机已到达仓库装货", "司机已出车"), texts(stops, R.id.tv_title));
    }

    /** Job 31: an order not yet located and with no log: its stops at once, still both when folded; an empty log. */
    @Test
    public void trackAnOrderNotYetLocated() {
        OrderTrackAct track = start(OrderTrackAct.class, new Intent(app(), OrderTrackAct.class).putExtra("mapkey", "401").putExtra("stringkey", 2));
        replied();
        ListView stops = track.findViewById(R.id.lv_list);
        assertEquals(asList("松山湖1号仓", "收货人陈生"), texts(stops, R.id.tv_title));
        // Unfolding and folding again both leave the two fixed stops, since this order has no
        // located stops to add.
        click(track.findViewById(R.id.ll_show_hide));
        click(track.findViewById(R.id.ll_show_hide));
        assertEquals(2, rows(stops).size());
        // Cleared so that a null from lastToast() below proves an empty log raises no toast.
        ShadowToast.reset();
        click(track.findViewById(R.id.rb_track));
        replied();
        assertEquals(asList(0, null), asList(rows(stops).size(), lastToast()));
    }

    /** Those of the SNs (each with its age in data.json, in seconds) that "本月" lists. */
    private static List<String> thisMonth(Object... snAndAge) {
        // The start of this month: day 1 at 00:00:00.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < snAndAge.length; i += 2) {
            // 1000L keeps the product in long arithmetic, and an SN is kept when its moment, now
            // minus its age, is not before the month start; each age must be passed as an Integer
            // or the cast throws.
            if (System.currentTimeMillis() - (Integer) snAndAge[i + 1] * 1000L >= c.getTimeInMillis()) {
                out.add((String) snAndAge[i]);
            }
        }
        return out;
    }

    /** What a task row hands BiaoDetailActivity2. */
    private static Intent task(String id) {
        // The row carries only the id and biao_name keys that a task list row supplies; stringkey
        // 0 goes with it.
        HashMap<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("biao_name", id.equals("301") ? TASK : TASK2);
        return new Intent(app(), BiaoDetailActivity2.class).putExtra("mapkey", row).putExtra("stringkey", 0);
    }

    /** The task screen on its 托运单 tab. */
    private static BiaoDetailActivity2 openTask(Intent intent) {
        BiaoDetailActivity2 detail = start(BiaoDetailActivity2.class, intent);
        ViewGroup tabs = detail.findViewById(R.id.id_tablyout);
        // The two tabs appear once the task reply is shown; index 1 is the 托运单 tab.
        waitFor("task detail", () -> tabs.getChildCount() == 2);
        click(tabs.getChildAt(1));
        return detail;
    }

    /** Tab 1 进行中, 2 已完成 or 3 已取消, once its first reply is shown. */
    private static View tab(BiaoDetailActivity2 detail, int status) {
        Fragment[] note = new Fragment[1];
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // The last BookingNoteFragment found is used, and its inner tab layout selects the
            // order status.
            note[0] = f instanceof BookingNoteFragment ? f : note[0];
        }
        click(((ViewGroup) note[0].getView().findViewById(R.id.id_tablyout)).getChildAt(status - 1));
        View[] page = new View[1];
        waitFor("orders of tab " + status, () -> {
            for (Fragment f : note[0].getChildFragmentManager().getFragments()) {
                // Each child page is told apart by its "status" argument; the wait ends only when
                // that page exists and its list head is visible, which marks its first reply as
                // shown.
                page[0] = f.getArguments().getInt("status") == status ? f.getView() : page[0];
            }
            return page[0] != null && page[0].findViewById(R.id.ll_list_head).getVisibility() == View.VISIBLE;
        });
        return page[0];
    }

    private static SelectDateAct selectDate(BiaoDetailActivity2 detail, View page) {
        click(page.findViewById(R.id.iv_sel_date));
        // peekNextStartedActivity leaves the intent queued, so dateChosen can later take that same
        // intent as the request to answer.
        return start(SelectDateAct.class, Shadows.shadowOf(detail).peekNextStartedActivity());
    }

    /** Picks the days from a month ago to today; returns the label. */
    private static String chooseRange(BiaoDetailActivity2 detail, View page) {
        SelectDateAct pick = selectDate(detail, page);
        Calendar from = Calendar.getInstance();
        // A start one calendar month back; together with today it covers orders 404 and 411 on
        // task 302's completed tab.
        from.add(Calendar.MONTH, -1);
        wheel(pick, from);
        // The end wheel is only driven after rb_end_date is checked, so the second wheel() call
        // sets the end date.
        click(pick.findViewById(R.id.rb_end_date));
        wheel(pick, Calendar.getInstance());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<String> range = asList(day.format(from.getTime()), day.format(Calendar.getInstance().getTime()));
        assertEquals(range, texts(root(pick), R.id.rb_start_date, R.id.rb_end_date));
        dateChosen(detail, pick);
        // The label joins the start and end days with 至, as the tab shows it.
        return range.get(0) + "至" + range.get(1);
    }

    /** Turns the wheels; each turn reports the date, as a scroll does. */
    private static void wheel(SelectDateAct pick, Calendar c) {
        DateTimePickerView view = pick.findViewById(R.id.datePickerView);
        // Children 0 to 2 are taken as the year, month and day pickers.
        NumberPicker year = (NumberPicker) view.getChildAt(0), month = (NumberPicker) view.getChildAt(1), day = (NumberPicker) view.getChildAt(2);
        year.setValue(c.get(Calendar.YEAR));
        // Calendar months run 0 to 11, so 1 is added to get the picker's month.
        month.setValue(c.get(Calendar.MONTH) + 1);
        // NumberPicker.setValue does not call the change listener, so each change is reported by
        // hand; the day is set only after the month change has been reported.
        view.onValueChange(month, 0, month.getValue());
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        view.onValueChange(day, 0, day.getValue());
    }

    /** 完成; the result goes back to the tab that asked. */
    private static void dateChosen(BiaoDetailActivity2 detail, SelectDateAct pick) {
        click(pick.findViewById(R.id.rlRight));
        assertTrue(pick.isFinishing());
        // The SelectDateAct intent, still queued since selectDate, is the request, and its result
        // code and intent go back to the detail screen.
        Shadows.shadowOf(detail).receiveResult(nextStarted(detail), Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
        replied();
    }

    /** What BookingNoteFragment's 搜索托运单 hands SearchOrderListAct. */
    private static Intent search(String biaoId) {
        // mapkey is the task id as a String and stringkey is the task name; any id other than
        // "301" gets TASK2.
        return new Intent(app(), SearchOrderListAct.class).putExtra("mapkey", biaoId)
                .putExtra("stringkey", biaoId.equals("301") ? TASK : TASK2);
    }

    /** An order's detail, opened from its task's order search. */
    private static OrderRecordDetailAct openOrder(String biaoId, String sn) {
        SearchOrderListAct search = start(SearchOrderListAct.class, search(biaoId));
        type(search, R.id.et_search, sn);
        replied();
        // The first hit is opened, so the SN given must bring up that order first.
        click(rows(list(root(search), R.id.ptr_lv)).get(0));
        OrderRecordDetailAct detail = start(OrderRecordDetailAct.class, nextStarted(search));
        // This waits for the detail's own reply; the reply to the search was handled before the
        // tap.
        replied();
        settle();
        return detail;
    }

    private static ArrangeDriverAct changeDriver(OrderRecordDetailAct detail) {
        click(detail.findViewById(R.id.btn_change));
        ArrangeDriverAct change = start(ArrangeDriverAct.class, nextStarted(detail));
        replied();
        return change;
    }

    private static void pick(ListView drivers, int index) {
        // ListView positions count the header row that rows() unwraps, so row index i is clicked
        // as position i + 1, assuming a single header.
        drivers.performItemClick(rows(drivers).get(index), index + 1, 0);
    }

    /** 确定, then the reason (确定 stays off while it is blank). */
    private static void confirmChange(ArrangeDriverAct change, String reason) {
        click(change.findViewById(R.id.btn_sure));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sure = dialog.findViewById(R.id.tv_sure);
        // 确定 starts disabled, stays so with a blank reason, and is enabled by real text.
        assertFalse(sure.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("  ");
        assertFalse(sure.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_reason)).setText(reason);
        // Cleared so that toast() waits for the reply to this change rather than returning an
        // earlier toast.
        ShadowToast.reset();
        click(sure);
    }

    /** 确定 on the dialog asking the question. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question text is checked so that the dialog tapped is the one expected.
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Cleared before 确定, so toast() sees only the toast the reply raises.
        ShadowToast.reset();
        click(dialog.findViewById(R.id.dialog_button_finish));
    }

    /** The toast of the reply. */
    private static String toast() {
        // This relies on the toasts being cleared just before the request, as confirm and
        // confirmChange do.
        waitFor("reply", () -> lastToast() != null);
        return lastToast();
    }

    /** 确定 on the call dialog; returns the number dialled. */
    private static String dial(Activity activity, String question) {
        confirm(question);
        Intent dial = nextStarted(activity);
        // The dial intent only opens the dialer; its data string, for example tel:13800000002, is
        // what is returned.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    /** The SDK finds no address here: answers the screen's last look-up as its geocode listener. */
    private static void address(OrderTrackAct track, String formatted) {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(formatted);
        // A result with a null query and the given formatted address, sent with code 1000, AMap's
        // success code.
        track.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
    }

    private static long minutes(String from, String to) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // For example, 10:00 to 10:40 gives 2400000 ms, which is 40 minutes; the result is
        // negative if from is later than to.
        return (f.parse(to).getTime() - f.parse(from).getTime()) / 60000;
    }

    /** A tap on an xUtils @Event view; xUtils drops such a click within 300 ms (wall clock) of the last one, so that clock is cleared. */
    /** Waits until the last request's loading dialog closes, i.e. its reply was handled. */
    private static void replied() {
        // The latest dialog is taken when this is called; with no dialog shown yet, the wait ends
        // at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("reply", () -> dialog == null || !dialog.isShowing());
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ListView list(View root, int id) {
        // The PullToRefreshListView wraps the real ListView that holds the adapter.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    private static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwrapped so that headers are not counted and row i matches adapter item i.
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are rebuilt from the adapter with no convertView, so they reflect its data
            // whether or not the list has laid them out.
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }

    private static List<String> sns(View page) {
        return texts(list(page, R.id.lvDatas), R.id.tv_order_sn);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Row texts are kept untrimmed, unlike the by-id overload below.
            out.add(text(row, id));
        }
        return out;
    }

    private static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // Each text is trimmed, so padding around a label such as 总共3单 does not affect the
            // comparison.
            out.add(text(root, id).trim());
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
