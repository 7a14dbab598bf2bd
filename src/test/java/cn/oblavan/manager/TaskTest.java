/*
 * Drives the special-task screens end to end under Robolectric: each test logs in, starts an
 * activity, waits for its loads with TestSupport.waitFor, clicks views, and checks texts,
 * visibilities and the intents the screen starts. The host starts no screen by itself. A test
 * takes the next intent with started(), starts it with TestSupport.start, and hands results back
 * with returnResult. The xUtils database from RootApp is closed before and after each test. The
 * helpers at the end lay lists out tall so that any row can be read or clicked by adapter
 * position.
 */
package cn.oblavan.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblavan.manager.act.AbandonBookingNoteAct;
import cn.oblavan.manager.act.AbandonTaskAct;
import cn.oblavan.manager.act.ArrangeDriverAct;
import cn.oblavan.manager.act.BiaoDetailActivity;
import cn.oblavan.manager.act.BiaoDetailActivity2;
import cn.oblavan.manager.act.BookingNoteAct;
import cn.oblavan.manager.act.HadSelectDriverAct;
import cn.oblavan.manager.act.LocationActivity;
import cn.oblavan.manager.act.SelectDateAct;
import cn.oblavan.manager.act.SpecialTaskAct;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.fragments.BiaoDetailFragment;
import cn.oblavan.manager.fragments.TaskFragment;
import cn.oblavan.manager.fragments.TaskFragment2;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.wight.AutoFitTextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Special-line tasks: lists (jobs 22, 23), detail (24), arranging drivers (25), the older task screen (42). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * The test's Robolectric application, used to build intents and read resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** xUtils keeps open databases in a static map: each test starts and ends on a fresh one. */
    @Before
    @After
    public void freshDb() {
        try {
            // getDbManager() may open a manager just to close it; either way the next call starts
            // from a new one.
            RootApp.getDbManager().close();
        } catch (Exception e) {
            // closed already with an earlier test's sandbox
        }
    }

    /** Job 22: the 专线任务 screen: two tabs of tasks in pages; "已废弃" on the first tab only; a row opens the task. */
    @Test
    public void taskListsFromMenuOpenTheTask() {
        // Reached through the main menu, so the list loads under a logged-in session.
        SpecialTaskAct tasks = specialTasks();
        assertEquals("专线任务", TestSupport.text(tasks, R.id.tvTitle));
        // waitRows waits for more than two adapter rows, so the first tab's page has arrived
        // before names are read.
        List<String> toArrange = names(waitRows(tasks, TaskFragment.class));
        assertTrue(toArrange.contains("东莞长安五金仓配") && !toArrange.contains("东莞松山湖电子料配送"));
        // Tab 1's rows are held by a different fragment class, TaskFragment2, which waitRows looks
        // up next.
        TestSupport.click(tab(tasks, 1));
        ListView list = waitRows(tasks, TaskFragment2.class);
        List<String> running = names(list);
        assertTrue(running.containsAll(Arrays.asList("东莞松山湖电子料配送", "深圳南山商超配送")) && !running.contains("东莞长安五金仓配"));

        // Cleared so the wait below matches only a toast raised by this pull, not an earlier one.
        ShadowToast.reset();
        ((PullToRefreshListView) list.getParent()).pullUpToRefresh();
        TestSupport.waitFor("page 2", () -> "没有更多数据了".equals(TestSupport.lastToast()));
        // When no further page comes, the rows stay exactly as before.
        assertEquals(running, names(list));

        assertEquals(View.INVISIBLE, tasks.findViewById(R.id.tvRight).getVisibility());
        // No intent names Void, so this drains every intent queued so far; the null check after
        // the click then sees only what that click started.
        started(Void.class);
        TestSupport.click(tasks.findViewById(R.id.rlRight));
        // On the second tab the right button starts nothing.
        assertNull(started(AbandonTaskAct.class));
        TestSupport.click(tab(tasks, 0));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.tvRight).getVisibility());
        TestSupport.click(tasks.findViewById(R.id.rlRight));
        assertNotNull(started(AbandonTaskAct.class));

        TestSupport.click(tab(tasks, 1));
        // row() adds the header count, so an index from names() addresses the same row.
        row(list, running.indexOf("深圳南山商超配送")).performClick();
        Intent open = started(BiaoDetailActivity2.class);
        // String.valueOf lets the check pass whether the map holds the id as a number or as a
        // string.
        assertEquals("302", String.valueOf(((Map) open.getSerializableExtra("mapkey")).get("id")));
        // Opened from this tab the detail gets stringkey 0; the abandoned list in the next test
        // passes 3.
        assertEquals(0, open.getIntExtra("stringkey", -1));
    }

    /** Job 23: abandoned tasks are greyed and open read-only: no save, and the grid does nothing. */
    @Test
    public void abandonedTasksOpenReadOnly() {
        SpecialTaskAct tasks = specialTasks();
        TestSupport.click(tasks.findViewById(R.id.rlRight));
        // The intent queued by the click is started by hand here.
        AbandonTaskAct abandoned = TestSupport.start(AbandonTaskAct.class, started(AbandonTaskAct.class));
        assertEquals("废弃任务", TestSupport.text(abandoned, R.id.tvTitle));
        ListView list = ((PullToRefreshListView) abandoned.findViewById(R.id.lvDatas)).getRefreshableView();
        TestSupport.waitFor("abandoned rows", () -> list.getAdapter().getCount() > 2);
        List<String> names = names(list);
        assertTrue(names.contains("深圳龙岗家具运输") && names.contains("广州番禺快消配送"));
        View row = row(list, names.indexOf("深圳龙岗家具运输"));
        // An abandoned row's name is drawn in gray_999, compared as a resolved color int.
        assertEquals(app.getResources().getColor(R.color.gray_999), ((TextView) row.findViewById(R.id.tv_route_name)).getCurrentTextColor());

        row.performClick();
        Intent open = started(BiaoDetailActivity2.class);
        assertEquals(3, open.getIntExtra("stringkey", -1));
        BiaoDetailActivity2 detail = TestSupport.start(BiaoDetailActivity2.class, open);
        // One cell only: an abandoned task's grid holds no driver cells.
        AdapterView<?> grid = waitGrid(detail, 1);
        View page = fragment(detail, BiaoDetailFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_del_tips).getVisibility());
        clickItem(grid, 0);
        assertNull(started(ArrangeDriverAct.class));
    }

    /** Job 24: enterprise, details and need flags, schedule, warehouses, drivers with status and distance; folds; legend. */
    @Test
    public void taskDetailShowsItsSectionsAndDrivers() {
        BiaoDetailActivity2 detail = openTask(1, "深圳南山商超配送");
        assertEquals("深圳南山商超配送", TestSupport.text(detail, R.id.tvTitle));
        // Three cells: the two drivers checked below plus the trailing cell that opens the picker,
        // as the next test shows.
        AdapterView<?> grid = waitGrid(detail, 3);
        ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.id_tablyout);
        assertEquals("托运单", ((TextView) tabs.getChildAt(1)).getText().toString());
        View page = fragment(detail, BiaoDetailFragment.class).getView();
        assertEquals("鹏城商超集团", text(page, R.id.tv_route_name));
        assertTrue(text(page, R.id.tv_com_name).startsWith("李经理") && text(page, R.id.tv_com_name).endsWith(" 0769-22880002"));
        assertEquals("4.2米厢式", text(page, R.id.tv_car_type));
        // Each field of the detail is one line of a single TextView, joined with newlines in this
        // order.
        assertEquals("深圳南山区\n100 KM\n日用百货\n纸箱包装，单件不超过30公斤\n元/趟\n不需要\n需要\n不需要\n不需要\n不需要",
                text(page, R.id.tv_biao_detail));
        assertEquals("2024-02-01至2027-02-28\n3车\n每周一至周六\n08:00靠台\n6小时", text(page, R.id.tv_shipping_schedule));
        assertEquals("司机需提前30分钟到仓", text(page, R.id.tv_other_describe));
        View warehouse = row((ListView) page.findViewById(R.id.clv_warehouse), 0);
        assertEquals("南山配送中心", text(warehouse, R.id.tv_name));
        assertEquals("the address reads once", "深圳市南山区科技园1号仓", text(warehouse, R.id.tv_address));

        // 王磊 is on an order (busy: no distance); 刘洋 is free, 20 km from the warehouse
        assertEquals("王磊", text(cell(grid, 0), R.id.tv_driver_name));
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.cc_status).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, 0).findViewById(R.id.tv_distance).getVisibility());
        assertEquals("刘洋", text(cell(grid, 1), R.id.tv_driver_name));
        assertEquals("距仓20KM", text(cell(grid, 1), R.id.tv_distance));
        // The trailing cell is no driver, so it shows no status.
        assertEquals(View.GONE, cell(grid, 2).findViewById(R.id.cc_status).getVisibility());

        // Each pair is an arrow and the section it folds; clicking twice must hide and then show,
        // so every section is open after the loop.
        int[][] folds = {{R.id.tv_detail_arrow, R.id.ll_detail}, {R.id.tv_schedule_arrow, R.id.ll_schedule},
                {R.id.tv_warehouse_arrow, R.id.clv_warehouse}};
        for (int[] fold : folds) {
            TestSupport.click(page.findViewById(fold[0]));
            assertEquals(View.GONE, page.findViewById(fold[1]).getVisibility());
            TestSupport.click(page.findViewById(fold[0]));
            assertEquals(View.VISIBLE, page.findViewById(fold[1]).getVisibility());
        }
        TestSupport.click(detail.findViewById(R.id.tv_detail_arrow)); // the screen's own fold hides both tabs
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail).getVisibility());

        TestSupport.click(page.findViewById(R.id.iv_tips));
        // The legend is a separate window, so it is found among the window roots rather than in
        // the activity's views.
        View legend = shownWindowWith(R.id.iv_close_bottom);
        assertNotNull(legend);
        TestSupport.click(legend.findViewById(R.id.iv_close_bottom));
        // After closing, no shown window holds the close button any more.
        assertNull(shownWindowWith(R.id.iv_close_bottom));
    }

    /** Job 25: "+" → a search → pick two → review, remove one → the grid (known driver keeps status and distance) → save; kept. */
    @Test
    public void arrangeDriversReviewThemAndSave() {
        BiaoDetailActivity2 detail = openTask(0, "广州白云冷链配送");
        // Two cells: 陈杰 and the trailing cell, which is clicked next to open the picker.
        AdapterView<?> grid = waitGrid(detail, 2);
        assertEquals("陈杰", text(cell(grid, 0), R.id.tv_driver_name));
        clickItem(grid, 1);
        Intent toArrange = started(ArrangeDriverAct.class);
        ArrangeDriverAct arrange = TestSupport.start(ArrangeDriverAct.class, toArrange);
        // The driver list is looked up by ArrangeDriverAct's own view, not by a fragment.
        ListView drivers = waitDrivers(arrange, 8);
        assertEquals("已选择：1人", TestSupport.text(arrange, R.id.tv_had_select));
        // A driver already on the task arrives ticked, and counts in the selected total.
        assertTrue(checked(drivers, "陈杰"));
        EditText search = (EditText) arrange.findViewById(R.id.cet_search);
        search.setText("杨");
        // A search narrows the list; clearing it restores all drivers so pick() can find both
        // names.
        TestSupport.waitFor("search rows", () -> drivers.getAdapter().getCount() == 3);
        search.setText("");
        pick(drivers, "杨帆");
        pick(drivers, "黄涛");
        // One driver already there plus two picks gives three.
        assertEquals("已选择：3人", TestSupport.text(arrange, R.id.tv_had_select));

        TestSupport.click(arrange.findViewById(R.id.tv_had_select));
        Intent toReview = started(HadSelectDriverAct.class);
        HadSelectDriverAct review = TestSupport.start(HadSelectDriverAct.class, toReview);
        assertEquals("已选择：3人", TestSupport.text(review, R.id.tvTitle));
        ListView picked = (ListView) review.findViewById(R.id.listveiw);
        assertEquals(3, picked.getAdapter().getCount());
        // The delete button of 黄涛's row drops him and the title count follows.
        TestSupport.click(row(picked, names(picked, R.id.tv_driver_name).indexOf("黄涛")).findViewById(R.id.iv_delete));
        assertEquals("已选择：2人", TestSupport.text(review, R.id.tvTitle));
        // The right button finishes the review with its result, which returnResult then hands to
        // the picker.
        TestSupport.click(review.findViewById(R.id.rlRight));
        returnResult(review, arrange, toReview);
        assertEquals("已选择：2人", TestSupport.text(arrange, R.id.tv_had_select));
        // Once the review's result is received, the picker unticks the removed driver.
        assertFalse(checked(drivers, "黄涛"));

        TestSupport.click(arrange.findViewById(R.id.btn_sure));
        returnResult(arrange, detail, toArrange);
        // Two drivers plus the trailing cell.
        assertEquals(3, grid.getAdapter().getCount());
        // 陈杰 keeps the distance he had; 杨帆's distance appears only after the save reloads the
        // grid.
        assertEquals("距仓8KM", text(cell(grid, 0), R.id.tv_distance));
        assertEquals("杨帆", text(cell(grid, 1), R.id.tv_driver_name));

        // Cleared so the wait matches the toast of this save.
        ShadowToast.reset();
        TestSupport.click(fragment(detail, BiaoDetailFragment.class).getView().findViewById(R.id.btn_save));
        TestSupport.waitFor("saved", () -> "安排成功".equals(TestSupport.lastToast()));
        // The grid reload is seen through the new driver's distance becoming visible.
        TestSupport.waitFor("grid reloaded", () -> cell(grid, 1).findViewById(R.id.tv_distance).getVisibility() == View.VISIBLE);
        assertEquals("距仓15KM", text(cell(grid, 1), R.id.tv_distance));

        // the task is now in operation, with the two drivers
        AdapterView<?> kept = waitGrid(openTask(1, "广州白云冷链配送"), 3);
        assertEquals("陈杰", text(cell(kept, 0), R.id.tv_driver_name));
        assertEquals("杨帆", text(cell(kept, 1), R.id.tv_driver_name));
    }

    /** ArrangeDriverAct: select all and none, search (upper-cased, picks kept), select all and none after a search, a search without match; each pick once. */
    @Test
    public void arrangeSelectsAllSearchesAndReportsNoMatch() {
        // Logged in first because this test starts the picker directly rather than through the
        // menu.
        TestSupport.login();
        ArrangeDriverAct arrange = TestSupport.start(ArrangeDriverAct.class,
                new Intent(app, ArrangeDriverAct.class).putExtra("mapkey", map("biao_id", 303, "driver_ids", "[]")));
        ListView drivers = waitDrivers(arrange, 8);
        View sure = arrange.findViewById(R.id.btn_sure);
        assertFalse(sure.isEnabled());

        TestSupport.click(arrange.findViewById(R.id.cb_all_no));
        assertEquals("已选择：8人", TestSupport.text(arrange, R.id.tv_had_select));
        assertEquals("全不选", TestSupport.text(arrange, R.id.cb_all_no));
        // stored() counts SelectedDriversDb rows, so each tick is written to the database at once.
        assertEquals(8, stored());
        TestSupport.click(arrange.findViewById(R.id.cb_all_no));
        assertEquals("已选择：0人", TestSupport.text(arrange, R.id.tv_had_select));
        assertFalse(checked(drivers, "张伟") || sure.isEnabled());
        assertEquals(0, stored());

        EditText search = (EditText) arrange.findViewById(R.id.cet_search);
        search.setText("粤b");
        // Typed letters are upper-cased in the search field.
        assertEquals("粤B", search.getText().toString());
        TestSupport.waitFor("search rows", () -> drivers.getAdapter().getCount() == 4);
        // Select-all is hidden while a search is shown.
        assertEquals(View.GONE, arrange.findViewById(R.id.ll_select_all).getVisibility());
        assertTrue(names(drivers, R.id.tv_driver_name).containsAll(Arrays.asList("王磊", "刘洋")));
        pick(drivers, "刘洋");
        assertEquals("已选择：1人", TestSupport.text(arrange, R.id.tv_had_select));
        assertEquals(1, stored());

        search.setText("");
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.ll_select_all).getVisibility());
        assertEquals(8, names(drivers, R.id.tv_driver_name).size());
        assertTrue(checked(drivers, "刘洋"));
        // Toggling all and then none clears every tick, including the pick made during the search.
        TestSupport.click(arrange.findViewById(R.id.cb_all_no));
        TestSupport.click(arrange.findViewById(R.id.cb_all_no));
        assertFalse("the ticks after a search follow select-all and none", checked(drivers, "刘洋"));
        // Picked again so exactly one driver is selected when sure is pressed.
        pick(drivers, "刘洋");

        search.setText("粤b");
        TestSupport.waitFor("search rows", () -> drivers.getAdapter().getCount() == 4);

        search.setText("无此人");
        TestSupport.waitFor("no match", () -> "暂无数据".equals(TestSupport.lastToast()));
        assertEquals(View.VISIBLE, arrange.findViewById(R.id.mEmptyLayout).getVisibility());
        // Sure still works while a search shows no rows, and hands back the one picked driver.
        TestSupport.click(sure);
        // Result code 24 with biao_id and driver_ids as strings, read back from the shadow.
        assertEquals(24, Shadows.shadowOf(arrange).getResultCode());
        Intent result = Shadows.shadowOf(arrange).getResultIntent();
        assertEquals("303", result.getStringExtra("biao_id"));
        assertEquals("204", result.getStringExtra("driver_ids"));
    }

    /** Job 24's driver cells: a distance wider than its cell is drawn smaller until it fits. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongDistanceShrinksToItsCell() {
        AutoFitTextView distance = new AutoFitTextView(app);
        distance.setText("距仓1234567KM");
        // Laid out to 60x40 and drawn into a bitmap of the same size; the text's measured width
        // must then fit in 60 px.
        distance.layout(0, 0, 60, 40);
        distance.draw(new Canvas(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(distance.getPaint().measureText("距仓1234567KM") <= 60);
    }

    /** A task gone from the server between list and detail: its message, and no tabs. */
    @Test
    public void detailOfAMissingTaskShowsTheServersMessage() {
        TestSupport.login();
        // Started directly with a map for a task id the server no longer has.
        BiaoDetailActivity2 detail = TestSupport.start(BiaoDetailActivity2.class, new Intent(app, BiaoDetailActivity2.class)
                .putExtra("mapkey", map("id", "399", "biao_name", "已删除的任务")).putExtra("stringkey", 0));
        TestSupport.waitFor("reply", () -> "标局不存在".equals(TestSupport.lastToast()));
        // On the error reply no pages are set, so the pager has no adapter.
        assertNull(((ViewPager) detail.findViewById(R.id.id_viewPager)).getAdapter());
    }

    /**
     * Job 42: the older task screen, started as the manifest declares it with the map its code reads:
     * detail, warehouse location, arranging and saving drivers, booking notes by date, abandoned ones.
     */
    @Test
    public void olderTaskScreenArrangesAndListsBookingNotes() {
        TestSupport.login();
        // The same intent is reused below to reopen the screen after each save.
        Intent intent = new Intent(app, BiaoDetailActivity.class).putExtra("mapkey", map("id", "301", "biao_name", "东莞松山湖电子料配送"));
        BiaoDetailActivity old = TestSupport.start(BiaoDetailActivity.class, intent);
        AdapterView<?> grid = (AdapterView<?>) old.findViewById(R.id.noScrollgridview);
        // Waits on both the grid and the address, so no check below runs before its data shows.
        TestSupport.waitFor("detail and drivers", () -> grid.getAdapter().getCount() == 3
                && TestSupport.text(old, R.id.tv_address).length() > 0);
        assertEquals("东莞松山湖电子料配送\n仓管王\n0769-22880001", TestSupport.text(old, R.id.tv_enterprise_info));
        assertEquals("东莞市松山湖工业北路", TestSupport.text(old, R.id.tv_address));
        assertTrue(TestSupport.text(old, R.id.tv_biao_detail).startsWith("4.2米厢式\n东莞全市\n80 KM\n"));
        assertTrue(TestSupport.text(old, R.id.tv_shipping_schedule).startsWith("2024-01-01至2027-01-28\n2车"));
        TestSupport.click(old.findViewById(R.id.tv_schedule_arrow));
        assertEquals(View.GONE, old.findViewById(R.id.ll_schedule).getVisibility());

        TestSupport.click(old.findViewById(R.id.ll_address));
        // The latitude travels as a string in the map handed to LocationActivity.
        assertEquals("22.9237", ((Map) started(LocationActivity.class).getSerializableExtra("mapkey")).get("latitude"));

        // Position 2 is the trailing cell of three, which opens the picker with the two drivers
        // ticked.
        clickItem(grid, 2);
        Intent toArrange = started(ArrangeDriverAct.class);
        ArrangeDriverAct arrange = TestSupport.start(ArrangeDriverAct.class, toArrange);
        ListView drivers = waitDrivers(arrange, 8);
        assertEquals("已选择：2人", TestSupport.text(arrange, R.id.tv_had_select));
        pick(drivers, "陈杰");
        TestSupport.click(arrange.findViewById(R.id.btn_sure));
        returnResult(arrange, old, toArrange);
        // Three drivers plus the trailing cell.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("陈杰", text(cell(grid, 2), R.id.tv_driver_name));
        TestSupport.click(old.findViewById(R.id.btn_save));
        // This screen finishes after a successful save, so the wait ends on isFinishing.
        TestSupport.waitFor("saved", old::isFinishing);
        assertEquals("安排成功", TestSupport.lastToast());
        // Reopened with the same intent, the screen shows the drivers saved on the server.
        BiaoDetailActivity reopened = TestSupport.start(BiaoDetailActivity.class, intent);
        AdapterView<?> kept = (AdapterView<?>) reopened.findViewById(R.id.noScrollgridview);
        TestSupport.waitFor("kept drivers", () -> kept.getAdapter().getCount() == 4);
        assertEquals("陈杰", text(cell(kept, 2), R.id.tv_driver_name));

        TestSupport.click(reopened.findViewById(R.id.rlRight));
        Intent toNotes = started(BookingNoteAct.class);
        // The task id reaches the booking notes as an int extra.
        assertEquals(301, toNotes.getIntExtra("stringkey", 0));
        BookingNoteAct notes = TestSupport.start(BookingNoteAct.class, toNotes);
        assertEquals(Arrays.asList("TY2024000401", "TY2024000402", "TY2024000403"), notesByDate(notes, "总共3单"));

        TestSupport.click(notes.findViewById(R.id.rlRight));
        AbandonBookingNoteAct abandoned = TestSupport.start(AbandonBookingNoteAct.class, started(AbandonBookingNoteAct.class));
        assertEquals("废弃预约条", TestSupport.text(abandoned, R.id.tvTitle));
        assertEquals(Arrays.asList("TY2024000406", "TY2024000407"), notesByDate(abandoned, "总共2单"));

        // every driver removed in the review: the picker hands back none, and none is saved
        clickItem(kept, 3);
        Intent toArrangeAgain = started(ArrangeDriverAct.class);
        ArrangeDriverAct again = TestSupport.start(ArrangeDriverAct.class, toArrangeAgain);
        waitDrivers(again, 8);
        TestSupport.click(again.findViewById(R.id.tv_had_select));
        Intent toReview = started(HadSelectDriverAct.class);
        HadSelectDriverAct review = TestSupport.start(HadSelectDriverAct.class, toReview);
        // Each delete shifts the rows up, so row 0 is removed three times.
        for (int i = 0; i < 3; i++) {
            TestSupport.click(row((ListView) review.findViewById(R.id.listveiw), 0).findViewById(R.id.iv_delete));
        }
        TestSupport.click(review.findViewById(R.id.rlRight));
        returnResult(review, again, toReview);
        TestSupport.click(again.findViewById(R.id.btn_sure));
        returnResult(again, reopened, toArrangeAgain);
        TestSupport.click(reopened.findViewById(R.id.btn_save));
        TestSupport.waitFor("saved", reopened::isFinishing);
        BiaoDetailActivity emptied = TestSupport.start(BiaoDetailActivity.class, intent);
        TestSupport.waitFor("detail", () -> TestSupport.text(emptied, R.id.tv_address).length() > 0);
        TestSupport.settle();
        // Only the trailing cell is left: no driver was saved.
        assertEquals(1, ((AdapterView<?>) emptied.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
    }

    /** The review screen opened before any driver was ever stored: an empty list. */
    @Test
    public void reviewBeforeAnyDriverWasStored() {
        HadSelectDriverAct review = TestSupport.start(HadSelectDriverAct.class, new Intent(app, HadSelectDriverAct.class)
                .putExtra("mapkey", map("name", "已选择：0人", "biao_id", "303")));
        assertEquals(0, ((ListView) review.findViewById(R.id.listveiw)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    private SpecialTaskAct specialTasks() {
        // Logs in, opens the main menu and its special-task entry, then starts the SpecialTaskAct
        // that click queued.
        TestSupport.login();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
        TestSupport.click(main.findViewById(R.id.rb_menu));
        TestSupport.click(main.findViewById(R.id.tv_special_task));
        return TestSupport.start(SpecialTaskAct.class, started(SpecialTaskAct.class));
    }

    /** From the menu, the named task of a tab, opened as its row opens it. */
    private BiaoDetailActivity2 openTask(int tab, String name) {
        SpecialTaskAct tasks = specialTasks();
        TestSupport.click(tab(tasks, tab));
        // Each tab's rows live in its own fragment class.
        ListView list = waitRows(tasks, tab == 0 ? TaskFragment.class : TaskFragment2.class);
        row(list, names(list).indexOf(name)).performClick();
        return TestSupport.start(BiaoDetailActivity2.class, started(BiaoDetailActivity2.class));
    }

    /** Picks yesterday..today as SelectDateAct returns a range; the SNs then listed, sorted. */
    private List<String> notesByDate(Activity notes, String total) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // The first page counts as loaded when the list head shows and no loading dialog is up.
        TestSupport.waitFor("first page", () -> notes.findViewById(R.id.ll_list_head).getVisibility() == View.VISIBLE && !loading());
        TestSupport.click(notes.findViewById(R.id.iv_sel_date));
        // The date screen is not run; its result is delivered directly, with 86400000 ms making
        // the start one day before today.
        Shadows.shadowOf(notes).receiveResult(started(SelectDateAct.class), Activity.RESULT_OK, new Intent().putExtra("fromType", 1)
                .putExtra("date_start", day.format(new Date(now - 86400000L))).putExtra("date_end", day.format(new Date(now))));
        TestSupport.waitFor("notes of the range", () -> !loading());
        assertEquals(total, TestSupport.text(notes, R.id.tv_count));
        List<String> sns = names(((PullToRefreshListView) notes.findViewById(R.id.lvDatas)).getRefreshableView(), R.id.tv_sn);
        // The label prefix is stripped so the SNs sort and compare as bare numbers.
        sns.replaceAll(sn -> sn.replace("托运单号：", ""));
        Collections.sort(sns);
        return sns;
    }

    /** The first started screen of the class, skipping others (the host keeps one queue); null if none. */
    private static Intent started(Class<?> cls) {
        Intent i;
        // Non-matching intents are consumed while searching, so a later call can no longer see
        // them.
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Hands the finished screen's result to the one that started it with the request. */
    private static void returnResult(Activity done, Activity caller, Intent request) {
        // The screen must have finished, otherwise its result is not final.
        assertTrue(done.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(done);
        // The original request intent is passed, so the caller's request code matches.
        Shadows.shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Arguments alternate key and value; keys must be Strings, and values keep their types, so
     * "303" and 303 stay different.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static boolean loading() {
        // A dialog that is still showing is taken as a load in progress.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static View tab(SpecialTaskAct tasks, int i) {
        // Tabs are the tab layout's children in order, so index 0 is the first tab.
        return ((ViewGroup) tasks.findViewById(R.id.id_tablyout)).getChildAt(i);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // An exact class match, so a subclass is not returned; fragments without a view are
            // skipped.
            if (f.getClass() == cls && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static ListView waitRows(FragmentActivity a, Class<? extends Fragment> cls) {
        TestSupport.waitFor(cls.getSimpleName() + " rows", () -> fragment(a, cls) != null && ((ListView) fragment(a, cls)
                .getView().findViewById(android.R.id.list)).getAdapter().getCount() > 2);
        return (ListView) fragment(a, cls).getView().findViewById(android.R.id.list);
    }

    private static AdapterView<?> waitGrid(BiaoDetailActivity2 detail, int cells) {
        TestSupport.waitFor("drivers grid", () -> fragment(detail, BiaoDetailFragment.class) != null && ((AdapterView<?>)
                fragment(detail, BiaoDetailFragment.class).getView().findViewById(R.id.noScrollgridview)).getAdapter().getCount() == cells);
        return (AdapterView<?>) fragment(detail, BiaoDetailFragment.class).getView().findViewById(R.id.noScrollgridview);
    }

    private static ListView waitDrivers(ArrangeDriverAct arrange, int count) {
        ListView list = ((PullToRefreshListView) arrange.findViewById(R.id.ptr_lv)).getRefreshableView();
        // The adapter reports two more rows than there are drivers; names() later drops them by
        // subtracting header and footer counts.
        TestSupport.waitFor("drivers", () -> list.getAdapter().getCount() == count + 2);
        return list;
    }

    /** Lays the list out tall enough for all its rows; the view at an adapter position. */
    private static View cell(AdapterView<?> list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        // getChildAt returns null for a position outside the laid-out children.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View row(ListView list, int i) {
        // Turns a data index into an adapter position by adding the header count.
        return cell(list, i + list.getHeaderViewsCount());
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Settled after the click so screens it starts or views it changes are ready to check.
        list.performItemClick(cell(list, position), position, list.getItemIdAtPosition(position));
        TestSupport.settle();
    }

    private static List<String> names(ListView list) {
        return names(list, R.id.tv_route_name);
    }

    private static List<String> names(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Headers and footers are excluded, so a 10-entry adapter with two of them yields eight
        // names.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    private static void pick(ListView drivers, String name) {
        // clickItem takes adapter positions, so the header count is added to the name's index.
        clickItem(drivers, names(drivers, R.id.tv_driver_name).indexOf(name) + drivers.getHeaderViewsCount());
    }

    private static boolean checked(ListView drivers, String name) {
        return ((CheckBox) row(drivers, names(drivers, R.id.tv_driver_name).indexOf(name)).findViewById(R.id.cb_select)).isChecked();
    }

    private static int stored() {
        try {
            List<SelectedDriversDb> all = RootApp.getDbManager().selector(SelectedDriversDb.class).findAll();
            // findAll gives null on an empty table, counted as 0.
            return all == null ? 0 : all.size();
        } catch (Exception e) {
            // Database errors fail the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown window (a popup) holding the view id, or null. */
    private static View shownWindowWith(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Only shown roots count, so a closed popup no longer matches.
            if (root != null && root.findViewById(id) != null && root.isShown()) {
                return root;
            }
        }
        return null;
    }
}
