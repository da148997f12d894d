/*
 * Robolectric tests of the move-out flow: the "my" tab entry screen, filing a request from the
 * contract list, reviewing and confirming fees, request tracking and the paged history. Screens
 * are reached either by clicking through from MainActivity or by building
 * RefundRentApprovalDetailActivity directly with the same extras the contract list passes. Because
 * the tests start activities themselves, next() captures the intent a click starts and open()
 * checks its target before building it. Server.login picks the tenant, and the wait helpers move
 * the main looper on so loads and timed indicators finish.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ListActivity;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.home.tuizu.CostDetailActivity;
import com.ixtatec.home.tuizu.RefundRentApprovalDetailActivity;
import com.ixtatec.home.tuizu.RefundRentConfirmActivity;
import com.ixtatec.home.tuizu.RefundRentHistoryActivity;
import com.ixtatec.home.tuizu.TuiPiaoActivity;
import com.ixtatec.home.tuizu.TuizuRequestActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tenantserver.TenantServer;

@RunWith(RobolectricTestRunner.class)
public class MoveOutTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the text view shows the expected text, since screens fill their fields only
     * after their load returns.
     */
    private static boolean shows(Activity a, int id, String text) throws InterruptedException {
        return Server.until(() -> text.equals(text(a, id)));
    }

    private static boolean toast(String text) throws InterruptedException {
        return Server.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Asserts that the intent targets the expected screen before building it, so a click that
     * starts the wrong screen fails here.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity from) throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, because Java lambdas can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        Server.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The move-out screen for a contract as the contract list opens it (ContractAdapter). */
    private static RefundRentApprovalDetailActivity approval(int contractStatus, int contractId, Integer refundId) {
        // The contract status and id are always sent; refund_id is added only when a request
        // already exists, as when tracking one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundRentApprovalDetailActivity.class)
                .putExtra("unsubscribe_status", contractStatus).putExtra("id", contractId);
        if (refundId != null) {
            intent.putExtra("refund_id", refundId);
        }
        return open(RefundRentApprovalDetailActivity.class, intent);
    }

    /** What a tile of the "my" tab starts. */
    private static Intent myTab(int tile) throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The consent prompt appears only on the first start of a run and may already be gone, so
        // it is accepted only when a dialog is showing.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.btnSubmit).performClick();
        }
        Server.click(main, R.id.tvMy);
        // Waits for the "my" tab's tiles to exist before clicking one of them.
        Server.until(() -> main.findViewById(R.id.linearRecord04) != null);
        Server.click(main, tile);
        return next(main);
    }

    /** The move-out tile of the "my" tab opens TuiPiaoActivity. */
    private static TuiPiaoActivity entry() throws InterruptedException {
        TuiPiaoActivity entry = open(TuiPiaoActivity.class, myTab(R.id.linearRecord04));
        // Returning before the prompt loads would let tests read an empty prompt and a button
        // state that is not yet settled.
        Server.until(() -> !text(entry, R.id.tvPrompt).isEmpty());
        return entry;
    }

    /**
     * The move-out screen of contract 1 (row 3 of the "my" tab's contract list of four), opened by
     * the row's button shown; the row shows this move-out state and hides the other button.
     */
    private static RefundRentApprovalDetailActivity fromContractList(String state, int button, int hidden)
            throws InterruptedException {
        ListActivity list = open(ListActivity.class, myTab(R.id.linearRecord02));
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(Server.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4));
        // Asks the adapter to build row 3 directly, so its texts and button visibility can be
        // checked without laying out the list.
        View contract = rows.getAdapter().getView(3, null, rows);
        assertEquals(state, ((TextView) contract.findViewById(R.id.tvValue4)).getText().toString());
        assertEquals(View.GONE, contract.findViewById(hidden).getVisibility());
        Server.click(contract.findViewById(button));
        return open(RefundRentApprovalDetailActivity.class, next(list));
    }

    private static void pick(int year, int month, int day, int hour, int minute) throws InterruptedException {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android date pickers count months from zero, so callers pass the calendar month:
        // pick(2025, 6, 30, 10, 0) sets 2025-05-30 internally and the form then shows 2025-06-30
        // 10:00:00.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed, so the test waits for it to
        // become the latest dialog.
        Server.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.idle(100);
    }

    /** The indicator closes on the layout's own clock, which the wait moves on. */
    private static boolean closes(SmartRefreshLayout layout) throws InterruptedException {
        return Server.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return layout.getState() == RefreshState.None;
        });
    }

    private static String row(RecyclerView list, int position, int id) throws InterruptedException {
        // Positions that are not laid out have no view holder, so the list is scrolled there and
        // the test waits for one to be bound.
        list.scrollToPosition(position);
        Server.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void entryShowsThePromptAndOffersTheRequestOnlyWhenAllowed() throws Exception {
        Server.login("13800000000", "123456");
        TuiPiaoActivity entry = entry();
        assertEquals("您的退租申请（T20240815000011）已审批通过，请核对费用后确认退租", text(entry, R.id.tvPrompt));
        assertTrue(entry.findViewById(R.id.btnTuizu).isEnabled());
        Server.click(entry, R.id.btnTuizu);
        Intent request = next(entry);
        assertEquals(TuizuRequestActivity.class.getName(), request.getComponent().getClassName());
        // The request screen gets the pending request's id, which matches the number shown in the
        // prompt.
        assertEquals(11, request.getIntExtra("id", 0));

        // a tenant with nothing to confirm: the prompt says so and the button does nothing
        Server.login("13900000000", "123456");
        TuiPiaoActivity none = entry();
        assertEquals("暂无待确认的退租申请，请先在“我的合同”中提交退租申请", text(none, R.id.tvPrompt));
        assertFalse(none.findViewById(R.id.btnTuizu).isEnabled());
        Server.click(none, R.id.btnTuizu);
        // The disabled button starts nothing.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void fileAMoveOutRequestFromTheContractListAndTrackItThere() throws Exception {
        Server.login("13800000000", "123456");
        // contract 1's only request was rejected: it may file another
        RefundRentApprovalDetailActivity form = fromContractList("", R.id.btnRefundRentRequest, R.id.btnRefundRentDetail);
        assertTrue(shows(form, R.id.tvValue7, "HT202403010001"));
        assertEquals("1203", text(form, R.id.tvValue9));
        assertEquals("2024-03-01 - 2026-02-28", text(form, R.id.tvValue11));
        assertEquals("王经理", text(form, R.id.tvValue13));
        Server.click(form, R.id.btnRequestRefundRent);
        // Submitting without a move-out time is refused with a toast and the form stays open.
        assertEquals("请选择退租时间！", ShadowToast.getTextOfLatestToast());

        Server.click(form, R.id.tvRefundTime);
        pick(2025, 6, 30, 10, 0);
        assertEquals("2025-06-30 10:00:00", text(form, R.id.tvRefundTime));
        Server.click(form, R.id.btnRequestRefundRent);
        assertTrue(toast("退租申请已提交，请等待审批"));
        assertTrue(Server.until(form::isFinishing));

        // the contract list shows the new request waiting for approval; 退租详情 reads it back as an early move-out
        RefundRentApprovalDetailActivity filed = fromContractList("待审批", R.id.btnRefundRentDetail, R.id.btnRefundRentRequest);
        assertTrue(shows(filed, R.id.tvValue1, "待审批"));
        // No move-out type was ticked, and the request is read back as an early move-out with that
        // box checked.
        assertEquals("非正常退租", text(filed, R.id.tvValue2));
        assertEquals("2025-06-30 10:00:00", text(filed, R.id.tvValue3));
        assertTrue(((CheckBox) filed.findViewById(R.id.checkBoxAbnormal)).isChecked());

        // a second request for the same contract is refused with the server's message
        RefundRentApprovalDetailActivity again = approval(1, 1, null);
        assertTrue(shows(again, R.id.tvValue7, "HT202403010001"));
        Server.click(again, R.id.tvRefundTime);
        pick(2025, 7, 31, 9, 30);
        Server.click(again, R.id.btnRequestRefundRent);
        // The server refuses a second request for a contract that already has one pending, and the
        // form stays open.
        assertTrue(toast("该合同已提交过退租申请"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void reviewTheContractAndConfirmMovingOut() throws Exception {
        Server.login("13800000000", "123456");
        TuiPiaoActivity entry = entry();
        Server.click(entry, R.id.btnTuizu);
        TuizuRequestActivity review = open(TuizuRequestActivity.class, next(entry));
        assertTrue(shows(review, R.id.tvHeTongNo, "HT20240601015"));
        assertEquals("阳光公寓", text(review, R.id.tvProjectName));
        assertEquals("0602,0603", text(review, R.id.tvHouseNo));
        assertEquals("2024-06-01 - 2025-05-31", text(review, R.id.tvLeaseTerm));
        assertEquals("北京星河科技有限公司", text(review, R.id.tvEnterprise));
        // The review shows the deposit refund and the other fees the server worked out for request
        // 11.
        assertEquals("2516.00", text(review, R.id.tvRefundDeposit));
        assertEquals("1260.00", text(review, R.id.tvRefundOther));

        Server.click(review, R.id.btnConfirm);
        Intent confirmed = next(review);
        // Confirming finishes the review screen while it starts the confirmation screen.
        assertTrue(review.isFinishing());
        RefundRentConfirmActivity done = open(RefundRentConfirmActivity.class, confirmed);
        assertTrue(shows(done, R.id.tvStatus, "待财务退款"));
        assertEquals("HT20240601015", text(done, R.id.tvHeTongNo));
        assertEquals("2516.00", text(done, R.id.tvRefundDeposit));
        assertEquals(View.VISIBLE, done.findViewById(R.id.llTotal).getVisibility());

        // confirmed once: the entry no longer offers it, and confirming again shows the server's refusal
        TuiPiaoActivity after = entry();
        assertFalse(after.findViewById(R.id.btnTuizu).isEnabled());
        TuizuRequestActivity twice = open(TuizuRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TuizuRequestActivity.class).putExtra("id", 11));
        assertTrue(shows(twice, R.id.tvHeTongNo, "HT20240601015"));
        Server.click(twice, R.id.btnConfirm);
        // The server refuses to confirm fees twice, naming the request's current state.
        assertTrue(toast("该退租申请当前状态为待财务退款，不能确认费用"));
        assertFalse(twice.isFinishing());
        // After the refusal the latest dialog closes instead of staying on screen.
        assertTrue(Server.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void trackARequestAndConfirmItsFees() throws Exception {
        Server.login("13800000000", "123456");
        // Arguments are contract status, contract id and refund id; contract 3 with request 11 is
        // waiting for the tenant to confirm its fees.
        RefundRentApprovalDetailActivity detail = approval(10, 3, 11);
        assertTrue(shows(detail, R.id.tvValue1, "待确认费用"));
        assertEquals("0602,0603", text(detail, R.id.tvValue9));
        assertEquals("北京星河科技有限公司", text(detail, R.id.tvValue15));
        assertEquals("2516.00", text(detail, R.id.tvRefundDeposit));
        assertEquals("1260.00", text(detail, R.id.tvRefundOther));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llFeeDetails).getVisibility());
        Server.click(detail, R.id.btnConfirm);
        assertTrue(toast("费用已确认，请等待财务退款"));
        assertTrue(Server.until(detail::isFinishing));

        RefundRentApprovalDetailActivity later = approval(20, 3, 11);
        assertTrue(shows(later, R.id.tvValue1, "待财务退款"));
        // Once the request waits for a refund, the confirm button is hidden.
        assertEquals(View.GONE, later.findViewById(R.id.btnConfirm).getVisibility());

        // a rejected request shows neither its fees nor the confirmation
        RefundRentApprovalDetailActivity rejected = approval(9, 3, 10);
        assertTrue(shows(rejected, R.id.tvValue1, "审批不通过"));
        // A rejected request hides both its fee details and the confirm button.
        assertEquals(View.GONE, rejected.findViewById(R.id.llFeeDetails).getVisibility());
        assertEquals(View.GONE, rejected.findViewById(R.id.btnConfirm).getVisibility());
    }

    @Test
    public void aContractWithoutManagerOrRoomsIsFiledAsChosenAndListedWithoutRooms() throws Exception {
        Server.login("13900000000", "123456");
        RefundRentHistoryActivity history = Robolectric.buildActivity(RefundRentHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 1));
        // This tenant's one existing request lists its rooms in the third column.
        assertEquals("0402", row(list, 0, R.id.tvValue3));

        RefundRentApprovalDetailActivity form = approval(1, 5, null);
        assertTrue(shows(form, R.id.tvValue14, "2025-02-26 10:00:00"));
        assertEquals("D栋0101", text(form, R.id.tvValue9));
        Server.click(form, R.id.tvRefundTime);
        pick(2025, 6, 30, 10, 0);
        // Ticking the normal move-out box is what makes the filed request read back as a normal
        // move-out below.
        Server.click(form, R.id.checkBoxNormal);
        Server.click(form, R.id.btnRequestRefundRent);
        assertTrue(toast("退租申请已提交，请等待审批"));
        assertTrue(shows(approval(12, 5, 13), R.id.tvValue2, "正常退租"));

        // the refreshed history's first row is the new request, which has no rooms
        assertTrue(((SmartRefreshLayout) history.findViewById(R.id.smartRefreshLayout)).autoRefresh());
        // The two-second idle lets the refresh start its request before the test waits for the
        // longer list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 2));
        // The new request's contract has no rooms, so its rooms column shows an empty string
        // instead of failing.
        assertEquals("", row(list, 0, R.id.tvValue3));
    }

    @Test
    public void pastRequestsPageByPageAndOneRequestsFees() throws Exception {
        Server.login("13800000000", "123456");
        TuiPiaoActivity entry = entry();
        Server.click(entry, R.id.llHistory);
        RefundRentHistoryActivity history = open(RefundRentHistoryActivity.class, next(entry));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The first page holds ten requests, newest first.
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 10));
        assertEquals("T20240815000011", row(list, 0, R.id.tvValue1));
        assertEquals("阳光公寓", row(list, 0, R.id.tvValue2));
        assertEquals("0602,0603", row(list, 0, R.id.tvValue3));
        Server.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDetail));
        TuizuRequestActivity past = open(TuizuRequestActivity.class, next(history));
        assertTrue(shows(past, R.id.tvRefundDeposit, "2516.00"));
        // A past request opened from the history shows its fees without offering to confirm them.
        assertEquals(View.GONE, past.findViewById(R.id.btnConfirm).getVisibility());
        SmartRefreshLayout refresh = history.findViewById(R.id.smartRefreshLayout);
        // the login runs out: the refused next page and refresh end their indicators
        String token = DataConstants.TOKEN;
        DataConstants.TOKEN = "expired";
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(closes(refresh));
        assertTrue(refresh.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(closes(refresh));
        DataConstants.TOKEN = token;
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the token back, the next page adds one more request, so the history holds eleven in
        // all.
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 11));
        assertEquals("T20221210000001", row(list, 10, R.id.tvValue1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(refresh.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A refresh replaces the list with the first page again instead of appending to it, which
        // brings it back to ten rows.
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 10));

        // one request's fee breakdown, from its tracking screen
        RefundRentApprovalDetailActivity detail = approval(10, 3, 11);
        assertTrue(shows(detail, R.id.tvValue1, "待确认费用"));
        Server.click(detail, R.id.tvViewDetails);
        CostDetailActivity fees = open(CostDetailActivity.class, next(detail));
        RecyclerView groups = fees.findViewById(R.id.recyclerView);
        // The fee breakdown shows three groups, and group 1 holds its own nested list of costs.
        assertTrue(Server.until(() -> groups.getAdapter().getItemCount() == 3));
        assertEquals("费用明细", row(groups, 1, R.id.tvName));
        // The nested list is taken from the bound holder of group 1, which the row helper has
        // already scrolled into view.
        RecyclerView costs = groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerView);
        assertEquals(4, costs.getAdapter().getItemCount());
        assertEquals("提前退租违约金", row(costs, 2, R.id.tvText));
        assertEquals("1684.00", row(costs, 3, R.id.tvValue));
    }
}
