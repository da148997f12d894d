/*
 * Robolectric tests that walk the app's parking rental, shared-space booking, paid cleaning, bill
 * confirmation and tenancy-rule screens against a TenantServer. A fresh server is started before
 * each test and stopped after it. The helpers chain screens: a view is clicked, the Intent the app
 * recorded is taken, and the target activity is built from that same Intent. Pickers opened for a
 * result hand back their answer through returnResult. After the UI steps, the tests read the
 * server's collections (through last or coll) to check what the app actually sent and stored.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.home.app.SelectStoreActivity;
import com.ixtatec.home.app.service.AddCleanActivity;
import com.ixtatec.home.app.service.AddParkRentalActivity;
import com.ixtatec.home.app.service.AddShareSpaceActivity;
import com.ixtatec.home.app.service.ConfirmBillActivity;
import com.ixtatec.home.app.service.GongYueActivity;
import com.ixtatec.home.app.service.GongyueDetailActivity;
import com.ixtatec.home.app.service.ParkingRateActivity;
import com.ixtatec.home.app.service.PaymentSuccessActivity;
import com.ixtatec.home.app.service.SelectParkActivity;
import com.ixtatec.utools.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import tenantserver.TenantServer;

/** Parking, shared spaces, paid cleaning, their bills and the tenancy rules. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    /**
     * Reassigned in the keyboard-search test after a stop and restart, so tearDown always stops
     * whichever instance is current.
     */
    private TenantServer server;

    /**
     * Runs before every test, so no rental, booking or repair stored by one test is seen by the
     * next; the tests assert park_rentals and space_bookings are empty before submitting.
     */
    @Before
    public void setUp() throws Exception {
        server = Server.start();
    }

    /**
     * Stops the server held in the field at the end of the test, including one started inside the
     * test itself.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** Logged in, on the services tab of the main screen (its user info loaded). */
    static MainActivity services() throws InterruptedException {
        // The login and the privacy preference are set before MainActivity is created, so both are
        // already in place when the activity starts.
        Server.login("13800000000", "123456");
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "privacy", "1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Server.click(main, R.id.tvService);
        // Both conditions must hold: the tab's content view exists, and DataConstants.USER_INFO
        // has been set. Forms opened from here can then rely on the user info being loaded; the
        // rental test reads the prefilled name and phone.
        assertTrue(Server.until(() -> main.findViewById(R.id.clChewei) != null && DataConstants.USER_INFO != null));
        return main;
    }

    /** Clicks the view and starts the screen the app asks for, with the Intent it made. */
    static <T extends Activity> T open(Activity from, View view, Class<T> type) throws InterruptedException {
        // Robolectric only records the Intent a click starts. This helper takes that recorded
        // Intent, checks that its component is the expected class, and builds the activity from
        // it, so every extra the app added reaches the new screen.
        Server.click(view);
        Intent next = started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Same as the View overload, with the view looked up by id in the starting activity.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) throws InterruptedException {
        return open(from, from.findViewById(id), type);
    }

    /** The next Intent the screen started (waiting for it). */
    static Intent started(Activity from) throws InterruptedException {
        // An AtomicReference is used because the polling lambda cannot assign a local variable.
        // The loop keeps asking the shadow for a started Intent until one appears or Server.until
        // gives up.
        AtomicReference<Intent> next = new AtomicReference<>();
        assertTrue("nothing started from " + from, Server.until(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        }));
        return next.get();
    }

    /** Hands the picker's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity picker) {
        // The request Intent is the one the caller started for a result. receiveResult delivers
        // the picker's result code and data to the caller's onActivityResult. The picker must
        // already have set its result, which is why the tests first click a row that finishes it.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The row's view at this position, scrolled into place. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the RecyclerView lay out the row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // assertNotNull.
        list.scrollToPosition(position);
        try {
            Server.idle(200);
        } catch (InterruptedException e) {
            // The interrupt is wrapped so row needs no throws clause and can be called inside
            // Server.until lambdas.
            throw new AssertionError(e);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean toast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a toast shown later hides an earlier one.
        // Server.idle is given 5000 as its bound, and the check repeats within it.
        return Server.idle(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void pickDate(LocalDate day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based while LocalDate months run 1 to 12. For example, the 15th
        // of March becomes updateDate(year, 2, 15).
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Clicking the positive button fires the screen's date listener. Idling the main looper
        // then runs anything that listener posted before the next assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickHour(int hour) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, so only whole hours can be picked; an hour of 9 gives 09:00, as
        // the booking test expects.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of a NiceSpinner (its list dialog). */
    static void choose(View spinner, int index) throws InterruptedException {
        Server.click(spinner);
        // The list dialog is the latest dialog shown after the click. clickOnItem selects by
        // position and the looper is drained so the spinner's text updates.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first NumberPicker found, or null when there is none.
     * The loop tests instanceof on each pass, so a leaf view that is not a group ends with null.
     */
    private static NumberPicker findPicker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = findPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private JSONObject last(String collection) {
        // Takes the most recent entry of a server collection. On an empty collection the index is
        // -1 and the lookup throws, so it is called only after the app has stored something.
        JSONArray items = server.coll(collection);
        return items.getJSONObject(items.size() - 1);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void rentAParkingSpaceThenItsBillsWaitForPayment() throws Exception {
        MainActivity main = services();
        AddParkRentalActivity form = open(main, R.id.clChewei, AddParkRentalActivity.class);
        // The contact fields are prefilled for the logged-in user before anything is typed.
        assertEquals("张三", text(form, R.id.edPeople));
        assertEquals("13800000000", text(form, R.id.edPhone));

        // the lot: searched by name, picked, returned with its price
        SelectParkActivity lots = open(form, R.id.llSelectPark, SelectParkActivity.class);
        RecyclerView list = lots.findViewById(R.id.recyclerView);
        // Three lots on the first load; the search below must narrow this list and the cleared
        // search must restore it.
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 3));
        Server.type(lots, R.id.edSearch, "望京");
        EditText search = lots.findViewById(R.id.edSearch);
        // Only an ACTION_DOWN Enter key event is sent, and that alone triggers the search. The
        // last test covers the IME search action instead.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("望京西园停车场", text(row(list, 0), R.id.tvName));
        // An empty query followed by Enter brings back all three lots.
        Server.type(lots, R.id.edSearch, "");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 3));
        View first = row(list, 0);
        assertEquals("阳光公寓地下停车场", text(first, R.id.tvName));
        // The list shows one decimal place while the form shows two (¥350.00/月 below), so each
        // screen's format is asserted as it stands.
        assertEquals("¥350.0/月", text(first, R.id.tvUnitPrice));
        Server.click(first);
        // Clicking a row finishes the picker with its result set, and returnResult then carries
        // that result into the form.
        assertTrue(lots.isFinishing());
        returnResult(form, lots);
        assertEquals("阳光公寓地下停车场", text(form, R.id.tvParkName));
        assertEquals("¥350.00/月", text(form, R.id.tvUnitPrice));
        // The total is the unit price times the count: 350 × 1 = 350.00.
        assertEquals("350.00", text(form, R.id.tvTotalAmount));   // the total follows the lot and the count

        Server.type(form, R.id.edCarNo, "京A12345");
        Server.click(form, R.id.checkBoxPerson);
        Server.click(form, R.id.btnAdd);
        assertEquals("2", text(form, R.id.edNumber));
        // btnAdd raised the count to 2, so the total is 350 × 2 = 700.00.
        assertEquals("700.00", text(form, R.id.tvTotalAmount));
        Server.click(form, R.id.tvStartTime);
        LocalDate start = LocalDate.now().plusDays(1);
        pickDate(start);
        // LocalDate.toString is ISO yyyy-MM-dd, the same form the field shows.
        assertEquals(start.toString(), text(form, R.id.tvStartTime));
        Server.click(form, R.id.btnNext);
        // Next without the agreement ticked only toasts; the form stays open.
        assertEquals("请阅读并勾选协议！", ShadowToast.getTextOfLatestToast());
        Server.click(form, R.id.checkBoxIAgree);
        // Once the terms are agreed, Next submits the rental, shows the success toast, closes the
        // form and opens the rate screen.
        ParkingRateActivity rate = open(form, R.id.btnNext, ParkingRateActivity.class);
        assertTrue(toast("信息提交成功"));
        assertTrue(form.isFinishing());

        // the rental's bills open, one a month, both to pay; paying goes to the checkout
        JSONObject rental = last("park_rentals");
        assertEquals("京A12345", rental.getString("vehicle_num"));
        // The pay_id handed to the rate screen must be the one the server stored on the new
        // rental.
        assertEquals(rental.getString("pay_id"), rate.getIntent().getStringExtra("pay_id"));
        RecyclerView rows = rate.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> rows.getAdapter().getItemCount() == 2));
        View second = row(rows, 1);
        assertEquals("停车费", text(second, R.id.tvName));
        assertEquals("待付款", text(second, R.id.tvStatus));
        // substring(0, 7) keeps the yyyy-MM part, so the second bill must fall in the month after
        // the start date.
        assertEquals(start.plusMonths(1).toString().substring(0, 7), text(second, R.id.tvValue2));
        assertEquals("350.00", text(second, R.id.tvValue3));
        // The pay button sits inside the row, so the view is found in the row rather than in the
        // activity.
        PayActivity pay = open(rate, second.findViewById(R.id.btnPay), PayActivity.class);
        assertEquals("350.00", text(pay, R.id.tvAmount));
        assertEquals("支付￥350.00", text(pay, R.id.btnPay));

        // WeChat gets the server's pay request; the order stays unpaid here
        Server.click(pay, R.id.linearWxPay);
        Server.click(pay, R.id.btnPay);
        assertTrue(Server.until(pay::isFinishing));
        // Reads the second entry of incr_bills (index 1) and checks its order_status is 30 once
        // the pay screen has closed.
        assertEquals(30, server.coll("incr_bills").getJSONObject(1).getIntValue("order_status"));
    }

    @Test
    public void parkingRulesOfTheServerAreShown() throws Exception {
        MainActivity main = services();
        AddParkRentalActivity form = open(main, R.id.clChewei, AddParkRentalActivity.class);
        SelectParkActivity lots = open(form, R.id.llSelectPark, SelectParkActivity.class);
        RecyclerView list = lots.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 3));
        // the sold-out lot is shown greyed but can still be picked; the server refuses it
        View soldOut = row(list, 1);
        assertEquals("0", text(soldOut, R.id.tvRemainingParkingSpace));
        assertFalse(soldOut.findViewById(R.id.tvName).isEnabled());
        Server.click(soldOut);
        returnResult(form, lots);
        Server.type(form, R.id.edCarNo, "京A12345");
        Server.click(form, R.id.tvStartTime);
        pickDate(LocalDate.now().plusDays(3));
        Server.click(form, R.id.checkBoxIAgree);
        // Every other field is valid and the terms are agreed, so the refusal toast comes from the
        // server's answer.
        Server.click(form, R.id.btnNext);
        assertTrue(toast("该停车场已无空余车位"));

        SelectParkActivity again = open(form, R.id.llSelectPark, SelectParkActivity.class);
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> list2.getAdapter().getItemCount() == 3));
        Server.click(row(list2, 0));
        returnResult(form, again);
        // The agreement ticked earlier is still on; only the plate is wrong, and it is too short
        // for the format check.
        Server.type(form, R.id.edCarNo, "京A123");
        Server.click(form, R.id.btnNext);
        assertTrue(toast("车牌号格式不正确"));
        // Neither refusal closed the form or stored a rental.
        assertFalse(form.isFinishing());
        assertTrue(server.coll("park_rentals").isEmpty());
    }

    @Test
    public void bookASharedSpaceByTheHourThenItsBill() throws Exception {
        MainActivity main = services();
        AddShareSpaceActivity form = open(main, R.id.clGongxiang, AddShareSpaceActivity.class);
        assertEquals("阳光公寓", text(form, R.id.tvStore));
        // The spinner shows its placeholder once the spaces are loaded; choosing before that could
        // find no items.
        assertTrue(Server.until(() -> "请选择".equals(text(form, R.id.spShareSpaces))));
        choose(form.findViewById(R.id.spShareSpaces), 1);
        assertEquals("会议室A", text(form, R.id.spShareSpaces));
        assertEquals("50.00元/小时", text(form, R.id.tvUnitPrice));

        LocalDate day = LocalDate.now().plusDays(2);
        // The start field shows a date dialog and then a time dialog. pickDate and pickHour each
        // take the latest dialog, so they must run in this order.
        Server.click(form, R.id.llStartTime);
        pickDate(day);
        pickHour(9);
        Server.click(form, R.id.llEndTime);
        pickDate(day);
        // An end hour of 8 is before the start hour of 9, so the screen toasts and keeps Next
        // disabled.
        pickHour(8);
        assertEquals("结束时间小于开始时间！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.findViewById(R.id.btnNext).isEnabled());
        Server.click(form, R.id.llEndTime);
        pickDate(day);
        pickHour(12);
        assertTrue(Server.until(() -> form.findViewById(R.id.btnNext).isEnabled()));
        // 09:00 to 12:00 is 3 hours at 50.00 each, giving 150.00.
        assertEquals("150.00", text(form, R.id.tvTotalAmount));

        Server.type(form, R.id.edRemark, "部门周会");
        Server.click(form, R.id.btnNext);
        assertEquals("请阅读并勾选协议！", ShadowToast.getTextOfLatestToast());
        // Nothing was sent while the terms were unticked.
        assertTrue(server.coll("space_bookings").isEmpty());
        Server.click(form, R.id.checkBoxIAgree);
        Server.click(form, R.id.btnNext);
        // Submitting goes straight to the pay screen, with the amount passed as a formatted
        // string.
        Intent pay = started(form);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("150.00", pay.getStringExtra("amount"));
        assertEquals("go_bill", pay.getStringExtra("from_page"));

        // the bill, confirmed and paid through the checkout
        JSONObject booking = last("space_bookings");
        // The booking start is stored as the picked date plus " 09:00:00".
        assertEquals(day + " 09:00:00", booking.getString("started_at"));
        assertEquals("部门周会", booking.getString("remark"));
        // The bill screen is built directly from the stored booking's pay_id with the SHARE type,
        // as a bill list would open it.
        Intent confirm = new Intent(RuntimeEnvironment.getApplication(), ConfirmBillActivity.class)
                .putExtra("pay_id", booking.getString("pay_id")).putExtra("type", ConfirmBillActivity.SHARE);
        ConfirmBillActivity bill = Robolectric.buildActivity(ConfirmBillActivity.class, confirm).setup().get();
        assertTrue(Server.until(() -> "150.00".equals(text(bill, R.id.tvTotalAmount))));
        assertEquals("阳光公寓", text(bill, R.id.tvValue1));
        assertEquals("共享空间", text(bill, R.id.tvText2));
        assertEquals("会议室A", text(bill, R.id.tvValue2));
        assertEquals("09:00", text(bill, R.id.tvValue6));
        PayActivity checkout = open(bill, R.id.btnPay, PayActivity.class);
        // The defaults differ (0 and -1), so an id missing from both Intents cannot pass as equal.
        assertEquals(pay.getIntExtra("id", 0), checkout.getIntent().getIntExtra("id", -1));
        assertEquals("150.00", text(checkout, R.id.tvAmount));

        // the same hours cannot be booked twice: no price, Next stays off
        AddShareSpaceActivity second = open(main, R.id.clGongxiang, AddShareSpaceActivity.class);
        assertTrue(Server.until(() -> "请选择".equals(text(second, R.id.spShareSpaces))));
        choose(second.findViewById(R.id.spShareSpaces), 1);
        Server.click(second, R.id.llStartTime);
        pickDate(day);
        pickHour(11);
        Server.click(second, R.id.llEndTime);
        pickDate(day);
        pickHour(13);
        // Next must stay disabled, so the test waits a fixed time instead of polling for a change.
        Server.idle(1500);
        assertFalse(second.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void orderAPaidCleaningWithAPhotoThenItsBill() throws Exception {
        MainActivity main = services();
        AddCleanActivity form = open(main, R.id.clBaojie, AddCleanActivity.class);
        assertEquals("阳光公寓", text(form, R.id.tvStore));
        assertEquals("1203", text(form, R.id.edRoomNo));
        // The unit price comes from the server after the form opens, hence the wait; the total
        // equals it for one cleaning.
        assertTrue(Server.until(() -> "80.00".equals(text(form, R.id.tvUnitPrice))));
        assertEquals("80.00", text(form, R.id.tvTotalAmount));

        // the time slot, from the user's check-in choices
        Server.click(form, R.id.llTimeSlot);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog slots = (AlertDialog) ShadowDialog.getLatestDialog();
        // The slot dialog's NumberPicker is found by searching the dialog's view tree, and its
        // value 1 is the afternoon slot.
        NumberPicker wheel = findPicker(slots.getWindow().getDecorView());
        wheel.setValue(1);
        slots.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下午 14:00-16:00", text(form, R.id.tvTimeSlot));
        Server.click(form, R.id.checkBoxIAgree);
        Server.click(form, R.id.btnNext);
        // With the terms agreed but no date picked, the date check answers first.
        assertEquals("请选择开始日期！", ShadowToast.getTextOfLatestToast());
        Server.click(form, R.id.llDate);
        LocalDate day = LocalDate.now().plusDays(1);
        pickDate(day);
        // The click toggles the checkbox off, so the agreement check now fires even though a date
        // is set.
        Server.click(form, R.id.checkBoxIAgree);   // the terms unticked again: no request
        Server.click(form, R.id.btnNext);
        assertEquals("请阅读并勾选协议！", ShadowToast.getTextOfLatestToast());
        Server.click(form, R.id.checkBoxIAgree);

        // the camera: shut while its permission is refused; a cancelled shot uploads nothing and drops its empty row
        Server.click(form, R.id.llPicture);
        View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Server.click(chooser.findViewById(R.id.linearCamera));
        // Robolectric records the permission request as a started Intent; taking it here leaves
        // the queue empty for the check below.
        started(form);   // the permission request
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // With the permission denied, the camera is never started.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(form).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Server.click(chooser.findViewById(R.id.linearCamera));
        Intent shot = started(form);
        // With the permission granted, the camera Intent is sent, carrying an output Uri in
        // EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(form).receiveResult(shot, Activity.RESULT_CANCELED, null);
        // A cancelled shot must delete the Uri it had reserved, and the add-picture entry stays
        // visible.
        assertTrue(shadowOf(form.getContentResolver()).getDeletedUris().contains((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.llPicture).getVisibility());

        // a photo from the gallery, uploaded at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Server.click(form, R.id.llPicture);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Server.click(popup.findViewById(R.id.linearPicture));
        Intent pick = started(form);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40×30 PNG is built in memory and served as the content of the returned Uri, so the app
        // has real image bytes to read and upload.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(photo, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The latest toast is the failure message, so a failed upload shows what the app reported.
        // Success hides the add entry and shows the image.
        assertTrue(ShadowToast.getTextOfLatestToast(), Server.until(() -> form.findViewById(R.id.llPicture).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ivPicture).getVisibility());

        Server.type(form, R.id.edDesc, "厨房和卫生间重点清洁");
        Server.click(form, R.id.btnNext);
        Intent pay = started(form);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("80.00", pay.getStringExtra("amount"));
        assertEquals("go_bill", pay.getStringExtra("from_page"));

        JSONObject request = last("repairs");
        // The cleaning request is stored in repairs with type 2. Its time is the picked day at
        // midnight, so the slot is not part of it.
        assertEquals(2, request.getIntValue("type"));
        assertEquals(day + " 00:00:00", request.getString("time"));
        // The image field holds a JSON array as a string, and its first path must point under
        // uploads/.
        String image = JSONArray.parseArray(request.getString("image")).getString(0);
        assertTrue(image, image.startsWith("uploads/"));

        // The bill is opened with the request's own id as pay_id and the CLEAN type.
        Intent confirm = new Intent(RuntimeEnvironment.getApplication(), ConfirmBillActivity.class)
                .putExtra("pay_id", request.getString("id")).putExtra("type", ConfirmBillActivity.CLEAN);
        ConfirmBillActivity bill = Robolectric.buildActivity(ConfirmBillActivity.class, confirm).setup().get();
        assertTrue(Server.until(() -> "80.00".equals(text(bill, R.id.tvTotalAmount))));
        assertEquals("所在房号", text(bill, R.id.tvText2));
        assertEquals("1203", text(bill, R.id.tvValue2));
        // The bill joins the picked day with the chosen slot's start hour, 14:00.
        assertEquals(day + " 14:00", text(bill, R.id.tvValue5));

        // nothing in the app opens the success page; it opens on its own and loads nothing
        PaymentSuccessActivity done = Robolectric.setupActivity(PaymentSuccessActivity.class);
        assertNotNull(done.findViewById(R.id.ivBack));
    }

    @Test
    public void tenancyRulesOfAStoreAndOneRulesImages() throws Exception {
        MainActivity main = services();
        GongYueActivity rules = open(main, R.id.llZuzhugongyue, GongYueActivity.class);
        RecyclerView grid = rules.findViewById(R.id.recyclerView);
        // The rules screen starts on a default city and store and loads two rules into the grid.
        assertTrue(Server.until(() -> grid.getAdapter().getItemCount() == 2));
        assertEquals("北京", text(rules, R.id.tvFilter1));
        assertEquals("阳光公寓建国路店", text(rules, R.id.tvFilter2));

        // image1 opens the head rule, which carries two image paths in its extras.
        GongyueDetailActivity head = open(rules, R.id.image1, GongyueDetailActivity.class);
        assertEquals("租住公约总则", text(head, R.id.tvTitle));
        assertEquals(2, head.getIntent().getStringArrayListExtra("images").size());
        GongyueDetailActivity second = open(rules, row(grid, 0), GongyueDetailActivity.class);
        assertEquals("安全用电须知", text(second, R.id.tvTitle));

        // another store through the store picker
        SelectStoreActivity stores = open(rules, R.id.llFilter, SelectStoreActivity.class);
        RecyclerView brands = stores.findViewById(R.id.recyclerViewOne);
        RecyclerView shops = stores.findViewById(R.id.recyclerViewTwo);
        // The picker has two lists; clicking brand 1 fills the shop list with a single shop.
        assertTrue(Server.until(() -> brands.getAdapter().getItemCount() == 2));
        Server.click(row(brands, 1));
        assertEquals(1, shops.getAdapter().getItemCount());
        Server.click(row(shops, 0));
        // Choosing the shop finishes the picker, and its result switches the rules screen to the
        // new city and store.
        returnResult(rules, stores);
        assertEquals("上海", text(rules, R.id.tvFilter1));
        assertEquals("阳光公寓徐汇店", text(rules, R.id.tvFilter2));
        // The new store has no grid rules, but image1 still opens that store's head rule.
        assertTrue(Server.until(() -> grid.getAdapter().getItemCount() == 0));
        GongyueDetailActivity only = open(rules, R.id.image1, GongyueDetailActivity.class);
        assertEquals("徐汇店公共区域使用规定", text(only, R.id.tvTitle));
    }

    // ---------------------------------------------------------------- the lot list: keyboard search, a failed pull

    /** Runs the main looper for a while, its clock going on (the layout's pulls are animated). */
    static void settle() throws InterruptedException {
        // 40 steps of 100 ms advance the looper clock by 4 seconds so animated pulls can end. The
        // 25 ms real sleeps give other threads time to post back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    @Test
    public void parkingLotsAreSearchedFromTheKeyboardAndPulledAgainAfterAFailure() throws Exception {
        // Opened on its own, with no login or Intent extras, and the list still loads.
        SelectParkActivity lots = Robolectric.setupActivity(SelectParkActivity.class);
        RecyclerView list = lots.findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 3));
        Server.type(lots, R.id.edSearch, "望京");
        ((EditText) lots.findViewById(R.id.edSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 1));
        Server.type(lots, R.id.edSearch, "");
        ((EditText) lots.findViewById(R.id.edSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 3));

        // no answer: the pull ends, and the page that failed is asked for again
        SmartRefreshLayout pull = lots.findViewById(R.id.smartRefreshLayout);
        // With the server stopped, autoRefresh still returns true because the pull starts; after
        // settling, state None shows it ended without an answer.
        server.stop();
        assertTrue(pull.autoRefresh());
        settle();
        assertEquals(RefreshState.None, pull.getState());
        // A load-more while the server is down fails in the same way.
        lots.loadMoreData();   // what pulling up at the end of the list runs
        settle();
        // The field takes the new server so tearDown stops it.
        server = Server.start();
        for (int i = 4; i <= 12; i++) {
            // Each copy is a clone, so changing parking_id does not touch the first lot. Ids 4 to
            // 12 add nine lots, twelve in all.
            JSONObject lot = (JSONObject) server.coll("parking_lots").getJSONObject(0).clone();
            lot.put("parking_id", i);
            server.coll("parking_lots").add(lot);
        }
        lots.loadMoreData();
        // The retried load grows the list from 3 to 5 rows.
        assertTrue(Server.until(() -> list.getAdapter().getItemCount() == 5));
    }
}
