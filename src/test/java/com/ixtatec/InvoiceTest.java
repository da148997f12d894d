/*
 * Robolectric tests of the invoice screens against a local TenantServer that each test starts
 * fresh and stops. Most tests go through centre(), which logs in via the services tab, follows the
 * started intent and keeps the InvoiceTabActivity controller so back() can later pause and resume
 * it. The tests find tabs by fragment type, read their RecyclerViews row by row through the
 * ParkingTest helpers, and wait on server-backed changes with Server.until. The static
 * InvoiceTabActivity.currentPage is shared state, so setUp resets it and several tests assert
 * which tab it names after the centre returns.
 */
package com.ixtatec;

import static com.ixtatec.ParkingTest.choose;
import static com.ixtatec.ParkingTest.open;
import static com.ixtatec.ParkingTest.returnResult;
import static com.ixtatec.ParkingTest.row;
import static com.ixtatec.ParkingTest.started;
import static com.ixtatec.ParkingTest.text;
import static com.ixtatec.ParkingTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.home.invoice.AddInvoiceHeaderActivity;
import com.ixtatec.home.invoice.CheckInvoiceActivity;
import com.ixtatec.home.invoice.InvoiceHeaderFragment;
import com.ixtatec.home.invoice.InvoiceHistoryFragment;
import com.ixtatec.home.invoice.InvoiceSubmitSuccessActivity;
import com.ixtatec.home.invoice.InvoiceTabActivity;
import com.ixtatec.home.invoice.InvoicingFragment;
import com.ixtatec.home.invoice.RequestInvoiceActivity;
import com.ixtatec.home.invoice.SelectInvoiceHeaderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tenantserver.TenantServer;

