/*
 * Continues the tenant service tests against a local server started fresh for each test: lockers,
 * electricity top-ups and bills, bill payment, contracts, room goods and devices, roommates, FAQ
 * and support pages, the store picker, door lock screens and record lists. Most tests log in, open
 * a screen from a tab or menu, follow the intents it starts into the next screen, and check both
 * the rows shown and what the server stored. Shared helpers such as login, next, rows and row come
 * from ServicesTest. The local helpers load pages from browser intents, build explicit intents,
 * tap RecyclerView items, and run a refused refresh followed by a good one. Server.start keeps one
 * port for the whole run, so a test may stop and restart the server while screens stay pointed at
 * the same host.
 */
package com.ixtatec;

import static com.ixtatec.ServicesTest.LI;
import static com.ixtatec.ServicesTest.ZHANG;
import static com.ixtatec.ServicesTest.fromServicesTab;
import static com.ixtatec.ServicesTest.login;
import static com.ixtatec.ServicesTest.next;
import static com.ixtatec.ServicesTest.pickDate;
import static com.ixtatec.ServicesTest.popup;
import static com.ixtatec.ServicesTest.row;
import static com.ixtatec.ServicesTest.rowShows;
import static com.ixtatec.ServicesTest.rows;
import static com.ixtatec.ServicesTest.servicesTab;
import static com.ixtatec.ServicesTest.started;
import static com.ixtatec.ServicesTest.text;
import static com.ixtatec.ServicesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApplyLockerActivity;
import com.ixtatec.home.app.ApplyRepairListActivity;
import com.ixtatec.home.app.BaseRecordListActivity;
import com.ixtatec.home.app.BillListActivity;
import com.ixtatec.home.app.CommunityActivitiesDetailsActivity;
import com.ixtatec.home.app.ContractActivity;
import com.ixtatec.home.app.DeviceDetailsActivity;
import com.ixtatec.home.app.DoorLockActivity;
import com.ixtatec.home.app.DoorLockAuthActivity;
import com.ixtatec.home.app.DoorLockAuthListActivity;
import com.ixtatec.home.app.DoorLockDetailsActivity;
import com.ixtatec.home.app.DoorLockPwdActivity;
import com.ixtatec.home.app.DoorLockRecordListActivity;
import com.ixtatec.home.app.ElectricityActivity;
import com.ixtatec.home.app.ElectricityBuyListActivity;
import com.ixtatec.home.app.ElectricityTypeActivity;
import com.ixtatec.home.app.FAQActivity;
import com.ixtatec.home.app.FqDetailsActivity;
import com.ixtatec.home.app.GoodsDetailedListActivity;
import com.ixtatec.home.app.HomeMoreActivity;
import com.ixtatec.home.app.ListActivity;
import com.ixtatec.home.app.LockerListActivity;
import com.ixtatec.home.app.LivedActivity;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.home.app.PowerRateActivity;
import com.ixtatec.home.app.SelectStoreActivity;
import com.ixtatec.home.app.SupportDetailsActivity;
import com.ixtatec.home.app.TestActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.VRWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import tenantserver.TenantServer;

/** The tenant services, continued from ServicesTest: lockers, electricity, bills and payment, contracts, devices, the rest. */
@RunWith(RobolectricTestRunner.class)
public class ServicesMoreTest {

