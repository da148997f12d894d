/*
 * Robolectric tests drive the tenant app's service screens against a TenantServer that is started
 * before each test and stopped after it. Each test logs in as one of two accounts, clicks views,
 * and then checks toasts, started Intents, list rows and the records in the server's collections.
 * The static helpers at the top are shared with other test classes: they wait on UI state through
 * Server.until, take started screens off the application's shadow in order, and drive dialogs,
 * popups and swipes. Because started() consumes Intents one at a time and checks each one's class,
 * every click that starts a screen must be matched by started, next or drain before the next such
 * click.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApplyCleanActivity;
import com.ixtatec.home.app.ApplyCleanListActivity;
import com.ixtatec.home.app.ApplyComplaintActivity;
import com.ixtatec.home.app.ApplyComplaintListActivity;
import com.ixtatec.home.app.ApplyElevatorActivity;
import com.ixtatec.home.app.ApplyLockerActivity;
import com.ixtatec.home.app.ApplyRepairActivity;
import com.ixtatec.home.app.ApplyRepairListActivity;
import com.ixtatec.home.app.BillListActivity;
import com.ixtatec.home.app.CollectionListActivity;
import com.ixtatec.home.app.CommunityActivitiesListActivity;
import com.ixtatec.home.app.DoorLockActivity;
import com.ixtatec.home.app.ElevatorListActivity;
import com.ixtatec.home.app.FAQActivity;
import com.ixtatec.home.app.FragmentService;
import com.ixtatec.home.app.GoodsDetailedListActivity;
import com.ixtatec.home.app.GroupBuyListActivity;
import com.ixtatec.home.app.HomeMoreActivity;
import com.ixtatec.home.app.ListActivity;
import com.ixtatec.home.app.LivedActivity;
import com.ixtatec.home.app.LoginActivity;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.home.app.MyGroupByListActivity;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.home.app.service.AddCleanActivity;
import com.ixtatec.home.app.PolicyListActivity;
import com.ixtatec.home.app.PowerRateActivity;
import com.ixtatec.home.app.PrivatesActivity;
import com.ixtatec.home.app.SearchHouseActivity;
import com.ixtatec.home.app.ServiceCommentListActivity;
import com.ixtatec.home.app.UserReserveListActivity;
import com.ixtatec.home.WebViewActivity;
import com.ixtatec.home.app.ApartmentMapActivity;
import com.ixtatec.utools.CheckPermissionUtils;
import com.stx.xhb.xbanner.XBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import tenantserver.TenantServer;

/**
 * The services tab and the tenant services against the tenant server stand-in: the tab,
 * all functions, repairs and their comments, cleaning, complaints and lift cards. ServicesMoreTest
 * has lockers, electricity, bills and payment, contracts, devices and the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * ZHANG is the account with a check-in and LI the one without, as the tile clicks in the first
     * test show. Both log in with PWD.
     */
    static final String ZHANG = "13800000000", LI = "13900000000", PWD = "123456";

    /**
     * Tests read and edit this server's data through coll and find. The mutations they make, such
     * as the added repairs and ladder cards, are then asserted against it.
     */
    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers, also for ServicesMoreTest

    static void login(String mobile) throws InterruptedException {
        // drain runs right after the login, so any screens the login flow started are dropped and
        // a later started() sees only the Intents the test itself caused.
        Server.login(mobile, PWD);
        drain();
    }

    static boolean toast(String text) throws InterruptedException {
        // Only the latest toast is compared. If a newer toast replaces the matching one before the
        // poll sees it, the wait fails.
        return Server.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View root, int id) {
        // Plain findViewById returns the first match under root, which suits a row view or a popup
        // that holds a single view with this id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A screen's own view's text: list rows, which reuse the screen's ids, are not searched. */
    static String text(Activity activity, int id) {
        // Searching the decor view through find skips list children. Without that, a row reusing
        // an id such as tvNum could be found before the header's own view.
        return ((TextView) find(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search that returns the first match or null. An AdapterView's own id
     * can still match, but its children are never visited. A null result makes text(Activity, int)
     * throw a NullPointerException.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Forgets the screens started so far. */
    static void drain() {
        // Each call to getNextStartedActivity removes one recorded Intent and returns null once
        // the queue is empty, so the loop body needs no statements.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The Intent the app started next, checked to be for cls. */
    static Intent started(Class<? extends Activity> cls) throws InterruptedException {
        // The peek waits without consuming; the get then removes the Intent. A screen started out
        // of order fails the class-name assertion. An Intent without a component throws on
        // getComponent.
        Server.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the app started next, of class cls, started with the app's Intent. */
    static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // The activity is built with the Intent the app actually sent, so its extras (type, id,
        // amount, is_edit) reach the screen. setup() takes it through create, start and resume.
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** The main screen on its services tab, past the first-start consent. */
    static View servicesTab() throws InterruptedException {
        // The consent dialog is clicked away only when one is showing, so later calls in the same
        // test, once consent is given, go straight to the tab. The 100 ms idle lets the tab switch
        // settle before the fragments are searched. If no FragmentService is attached, the method
        // throws AssertionError.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.btnSubmit).performClick();
        }
        Server.click(main, R.id.tvService);
        Server.idle(100);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof FragmentService) {
                return f.getView();
            }
        }
        throw new AssertionError("no services tab");
    }

    /** Logs in and opens a form from the services tab, which loads the user's check-in first. */
    static <T extends Activity> T fromServicesTab(int tile, Class<T> cls) throws InterruptedException {
        // ZHANG is used because for the account without a check-in these tiles show a toast
        // instead of starting the form, and next() would then fail.
        login(ZHANG);
        View tab = servicesTab();
        Server.click(tab.findViewById(tile));
        return next(cls);
    }

    /** The view of the popup window shown last. */
    static View popup() {
        // ShadowWindowManagerImpl lists the views added to the window manager, and the last one is
        // taken as the newest popup. Callers call popup() again after each click because a click
        // can add a new window. An empty list throws.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return views.get(views.size() - 1);
    }

    /** The screen's list once it holds n rows. */
    static ListView rows(Activity activity, int n) throws InterruptedException {
        // The wait succeeds only at exactly n rows. A list that loads more than n rows makes the
        // assertion fail with the message "rows: n".
        ListView list = activity.findViewById(R.id.listView);
        assertTrue("rows: " + n, Server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n));
        return list;
    }

    static View row(ListView list, int i) {
        // getView with a null convertView builds a new row from the adapter's current data. The
        // result is a snapshot, so it has to be rebuilt after the data changes.
        return list.getAdapter().getView(i, null, list);
    }

    /** Waits until row i of the list shows this text in the view id. */
    static View rowShows(ListView list, int i, int id, String value) throws InterruptedException {
        // The row is rebuilt on every poll because an old snapshot never updates. The count check
        // comes first so that getView is never asked for a row the adapter lacks.
        assertTrue(value, Server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i
                && value.equals(text(row(list, i), id))));
        return row(list, i);
    }

    /** Chooses the item at index in the picker dialog shown last. */
    static void pick(int index) throws InterruptedException {
        // This assumes the picker dialog's custom view is a NumberPicker. Setting its value and
        // pressing the positive button confirms the choice. Index 1 gives the device and time-slot
        // texts that the tests assert.
        Server.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.idle(100);
    }

    /** Chooses the date in the date dialog shown last. */
    static void pickDate(LocalDate date) throws InterruptedException {
        Server.idle(100);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 while LocalDate months run from 1. A day in March, month
        // value 3, is therefore passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.idle(100);
    }

    /** Adds a photo from the gallery to a form's first upload tile and waits for its upload. */
    static void photo(Activity form) throws Exception {
        // Granting the storage permissions up front lets the picture path start the picker at once
        // instead of asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(form.getCacheDir(), "photo.png");
        // The fixed Base64 bytes give every test the same small image file, which the gallery
        // result later points to.
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        Server.click(form, R.id.linearUp01);
        Server.click(popup().findViewById(R.id.linearPicture));
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The gallery choice must start an ACTION_PICK for a result; the result is then fed back
        // through receiveResult below.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker Intent is also recorded among the app's started screens. Draining it keeps a
        // later started() from reading it as a screen.
        drain();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The add icon of the first tile hides once the chosen image has been processed. That is
        // the only sign the helper waits on.
        assertTrue(Server.until(() -> form.findViewById(R.id.imgUpAdd01).getVisibility() == View.GONE));
    }

    static JSONObject last(JSONArray items) {
        // Returns the newest record of a server collection and throws on an empty one.
        return items.getJSONObject(items.size() - 1);
    }

    // ---------------------------------------------------------------- 1. the services tab

    @Test
    public void servicesTabShowsUserAndBannerAndOpensFormsOnlyAfterCheckIn() throws Exception {
        // Before any login, the repair tile starts LoginActivity instead of the form.
        View tab = servicesTab();
        Server.click(tab.findViewById(R.id.llBaoxiu));
        started(LoginActivity.class);

        login(LI);
        View notIn = servicesTab();
        // The placeholder nickname and two banner items belong to the account without a check-in.
        // Both waits allow for the data to arrive from the server.
        assertTrue(Server.until(() -> "暂未设置昵称".equals(text(notIn, R.id.tvUserName))));
        assertTrue(Server.until(() -> ((XBanner) notIn.findViewById(R.id.serviceBanner)).getChildCount() == 2));
        Server.click(notIn.findViewById(R.id.llBaoxiu));
        // Without a check-in, the same tile only shows a toast; nothing is started.
        assertTrue(toast("用户暂未办理入住！"));

        login(ZHANG);
        View checkedIn = servicesTab();
        assertTrue(Server.until(() -> "小张".equals(text(checkedIn, R.id.tvUserName))));
        Server.click(checkedIn.findViewById(R.id.linearServiceFunction03));
        // The complaint tile passes type 11. The default of 0 makes a missing extra fail too.
        assertEquals(11, started(ApplyComplaintActivity.class).getIntExtra("type", 0));
        Server.click(checkedIn.findViewById(R.id.linearLadderCard));
        started(ApplyElevatorActivity.class);
        Server.click(checkedIn.findViewById(R.id.linearServiceFunction01));
        started(FAQActivity.class);
        Server.click(checkedIn.findViewById(R.id.llElectricityFee));
        // The electricity tile opens the shared ListActivity, chosen by its "POWER" type extra.
        assertEquals("POWER", started(ListActivity.class).getStringExtra("type"));
        Server.click(checkedIn.findViewById(R.id.linearNo01));
        // linearNo01 opens a popup, and only its confirm button is pressed; no screen is expected
        // from it.
        Server.click(popup().findViewById(R.id.btnOk));
    }

    // ---------------------------------------------------------------- 2. all functions

    @Test
    public void allFunctionsOpenTheirScreensAndShowTheButlerAndTheDoorPassword() throws Exception {
        login(ZHANG);
        // The all-functions screen is built directly, with ZHANG logged in, rather than reached
        // through a tile.
        HomeMoreActivity more = Robolectric.setupActivity(HomeMoreActivity.class);
        assertEquals("全部功能", text(more, R.id.tvTopTitle));
        // Each pair is a tile id and the screen its click must start. Several tiles share
        // ListActivity or BillListActivity and are told apart only by their Intents.
        Object[][] tiles = {
                {R.id.linearHome01, ApplyComplaintListActivity.class}, {R.id.linearHome02, ApplyComplaintListActivity.class},
                {R.id.linearHome03, DoorLockActivity.class}, {R.id.linearHome05, PowerRateActivity.class},
                {R.id.linearHome07, ListActivity.class}, {R.id.linearHome08, LivedActivity.class},
                {R.id.linearHome09, GoodsDetailedListActivity.class}, {R.id.linearHome10, CollectionListActivity.class},
                {R.id.linearHome12, MyGroupByListActivity.class}, {R.id.linearHome14, ListActivity.class},
                {R.id.linearHome16, PrivatesActivity.class}, {R.id.linearHome17, ApplyCleanListActivity.class},
                {R.id.linearHome18, ApplyElevatorActivity.class}, {R.id.linearHome19, ApplyLockerActivity.class},
                {R.id.linearFunc01, SearchHouseActivity.class}, {R.id.linearFunc02, ApplyRepairListActivity.class},
                {R.id.linearFunc04, BillListActivity.class}, {R.id.linearFunc07, GroupBuyListActivity.class},
                {R.id.linearFunc08, PolicyListActivity.class}, {R.id.linearFunc09, ApartmentMapActivity.class},
                {R.id.linearFunc10, CommunityActivitiesListActivity.class}, {R.id.linearFunc11, WebViewActivity.class},
                {R.id.linearRecord01, UserReserveListActivity.class}, {R.id.linearRecord02, ListActivity.class},
                {R.id.linearRecord03, BillListActivity.class}};
        // Clicks and checks alternate, so each Intent is consumed before the next click. A tile
        // that starts nothing leaves started() with a null Intent.
        for (Object[] tile : tiles) {
            Server.click(more, (Integer) tile[0]);
            // The cast is unchecked because the table stores the classes as Object.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) tile[1];
            started(cls);
        }
        Server.click(more, R.id.linearRecord04);
        // The fourth record tile opens the repair form, which is built so that its device picker
        // can be checked from here.
        ApplyRepairActivity repair = next(ApplyRepairActivity.class);
        Server.click(repair, R.id.linearDevice);
        pick(1);
        assertEquals("热水器", text(repair, R.id.tvDevice));
        // linearHome04 shows a popup, which is confirmed and closed.
        Server.click(more, R.id.linearHome04);
        Server.click(popup().findViewById(R.id.btnOk));

        Server.click(more, R.id.linearFunc03);
        // popup() is read again on each poll because the butler popup, and the data it shows,
        // appear only after the server answers.
        assertTrue(Server.until(() -> popup().findViewById(R.id.tvName) != null
                && "李管家".equals(text(popup(), R.id.tvName))));
        assertEquals("阳光公寓 · 北京市朝阳区建国路88号", text(popup(), R.id.tvAddress));
        Server.click(popup().findViewById(R.id.linearClose));

        Server.click(more, R.id.linearFunc06);
        // The wait checks for the password view itself, since the popup is added only after the
        // door data loads.
        assertTrue(Server.until(() -> popup().findViewById(R.id.tvPwd01) != null));
        View pwd = popup();
        assertEquals("- A栋1203 -", text(pwd, R.id.tvNum));
        // Each digit of the door password sits in its own view. The first and last of the six are
        // checked here.
        assertEquals("8", text(pwd, R.id.tvPwd01));
        assertEquals("3", text(pwd, R.id.tvPwd06));
        assertEquals("失效时间: 2099-12-31 23:59:59", text(pwd, R.id.tvInfo));
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.imgStatus).getVisibility());
        Server.click(pwd.findViewById(R.id.linearClose));

        login(LI);
        HomeMoreActivity notIn = Robolectric.setupActivity(HomeMoreActivity.class);
        // For LI, both the door-password and the butler tiles show a toast instead of a popup.
        Server.click(notIn, R.id.linearFunc06);
        assertTrue(toast("您暂未办理入住"));
        Server.click(notIn, R.id.linearFunc03);
        assertTrue(toast("暂无管家信息"));
    }

    // ---------------------------------------------------------------- 3. repairs

    @Test
    public void repairIsFiledWithPhotoDeviceAndSectionListedByStatusAndCancelled() throws Exception {
        // The form is filled in from the check-in that the services tab loaded: store, room and
        // phone.
        ApplyRepairActivity form = fromServicesTab(R.id.llBaoxiu, ApplyRepairActivity.class);
        assertEquals("阳光公寓", text(form, R.id.tvStoreName));
        assertEquals("A栋1203", text(form, R.id.tvNum));
        assertEquals("13800000000", text(form, R.id.etPhone));
        Server.type(form, R.id.etContent, "热水器不出热水");
        Server.click(form, R.id.linearRight);
        // Submitting with content but no device is rejected before anything is sent.
        assertTrue(toast("请选择维修设备"));

        Server.click(form, R.id.linearDevice);
        pick(1);
        assertEquals("热水器", text(form, R.id.tvDevice));
        // A section is chosen and one photo uploaded before the second submit, which then passes.
        Server.click(form, R.id.linearSection02);
        photo(form);
        Server.click(form, R.id.linearRight);
        assertTrue(toast("提交成功"));
        // A successful submit finishes the form. The server record keeps the chosen device and
        // exactly one image.
        assertTrue(form.isFinishing());
        JSONObject filed = last(server.coll("repairs"));
        assertEquals("热水器", filed.getString("equipment"));
        assertEquals(1, filed.getJSONArray("image").size());

        ApplyRepairListActivity list = Robolectric.setupActivity(ApplyRepairListActivity.class);
        // The list opens on a tab showing one seeded repair.
        ListView rows = rows(list, 1);
        assertEquals("热水器漏水", text(row(rows, 0), R.id.tvContent));
        Server.click(list, R.id.linearCard01);
        // linearCard01 switches to the tab where the new repair appears with its time slot and a
        // visible cancel button. rowShows waits for the reload.
        View mine = rowShows(rows(list, 1), 0, R.id.tvContent, "热水器不出热水");
        assertEquals("上午 09:00-12:00", text(mine, R.id.tvTime));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnCancel).getVisibility());
        Server.click(mine.findViewById(R.id.btnCancel));
        assertTrue(toast("取消成功"));
        // After the cancel, that tab is empty. The tab under linearCard05 then shows the same
        // repair without a cancel button.
        assertTrue(Server.until(() -> list.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE));
        Server.click(list, R.id.linearCard05);
        assertEquals(View.GONE, rowShows(list.findViewById(R.id.listView), 0, R.id.tvContent, "热水器不出热水")
                .findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void repairCommentsAreReadAndAnswered() throws Exception {
        login(ZHANG);
        ServiceCommentListActivity comments = Robolectric.setupActivity(ServiceCommentListActivity.class);
        // The list shows two seeded comments; the first already has one reply, which is shown in
        // the first reply slot.
        ListView list = rows(comments, 2);
        View first = row(list, 0);
        assertEquals("师傅很专业，空调修好了", text(first, R.id.tvContent));
        assertEquals("1", text(first, R.id.tvReplyCount));
        assertEquals("租客0000", text(first, R.id.tvReplyName01));

        Server.click(first.findViewById(R.id.linearReplyComment));
        // Submitting an empty reply is rejected with a toast, and the popup must then be opened
        // again.
        Server.click(popup().findViewById(R.id.btnReplySubmit));
        assertTrue(toast("请输入回复内容"));

        Server.click(first.findViewById(R.id.linearReplyComment));
        View reply = popup();
        ((TextView) reply.findViewById(R.id.etReplyContent)).setText("是冷凝器风扇坏了");
        assertEquals("8/200", text(reply, R.id.tvReplyWordsCount));
        Server.click(reply.findViewById(R.id.btnReplySubmit));
        assertTrue(toast("回复成功"));
        // The list reloads after the reply. The wait ends when the first comment counts two
        // replies, and the new reply fills the second slot with the user's nickname.
        View answered = rowShows(list, 0, R.id.tvReplyCount, "2");
        assertEquals("小张", text(answered, R.id.tvReplyName02));
        assertEquals("是冷凝器风扇坏了", text(answered, R.id.tvReplyContent02));
    }

    // ---------------------------------------------------------------- 4. cleaning

    @Test
    public void cleaningIsRequestedListedByStatusCancelledAndRated() throws Exception {
        login(ZHANG);
        BillListActivity bills = Robolectric.setupActivity(BillListActivity.class);
        // The cleaning form is reached from the bill list's right-hand button, not from a services
        // tile.
        Server.click(bills, R.id.linearRight);
        ApplyCleanActivity form = next(ApplyCleanActivity.class);
        assertEquals("A栋1203", text(form, R.id.tvNum));
        Server.type(form, R.id.etContent, "厨房和卫生间保洁");
        Server.click(form, R.id.linearRight);
        assertTrue(toast("请选择保洁日期和时间段"));
        // A day two days ahead is picked.
        LocalDate day = LocalDate.now().plusDays(2);
        Server.click(form, R.id.linearReserveTime);
        pickDate(day);
        Server.click(form, R.id.linearGoTime);
        pick(1);
        assertEquals("下午 14:00-18:00", text(form, R.id.tvGoTime));
        Server.click(form, R.id.linearRight);
        assertTrue(toast("提交成功"));

        ApplyCleanListActivity list = Robolectric.setupActivity(ApplyCleanListActivity.class);
        assertEquals("全屋深度保洁", text(row(rows(list, 1), 0), R.id.tvContent));
        Server.click(list, R.id.linearCard01);
        View mine = rowShows(list.findViewById(R.id.listView), 0, R.id.tvContent, "厨房和卫生间保洁");
        // LocalDate prints as year-month-day with dashes, so the row's time must show that same
        // form followed by the chosen slot.
        assertEquals(day + " 下午 14:00-18:00", text(mine, R.id.tvTime));
        Server.click(mine.findViewById(R.id.btnCancel));
        assertTrue(toast("取消成功"));
        // After the cancel, the tab shows its no-data view.
        assertTrue(Server.until(() -> list.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE));

        // The linearCard03 tab holds a seeded finished cleaning, the only row here with a comment
        // button.
        Server.click(list, R.id.linearCard03);
        View done = rowShows(list.findViewById(R.id.listView), 0, R.id.tvContent, "厨房油烟机清洗");
        assertEquals(View.VISIBLE, done.findViewById(R.id.btnComment).getVisibility());
        Server.click(done.findViewById(R.id.btnComment));
        Server.click(popup().findViewById(R.id.btnSubmit));
        assertTrue(toast("请为服务态度和服务质量打分"));
        // The rating popup is opened again after the rejected empty submit.
        Server.click(done.findViewById(R.id.btnComment));
        View rate = popup();
        // Tapping the fifth manner star and the fourth quality star gives the stored values 5 and
        // 4. linearHide turns is_hide on, which is stored as 1.
        Server.click(rate.findViewById(R.id.imgMannerStar05));
        Server.click(rate.findViewById(R.id.imgQualityStar04));
        Server.click(rate.findViewById(R.id.linearHide));
        ((TextView) rate.findViewById(R.id.etContent)).setText("阿姨很细心");
        Server.click(rate.findViewById(R.id.btnSubmit));
        assertTrue(toast("评价成功"));
        // The cleaning rating is stored in the repair_comments collection against record 3.
        JSONObject rating = last(server.coll("repair_comments"));
        assertEquals(3, rating.getIntValue("commentable_id"));
        assertEquals(5, rating.getIntValue("manner"));
        assertEquals(4, rating.getIntValue("quality"));
        assertEquals(1, rating.getIntValue("is_hide"));
    }

    // ---------------------------------------------------------------- 5. complaints and suggestions

    @Test
    public void complaintIsFiledListedAndCancelled() throws Exception {
        // The same tile that passed type 11 earlier opens the form titled for complaints.
        ApplyComplaintActivity form = fromServicesTab(R.id.linearServiceFunction03, ApplyComplaintActivity.class);
        assertEquals("投诉登记", text(form, R.id.tvTopTitle));
        Server.click(form, R.id.linearRight);
        // An empty complaint is rejected before the photo is added.
        assertTrue(toast("请填写内容"));
        Server.type(form, R.id.etContent, "快递柜经常满，取件不便");
        photo(form);
        Server.click(form, R.id.linearRight);
        assertTrue(toast("提交成功"));

        HomeMoreActivity more = Robolectric.setupActivity(HomeMoreActivity.class);
        Server.click(more, R.id.linearHome01);
        ApplyComplaintListActivity list = next(ApplyComplaintListActivity.class);
        assertEquals("我的投诉", text(list, R.id.tvTopTitle));
        // The complaint list opens on a tab with one seeded complaint.
        assertEquals("楼上夜间噪音较大，希望协调", text(row(rows(list, 1), 0), R.id.tvContent));
        Server.click(list, R.id.linearCard01);
        View mine = rowShows(list.findViewById(R.id.listView), 0, R.id.tvContent, "快递柜经常满，取件不便");
        Server.click(mine.findViewById(R.id.btnCancel));
        assertTrue(toast("取消成功"));
        // The cancelled complaint leaves the linearCard01 tab empty, and the linearCard07 tab then
        // lists two rows.
        assertTrue(Server.until(() -> list.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE));
        Server.click(list, R.id.linearCard07);
        rows(list, 2);
    }

    // ---------------------------------------------------------------- 6. lift cards

    @Test
    public void liftCardIsAppliedForListedWithItsOrderPaidOrCancelled() throws Exception {
        // a paid cleaning first: its bill and the card's order share one id space
        login(ZHANG);
        // The cleaning is booked through AddCleanActivity up to the pay screen, whose id extra is
        // the order id kept for the check at the end.
        Server.click(servicesTab().findViewById(R.id.clBaojie));
        AddCleanActivity clean = next(AddCleanActivity.class);
        // The unit price loads from the server, so the wait comes before the slot and date are
        // picked.
        assertTrue(Server.until(() -> "80.00".equals(text(clean, R.id.tvUnitPrice))));
        Server.click(clean, R.id.llTimeSlot);
        pick(1);
        Server.click(clean, R.id.llDate);
        pickDate(LocalDate.now().plusDays(1));
        Server.click(clean, R.id.checkBoxIAgree);
        Server.click(clean, R.id.btnNext);
        int cleaning = started(PayActivity.class).getIntExtra("id", 0);

        // fromServicesTab logs in again, which also drains any screens left from the cleaning
        // flow.
        ApplyElevatorActivity form = fromServicesTab(R.id.linearLadderCard, ApplyElevatorActivity.class);
        // The card count starts at "1" and the name comes from the check-in.
        assertEquals("1", text(form, R.id.etNum));
        assertEquals("张三", text(form, R.id.etName));
        // A string of 201 NUL characters is turned into 201 copies of one character, which the
        // form rejects as too long.
        Server.type(form, R.id.etContent, new String(new char[201]).replace('\0', '卡'));
        Server.click(form, R.id.linearRight);
        assertTrue(toast("备注字数过长"));
        Server.type(form, R.id.etContent, "原卡消磁");
        // Zero cards are rejected. The toast gives a range of 1 to 10, and 2 is then accepted.
        Server.type(form, R.id.etNum, "0");
        Server.click(form, R.id.linearRight);
        assertTrue(toast("申请数量为1-10张"));
        Server.type(form, R.id.etNum, "2");
        Server.click(form, R.id.linearRight);
        assertTrue(toast("申请成功，请支付补办费用"));

        // A successful application starts the card list with is_edit set to false. The default of
        // true makes a missing extra fail.
        Intent intent = started(ElevatorListActivity.class);
        assertFalse(intent.getBooleanExtra("is_edit", true));
        ElevatorListActivity list = Robolectric.buildActivity(ElevatorListActivity.class, intent).setup().get();
        // In this mode the list hides its right-hand button.
        assertEquals(View.GONE, list.findViewById(R.id.tvRight).getVisibility());
        // The new card is the first of two rows. Two cards cost 100.00. The older row has no pay
        // button.
        ListView rows = rows(list, 2);
        View mine = row(rows, 0);
        assertEquals("2", text(mine, R.id.tvNum));
        assertEquals("100.00", text(mine, R.id.tvAmount));
        assertEquals("A栋1203", text(mine, R.id.tvHouseNum));
        assertEquals("张三 - 13800000000", text(mine, R.id.tvUser));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.btnPay).getVisibility());
        Server.click(mine.findViewById(R.id.btnPay));
        Intent pay = started(PayActivity.class);
        assertEquals("100.00", pay.getStringExtra("amount"));
        // The pay screen's id is the order created for the card, and it must differ from the
        // cleaning's order id.
        assertEquals(last(server.coll("ladder_cards")).getIntValue("order_id"), pay.getIntExtra("id", 0));
        assertNotEquals(cleaning, pay.getIntExtra("id", 0));
        PayActivity wx = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        Server.click(wx, R.id.linearWxPay);
        // Choosing linearWxPay before paying makes the server store pay_type 2 on that order.
        Server.click(wx, R.id.btnPay);
        // The pay screen finishes once payment is done, and only then is the order read back.
        assertTrue(Server.until(wx::isFinishing));
        assertEquals(2, server.find("orders", pay.getIntExtra("id", 0), null).getIntValue("pay_type"));
        // The cancel button is taken from the earlier row snapshot, whose listener still works.
        Server.click(mine.findViewById(R.id.btnCancel));
        assertTrue(toast("取消成功"));
        // After the cancel, the list reloads with one row, and its note is asserted.
        assertEquals("原卡丢失", text(row(rows(list, 1), 0), R.id.tvNote));
    }

    // ---------------------------------------------------------------- 7. upload tiles and list loads

    /** A user's swipe on a screen's list: down (dy > 0) refreshes it, up (dy < 0) loads more. */
    static void pull(Activity activity, float dy) {
        // Both events are sent at x = 10, starting from y = 300. A dy of 300 ends the swipe at y =
        // 600.
        View swipe = activity.findViewById(R.id.listSwipe);
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }

    /**
     * Each of the three upload forms goes through the same steps: camera denied, camera cancelled,
     * then four gallery photos.
     */
    @Test
    public void uploadFormsSkipADeniedOrCancelledCameraAndStopAtFourPhotos() throws Exception {
        login(ZHANG);
        int[] adds = {R.id.imgUpAdd01, R.id.imgUpAdd02, R.id.imgUpAdd03, R.id.imgUpAdd04};
        for (Class<? extends Activity> cls : List.of(ApplyCleanActivity.class, ApplyComplaintActivity.class, ApplyRepairActivity.class)) {
            // The camera is denied before the form starts, so tapping the camera choice has to ask
            // for the permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            Activity form = Robolectric.setupActivity(cls);
            Server.click(form, R.id.linearUp01);
            Server.click(popup().findViewById(R.id.linearCamera));
            // The denial is fed straight into the form's permission callback.
            form.onRequestPermissionsResult(1001, CheckPermissionUtils.checkPermissionCamera, new int[]{PackageManager.PERMISSION_DENIED});
            // Every Intent started for a result must be a permission request. A camera Intent here
            // would fail the loop.
            for (ShadowActivity.IntentForResult asked; (asked = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
            }

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            Server.click(form, R.id.linearUp01);
            Server.click(popup().findViewById(R.id.linearCamera));
            Intent shot = shadowOf(form).getNextStartedActivityForResult().intent;
            // The camera is granted and its capture Intent cancelled. The add icon must stay, and
            // the output Uri handed to the camera must have been deleted.
            shadowOf(form).receiveResult(shot, Activity.RESULT_CANCELED, null);
            Server.idle(500);
            assertEquals(View.VISIBLE, form.findViewById(R.id.imgUpAdd01).getVisibility());
            assertTrue(shadowOf(form.getContentResolver()).getDeletedUris().contains((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

            photo(form);
            // photo fills the first tile. Each pass of the loop fills the next tile, again through
            // linearUp01, and waits for that tile's add icon to hide.
            for (int i = 1; i < adds.length; i++) {
                int add = adds[i];
                Server.click(form, R.id.linearUp01);
                Server.click(popup().findViewById(R.id.linearPicture));
                shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(form.getCacheDir(), "photo.png"))));
                assertTrue(Server.until(() -> form.findViewById(add).getVisibility() == View.GONE));
            }
            // With all four tiles filled, a tap on the fourth adds no window, so the newest window
            // is still the same view.
            View shown = popup();   // all four tiles filled: a tap opens nothing
            Server.click(form, R.id.linearUp04);
            assertEquals(shown, popup());
        }
    }

    @Test
    public void serviceListsEndAFailedLoadAndKeepTheirRowsAfterAnEmptyPage() throws Exception {
        login(ZHANG);
        // The token is kept so it can be restored after each simulated expired login.
        String token = DataConstants.TOKEN;
        // ten more accepted repairs (two pages) and one more finished cleaning
        JSONArray repairs = server.coll("repairs");
        // The bounds are inclusive, so eleven copies are made: ids 100 to 109 copy record 2 and id
        // 110 copies record 3. clone keeps each added row a separate object.
        for (int id = 100; id <= 110; id++) {
            JSONObject copy = (JSONObject) server.find("repairs", id < 110 ? 2 : 3, null).clone();
            copy.put("id", id);
            repairs.add(copy);
        }
        ApplyRepairListActivity repairList = Robolectric.setupActivity(ApplyRepairListActivity.class);
        // The first page shows ten rows; the eleventh arrives only with the next page.
        ListView list = rows(repairList, 10);
        DataConstants.TOKEN = null;   // the login ran out: the server answers 401
        pull(repairList, 300);
        // The list is empty right after the swipe, before any idle, and stays without rows while
        // the refresh fails.
        assertEquals(0, list.getCount());
        Server.idle(500);
        DataConstants.TOKEN = token;
        pull(repairList, 300);
        // With the token back, a refresh brings the first ten rows back.
        rows(repairList, 10);
        DataConstants.TOKEN = null;
        // A load of the next page without a token fails. A later load with the token adds the
        // eleventh row.
        repairList.onLoad();   // the list's end reached
        Server.idle(500);
        DataConstants.TOKEN = token;
        repairList.onLoad();
        rows(repairList, 11);

        ServiceCommentListActivity comments = Robolectric.setupActivity(ServiceCommentListActivity.class);
        ListView commentRows = rows(comments, 2);
        pull(comments, 300);
        // Right after the swipe, even with a valid token, the comment list has no rows.
        assertEquals(0, commentRows.getCount());

        ApplyComplaintListActivity complaints = Robolectric.setupActivity(ApplyComplaintListActivity.class);
        rows(complaints, 1);
        DataConstants.TOKEN = null;
        pull(complaints, 300);
        Server.idle(500);
        DataConstants.TOKEN = token;
        pull(complaints, 300);
        // The complaint list recovers from a failed refresh in the same way.
        rows(complaints, 1);
        complaints.onLoad();
        Server.idle(500);
        // A next page with no rows keeps the existing row, so the no-data view stays hidden.
        assertEquals(View.GONE, complaints.findViewById(R.id.linearNoData).getVisibility());

        ApplyCleanListActivity cleaning = Robolectric.setupActivity(ApplyCleanListActivity.class);
        Server.click(cleaning, R.id.linearCard03);
        // The finished tab holds two rows: the seeded one and the copy with id 110. An empty next
        // page keeps both.
        ListView done = rows(cleaning, 2);
        cleaning.onLoad();
        Server.idle(500);
        assertEquals(View.GONE, cleaning.findViewById(R.id.linearNoData).getVisibility());
        Server.click(row(done, 0).findViewById(R.id.btnComment));
        Server.click(popup().findViewById(R.id.imgMannerStar05));
        Server.click(popup().findViewById(R.id.imgQualityStar04));
        Server.click(popup().findViewById(R.id.linearHide));
        Server.click(popup().findViewById(R.id.btnSubmit));
        assertTrue(toast("评价成功"));
        // Stars tapped in the first popup do not carry over, so submitting the second row's new
        // popup without stars is rejected.
        Server.click(row(done, 1).findViewById(R.id.btnComment));   // a fresh popup, no stars tapped
        Server.click(popup().findViewById(R.id.btnSubmit));
        assertTrue(toast("请为服务态度和服务质量打分"));
    }
}