/** The invoice centre, invoice requests, the history and invoice headers. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own server's data.
     */
    private TenantServer server;
    /**
     * Set only by centre(); back() depends on it, so centre() must run first in any test that
     * calls back().
     */
    private ActivityController<InvoiceTabActivity> centre;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
        // The page index is static and outlives the activity, so without this reset a test would
        // start on whichever tab the previous test left, and the currentPage asserts would depend
        // on test order.
        InvoiceTabActivity.currentPage = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged in, the invoice centre opened from the services tab. */
    private InvoiceTabActivity centre() throws InterruptedException {
        MainActivity main = ParkingTest.services();
        Server.click(main, R.id.llFapiao);
        // The click only records the intent; the test builds the activity itself from it after
        // checking that it targets the centre.
        Intent intent = started(main);
        assertEquals(InvoiceTabActivity.class.getName(), intent.getComponent().getClassName());
        centre = Robolectric.buildActivity(InvoiceTabActivity.class, intent).setup();
        return centre.get();
    }

    /** The centre comes back to the front (its tabs reload). */
    private void back() {
        // Pausing and resuming is enough to make the tabs reload, which is how the tests see what
        // other screens saved.
        centre.pause().resume();
    }

    /**
     * Returns the first attached fragment of the given type and throws an AssertionError when none
     * exists, so a missing tab fails the test at once instead of surfacing later as a null.
     */
    private static <F extends Fragment> F tab(Activity a, Class<F> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        // Precondition: the fragment's view must already exist, so the tab has to be attached and
        // created.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** A pull (refresh) or a push (next page) that the server refuses ends its indicator. */
    private static void refused(SmartRefreshLayout layout, boolean nextPage) throws InterruptedException {
        // The boolean result says whether the layout started the pull or push; the following idle
        // lets the request it triggered run on the paused main looper.
        assertTrue(nextPage ? layout.autoLoadMore() : layout.autoRefresh());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the indicator closes on the layout's own clock, which the wait moves on
        assertTrue(Server.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return layout.getState() == RefreshState.None;
        }));
    }

    /**
     * Counts adapter items, not rows currently laid out.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Reads one text view from every row in adapter order, so the result can be compared with a
     * whole expected list.
     */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    @Test
    public void theCentresThreeTabsSwitch() throws Exception {
        InvoiceTabActivity activity = centre();
        Fragment invoicing = tab(activity, InvoicingFragment.class);
        Fragment history = tab(activity, InvoiceHistoryFragment.class);
        Fragment headers = tab(activity, InvoiceHeaderFragment.class);
        assertFalse(invoicing.isHidden());
        assertTrue(history.isHidden() && headers.isHidden());
        // Only the invoicing tab is visible at first, and its order list is expected to fill to
        // five rows.
        assertTrue(Server.until(() -> count(list(invoicing)) == 5));

        Server.click(activity.findViewById(R.id.ic_tab_history));
        Server.idle(200);
        assertTrue(invoicing.isHidden() && headers.isHidden());
        assertFalse(history.isHidden());
        // The history tab is page 1 and the headers tab, clicked next, is page 2, which
        // headersAreAddedEditedAndDeleted relies on after back().
        assertEquals(1, InvoiceTabActivity.currentPage);

        Server.click(activity.findViewById(R.id.ic_tab_manager));
        Server.idle(200);
        assertFalse(headers.isHidden());
        assertTrue(invoicing.isHidden() && history.isHidden());
        assertTrue(Server.until(() -> count(list(headers)) == 2));

        Server.click(activity.findViewById(R.id.ic_tab_home_invoice));
        Server.idle(200);
        assertFalse(invoicing.isHidden());
        assertTrue(history.isHidden() && headers.isHidden());

        // turned on the history tab: the recreated centre holds three tabs and shows one
        Server.click(activity.findViewById(R.id.ic_tab_history));
        Server.idle(200);
        // Recreating while on history checks that the restored activity neither duplicates the
        // fragments nor shows more than one of them.
        InvoiceTabActivity turned = centre.recreate().get();
        Server.idle(200);
        assertEquals(3, turned.getFragmentManager().getFragments().size());
        assertEquals(1, turned.getFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
    }

    @Test
    public void keyboardSearchSelectAllAndRefusedReloads() throws Exception {
        InvoiceTabActivity activity = centre();
        InvoicingFragment invoicing = tab(activity, InvoicingFragment.class);
        RecyclerView orders = list(invoicing);
        assertTrue(Server.until(() -> count(orders) == 5));
        // a row picked and dropped again, then all of them: the request is offered
        View request = invoicing.getView().findViewById(R.id.btnRequestInvoice);
        // Clicking the same row twice checks it and then unchecks it, so nothing is picked and the
        // request button stays disabled.
        Server.click(row(orders, 1));
        Server.click(row(orders, 1));
        assertFalse(request.isEnabled());
        Server.click(invoicing.getView().findViewById(R.id.checkBoxAll));
        assertTrue(request.isEnabled());
        // With every order picked, the total is the sum of all five rows' amounts, formatted to
        // two decimals without a currency sign.
        assertEquals("5586.50", ((TextView) invoicing.getView().findViewById(R.id.tvTotalAmount)).getText().toString());

        // the keyboard's search action (no key event) finds the order
        EditText search = invoicing.getView().findViewById(R.id.edSearch);
        search.setText("SD100004");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching by one order number leaves only that order in the list.
        assertTrue(Server.until(() -> count(orders) == 1));

        // the login runs out: refused reloads of the orders, the history and the header picker end
        DataConstants.TOKEN = "expired";
        refused(invoicing.getView().findViewById(R.id.smartRefreshLayout), false);
        refused(invoicing.getView().findViewById(R.id.smartRefreshLayout), true);
        Server.click(activity.findViewById(R.id.ic_tab_history));
        Server.idle(200);
        refused(tab(activity, InvoiceHistoryFragment.class).getView().findViewById(R.id.smartRefreshLayout), false);
        // The picker is built with no intent, which is enough for it to load the saved headers by
        // itself.
        SelectInvoiceHeaderActivity pick = Robolectric.buildActivity(SelectInvoiceHeaderActivity.class).setup().get();
        refused(pick.findViewById(R.id.smartRefreshLayout), false);
    }

    @Test
    public void requestAnInvoiceForPickedOrdersThenItIsInTheHistory() throws Exception {
        InvoiceTabActivity activity = centre();
        InvoicingFragment invoicing = tab(activity, InvoicingFragment.class);
        RecyclerView orders = list(invoicing);
        assertTrue(Server.until(() -> count(orders) == 5));
        // the rent paid in the last half year
        choose(invoicing.getView().findViewById(R.id.spinnerType), 1);
        // Filter position 1 of the type spinner narrows the five orders to three, and position 3
        // of the date spinner then leaves a single one; the two filters apply together.
        assertTrue(Server.until(() -> count(orders) == 3));
        choose(invoicing.getView().findViewById(R.id.spinnerDate), 3);
        assertTrue(Server.until(() -> count(orders) == 1));
        View rent = row(orders, 0);
        assertEquals("FZ100005", text(rent, R.id.tvOrderNo));
        assertEquals("¥2580.00", text(rent, R.id.tvAmount));
        View request = invoicing.getView().findViewById(R.id.btnRequestInvoice);
        Server.click(rent);
        // The row is fetched again after the click because the adapter may rebind the row that was
        // clicked.
        assertTrue(((CheckBox) row(orders, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("2580.00", ((TextView) invoicing.getView().findViewById(R.id.tvTotalAmount)).getText().toString());
        assertTrue(request.isEnabled());

        RequestInvoiceActivity form = open(activity, request, RequestInvoiceActivity.class);
        assertEquals("2580.00", text(form, R.id.tvAmount));
        Server.click(form, R.id.btnNext);
        // Next is refused while the email field is empty, so the form stays open.
        assertEquals("邮箱为空！", ShadowToast.getTextOfLatestToast());

        // the header, picked from the saved ones
        SelectInvoiceHeaderActivity pick = open(form, R.id.llSelectHeader, SelectInvoiceHeaderActivity.class);
        RecyclerView saved = pick.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> count(saved) == 2));
        Server.click(row(saved, 1));
        // Hands the picker's choice back to the form, which then fills in the name, tax number and
        // bank of row 1 and ticks the company box.
        returnResult(form, pick);
        assertEquals("北京阳光科技有限公司", text(form, R.id.edHeader));
        assertEquals("91110105MA01ABCD2X", text(form, R.id.edDutyParagraph));
        assertEquals("招商银行北京建国路支行", text(form, R.id.edBankOfDeposit));
        assertTrue(((CheckBox) form.findViewById(R.id.checkBoxCompany)).isChecked());
        Server.type(form, R.id.edEmail, "finance@sunshine.example");

        CheckInvoiceActivity check = open(form, R.id.btnNext, CheckInvoiceActivity.class);
        assertEquals("2580.00", text(check, R.id.tvAmount));
        assertEquals("北京阳光科技有限公司", text(check, R.id.tvHeader));
        assertEquals("finance@sunshine.example", text(check, R.id.tvEmail));
        InvoiceSubmitSuccessActivity done = open(check, R.id.btnSubmit, InvoiceSubmitSuccessActivity.class);
        Server.click(done, R.id.btnNext);
        // The success screen's button only closes that screen; the check screen stays open, so its
        // submit can be pressed again below.
        assertTrue(done.isFinishing());
        // the same orders cannot be invoiced twice
        Server.click(check, R.id.btnSubmit);
        // The server rejects a second request for an order already in a request, and the toast
        // names that order.
        assertTrue(toast("订单FZ100005已申请开票"));

        // back in the centre: the order is being invoiced, the invoice heads the history
        back();
        // Nothing in this test changed tabs, so the centre comes back on the invoicing page.
        assertEquals(0, InvoiceTabActivity.currentPage);
        assertTrue(Server.until(() -> count(orders) > 0 && "开票中".equals(text(row(orders, 0), R.id.tvCurrentStatus))));
        Server.click(row(orders, 0));
        // An order with a request in progress cannot be picked: clicking it leaves its box
        // unchecked.
        assertFalse(((CheckBox) row(orders, 0).findViewById(R.id.checkbox)).isChecked());
        Server.click(activity.findViewById(R.id.ic_tab_history));
        RecyclerView history = list(tab(activity, InvoiceHistoryFragment.class));
        // The new invoice joins the two existing ones and sorts first, carrying the fee name,
        // amount and the company header type chosen in the form.
        assertTrue(Server.until(() -> count(history) == 3));
        View first = row(history, 0);
        assertEquals("房租", text(first, R.id.tvName));
        assertEquals("2580.00", text(first, R.id.tvAmount));
        assertEquals("单位", text(first, R.id.tvType));
    }

    @Test
    public void historyFilteredByFeeTypeAndDate() throws Exception {
        InvoiceTabActivity activity = centre();
        Server.click(activity.findViewById(R.id.ic_tab_history));
        InvoiceHistoryFragment history = tab(activity, InvoiceHistoryFragment.class);
        RecyclerView rows = list(history);
        // The history starts with two invoices, newest first, one for each header type.
        assertTrue(Server.until(() -> count(rows) == 2));
        assertEquals(List.of("水电费", "房租"), column(rows, R.id.tvName));
        assertEquals(List.of("单位", "个人/事业单位"), column(rows, R.id.tvType));

        choose(history.getView().findViewById(R.id.spinnerType), 1);
        assertTrue(Server.until(() -> count(rows) == 1));
        assertEquals("2580.00", text(row(rows, 0), R.id.tvAmount));
        choose(history.getView().findViewById(R.id.spinnerDate), 4);
        // The date filter at position 4 excludes the remaining invoice, leaving none.
        assertTrue(Server.until(() -> count(rows) == 0));
        choose(history.getView().findViewById(R.id.spinnerType), 0);
        // Setting the type filter back to position 0 keeps the date filter, so the other invoice
        // comes back on its own, showing the filters are combined.
        assertTrue(Server.until(() -> count(rows) == 1));
        assertEquals("水电费", text(row(rows, 0), R.id.tvName));
    }

    @Test
    public void headersAreAddedEditedAndDeleted() throws Exception {
        InvoiceTabActivity activity = centre();
        Server.click(activity.findViewById(R.id.ic_tab_manager));
        InvoiceHeaderFragment headers = tab(activity, InvoiceHeaderFragment.class);
        RecyclerView rows = list(headers);
        assertTrue(Server.until(() -> count(rows) == 2));

        // add a default one
        AddInvoiceHeaderActivity add = open(activity, headers.getView().findViewById(R.id.btnAdd), AddInvoiceHeaderActivity.class);
        Server.click(add, R.id.btnSave);
        // An empty form is refused with the tax-number-empty message before anything else is
        // checked.
        assertEquals("税号为空！", ShadowToast.getTextOfLatestToast());
        Server.click(add, R.id.checkBoxPerson);
        Server.type(add, R.id.actInvoiceHeader, "李雷");
        Server.type(add, R.id.edDutyParagraph, "110105198808081234");
        Server.type(add, R.id.edPhone, "13800000000");
        // Toggling the switch makes the new header the default, which puts it first in the list
        // with its default badge shown.
        Server.click(add, R.id.switchDefault);
        Server.click(add, R.id.btnSave);
        assertTrue(Server.until(add::isFinishing));
        back();
        assertTrue(Server.until(() -> count(rows) == 3));
        // The new default header sorts ahead of the two existing ones, whose order is unchanged.
        assertEquals(List.of("李雷", "张三", "北京阳光科技有限公司"), column(rows, R.id.tvName));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tvDefault).getVisibility());
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.tvDefault).getVisibility());

        // a name already saved is refused
        AddInvoiceHeaderActivity same = open(activity, headers.getView().findViewById(R.id.btnAdd), AddInvoiceHeaderActivity.class);
        Server.click(same, R.id.checkBoxPerson);
        Server.type(same, R.id.actInvoiceHeader, "张三");
        Server.type(same, R.id.edDutyParagraph, "110105199001011234");
        Server.click(same, R.id.btnSave);
        // Saving a name that already exists is refused by the server and the form stays open for
        // correction.
        assertTrue(toast("该发票抬头已存在"));
        assertFalse(same.isFinishing());

        // edit the company's address; editing it again shows the saved one
        AddInvoiceHeaderActivity edit = open(activity, row(rows, 2).findViewById(R.id.llEdit), AddInvoiceHeaderActivity.class);
        assertEquals("北京阳光科技有限公司", text(edit, R.id.actInvoiceHeader));
        assertTrue(((CheckBox) edit.findViewById(R.id.checkBoxCompany)).isChecked());
        Server.type(edit, R.id.edAddress, "北京市朝阳区望京街10号");
        Server.click(edit, R.id.btnSave);
        assertTrue(Server.until(edit::isFinishing));
        back();
        // The centre remembers the headers tab, so it comes back on page 2 after the edit screen
        // closes.
        assertEquals(2, InvoiceTabActivity.currentPage);
        assertTrue(Server.until(() -> !headers.isHidden()));
        AddInvoiceHeaderActivity again = open(activity, row(rows, 2).findViewById(R.id.llEdit), AddInvoiceHeaderActivity.class);
        assertEquals("北京市朝阳区望京街10号", text(again, R.id.edAddress));

        // delete from the tab, then from the picker of the request form
        Server.click(row(rows, 0).findViewById(R.id.llDelete));
        assertTrue(toast("删除成功"));
        // The delete button removes the row with no confirmation step shown and the list reloads
        // to two.
        assertTrue(Server.until(() -> count(rows) == 2));
        SelectInvoiceHeaderActivity pick = Robolectric.buildActivity(SelectInvoiceHeaderActivity.class,
                new Intent(activity, SelectInvoiceHeaderActivity.class)).setup().get();
        RecyclerView saved = pick.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> count(saved) == 2));
        Server.click(row(saved, 0).findViewById(R.id.llDelete));
        assertTrue(Server.until(() -> count(saved) == 1));
        Server.click(row(saved, 0).findViewById(R.id.llDelete));
        // Deleting the last header switches the picker to its empty state and hides the data area.
        assertTrue(Server.until(() -> pick.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, pick.findViewById(R.id.llData).getVisibility());
        // The one header left in the store belongs to user 2, so the deletes removed none of that
        // other user's headers.
        JSONObject other = server.coll("invoice_headers").getJSONObject(0);
        assertEquals(2, other.getIntValue("user_id"));
    }
}