    /**
     * Reassigned when a test restarts the server, so tearDown stops the live instance.
     */
    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        // Server.start also resets the static DataConstants session fields, so each test starts
        // logged out and calls login when it needs a user.
        server = Server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads a page the app handed to its browser screen, as that browser would. */
    static String browse(Intent browser) throws Exception {
        // Fetches the url extra over plain HttpURLConnection from the local server; a missing
        // extra makes new URL throw, and getInputStream throws for an error status.
        HttpURLConnection c = (HttpURLConnection) new URL(browser.getStringExtra("url")).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The whole body is read and decoded as UTF-8 so the text markers that callers look
            // for match.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Intent intent(Class<?> cls) {
        // Explicit intent on the application context, used to build a screen with chosen extras
        // without going through the screen that would normally start it.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Taps item position of a RecyclerView, laying it out first as the screen would. */
    static void tap(RecyclerView list, int position) throws InterruptedException {
        // Scrolls, then measures and lays out at exactly 1080 by 1920; a position that was never
        // laid out has no view holder, so findViewHolderForAdapterPosition would return null and
        // the click would throw.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Server.click waits 350 ms before each tap, so taps on successive items are spaced apart.
        Server.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    // ---------------------------------------------------------------- 7. lockers

    @Test
    public void lockersAreRentedBySpecDatesAndCountThenRenewedOrCancelled() throws Exception {
        // No login here: the form opened from the services tab still shows the store, and
        // submitting with no spec is refused.
        ApplyLockerActivity form = fromServicesTab(R.id.linearLocker, ApplyLockerActivity.class);
        assertEquals("阳光公寓", text(form, R.id.tvStore));
        Server.click(form, R.id.btnSubmit);
        assertTrue(toast("请选择储物柜规格"));

        Server.click(form, R.id.linearSpecs);
        // The spec popup lists four lockers; row 3 is the occupied A-01 at 2.00 per day.
        ListView specs = popup().findViewById(R.id.listView);
        assertEquals(4, specs.getAdapter().getCount());
        View taken = row(specs, 3);
        assertEquals("A-01", text(taken, R.id.tvName));
        assertEquals("状态：非空闲", text(taken, R.id.tvStatus));
        assertEquals("单价：2.00元/天", text(taken, R.id.tvPrice));
        // The form accepts the occupied locker, but the server refuses the rent with a toast
        // naming it.
        Server.click(taken.findViewById(R.id.imgStatus));
        Server.click(popup().findViewById(R.id.tvConfirm));
        assertEquals("A-01", text(form, R.id.tvSpec));
        LocalDate start = LocalDate.now();
        Server.click(form, R.id.llDateStart);
        pickDate(start);
        assertEquals(start.toString(), text(form, R.id.tvStartTime));
        Server.click(form, R.id.btnSubmit);
        assertTrue(toast("储物柜A-01已被租用"));

        Server.click(form, R.id.linearSpecs);
        specs = popup().findViewById(R.id.listView);
        // Tapping row 3 again removes A-01, then rows 1 and 2 are added, so the spec line reads
        // B-01,A-02 in that order.
        Server.click(row(specs, 3).findViewById(R.id.imgStatus));
        Server.click(row(specs, 1).findViewById(R.id.imgStatus));
        Server.click(row(specs, 2).findViewById(R.id.imgStatus));
        Server.click(popup().findViewById(R.id.tvConfirm));
        assertEquals("B-01,A-02", text(form, R.id.tvSpec));
        // The add button raises the count to 2.
        Server.click(form, R.id.btnAdd);
        assertEquals("2", text(form, R.id.edNumber));
        Server.click(form, R.id.btnSubmit);
        assertTrue(toast("租赁成功，请支付租金"));

        Intent intent = started(LockerListActivity.class);
        LockerListActivity list = Robolectric.buildActivity(LockerListActivity.class, intent).setup().get();
        ListView rows = rows(list, 3);
        // Each rent runs two months from the start day, and the amount is 2.00 per day times the
        // day count; for example, a 61-day span gives 122.00, with two decimals as the row shows
        // it.
        LocalDate end = start.plusMonths(2);
        long days = end.toEpochDay() - start.toEpochDay();
        View a02 = row(rows, 0);
        assertEquals("A-02", text(a02, R.id.tvNo));
        assertEquals(start + " - " + end, text(a02, R.id.tvTime));
        assertEquals(String.format("%.2f", 2.0 * days), text(a02, R.id.tvAmount));
        // Row 0 is A-02, and its pay button passes the same amount to PayActivity.
        Server.click(a02.findViewById(R.id.btnPay));
        assertEquals(String.format("%.2f", 2.0 * days), started(PayActivity.class).getStringExtra("amount"));
        // Cancelling row 1 keeps three rows but hides that row's pay button, and the server's
        // locker 3 is no longer rented.
        Server.click(row(rows, 1).findViewById(R.id.btnCancel));
        assertTrue(toast("退租成功"));
        assertTrue(Server.until(() -> rows.getAdapter().getCount() == 3
                && row(list.findViewById(R.id.listView), 1).findViewById(R.id.btnPay).getVisibility() == View.GONE));
        assertEquals(0, server.find("lockers", 3, null).getIntValue("is_rent"));
    }

    // ---------------------------------------------------------------- 8. electricity

    @Test
    public void metersAreToppedUpAndTheirBillsListedByDateRange() throws Exception {
        login(ZHANG);
        // Top-up starts from the services tab's electricity entry, which opens the meter list.
        Server.click(servicesTab().findViewById(R.id.llElectricityFee));
        ListActivity meters = next(ListActivity.class);
        assertEquals("电费充值", text(meters, R.id.tvTopTitle));
        View meter = row(rows(meters, 1), 0);
        assertEquals("剩余56.30度", text(meter, R.id.tvLeftAmount));
        // The single meter row shows the remaining units; tapping it opens the rate screen for
        // that room.
        Server.click(meter);
        PowerRateActivity rate = next(PowerRateActivity.class);
        assertEquals("A栋1203", text(rate, R.id.tvNum));
        assertEquals("1280.50度", text(rate, R.id.tvTotalAmount));
        // Paying with an empty amount gives a toast, and the amount field takes only digits.
        Server.click(rate, R.id.btnPay);
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) rate.findViewById(R.id.etMoney)).getInputType());

