/*
 * Robolectric tests that walk the violation list, violation search, violation detail, code-to-car
 * binding and local-database screens through the app's own activities, after signing in through
 * TestSupport against its test server. Each flow opens MainActivity, taps a menu entry, then reads
 * the intent the screen started and starts that activity by hand, because a started activity is
 * only recorded, not launched. Network replies are handled on the main looper, so every check that
 * depends on one goes through waitFor. The private helpers find shown views by walking the view
 * tree, turn the date wheels, and feed activity results back to the screen that asked for them.
 */
package cn.oblavan.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.oblavan.manager.act.DatabaseActivity;
import cn.oblavan.manager.act.ScanResultAct;
import cn.oblavan.manager.act.SearchViolationListAct;
import cn.oblavan.manager.act.SelectDateAct;
import cn.oblavan.manager.act.ViolationActivity;
import cn.oblavan.manager.act.ViolationDetailAct;
import cn.oblavan.manager.act.ZxingActivity;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.entity.ViolationBean.DataBean.RowsBean;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.wight.DateTimePickerView;
import cn.oblavan.manager.wight.ImageWatcher;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static cn.oblavan.manager.TestSupport.lastToast;
import static cn.oblavan.manager.TestSupport.nextStarted;
import static cn.oblavan.manager.TestSupport.text;
import static cn.oblavan.manager.TestSupport.waitFor;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Violations (jobs 32-34), binding a code to a car (job 35) and the local-database screen (job 43). */
@RunWith(RobolectricTestRunner.class)
public class ViolationScanTest {
    /**
     * The Robolectric application, used to build intents, grant permissions, reach the latest
     * popup window and read the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test and reports external storage as mounted, so any storage-state check
     * the screens make finds it available.
     */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Job 32: three status tabs, rows grouped by month with their count, paging and pull-to-refresh. */
    @Test
    public void violationsByStatusGroupedByMonthAndPaged() throws Exception {
        // Signs in, opens the menu and starts the violation screen from the intent its menu entry
        // produced.
        ViolationActivity va = violations();
        // Status 0 is the first tab's page; pageList waits until the fragment with that status
        // argument exists and has a view.
        StickyListHeadersListView list = pageList(va, 0);
        // The test expects the first page to hold ten rows.
        waitFor("page 1", () -> list.getAdapter().getCount() == 10);
        assertEquals("粤S12345", texts(list, R.id.tv_car_num).get(0));
        // Turning the status texts into a set checks that every shown row carries the same status.
        assertEquals(Collections.singleton("未处理"), new HashSet<>(texts(list, R.id.tv_status)));
        assertHeaderCounts(list);

        // Row 9 is the last of the ten loaded rows. After settling, the idle scroll state is
        // reported to the screen's scroll listener, which has to load the next page; the count
        // then grows from 10 to 11.
        list.setSelection(9);
        TestSupport.settle();
        scrolled(list);
        waitFor("page 2", () -> list.getAdapter().getCount() == 11);
        // Index 10 is the one row the second page added.
        assertEquals("WZ0006765", rows(list).get(10).getSN());
        // Selecting the new row brings its month header on screen, so the header counts are
        // checked again with eleven rows.
        list.setSelection(10);
        TestSupport.settle();
        assertHeaderCounts(list);

        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) page(va, 0)).onRefresh();
        // onRefresh is called on the fragment directly; the list goes back to the ten rows of the
        // first page.
        waitFor("refreshed page 1", () -> list.getAdapter().getCount() == 10);

        // Tab order and status numbers differ: tab 1 shows the status 2 page and tab 2 shows the
        // status 1 page.
        tab(va, 1);
        StickyListHeadersListView uploaded = pageList(va, 2);
        waitFor("已上传", () -> uploaded.getAdapter().getCount() == 3);
        assertEquals(Collections.singleton("已上传"), new HashSet<>(texts(uploaded, R.id.tv_status)));
        tab(va, 2);
        StickyListHeadersListView handled = pageList(va, 1);
        waitFor("已处理", () -> handled.getAdapter().getCount() == 2);
        // The order of the plates is checked, not just the set.
        assertEquals(Arrays.asList("粤B56789", "粤S34567"), texts(handled, R.id.tv_car_num));
    }

    /** Job 32: a month picked from the header, a date range from the label, an empty month, and clearing. */
    @Test
    public void violationsFilteredByMonthOrRangeAndCleared() throws Exception {
        ViolationActivity va = violations();
        Fragment open = page(va, 0);
        StickyListHeadersListView list = list(open.getView());
        waitFor("page 1", () -> list.getAdapter().getCount() == 10);
        // Dates are yyyyMM strings. inMonth counts the page-1 rows of row 5's month, and the
        // filtered list must come back with exactly that many.
        String month = rows(list).get(5).getViolation_date();
        long inMonth = rows(list).stream().filter(r -> r.getViolation_date().equals(month)).count();

        // Month mode is opened from the first shown header; cal turns the yyyyMM string into the
        // 15th of that month.
        pickDate(va, first(list, R.id.ll_select), true, cal(month), null);
        // The clear-date icon only shows once a filter is active, so both conditions together mean
        // the filtered reply has been applied.
        waitFor("month rows", () -> open.getView().findViewById(R.id.iv_clean_date).isShown()
                && list.getAdapter().getCount() == inMonth);
        // The label puts a dash after the four-digit year of the yyyyMM value.
        assertEquals(month.substring(0, 4) + "-" + month.substring(4), label(open));
        assertTrue(rows(list).stream().allMatch(r -> r.getViolation_date().equals(month)));
        assertEquals("共" + inMonth + "条违章", texts(list, R.id.tv_vio_count).get(0));

        // The range runs from twelve days back to today; the label shows both days on two lines,
        // and four rows come back in the asserted order.
        Calendar from = daysAgo(12);
        pickDate(va, open.getView().findViewById(R.id.tv_date), false, from, daysAgo(0));
        waitFor("range rows", () -> (day(from) + "\n" + day(daysAgo(0))).equals(label(open)) && list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("粤S12345", "粤B45678", "粤A89012", "粤B67890"), cars(list));

        // A month 150 days back must have no rows: the screen shows the empty layout and the
        // toast, and still labels the chosen month.
        Calendar empty = daysAgo(150);
        pickDate(va, open.getView().findViewById(R.id.tv_date), true, empty, null);
        waitFor("empty month", () -> "暂无违章记录".equals(lastToast()));
        assertTrue(open.getView().findViewById(R.id.mEmptyLayout).isShown());
        assertEquals(new SimpleDateFormat("yyyy-MM").format(empty.getTime()), label(open));

        // Clearing the date removes the filter: all ten rows return and the header strip is
        // hidden.
        TestSupport.click(open.getView().findViewById(R.id.iv_clean_date));
        waitFor("all rows again", () -> list.getAdapter().getCount() == 10 && list.isShown());
        assertFalse(open.getView().findViewById(R.id.list_head).isShown());
    }

    /** Job 33: search on the tab's status, an empty query, a search sent again before its reply, history kept on opening a row and shown once after a search without hits, and a date range. */
    @Test
    public void searchViolationsKeepsHistoryAndFiltersByDate() throws Exception {
        ViolationActivity va = violations();
        // Tab 1 holds status 2, and that status is passed to the search screen as the "stringkey"
        // extra.
        tab(va, 1);
        TestSupport.click(va.findViewById(R.id.tv_search));
        Intent searchIntent = nextStarted(va);
        assertEquals(2, searchIntent.getIntExtra("stringkey", -1));
        // The search screen is started by hand from the recorded intent; with no stored terms the
        // history panel is hidden.
        SearchViolationListAct search = TestSupport.start(SearchViolationListAct.class, searchIntent);
        assertFalse(search.findViewById(R.id.ll_history_parent).isShown());

        // An empty query is refused with a toast, and no request is made.
        TestSupport.click(search.findViewById(R.id.tv_search));
        assertEquals("请输入搜索内容", lastToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("无此车");
        // Enter sends a first query, and the text is then changed and sent again before the first
        // reply arrives; the two asserted rows are the ones that match the second term only.
        search.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((EditText) search.findViewById(R.id.et_search)).setText("粤A"); // searched again before the reply
        TestSupport.click(search.findViewById(R.id.tv_search));
        StickyListHeadersListView list = list(search.getWindow().getDecorView());
        waitFor("results", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("粤A78901", "粤A89012"), cars(list));
        assertEquals(Collections.singleton("已上传"), new HashSet<>(texts(list, R.id.tv_status)));

        // A day range picked from the results' first header narrows the list to one row.
        pickDate(search, first(list, R.id.ll_select), false, daysAgo(13), daysAgo(0));
        waitFor("range results", () -> list.getAdapter().getCount() == 1 && search.findViewById(R.id.iv_clean_date).isShown());
        assertEquals(Arrays.asList("粤A78901"), cars(list));

        // Opening a row starts the detail screen with the RowsBean as the serializable "mapkey"
        // extra.
        clickRow(list, 0);
        Intent detail = nextStarted(search);
        assertEquals(ViolationDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("WZ0006644", ((RowsBean) detail.getSerializableExtra("mapkey")).getSN());

        // A new search screen started from the same intent shows the stored history; only the
        // second term was stored, so there is one label.
        SearchViolationListAct again = TestSupport.start(SearchViolationListAct.class, searchIntent);
        assertTrue(again.findViewById(R.id.ll_history_parent).isShown());
        ViewGroup labels = again.findViewById(R.id.fl_layout);
        assertEquals(1, labels.getChildCount());
        // Tapping a label copies its term back into the search box.
        TestSupport.click(labels.getChildAt(0));
        assertEquals("粤A", text(again, R.id.et_search));
        ((EditText) again.findViewById(R.id.et_search)).setText("无此车");
        // After a search with no hits, the label row still holds a single entry.
        TestSupport.click(again.findViewById(R.id.tv_search));
        waitFor("no hits", () -> again.getString(R.string.no_violation).equals(lastToast()));
        assertEquals("each stored term once", 1, labels.getChildCount());
        // The delete icon clears every label.
        TestSupport.click(again.findViewById(R.id.iv_delete));
        assertEquals(0, labels.getChildCount());
    }

    /** Job 34: a handled violation with its photo in the viewer; an uploaded one without photos; an open one. */
    @Test
    public void violationDetailShowsItsRecordAndPhotos() throws Exception {
        ViolationActivity va = violations();
        tab(va, 2);
        // The second tab shows the status 1 page, whose two rows are handled violations.
        StickyListHeadersListView handled = pageList(va, 1);
        waitFor("已处理", () -> handled.getAdapter().getCount() == 2);
        clickRow(handled, 0);
        // open asserts that the recorded intent names the detail class and then starts it.
        ViolationDetailAct detail = open(va, ViolationDetailAct.class);
        RowsBean row = rows(handled).get(0);
        assertEquals("已处理", text(detail, R.id.tv_vio_status));
        assertEquals("WZ0006655", text(detail, R.id.tv_sn));
        // Times arrive as epoch seconds; the detail must show them formatted the way the time
        // helper formats them.
        assertEquals(time(row.getViolation_time()), text(detail, R.id.tv_date));
        assertEquals(time(row.getAccept_time()), text(detail, R.id.tv_deal_time));
        // Only the leading lines of this field are fixed, so the check uses startsWith.
        assertTrue(text(detail, R.id.tv_amount_way).startsWith("200元\n3分\n深圳市交警支队\n窗口处理\n"));
        assertEquals("无", text(detail, R.id.tv_remark));
        ViewGroup pics = detail.findViewById(R.id.mpl_pictures);
        // The record has one photo. Tapping it adds an ImageWatcher as the last child of the
        // content view.
        assertEquals(1, pics.getChildCount());
        TestSupport.click(pics.getChildAt(0));
        ViewGroup content = detail.findViewById(android.R.id.content);
        ImageWatcher watcher = (ImageWatcher) content.getChildAt(content.getChildCount() - 1);
        assertTrue(watcher.isShown());
        // The first Back only hides the viewer; the second one finishes the screen.
        detail.onBackPressed();
        assertFalse(watcher.isShown());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        tab(va, 1);
        StickyListHeadersListView uploaded = pageList(va, 2);
        waitFor("已上传", () -> uploaded.getAdapter().getCount() == 3);
        // Row 2 of the uploaded list has no photos: the no-picture text shows and the deal-time
        // row stays hidden.
        clickRow(uploaded, 2);
        ViolationDetailAct noPics = open(va, ViolationDetailAct.class);
        assertEquals("已上传", text(noPics, R.id.tv_vio_status));
        assertTrue(noPics.findViewById(R.id.tv_noPic).isShown());
        assertFalse(noPics.findViewById(R.id.ll_deal_time).isShown());

        // Back on the first tab, its already loaded list is reused for the open violation.
        tab(va, 0);
        clickRow(pageList(va, 0), 0);
        ViolationDetailAct pending = open(va, ViolationDetailAct.class);
        assertEquals("未处理", text(pending, R.id.tv_vio_status));
        assertFalse(pending.findViewById(R.id.ll_remark_pic).isShown());
    }

    /** Job 35 by scan: camera permission first; no "cn=" is refused; a bound code moves to a car with a code, after asking. */
    @Test
    public void scannedCodeIsReboundAfterConfirmation() throws Exception {
        // scanner() signs in and opens the scan screen. Without the camera permission the screen
        // asks with request code 11 and adds no capture fragment.
        ZxingActivity scanner = scanner();
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(11, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertNull(scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container));
        // Each getNextStartedActivity call takes one intent off the queue, so this empty loop
        // drains it and later checks see only what the scans start.
        while (nextStarted(scanner) != null) {
            continue; // the permission request and what the earlier screens started
        }
        // The grant is made and its result delivered by hand; settling lets the capture fragment
        // be added.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(11, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.settle();
        CaptureFragment capture = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);

        // The decode callback is called directly with no bitmap. A text without a cn= parameter
        // gets the refusal toast and starts nothing.
        capture.getAnalyzeCallback().onAnalyzeSuccess(null, "https://qr.oblavan.example/car?id=P0001");
        assertEquals("抱歉，桩信息不存在", lastToast());
        assertNull(nextStarted(scanner));
        // cn= is found even when it is not the first parameter. The assertion takes that intent
        // off the queue, so the next call sees the third scan's intent.
        capture.getAnalyzeCallback().onAnalyzeSuccess(null, "https://qr.oblavan.example/car?v=2&cn=P0001");
        assertEquals("the code after cn=", "P0001", nextStarted(scanner).getStringExtra("mapkey"));
        capture.getAnalyzeCallback().onAnalyzeSuccess(null, "https://qr.oblavan.example/car?cn=P0001");
        Intent next = nextStarted(scanner);
        assertEquals("P0001", next.getStringExtra("mapkey"));
        // The result screen looks the code up and shows the plate it is bound to.
        ScanResultAct result = TestSupport.start(ScanResultAct.class, next);
        waitFor("bound plate", () -> "粤S12345".equals(text(result, R.id.tv_isBind)));

        ((EditText) result.findViewById(R.id.cet_car_num)).setText("B45678");
        // This plate already has a code, so the screen asks first. The wait also checks for the
        // content view because the latest dialog can be an earlier one without it.
        TestSupport.click(result.findViewById(R.id.btn_submit));
        waitFor("confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("该车辆已绑定二维码，是否继续绑定？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // Confirming binds the code; both the result screen and the scanner finish.
        TestSupport.click(confirm.findViewById(R.id.dialog_button_finish));
        waitFor("bound", () -> result.isFinishing());
        assertEquals("绑定成功", lastToast());
        assertTrue(scanner.isFinishing());

        // A fresh result screen started from the same intent looks the code up again and shows the
        // new plate.
        ScanResultAct reopened = TestSupport.start(ScanResultAct.class, next);
        waitFor("bound plate kept", () -> "粤B45678".equals(text(reopened, R.id.tv_isBind)));
    }

    /** Job 35 by hand: one torch state for scanner and dialog; a blank code; an unknown plate; a car without code. */
    @Test
    public void typedCodeBindsACarWithoutCode() throws Exception {
        // The permission is granted before the screen opens, so the capture fragment is created
        // without the request round trip.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ZxingActivity scanner = scanner();
        // A volume key must not close the scanner.
        scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse("only Back closes the scanner", scanner.isFinishing());
        // The torch state lives in CodeUtils and is shared by the scan screen and the input
        // dialog; the screen's label switches to the turn-off text.
        TestSupport.click(scanner.findViewById(R.id.ll_open_light));
        assertTrue(CodeUtils.isLightOn());
        assertEquals("关闭手电筒", text(scanner, R.id.tv_light));
        // The dialog's checkbox follows that shared state. The first tap turns both off, the
        // second turns both on, and closing the dialog turns the torch off and dismisses it.
        TestSupport.click(scanner.findViewById(R.id.ll_input_num));
        Dialog input = ShadowDialog.getLatestDialog();
        CheckBox light = input.findViewById(R.id.dia_cb_light);
        TestSupport.click(input.findViewById(R.id.ll_light));
        assertFalse(CodeUtils.isLightOn() || light.isChecked());
        TestSupport.click(input.findViewById(R.id.ll_light));
        assertTrue(CodeUtils.isLightOn() && light.isChecked());
        TestSupport.click(input.findViewById(R.id.ll_close));
        assertFalse(CodeUtils.isLightOn() || light.isChecked() || input.isShowing());

        TestSupport.click(scanner.findViewById(R.id.ll_input_num));
        input = ShadowDialog.getLatestDialog();
        EditText code = input.findViewById(R.id.et_charge_num);
        // A whitespace-only code keeps the confirm button disabled.
        code.setText("  ");
        assertFalse(input.findViewById(R.id.btn_sure).isEnabled());
        code.setText("P0777");
        // Confirming dismisses the dialog and starts the result screen with the typed code as
        // "mapkey".
        TestSupport.click(input.findViewById(R.id.btn_sure));
        assertFalse(input.isShowing());
        Intent next = nextStarted(scanner);
        assertEquals("P0777", next.getStringExtra("mapkey"));
        ScanResultAct result = TestSupport.start(ScanResultAct.class, next);
        // An unbound code shows the no-car text.
        waitFor("not bound", () -> "无".equals(text(result, R.id.tv_isBind)));

        // The province picked in the popup becomes the first character of the plate.
        province(result, "京");
        ((EditText) result.findViewById(R.id.cet_car_num)).setText("B67890");
        ((EditText) result.findViewById(R.id.cet_car_num)).append("😀");
        // The field drops the appended emoji and keeps the six typed characters.
        assertEquals("the emoji is rolled back", "B67890", text(result, R.id.cet_car_num));
        TestSupport.click(result.findViewById(R.id.btn_submit));
        // With this province the plate is unknown: a toast is shown and the screen stays open.
        // With the other province the same number binds.
        waitFor("unknown plate", () -> "未查询到该车辆".equals(lastToast()));
        assertFalse(result.isFinishing());
        province(result, "粤");
        TestSupport.click(result.findViewById(R.id.btn_submit));
        waitFor("bound", () -> result.isFinishing());
        assertEquals("绑定成功", lastToast());
        assertTrue(scanner.isFinishing());
        // Reopening shows the bound plate as province plus number.
        ScanResultAct reopened = TestSupport.start(ScanResultAct.class, next);
        waitFor("bound plate kept", () -> "粤B67890".equals(text(reopened, R.id.tv_isBind)));
    }

    /** Job 43: the image downloaded on opening; save and list; update renames the age-18 row; delete removes the age-19 row, lists, then drops the table; notifications. */
    @Test
    public void databaseScreenSavesListsAndNotifies() throws Exception {
        // Signs in before the database screen opens.
        TestSupport.login();
        // Empties the local table, so the first query shows the no-data text.
        RootApp.getDbManager().delete(SelectedDriversDb.class);
        DatabaseActivity db = TestSupport.start(DatabaseActivity.class, new Intent(app, DatabaseActivity.class));
        View root = db.getWindow().getDecorView();
        // The image view gets its drawable once the download has finished.
        waitFor("the downloaded image", () -> ((ImageView) db.findViewById(R.id.iv)).getDrawable() != null);
        TestSupport.click(button(root, "查"));
        assertEquals("暂无数据", text(db, R.id.tv_result));
        ((EditText) db.findViewById(R.id.name_et)).setText("张三");
        ((EditText) db.findViewById(R.id.age_et)).setText("18");
        // Two rows are added. The listing shows each row's field text; the name lands in realname
        // and the age in avatar, and the first row's driver_id of 9 is set by the screen, not
        // typed.
        TestSupport.click(button(root, "增"));
        ((EditText) db.findViewById(R.id.name_et)).setText("李四");
        ((EditText) db.findViewById(R.id.age_et)).setText("19");
        TestSupport.click(button(root, "增"));
        String listed = text(db, R.id.tv_result);
        assertTrue(listed, listed.contains("driver_id=9, realname='张三', avatar='18'") && listed.contains("realname='李四', avatar='19'"));
        // Update renames the age-18 row; the rest of the listing must be unchanged.
        TestSupport.click(button(root, "改"));
        assertEquals(listed.replace("张三", "赵四s"), text(db, R.id.tv_result));
        // Delete leaves one line in the listing, and the query that follows finds no data.
        TestSupport.click(button(root, "删"));
        listed = text(db, R.id.tv_result);
        assertTrue(listed, listed.contains("realname='赵四s', avatar='18'") && !listed.contains("李四") && listed.trim().split("\n").length == 1);
        TestSupport.click(button(root, "查"));
        assertEquals("暂无数据", text(db, R.id.tv_result));

        // The two buttons post notifications with ids 0 and 1 on their own channels; each text
        // ends with a counter, 0 for the first and 1 for the second.
        TestSupport.click(button(root, "聊天消息"));
        TestSupport.click(button(root, "订阅消息"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification chat = shadowOf(nm).getNotification(0), subscribe = shadowOf(nm).getNotification(1);
        assertEquals("chat", chat.getChannelId());
        assertEquals("今天中午吃什么？0", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("subscribe", subscribe.getChannelId());
        assertEquals("地铁沿线30万商铺抢购中！1", subscribe.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Login, menu, violation entry, then the violation screen started from its intent.
     */
    private ViolationActivity violations() throws Exception {
        MainActivity main = menu();
        TestSupport.click(main.findViewById(R.id.tv_violation));
        return open(main, ViolationActivity.class);
    }

    /**
     * Settles after opening so that the work the scanner starts on creation, such as asking for
     * the camera, has run.
     */
    private ZxingActivity scanner() throws Exception {
        MainActivity main = menu();
        TestSupport.click(main.findViewById(R.id.tv_car_scan));
        ZxingActivity scanner = open(main, ZxingActivity.class);
        TestSupport.settle();
        return scanner;
    }

    /**
     * Signs in on every call, then taps the menu tab so that its entries are on screen.
     */
    private MainActivity menu() throws Exception {
        TestSupport.login();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
        TestSupport.click(main.findViewById(R.id.rb_menu));
        return main;
    }

    /**
     * Takes the last recorded intent off the queue, so each screen opened this way needs its own
     * new start.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return TestSupport.start(cls, next);
    }

    /**
     * Finds a page by its "status" argument. The -1 default skips fragments without one, and null
     * is returned until the page exists.
     */
    private static Fragment page(ViolationActivity va, int status) {
        for (Fragment f : va.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("status", -1) == status) {
                return f;
            }
        }
        return null;
    }

    /**
     * Clicks the tab layout's child at that index; the index is the tab position, not the status.
     */
    private static void tab(ViolationActivity va, int index) throws Exception {
        TestSupport.click(((ViewGroup) va.findViewById(R.id.id_tablyout)).getChildAt(index));
    }

    /**
     * Waits because right after a tab switch the fragment or its view may not exist yet.
     */
    private static StickyListHeadersListView pageList(ViolationActivity va, int status) {
        waitFor("page of status " + status, () -> page(va, status) != null && page(va, status).getView() != null);
        return list(page(va, status).getView());
    }

    private static StickyListHeadersListView list(View root) {
        return root.findViewById(R.id.uphl);
    }

    /**
     * Reads items from the adapter, so the list holds every loaded row, not only the rows on
     * screen.
     */
    private static List<RowsBean> rows(StickyListHeadersListView list) {
        return IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> (RowsBean) list.getAdapter().getItem(i)).collect(toList());
    }

    private static List<String> cars(StickyListHeadersListView list) {
        return rows(list).stream().map(RowsBean::getCar_number).collect(toList());
    }

    /** Every month header on screen counts the rows of its month. */
    private static void assertHeaderCounts(StickyListHeadersListView list) {
        // Only shown headers are checked, and there must be at least one. Each label is compared
        // with DateUtil.dateForMonth of every row's date, and the count text sits in the header's
        // parent, not the header itself.
        List<View> heads = views(list, R.id.ll_select);
        assertFalse(heads.isEmpty());
        for (View h : heads) {
            String label = ((TextView) h.findViewById(R.id.tv_date)).getText().toString();
            long n = rows(list).stream().filter(r -> DateUtil.dateForMonth(r.getViolation_date()).equals(label)).count();
            TextView count = ((View) h.getParent()).findViewById(R.id.tv_vio_count);
            assertEquals(label, "共" + n + "条违章", count.getText().toString());
        }
    }

    /** The list settles at its end: the scroll listener the screen registered hears it. */
    private static void scrolled(StickyListHeadersListView list) throws Exception {
        // The listener the screen set is read from AbsListView's private field on the wrapped
        // ListView and told that scrolling stopped.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ListView inner = list.getWrappedList();
        ((AbsListView.OnScrollListener) f.get(inner)).onScrollStateChanged(inner, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * ListView only holds views for visible rows, so the child index is the position minus the
     * first visible position; the row must be on screen.
     */
    private static void clickRow(StickyListHeadersListView list, int pos) {
        ListView inner = list.getWrappedList();
        inner.performItemClick(inner.getChildAt(pos - inner.getFirstVisiblePosition()), pos, inner.getItemIdAtPosition(pos));
        TestSupport.settle();
    }

    /** Opens SelectDateAct, picks a month or a day range on its wheels and hands the result back. */
    private static void pickDate(Activity host, View trigger, boolean month, Calendar from, Calendar to) throws Exception {
        // The trigger starts the picker. Month mode selects the month button and turns the wheels
        // once; range mode sets the start date, switches to the end date and sets it.
        TestSupport.click(trigger);
        Intent request = nextStarted(host);
        SelectDateAct pick = TestSupport.start(SelectDateAct.class, request);
        if (month) {
            TestSupport.click(pick.findViewById(R.id.rb_month));
            wheel(pick, from);
        } else {
            wheel(pick, from);
            TestSupport.click(pick.findViewById(R.id.rb_end_date));
            wheel(pick, to);
        }
        // The confirm button must finish the picker with a result.
        TestSupport.click(pick.findViewById(R.id.rlRight));
        assertTrue(pick.isFinishing());
        ShadowActivity shadow = shadowOf(pick);
        // The original request intent is passed back so the host can match the result to its
        // request code.
        shadowOf(host).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Turns the wheels as a user would (each turn reports to the picker). */
    private static void wheel(SelectDateAct pick, Calendar c) {
        // Children 0, 1 and 2 are the year, month and day wheels. The month wheel is 1-based while
        // Calendar.MONTH is 0-based, so index 2 becomes wheel value 3.
        DateTimePickerView picker = pick.findViewById(R.id.datePickerView);
        NumberPicker month = (NumberPicker) picker.getChildAt(1);
        NumberPicker day = (NumberPicker) picker.getChildAt(2);
        ((NumberPicker) picker.getChildAt(0)).setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        // setValue does not notify the listener, so each turn is reported by hand; the month is
        // reported before the day is set.
        picker.onValueChange(month, 0, month.getValue());
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        picker.onValueChange(day, 0, day.getValue());
    }

    /** Picks a province from the popup keyboard of ScanResultAct. */
    private void province(ScanResultAct result, String name) throws Exception {
        // Tapping the province view opens a popup whose grid comes from the latest popup window.
        TestSupport.click(result.findViewById(R.id.tv_province));
        GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_province);
        // The position is the name's index in Province.provinceStr; a name missing from it gives
        // -1.
        int pos = Arrays.asList(cn.oblavan.manager.entity.Province.provinceStr).indexOf(name);
        // A new item view is built for that position and its radio button clicked.
        TestSupport.click(grid.getAdapter().getView(pos, null, grid).findViewById(R.id.rb_province));
        assertEquals(name, text(result, R.id.tv_province));
    }

    /**
     * 0 is today; the current time of day is kept.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    /**
     * Takes a yyyyMM string, subtracts one for the 0-based month and uses day 15; the time of day
     * stays the current one.
     */
    private static Calendar cal(String yyyyMM) {
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(yyyyMM.substring(0, 4)), Integer.parseInt(yyyyMM.substring(4)) - 1, 15);
        return c;
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Epoch seconds times 1000 give milliseconds, formatted in the default time zone.
     */
    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static String label(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.tv_date)).getText().toString();
    }

    /**
     * Collects the texts of the shown views with that id in tree order, for example one value per
     * shown row.
     */
    private static List<String> texts(View root, int id) {
        return views(root, id).stream().map(v -> ((TextView) v).getText().toString()).collect(toList());
    }

    /**
     * Throws if no shown view has the id.
     */
    private static View first(View root, int id) {
        return views(root, id).get(0);
    }

    /** The shown views of that id under root, in drawing order. */
    private static List<View> views(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /**
     * findViewsWithText matches views whose text contains the label, ignoring case; the first
     * match in tree order is used, and none at all throws.
     */
    private static View button(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
