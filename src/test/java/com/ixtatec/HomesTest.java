package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.AddressMapActivity;
import com.ixtatec.home.VRWebviewActivity;
import com.ixtatec.home.app.ApartmentBespeakActivity;
import com.ixtatec.home.app.ApartmentDemandActivity;
import com.ixtatec.home.app.ApartmentFloorDetailsActivity;
import com.ixtatec.home.app.ApartmentFloorListActivity;
import com.ixtatec.home.app.ApartmentMapActivity;
import com.ixtatec.home.app.ApartmentRoomDetailsActivity;
import com.ixtatec.home.app.ApartmentRoomListActivity;
import com.ixtatec.home.app.CollectionListActivity;
import com.ixtatec.home.app.HomeMoreActivity;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.home.app.ReserveActivity;
import com.ixtatec.home.app.ReserveNextActivity;
import com.ixtatec.home.app.ReservePdf2Activity;
import com.ixtatec.home.app.ReservePdfActivity;
import com.ixtatec.home.app.SearchActivity;
import com.ixtatec.home.app.SearchHouseActivity;
import com.ixtatec.home.app.UserReserveListActivity;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import tenantserver.TenantServer;

@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the app asked for from this one, checking which it was. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static boolean toast(String text) throws InterruptedException {
        return Server.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int rows(View list) {
        ListView l = (ListView) list;
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    private static String row(View list, int position, int id) {
        ListView l = (ListView) list;
        return text(l.getAdapter().getView(position, null, l), id);
    }

    /** Picks the item with this label in a spinner, as a user does in its list. */
    private static void choose(View spinner, String label) throws InterruptedException {
        NiceSpinner s = (NiceSpinner) spinner;
        Server.click(s);
        int i = 0;
        while (!label.equals(s.getItemAtPosition(i).toString())) {
            i++;
        }
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
    }

    /** Picks the item with this text in the picker the click opened, then 确定. */
    private static void pick(Activity activity, int id, String label) throws InterruptedException {
        Server.click(activity, id);
        Server.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.idle(200);
    }

    /** Chooses a date some days ahead in the date dialog the click opened. */
    private static String date(Activity activity, int id, int daysAhead) throws InterruptedException {
        Server.click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return String.format("%tF", c);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pulling the list down (dy > 0: refresh) or up at its end (dy < 0: next page). */
    private static void pull(View swipe, float dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    private String captchaShown(Activity activity, int imageId) throws InterruptedException {
        Server.idle(5000, () -> server.lastCaptchaKey() != null);
        Server.idle(1000);
        String before = server.lastCaptchaKey();
        Server.click(activity, imageId);
        Server.idle(5000, () -> !before.equals(server.lastCaptchaKey()));
        Server.idle(500);
        return server.lastCaptchaAnswer();
    }

    // ---------------------------------------------------------------- 1. home tab

    @Test
    public void homeTabShowsTheFeedFromTheServer() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView houses = main.findViewById(R.id.recyclerHouse);
        assertTrue(Server.until(() -> houses.getAdapter().getItemCount() == 4
                && rows(main.findViewById(R.id.listActivity)) == 3
                && ((ViewGroup) main.findViewById(R.id.apartmentBanner)).getChildCount() == 5));
        assertEquals("活动通知: 中秋游园会报名开始啦，欢迎参加！", text(main, R.id.tvNotice));
        assertEquals("多云", text(main, R.id.tvWeather));
        assertEquals("18~26℃", text(main, R.id.tvTemperature));
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.recyclerStore)).getAdapter().getItemCount());
        assertEquals(2, ((com.youth.banner.Banner) main.findViewById(R.id.banner)).getRealCount());
        assertEquals("中秋游园会", row(main.findViewById(R.id.listActivity), 0, R.id.tvTitle));

        Server.click(main, R.id.linearMore);
        assertEquals(HomeMoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