        // A typed 88 starts PayActivity with "88" and creates a server order, found by its id
        // extra, whose total is 88.00.
        Server.type(rate, R.id.etMoney, "88");
        Server.click(rate, R.id.btnPay);
        Intent pay = started(PayActivity.class);
        assertEquals("88", pay.getStringExtra("amount"));
        assertEquals("88.00", server.find("orders", pay.getIntExtra("id", 0), null).getString("total"));
        // After the 50 preset is chosen, the 30 button's background bitmap must have the fixed
        // colour at its first pixel, and paying then passes 50.
        Server.click(rate, R.id.btnPay50);
        assertEquals(0xFFEEEEEE, ((BitmapDrawable) rate.findViewById(R.id.btnPay30).getBackground()).getBitmap().getPixel(0, 0));
        Server.click(rate, R.id.btnPay);
        assertEquals("50", started(PayActivity.class).getStringExtra("amount"));
        // 9999 is outside the range the toast names and is refused.
        Server.type(rate, R.id.etMoney, "9999");
        Server.click(rate, R.id.btnPay);
        assertTrue(toast("充值金额为1-5000元"));

        Server.click(rate, R.id.linearRight);
        ElectricityBuyListActivity bills = next(ElectricityBuyListActivity.class);
        // The bill list shows four rows, with the 50.00 top-up in row 0 and an existing order
        // number in row 3.
        ListView list = rows(bills, 4);
        assertEquals("50.00", text(row(list, 0), R.id.tvTotal));
        assertEquals("DD202406150006", text(row(list, 3), R.id.tvNo));
        LocalDate today = LocalDate.now();
        // Picking today twice sets the range's start and end; two rows remain, with the 88.00
        // top-up in row 1.
        Server.click(bills, R.id.linearTime);
        pickDate(today);
        pickDate(today);
        assertEquals(today + " - " + today, text(bills, R.id.tvTime));
        assertEquals("88.00", text(row(rows(bills, 2), 1), R.id.tvTotal));

        // In the electricity menu, the fourth function opens the power-on type screen and the
        // first opens the bill list.
        ElectricityActivity menu = Robolectric.setupActivity(ElectricityActivity.class);
        Server.click(menu, R.id.linearFunc04);
        assertEquals("房间通电", text(next(ElectricityTypeActivity.class), R.id.tvTopTitle));
        Server.click(menu, R.id.linearFunc01);
        started(ElectricityBuyListActivity.class);
    }

    // ---------------------------------------------------------------- 9. bills and payment

    @Test
    public void billsByStatusArePaidThroughWeChatOrAlipayAndStayUnpaid() throws Exception {
        login(ZHANG);
        BillListActivity bills = Robolectric.setupActivity(BillListActivity.class);
        // Two rows by default; row 1 is the rent bill with its cycle and contract number.
        ListView list = rows(bills, 2);
        View rent = row(list, 1);
        assertEquals("【房租】", text(rent, R.id.tvCost));
        assertEquals("2024年07月 (2024-07-01至2024-07-31)", text(rent, R.id.tvPayCycle));
        assertEquals("HT202403010001", text(rent, R.id.tvContractNo));
        // Each status card reloads the list; the cancelled bill shows a dash for its contract
        // number, and card 05 gives four rows.
        Server.click(bills, R.id.linearCard02);
        rowShows(list, 0, R.id.tvStatus, "已支付");
        Server.click(bills, R.id.linearCard04);
        assertEquals("-", text(rowShows(list, 0, R.id.tvStatus, "已取消"), R.id.tvContractNo));
        Server.click(bills, R.id.linearCard05);
        rows(bills, 4);
        Server.click(bills, R.id.linearCard01);
        // Back on card 01, the rent row's pay button starts PayActivity for order 2.
        Server.click(rowShows(list, 1, R.id.tvCost, "【房租】").findViewById(R.id.btnPay));

        Intent order = started(PayActivity.class);
        assertEquals(2, order.getIntExtra("id", 0));
        PayActivity wx = Robolectric.buildActivity(PayActivity.class, order).setup().get();
        // The pay button shows the order amount, and paying without a method gives a toast.
        assertEquals("支付￥2580.00", text(wx, R.id.btnPay));
        Server.click(wx, R.id.btnPay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // WeChat pay finishes the screen and stores pay type 2 on order 2.
        Server.click(wx, R.id.linearWxPay);
        Server.click(wx, R.id.btnPay);
        assertTrue(Server.until(wx::isFinishing));
        assertEquals(2, server.find("orders", 2, null).getIntValue("pay_type"));

        // The same intent builds a second PayActivity; Alipay finishes it with a four-digit toast
        // and sets the order's status to 30.
        PayActivity ali = Robolectric.buildActivity(PayActivity.class, order).setup().get();
        Server.click(ali, R.id.linearAliPay);
        Server.click(ali, R.id.btnPay);
        assertTrue(Server.until(ali::isFinishing));
        String answer = ShadowToast.getTextOfLatestToast();
        assertTrue(answer, answer.matches("\\d{4}"));
        assertEquals(30, server.find("orders", 2, null).getIntValue("status"));

        // Order 1 is built directly with its amount and refused as already paid; a fresh bill list
        // still shows the rent row at position 1.
        PayActivity paid = Robolectric.buildActivity(PayActivity.class, intent(PayActivity.class)
                .putExtra("id", 1).putExtra("amount", "2580.00")).setup().get();
        Server.click(paid, R.id.linearAliPay);
        Server.click(paid, R.id.btnPay);
        assertTrue(toast("订单已支付"));
        BillListActivity again = Robolectric.setupActivity(BillListActivity.class);
        rowShows(rows(again, 2), 1, R.id.tvCost, "【房租】");
    }

    // ---------------------------------------------------------------- 10. contracts

    @Test
    public void contractIsViewedSignedAfterTheIdentityCheckAndRenewedThroughTheServersPages() throws Exception {
        login(ZHANG);
        // The contract list is reached from the more menu's record entry; row 3 holds the contract
        // and its period.
        Server.click(Robolectric.setupActivity(HomeMoreActivity.class), R.id.linearRecord02);
        ListActivity list = next(ListActivity.class);
        assertEquals("合同列表", text(list, R.id.tvTopTitle));
        View row = row(rows(list, 4), 3);
        assertEquals("HT202403010001", text(row, R.id.tvName));
        assertEquals("2024-03-01至2026-02-28", text(row, R.id.tvValue3));
        Server.click(row.findViewById(R.id.btnContractDetail));
        // The controller keeps control of the lifecycle, so pause and resume can make the screen
        // reload after each page is visited.
        ActivityController<ContractActivity> controller =
                Robolectric.buildActivity(ContractActivity.class, started(ContractActivity.class)).setup();
        ContractActivity contract = controller.get();
        assertEquals("HT202403010001", text(contract, R.id.tvTopTitle));
        assertTrue(Server.until(() -> "签名确认".equals(text(contract, R.id.btnSign))));
        assertEquals("入住协议", text(contract, R.id.btnIn));

        // The first sign tap opens the face-check page and the second the signing page; browse
        // loads each as the app's web screen would, and after a resume the button must show the
        // confirmed label.
        Server.click(contract, R.id.btnSign);
        assertTrue(browse(started(VRWebviewActivity.class)).contains("人脸识别认证成功"));
        Server.click(contract, R.id.btnSign);
        assertTrue(browse(started(VRWebviewActivity.class)).contains("签署成功"));
        controller.pause().resume();
        assertTrue(Server.until(() -> "已确认".equals(text(contract, R.id.btnSign))));

        // The move-in button opens the renewal page and reads as signed after a resume; tapped
        // again, and from the right-hand action, it opens the lease page.
        Server.click(contract, R.id.btnIn);
        assertTrue(browse(started(VRWebviewActivity.class)).contains("续签协议签署成功"));
        controller.pause().resume();
        assertTrue(Server.until(() -> "已签署".equals(text(contract, R.id.btnIn))));
        Server.click(contract, R.id.btnIn);
        assertTrue(browse(started(VRWebviewActivity.class)).contains("房屋租赁合同"));
        Server.click(contract, R.id.linearRight);
        assertTrue(browse(started(VRWebviewActivity.class)).contains("房屋租赁合同"));
    }

    // ---------------------------------------------------------------- 11. devices

    @Test
    public void roomGoodsAndOneDeviceAreShown() throws Exception {
        login(ZHANG);
        // Room goods come from more-menu item 09: four rows, with row 0's title and spec checked.
        Server.click(Robolectric.setupActivity(HomeMoreActivity.class), R.id.linearHome09);
        GoodsDetailedListActivity goods = next(GoodsDetailedListActivity.class);
        ListView list = rows(goods, 4);
        assertEquals("空调", text(row(list, 0), R.id.tvTitle));
        assertEquals("格力 1.5匹 壁挂式", text(row(list, 0), R.id.tvSpec));

        // performItemClick fires the list's item listener with row 0's view, which opens the
        // device details; the test waits for them to fill from the server.
        list.performItemClick(row(list, 0), 0, 0);
        DeviceDetailsActivity device = next(DeviceDetailsActivity.class);
        assertTrue(Server.until(() -> "每年入夏前清洗滤网".equals(text(device, R.id.tvNote))));
        assertEquals("KT-1203", text(device, R.id.tvNo));
        assertEquals("A栋1203", text(device, R.id.tvNum));
        assertEquals("北京市朝阳区建国路88号", text(device, R.id.tvAddress));
        assertEquals("空调", text(device, R.id.tvTags));
        assertEquals("主卧室", text(device, R.id.tvPart));
        assertEquals("王师傅", text(device, R.id.tvStaff));
        // The more row starts the repair list with floorId 1.
        Server.click(device, R.id.linearMore);
        assertEquals(1, started(ApplyRepairListActivity.class).getIntExtra("floorId", 0));
    }

    // ---------------------------------------------------------------- 12. roommates, my activities, FAQ, support, store picker

    @Test
    public void roommatesMyActivitiesFaqAndSupportTopicsAreShown() throws Exception {
        login(ZHANG);
        HomeMoreActivity more = Robolectric.setupActivity(HomeMoreActivity.class);
        // Item 08 lists two roommates for this user.
        Server.click(more, R.id.linearHome08);
        LivedActivity lived = next(LivedActivity.class);
        ListView roommates = rows(lived, 2);
        assertEquals("李明", text(row(roommates, 0), R.id.tvName));
        assertEquals("王芳", text(row(roommates, 1), R.id.tvName));

        // Item 14 opens the user's activities; tapping the first row starts its details with id 3.
        Server.click(more, R.id.linearHome14);
        ListActivity mine = next(ListActivity.class);
        assertEquals("我的活动", text(mine, R.id.tvTopTitle));
        View first = row(rows(mine, 1), 0);
        assertEquals("社区义诊", text(first, R.id.tvTitle));
        assertEquals("报名人数: 1/30", text(first, R.id.tvPeople));
        Server.click(first);
        assertEquals(3, started(CommunityActivitiesDetailsActivity.class).getIntExtra("id", 0));

        // The services tab's first function opens the FAQ screen, whose RecyclerView must reach
        // ten items.
        Server.click(servicesTab().findViewById(R.id.linearServiceFunction01));
        FAQActivity faq = next(FAQActivity.class);
        RecyclerView questions = faq.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> questions.getAdapter().getItemCount() == 10));

        // The FQ list type shows ten questions; tapping row 0 opens its answer with the same
        // title.
        ListActivity fq = Robolectric.buildActivity(ListActivity.class,
                intent(ListActivity.class).putExtra("type", "FQ")).setup().get();
        View question = row(rows(fq, 10), 0);
        assertEquals("储物柜如何收费？", text(question, R.id.tvName));
        Server.click(question);
        FqDetailsActivity answer = next(FqDetailsActivity.class);
        assertTrue(Server.until(() -> "储物柜如何收费？".equals(text(answer, R.id.tvTitle))));
        assertTrue(text(answer, R.id.tvContent).startsWith("储物柜按天计费"));

        // Support topic 1 is built directly by its id extra.
        SupportDetailsActivity support = Robolectric.buildActivity(SupportDetailsActivity.class,
                intent(SupportDetailsActivity.class).putExtra("id", 1)).setup().get();
        assertTrue(Server.until(() -> "入住须知".equals(text(support, R.id.tvTitle))));
        assertTrue(text(support, R.id.tvContent).contains("身份证"));

        // Logged in as the second user, the roommate screen sets no adapter within 1 s.
        login(LI);
        LivedActivity none = Robolectric.setupActivity(LivedActivity.class);
        Server.idle(1000);
        assertEquals(null, ((ListView) none.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void storePickerReturnsTheChosenStore() throws Exception {
        SelectStoreActivity picker = Robolectric.setupActivity(SelectStoreActivity.class);
        RecyclerView cities = picker.findViewById(R.id.recyclerViewOne);
        RecyclerView stores = picker.findViewById(R.id.recyclerViewTwo);
        // With no login, two stores load for the first city; tapping city 1 leaves one store.
        assertTrue(Server.until(() -> stores.getAdapter().getItemCount() == 2));
        tap(cities, 1);
        assertEquals(1, stores.getAdapter().getItemCount());
        // Picking a store finishes the screen at once, with result code 101 and the city, store
        // name and store id as extras.
        tap(stores, 0);
        assertTrue(picker.isFinishing());
        assertEquals(101, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("上海", result.getStringExtra("name1"));
        assertEquals("阳光公寓徐汇店", result.getStringExtra("name2"));
        assertEquals("3", result.getStringExtra("filter2_id"));
    }

    // ---------------------------------------------------------------- 13. door lock, records, TestActivity

    @Test
    public void doorLockScreensRecordListsAndTheTestScreenShowWhatTheyLoad() throws Exception {
        login(ZHANG);
        // Item 03 opens the lock menu; each of its five functions opens its own screen, checked by
        // title, and the list screens must each show three rows.
        Server.click(Robolectric.setupActivity(HomeMoreActivity.class), R.id.linearHome03);
        DoorLockActivity lock = next(DoorLockActivity.class);
        assertEquals("智能门锁", text(lock, R.id.tvTopTitle));
        Server.click(lock, R.id.linearFunc01);
        assertEquals("门锁详情", text(next(DoorLockDetailsActivity.class), R.id.tvTopTitle));
        Server.click(lock, R.id.linearFunc02);
        assertEquals("临时密码", text(next(DoorLockPwdActivity.class), R.id.tvTopTitle));
        Server.click(lock, R.id.linearFunc03);
        DoorLockAuthListActivity auth = next(DoorLockAuthListActivity.class);
        assertEquals("授权列表", text(auth, R.id.tvTopTitle));
        rows(auth, 3);
        Server.click(auth, R.id.linearRight);
        assertEquals("发送", text(next(DoorLockAuthActivity.class), R.id.tvRight));
        Server.click(lock, R.id.linearFunc04);
        DoorLockRecordListActivity records = next(DoorLockRecordListActivity.class);
        assertEquals("开门记录", text(records, R.id.tvTopTitle));
        rows(records, 3);
        Server.click(lock, R.id.linearFunc05);
        BaseRecordListActivity faults = next(BaseRecordListActivity.class);
        assertEquals("异常记录", text(faults, R.id.tvTitle));
        assertEquals("异常类型", text(faults, R.id.tvType));
        rows(faults, 3);

        // The back row of the test screen finishes it.
        TestActivity test = Robolectric.setupActivity(TestActivity.class);
        Server.click(test, R.id.linearBack);
        assertTrue(test.isFinishing());
    }

    @Test
    public void recordRowsShowTheirTitleAndAFailedRecordLoadCanBePulledAgain() throws Exception {
        // With the session fields as Server.start left them, the fault records still load three
        // rows.
        BaseRecordListActivity faults = Robolectric.setupActivity(BaseRecordListActivity.class);
        assertEquals("示例大厦A座 - 0808", text(row(rows(faults, 3), 0), R.id.tvTitle));

        DoorLockRecordListActivity records = Robolectric.setupActivity(DoorLockRecordListActivity.class);
        ListView list = rows(records, 3);
        // With the server stopped, the pull gets no answer, and the list must end up empty rather
        // than keeping its old rows.
        server.stop();   // no answer: the response has no data
        ServicesTest.pull(records, 300);
        assertEquals(0, list.getCount());
        Server.idle(1000);
        // The restart uses the same port, so the screen's host still holds, and the next pull
        // reloads three rows.
        server = Server.start();
        ServicesTest.pull(records, 300);
        rows(records, 3);
    }

    // ---------------------------------------------------------------- 14. locker rows, lists after a refused refresh

    /** A refresh refused by the server (an expired login), then another one pulled. */
    static void refreshRefusedThenAgain(android.app.Activity screen) throws InterruptedException {
        // The token is saved and replaced so the server refuses the first refresh; it must be
        // restored before the second pull, or that pull would be refused too.
        String token = DataConstants.TOKEN;
        DataConstants.TOKEN = "expired";
        ServicesTest.pull(screen, 800);
        ListView list = screen.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);   // the screen lays out before the answer
        // 1.5 s lets the refused answer reach the screen before the token is restored.
        Server.idle(1500);
        DataConstants.TOKEN = token;
        ServicesTest.pull(screen, 800);
    }

    @Test
    public void lockerRowsShowOnlyTheirOwnRentAndListsRefreshAgainAfterARefusedRefresh() throws Exception {
        login(ZHANG);
        // Adds a second rent for user 1 with no order and no locker, so its row has no number,
        // order, user or amount to show.
        JSONObject unpaid = new JSONObject();   // a rent with no order and no locker yet
        unpaid.put("id", 2);
        unpaid.put("user_id", 1);
        unpaid.put("store_name", "阳光公寓");
        unpaid.put("unit_name", "1单元");
        server.coll("locker_rents").add(unpaid);
        LockerListActivity lockers = Robolectric.setupActivity(LockerListActivity.class);
        ListView rows = rows(lockers, 2);
        View rented = row(rows, 1);
        assertEquals("A-01", text(rented, R.id.tvNo));
        assertTrue(text(rented, R.id.tvOrderNo).length() > 0);
        // Row 1's view is passed back for position 0, as a ListView does when it reuses a view;
        // every field must be blanked, not left with A-01's values.
        View recycled = rows.getAdapter().getView(0, rented, rows);
        assertEquals("", text(recycled, R.id.tvUser));
        assertEquals("", text(recycled, R.id.tvOrderNo));
        assertEquals("", text(recycled, R.id.tvAmount));
        assertEquals("", text(recycled, R.id.tvNo));

        // After a refused refresh and a good one, both the locker list and the electricity bills
        // show two rows again.
        refreshRefusedThenAgain(lockers);
        rows(lockers, 2);

        ElectricityBuyListActivity bills = Robolectric.setupActivity(ElectricityBuyListActivity.class);
        rows(bills, 2);
        refreshRefusedThenAgain(bills);
        rows(bills, 2);
    }

    @Test
    public void faqPagesRefreshAndStartAgainOnReturnAndEachImageOfATopicIsItsOwn() throws Exception {
        ActivityController<ListActivity> screen = Robolectric.buildActivity(ListActivity.class,
                intent(ListActivity.class).putExtra("type", "FQ")).setup();
        ListActivity fq = screen.get();
        // The first page has ten questions, and onLoad appends an eleventh.
        rows(fq, 10);
        fq.onLoad();   // the user pulls up at the end of the list
        rowShows(rows(fq, 11), 10, R.id.tvName, "如何办理入住？");
        // Pause and resume load the first page again, back to ten rows.
        screen.pause().resume();   // away and back: the first page again
        rowShows(rows(fq, 10), 0, R.id.tvName, "储物柜如何收费？");
        // FAQ 11 is renamed on the server; after a pull down, row 0 shows the new text, so the
        // refresh reads the first row again.
        server.find("faqs", 11, null).put("question", "储物柜怎么收费？");
        fq.onRefresh();   // the user pulls down
        rowShows(rows(fq, 10), 0, R.id.tvName, "储物柜怎么收费？");

        // The support topic's content gets two images with different paths; each must become its
        // own ImageSpan with its own drawable, and both must reach level 1 within the wait.
        String img = "<img src=\"" + DataConstants.IMG_URL + "static/butler.png\">";
        server.find("supports", 1, null).put("content", "<p>" + img + img.replace("butler", "privates") + "</p>");
        SupportDetailsActivity support = Robolectric.buildActivity(SupportDetailsActivity.class,
                intent(SupportDetailsActivity.class).putExtra("id", 1)).setup().get();
        TextView content = support.findViewById(R.id.tvContent);
        assertTrue(Server.until(() -> content.getText() instanceof Spanned));
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals(2, images.length);
        assertTrue(images[0].getDrawable() != images[1].getDrawable());
        assertTrue(Server.until(() -> images[0].getDrawable().getLevel() == 1 && images[1].getDrawable().getLevel() == 1));
    }
}
