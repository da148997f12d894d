/*
 * Runs the browsing and booking screens under Robolectric against the local TenantServer: the home
 * feed, building and room lists with spinner filters, paging and pull-to-refresh, search with its
 * kept history, map markers, building and room details, booking a viewing, reserving a room
 * through two PDF pages, a housing demand, favourites, network failures, recycled list rows and
 * maps closed during a request. The helpers near the top open screens from the intents the app
 * starts, read list rows through their adapters and act like a user: choosing in spinners and
 * pickers, setting dates and dragging the swipe layout. Results arrive asynchronously, so most
 * checks poll with Server.until.
 */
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
import com.ixtatec.http.HttpUrl;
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
import com.ixtatec.home.app.ShareSpaceDetailsActivity;
import com.ixtatec.home.app.StoreDetailsActivity;
import com.ixtatec.home.app.StoreListActivity;
import com.ixtatec.home.app.SupportDetailsActivity;
import com.ixtatec.home.app.UserReserveListActivity;
import com.ixtatec.home.app.tongbaozhijia.TongBaoHomeActivity;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import tenantserver.TenantServer;

@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    /**
     * Reassigned when a test restarts the server, so tearDown stops the one that is running.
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

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the screen has sent its first requests on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the app asked for from this one, checking which it was. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static boolean toast(String text) throws InterruptedException {
        // Compares only the latest toast; tests call ShadowToast.reset before waiting for a
        // message that may already be showing.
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
        // No adapter counts as no rows, so a poll can start before the list is bound.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    private static String row(View list, int position, int id) {
        ListView l = (ListView) list;
        // A new row view is built for the position, so rows that aren't laid out on screen can be
        // read too.
        return text(l.getAdapter().getView(position, null, l), id);
    }

    /** Picks the item with this label in a spinner, as a user does in its list. */
    private static void choose(View spinner, String label) throws InterruptedException {
        NiceSpinner s = (NiceSpinner) spinner;
        Server.click(s);
        int i = 0;
        // Counts items from the first until the label matches; the label must be among the items.
        while (!label.equals(s.getItemAtPosition(i).toString())) {
            i++;
        }
        // The list the click opened is taken as the latest dialog, an AlertDialog, and its item is
        // clicked by index.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
    }

    /** Picks the item with this text in the picker the click opened, then 确定. */
    private static void pick(Activity activity, int id, String label) throws InterruptedException {
        Server.click(activity, id);
        // The dialog appears after the click is handled, so the helper waits for a showing
        // AlertDialog.
        Server.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // The index of the label in the displayed values becomes the value, so the picker's values
        // must start at 0 and the label must be listed.
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the screen time to act on the confirmation.
        Server.idle(200);
    }

    /** Chooses a date some days ahead in the date dialog the click opened. */
    private static String date(Activity activity, int id, int daysAhead) throws InterruptedException {
        Server.click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Counted from today, e.g. 2 gives the day after tomorrow.
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.idle(200);
        // %tF gives yyyy-MM-dd, the form the screens show, so callers compare it with their text.
        return String.format("%tF", c);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root is tested before its children, and children are searched depth-first in order,
        // so the first match in layout order wins; null when none matches.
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
        if (dy < 0) {
            // scrolled to the end first
            ListView list = (ListView) ((ViewGroup) swipe).getChildAt(0);
            // Selecting the last row and then scrolling well past it leaves the list at its very
            // end, with main-looper idles so each step takes effect.
            list.setSelection(list.getCount() - 1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            list.scrollListBy(10000);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        long t = SystemClock.uptimeMillis();
        // Only a DOWN and an UP are sent, 200 ms apart, with the UP dy pixels from the DOWN: -300
        // lifts the finger at y 100, 300 at y 700.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
    }

    /** The texts of the row's views of these ids that are shown. */
    private static String shown(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Hidden views are left out, so a tag wrongly left visible changes the result, e.g.
            // "A|B|" instead of "A|".
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                b.append(text(row, id)).append('|');
            }
        }
        return b.toString();
    }

    /** Each row bound into a view that showed another row shows what it shows in a new view. */
    private static void recycled(View list, int... ids) {
        ListView l = (ListView) list;
        // Each pair of rows is tried, 16 views for 4 rows, so a view binding row j after row i
        // must look the same as a fresh view for row j.
        for (int i = 0; i < rows(l); i++) {
            for (int j = 0; j < rows(l); j++) {
                View old = l.getAdapter().getView(i, null, l);
                assertEquals(shown(l.getAdapter().getView(j, null, l), ids), shown(l.getAdapter().getView(j, old, l), ids));
            }
        }
    }

    private static BaiduMap map(Activity activity) {
        // The BaiduMap of the screen's MapView, whose markers the map tests count.
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    /**
     * Works like the captcha helper of the account tests, but taps the captcha image given by id.
     */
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
        // Waits for the three parts of the feed together: 4 hot houses, as many activities as the
        // server's collection holds, and 5 building pages.
        assertTrue(Server.until(() -> houses.getAdapter().getItemCount() == 4
                && rows(main.findViewById(R.id.listActivity)) == server.coll("activities").size()
                && ((ViewGroup) main.findViewById(R.id.apartmentBanner)).getChildCount() == 5));
        assertEquals("活动通知: 中秋游园会报名开始啦，欢迎参加！", text(main, R.id.tvNotice));
        assertEquals("多云", text(main, R.id.tvWeather));
        assertEquals("18~26℃", text(main, R.id.tvTemperature));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerStore)).getAdapter().getItemCount());
        // The banner's real count excludes any pages added for looping, so it equals the server's
        // banner count.
        assertEquals(server.coll("banners").size(), ((com.youth.banner.Banner) main.findViewById(R.id.banner)).getRealCount());
        assertTrue(row(main.findViewById(R.id.listActivity), 0, R.id.tvTitle).length() > 0);

        Server.click(main, R.id.linearMore);
        // Only the started intent is checked; the screen itself isn't opened.
        assertEquals(HomeMoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a hot house, a building's page and a store open their details
        assertTrue(Server.until(() -> houses.getChildCount() > 0));
        // Clicking a child needs the RecyclerView to have laid out rows, hence the wait.
        Server.click(houses.getChildAt(0));
        ApartmentRoomDetailsActivity room = next(main, ApartmentRoomDetailsActivity.class);
        // The room's layout text goes along as an extra, while its name is loaded by the details
        // screen.
        assertEquals("两室一厅", room.getIntent().getStringExtra("layout"));
        assertTrue(Server.until(() -> text(room, R.id.tvName).equals("A栋1203")));
        Server.click(((ViewGroup) main.findViewById(R.id.apartmentBanner)).getChildAt(0));
        ApartmentFloorDetailsActivity building = next(main, ApartmentFloorDetailsActivity.class);
        assertTrue(Server.until(() -> text(building, R.id.tvAddress).equals("成都市高新区世纪城路1088号")));
        Server.click(((RecyclerView) main.findViewById(R.id.recyclerStore)).getChildAt(0));
        StoreDetailsActivity store = next(main, StoreDetailsActivity.class);
        assertTrue(Server.until(() -> text(store, R.id.tvName).equals("阳光小厨")));
    }

    @Test
    public void homeTabEntriesOpenTheShopsCommunityHubCustomerServiceAndSharedSpaces() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Server.click(main, R.id.tvStoreList);
        StoreListActivity shops = next(main, StoreListActivity.class);
        assertTrue(Server.until(() -> rows(shops.findViewById(R.id.listView)) == 4));
        Server.click(main, R.id.tvTongBao);
        TongBaoHomeActivity hub = next(main, TongBaoHomeActivity.class);
        // Page 0 opens the hub on the page titled with community activities.
        assertEquals(0, hub.getIntent().getIntExtra("page", -1));
        assertEquals("社群活动", text(hub, R.id.tvTitle));

        // the customer service items as pages, newest first; the shared spaces as rows
        ViewGroup supports = main.findViewById(R.id.supportBanner);
        assertTrue(Server.until(() -> supports.getChildCount() == 2));
        Server.click(supports.getChildAt(0));
        SupportDetailsActivity support = next(main, SupportDetailsActivity.class);
        assertTrue(Server.until(() -> text(support, R.id.tvTitle).equals("垃圾分类指南")));
        RecyclerView spaces = main.findViewById(R.id.recyclerSpace);
        assertTrue(Server.until(() -> spaces.getChildCount() == 2));
        assertEquals("共享厨房", text(spaces.getChildAt(0), R.id.tvName));
        Server.click(spaces.getChildAt(0));
        ShareSpaceDetailsActivity space = next(main, ShareSpaceDetailsActivity.class);
        // The space's id travels as an int extra and the title is shown before the content has
        // loaded.
        assertEquals(4, space.getIntent().getIntExtra("id", 0));
        assertEquals("共享厨房", text(space, R.id.tvTopTitle));
        assertTrue(Server.until(() -> text(space, R.id.tvContent).contains("厨具齐全")));
    }

    // ---------------------------------------------------------------- 2. houses tab, building list

    @Test
    public void housesTabAndBuildingListFilterPageAndRefresh() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Server.click(main, R.id.tvHouse);
        // The houses tab builds its list only after the switch, so the view is looked up once it
        // exists.
        assertTrue(Server.until(() -> main.findViewById(R.id.listView) != null));
        View list = main.findViewById(R.id.listView);
        // The spinner shows its prompt once its options have loaded.
        assertTrue(Server.until(() -> rows(list) == 4 && text(main, R.id.spinnerType).equals("类型")));
        assertEquals("阳光公寓·建国路店", row(list, 0, R.id.tvFloorName));
        choose(main.findViewById(R.id.spinnerType), "分散式公寓");
        assertTrue(Server.until(() -> rows(list) == 3));
        assertEquals("阳光公寓·华阳店", row(list, 0, R.id.tvFloorName));
        // The district filter is applied on top of the type filter, narrowing 3 rows to 1.
        choose(main.findViewById(R.id.spinnerDistrict), "华阳商圈");
        assertTrue(Server.until(() -> rows(list) == 1));
        Server.click(main, R.id.linearFunc04);
        assertEquals(ApartmentMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Both tiles show a notice popup that btnOk closes.
        for (int tile : new int[]{R.id.linearFunc02, R.id.linearFunc03}) {
            Server.click(main, tile);
            android.widget.PopupWindow notice = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(notice.isShowing());
            Server.click(notice.getContentView().findViewById(R.id.btnOk));
            assertTrue(!notice.isShowing());
        }

        // a feature the server names twice
        server.one("apartment_tags").getJSONArray("env").add(com.alibaba.fastjson.JSONObject.parseObject("{\"id\":9,\"name\":\"近地铁\"}"));
        // The env tags now hold a duplicate name with a new id, and the list below must still
        // load.
        ApartmentFloorListActivity floors = open(ApartmentFloorListActivity.class, new Intent());
        View all = floors.findViewById(R.id.listView);
        View swipe = floors.findViewById(R.id.listSwipe);
        assertTrue(Server.until(() -> rows(all) == 4 && text(floors, R.id.spinnerDistrict).equals("商圈")));
        // The first page holds 4 buildings and the second 2, so a pull up at the end gives 6.
        pull(swipe, -300);
        assertTrue(Server.until(() -> rows(all) == 6));
        assertEquals("成都市高新区世纪城路1088号", row(all, 5, R.id.tvFloorAddress));
        choose(floors.findViewById(R.id.spinnerStreet), "华阳街道");
        assertTrue(Server.until(() -> rows(all) == 1));
        assertEquals("阳光公寓·华阳店", row(all, 0, R.id.tvFloorName));
        // pulling down clears the filters
        pull(swipe, 300);
        // All filters are lifted and the spinner shows its prompt again.
        assertTrue(Server.until(() -> rows(all) == 4));
        assertEquals("街道", text(floors, R.id.spinnerStreet));
        // choosing a spinner's prompt again lifts its filter
        choose(floors.findViewById(R.id.spinnerEnv), "可养宠物");
        assertTrue(Server.until(() -> rows(all) == 2));
        choose(floors.findViewById(R.id.spinnerEnv), "特色");
        assertTrue(Server.until(() -> rows(all) == 4));
    }

    // ---------------------------------------------------------------- 3. search

    @Test
    public void searchFindsBuildingsAndRoomsKeepsHistoryAndSearchHouseFilters() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent());
        Server.type(search, R.id.etSearch, "软件园");
        Server.click(search, R.id.linearSearch);
        View rooms = search.findViewById(R.id.roomListView);
        // The rooms section becomes visible together with the 3 rooms found.
        assertTrue(Server.until(() -> rows(rooms) == 3 && search.findViewById(R.id.linearRoom).getVisibility() == View.VISIBLE));
        assertEquals(1, rows(search.findViewById(R.id.floorListView)));
        assertEquals("阳光公寓·软件园店", row(search.findViewById(R.id.floorListView), 0, R.id.tvFloorName));
        assertEquals("1单元0602", row(rooms, 0, R.id.tvRoomName));
        // With results, the policy and history sections are hidden.
        assertEquals(View.GONE, search.findViewById(R.id.linearPolicy).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.linearRecord).getVisibility());
        // a search that finds no rooms: the rooms go at once, and the list may lay out before the answer
        Server.type(search, R.id.etSearch, "公积金");
        Server.click(search, R.id.linearSearch);
        rooms.layout(rooms.getLeft(), rooms.getTop(), rooms.getRight(), rooms.getBottom() + 1);
        // With no rooms found, the policy section shows and the rooms list is empty.
        assertTrue(Server.until(() -> search.findViewById(R.id.linearPolicy).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(rooms));

        // the term is kept: the next search page shows it as a label that searches again
        SearchActivity again = open(SearchActivity.class, new Intent());
        TableLayout labels = again.findViewById(R.id.tbLabels);
        // The first label is the first child of the first row of the table.
        TextView label = (TextView) ((TableRow) labels.getChildAt(0)).getChildAt(0);
        assertEquals("软件园", label.getText().toString());
        // Tapping a label runs the search again with its text.
        Server.click(label);
        assertTrue(Server.until(() -> rows(again.findViewById(R.id.roomListView)) == 3));
        Server.click(again, R.id.linearFloor);
        assertEquals(ApartmentFloorListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Clearing empties the labels on this screen and in storage, so a new search screen opens
        // with none.
        Server.click(again, R.id.linearClean);
        assertEquals(0, labels.getChildCount());
        assertEquals(0, ((TableLayout) open(SearchActivity.class, new Intent()).findViewById(R.id.tbLabels)).getChildCount());

        SearchHouseActivity houses = open(SearchHouseActivity.class, new Intent());
        View list = houses.findViewById(R.id.listView);
        assertTrue(Server.until(() -> rows(list) == 4 && text(houses, R.id.spinnerEnv).equals("特色")));
        // The env filter keeps 2 buildings, in the order the next checks read.
        choose(houses.findViewById(R.id.spinnerEnv), "可养宠物");
        assertTrue(Server.until(() -> rows(list) == 2));
        assertEquals("阳光公寓·华阳店", row(list, 0, R.id.tvFloorName));
        assertEquals("青柠寓·中和店", row(list, 1, R.id.tvFloorName));
        choose(houses.findViewById(R.id.spinnerDistrict), "华阳商圈");
        assertTrue(Server.until(() -> rows(list) == 1));
    }

    // ---------------------------------------------------------------- 4. map

    @Test
    public void mapShowsBuildingsAsMarkersFilteredAndSearchedAndAMarkerOpensIt() throws Exception {
        ApartmentMapActivity screen = open(ApartmentMapActivity.class, new Intent());
        BaiduMap map = map(screen);
        // All 6 buildings appear as markers, while the list pages show only 4 at a time.
        assertTrue(Server.until(() -> map.getMarkers().size() == 6 && text(screen, R.id.spinnerEnv).equals("特色")));
        choose(screen.findViewById(R.id.spinnerDistrict), "华阳商圈");
        assertTrue(Server.until(() -> map.getMarkers().size() == 1));
        // Choosing the prompt lifts the district filter again.
        choose(screen.findViewById(R.id.spinnerDistrict), "商圈");
        assertTrue(Server.until(() -> map.getMarkers().size() == 6));
        Server.type(screen, R.id.edSearch, "华阳");
        ((TextView) screen.findViewById(R.id.edSearch)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Server.until(() -> map.getMarkers().size() == 1));
        Server.type(screen, R.id.edSearch, "青柠");
        // The search button does the same, replacing the previous term.
        Server.click(screen, R.id.llSearch);
        assertTrue(Server.until(() -> map.getMarkers().size() == 2));
        // The env filter applies on top of the search term, leaving 1 of 2 markers.
        choose(screen.findViewById(R.id.spinnerEnv), "可养宠物");
        assertTrue(Server.until(() -> map.getMarkers().size() == 1));
        // Each marker carries its building's id in its extra info, which the marker click passes
        // on.
        assertEquals(5, map.getMarkers().get(0).getExtraInfo().getInt("id"));

        map.performMarkerClick(map.getMarkers().get(0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApartmentFloorDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("id", 0));
    }

    // ---------------------------------------------------------------- 5. building

    @Test
    public void buildingShowsItsRoomsImagesVideosAndNearbyPlacesAndIsFavouredOffAndOn() throws Exception {
        // Logged in, so the building's favourite state belongs to the seed user.
        Server.login("13800000000", "123456");
        ApartmentFloorDetailsActivity building = open(ApartmentFloorDetailsActivity.class, new Intent().putExtra("id", 2));
        View list = building.findViewById(R.id.listView);
        // The building's rooms list is loaded first, with 3 rooms.
        assertTrue(Server.until(() -> rows(list) == 3));
        assertEquals("阳光公寓·软件园店", text(building, R.id.tvName));
        assertEquals("成都市双流区天府五街200号", text(building, R.id.tvAddress));
        assertEquals("品牌公寓", text(building, R.id.tvFloorCategory));
        assertEquals("两室一厅", text(building, R.id.tvFloorTag02));
        assertEquals("拎包入住", text(building, R.id.tvFloorEnv02));
        assertEquals("1单元0602", row(list, 0, R.id.tvName));

        // The second card shows 2 rows instead.
        Server.click(building, R.id.linearCard02);
        assertTrue(Server.until(() -> rows(list) == 2));
        Server.click(building, R.id.linearCard04);
        // The video card replaces the list's adapter, and its rows still name the rooms.
        assertTrue(Server.until(() -> ((ListView) list).getAdapter() instanceof com.ixtatec.adapter.ApartmentFloorVideoAdapter));
        assertEquals("1单元0602", row(list, 0, R.id.tvName));
        // the map: the building and the metro station within 1000 m; then the restaurants within 100 m
        Server.click(building, R.id.linearCard03);
        // The map section is shown by the map card.
        assertEquals(View.VISIBLE, building.findViewById(R.id.linearMap).getVisibility());
        BaiduMap map = map(building);
        assertTrue(Server.until(() -> map.getMarkers().size() == 2));
        Server.click(building, R.id.tvMapCard04);
        // The card for restaurants adds 1 marker to the 2.
        assertTrue(Server.until(() -> map.getMarkers().size() == 3));

        // user 1 had it among the favourites: off, then on again, as the favourites list shows
        Server.click(building, R.id.imgCollection);
        assertTrue(toast("已取消收藏"));
        // With the favourite removed, the list comes back empty.
        CollectionListActivity favourites = open(CollectionListActivity.class, new Intent());
        assertTrue(Server.until(() -> favourites.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE));
        Server.click(building, R.id.imgCollection);
        assertTrue(toast("收藏成功"));
        // The favourites screen opened earlier shows the new favourite only after a pull-down
        // reload.
        pull(favourites.findViewById(R.id.listSwipe), 300);
        assertTrue(Server.until(() -> rows(favourites.findViewById(R.id.listView)) == 1));
        assertEquals("阳光公寓·软件园店", row(favourites.findViewById(R.id.listView), 0, R.id.tvFloorName));
    }

    @Test
    public void buildingSharesCallsShowsItsAddressMapVrPageAndBooksAViewing() throws Exception {
        Server.login("13800000000", "123456");
        ApartmentFloorDetailsActivity building = open(ApartmentFloorDetailsActivity.class, new Intent().putExtra("id", 2));
        assertTrue(Server.until(() -> text(building, R.id.tvName).equals("阳光公寓·软件园店")));

        // WeChat is not installed here: the SDK sends nothing and the sheet stays until cancelled
        Server.click(building, R.id.imgShare);
        android.widget.PopupWindow sheet = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        Server.click(sheet.getContentView().findViewById(R.id.imgShareWx));
        Server.click(sheet.getContentView().findViewById(R.id.imgSharePyq));
        assertTrue(sheet.isShowing());
        Server.click(sheet.getContentView().findViewById(R.id.btnCancel));
        assertTrue(!sheet.isShowing());

        Server.click(building, R.id.linearPhone);
        Intent dial = shadowOf(building).getNextStartedActivity();
        // Calls go through ACTION_DIAL, so the dialler opens with the number and nothing is
        // dialled.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:028-85001234", dial.getDataString());

        Server.click(building, R.id.linearAddress);
        AddressMapActivity address = next(building, AddressMapActivity.class);
        BaiduMap map = map(address);
        assertTrue(Server.until(() -> map.getMarkers().size() == 1));
        Server.click(address, R.id.llCard04);
        // The address map's card adds 2 nearby markers to the 1 for the address.
        assertTrue(Server.until(() -> map.getMarkers().size() == 3));
        assertEquals(30.400661, map.getMarkers().get(0).getPosition().latitude, 1e-6);

        Server.click(building, R.id.imgVr);
        VRWebviewActivity vr = next(building, VRWebviewActivity.class);
        // The VR page is the host plus a path with the building's id.
        assertEquals(HttpUrl.HOST + "/vr/apartment/2", shadowOf((WebView) vr.findViewById(R.id.webView)).getLastLoadedUrl());

        Server.click(building, R.id.btnBespeak);
        Intent book = shadowOf(building).getNextStartedActivity();
        assertEquals(ApartmentBespeakActivity.class.getName(), book.getComponent().getClassName());
        // Booking passes the building's id as floorId.
        assertEquals(2, book.getIntExtra("floorId", 0));
    }

    // ---------------------------------------------------------------- 6. rooms

    @Test
    public void roomsFilteredAndARoomWithItsDevicesFavouriteBookingReservationAndSurroundings() throws Exception {
        Server.login("13800000000", "123456");
        ApartmentRoomListActivity rooms = open(ApartmentRoomListActivity.class, new Intent());
        View list = rooms.findViewById(R.id.listView);
        // Wait for 4 rows and for the price spinner to show its prompt, which means the options
        // have loaded.
        assertTrue(Server.until(() -> rows(list) == 4 && text(rooms, R.id.spinnerPrice).equals("租金")));
        choose(rooms.findViewById(R.id.spinnerType), "普通房");
        // This room type keeps all 4 rows.
        assertTrue(Server.until(() -> rows(list) == 4));
        assertEquals("B栋0801", row(list, 0, R.id.tvRoomName));
        // Each filter narrows the one before: the rent type gives 3, the layout 1, and the price
        // range keeps that 1.
        choose(rooms.findViewById(R.id.spinnerRentType), "合租");
        assertTrue(Server.until(() -> rows(list) == 3));
        choose(rooms.findViewById(R.id.spinnerLayout), "一室一厅");
        assertTrue(Server.until(() -> rows(list) == 1));
        choose(rooms.findViewById(R.id.spinnerPrice), "0~1500");
        assertTrue(Server.until(() -> rows(list) == 1));
        assertEquals("1单元0707", row(list, 0, R.id.tvRoomName));
        assertEquals("青柠寓·中和店", row(list, 0, R.id.tvName));
        // A pull down clears every filter: 4 rows again and the layout spinner on its prompt.
        pull(rooms.findViewById(R.id.listSwipe), 300);
        assertTrue(Server.until(() -> rows(list) == 4));
        assertEquals("居室", text(rooms, R.id.spinnerLayout));

        // a row opens the room
        ((ListView) list).getAdapter().getView(0, null, (ListView) list).performClick();
        // The row's click starts the screen through the application's queue, not through the
        // list's activity.
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ApartmentRoomDetailsActivity room = open(ApartmentRoomDetailsActivity.class, intent);
        View devices = room.findViewById(R.id.listView);
        // The room's device list is loaded with 2 rows.
        assertTrue(Server.until(() -> rows(devices) == 2));
        assertEquals("A栋1203", text(room, R.id.tvName));
        assertEquals("两室一厅", text(room, R.id.tvType));
        assertEquals("2580", text(room, R.id.tvPrice));
        assertEquals("约65m²", text(room, R.id.tvArea));
        assertEquals("阳光公寓·建国路店", text(room, R.id.tvFloorName));
        assertEquals("近地铁", text(room, R.id.tvFloorTag01));
        Server.click(room, R.id.linearCard02);
        // The second card shows the room's full note.
        assertEquals("A栋1203，两室一厅，朝南，65㎡，家电齐全，拎包入住。", text(room, R.id.tvNote));
        Server.click(room, R.id.linearCard05);
        // The fifth card shows 1 row in the same list.
        assertTrue(Server.until(() -> rows(devices) == 1));

        Server.click(room, R.id.imgCollection);
        assertTrue(toast("收藏成功"));

        Server.click(room, R.id.btnBespeak);
        ApartmentBespeakActivity bespeak = next(room, ApartmentBespeakActivity.class);
        // The booking screen shows the room's number and layout separated by a space.
        assertTrue(Server.until(() -> text(bespeak, R.id.tvHouse).equals("A栋1203 两室一厅")));

        // the room is rented (user 1 lives there), so it cannot be reserved
        Server.click(room, R.id.linearReserve);
        ReserveActivity reserve = next(room, ReserveActivity.class);
        // The reservation form arrives filled from the room: store, unit and room number.
        assertEquals("建国路店", text(reserve, R.id.tvStore));
        assertEquals("A栋", text(reserve, R.id.tvUnit));
        assertEquals("1203", text(reserve, R.id.etRoom));
        // The top-right action checks the room with the server before anything is reserved.
        Server.click(reserve, R.id.tvRight);
        assertTrue(toast("该房间已出租"));

        // 周边 of a room in Chengdu: its building's marker and the bank beside it, centred on the building
        ApartmentRoomDetailsActivity other = open(ApartmentRoomDetailsActivity.class, new Intent().putExtra("id", 401));
        assertTrue(Server.until(() -> text(other, R.id.tvName).equals("1单元1502")));
        Server.click(other, R.id.linearCard04);
        BaiduMap map = map(other);
        assertTrue(Server.until(() -> map.getMarkers().size() == 2));
        // The map centres on the building's coordinates, which the first marker also has.
        assertEquals(30.412232, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(104.085771, map.getMapStatus().target.longitude, 1e-6);
        assertEquals(30.412232, map.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    // ---------------------------------------------------------------- 7. book a viewing

    @Test
    public void bookAViewingThenItIsListed() throws Exception {
        Server.login("13800000000", "123456");
        ApartmentBespeakActivity bespeak = open(ApartmentBespeakActivity.class, new Intent().putExtra("floorId", 2));
        Server.type(bespeak, R.id.etName, "张三");
        Server.type(bespeak, R.id.etPhone, "13800000000");
        // The chosen day is shown in the same yyyy-MM-dd text the helper returns.
        String day = date(bespeak, R.id.linearTime, 2);
        assertEquals(day, text(bespeak, R.id.tvDateTime));
        Server.click(bespeak, R.id.linearRight);
        // Without a house, submitting stops at a prompt.
        assertTrue(toast("请选择看房户型"));

        // The house picker's labels are number and layout together.
        pick(bespeak, R.id.linearHouse, "1单元0901 两室一厅");
        assertEquals("1单元0901 两室一厅", text(bespeak, R.id.tvHouse));
        Server.click(bespeak, R.id.linearWoMan);
        Server.type(bespeak, R.id.etNote, "想看两室");
        Server.click(bespeak, R.id.linearRight);
        assertTrue(toast("预约成功，管家将尽快与您联系"));
        // On success the screen closes after its toast.
        assertTrue(bespeak.isFinishing());

        UserReserveListActivity mine = open(UserReserveListActivity.class, new Intent());
        View list = mine.findViewById(R.id.listView);
        // The new booking is listed first, ahead of the one already in the seed data.
        assertTrue(Server.until(() -> rows(list) == 2));
        assertEquals("1单元0901", row(list, 0, R.id.tvHouseNum));
        assertEquals("户型: 两室一厅", row(list, 0, R.id.tvLayout));
        assertEquals("看房时间: " + day, row(list, 0, R.id.tvTime));
        assertEquals("待确认", row(list, 0, R.id.tvStatus));
        pull(mine.findViewById(R.id.listSwipe), -300);   // an empty next page: the rows stay, no "no data"
        // A second's wait, then the count is checked again to show that the empty page added
        // nothing.
        Server.idle(1000);
        assertEquals(2, rows(list));
        assertEquals(View.GONE, mine.findViewById(R.id.linearNoData).getVisibility());
    }

    // ---------------------------------------------------------------- 8. reserve a room

    @Test
    public void reserveARoomThroughBothPdfsThenItIsListedAndTaken() throws Exception {
        Server.login("13800000000", "123456");
        // The form is filled from USER_INFO, so the test waits until the login has loaded it.
        assertTrue(Server.until(() -> DataConstants.USER_INFO != null));
        ReserveActivity reserve = open(ReserveActivity.class, new Intent());
        // Without a unit, checking stops at a prompt.
        Server.click(reserve, R.id.tvRight);
        assertTrue(toast("请选择单元"));
        // Store, apartment and unit are chosen in that order, each picker offering what the one
        // before allows.
        pick(reserve, R.id.linearStore, "软件园店");
        pick(reserve, R.id.linearFloor, "阳光公寓软件园店");
        pick(reserve, R.id.linearUnit, "1单元");
        assertEquals("1单元", text(reserve, R.id.tvUnit));
        // another store: its apartment and unit are chosen anew, the old unit is not sent
        pick(reserve, R.id.linearStore, "华阳店");
        // Changing the store clears the unit.
        assertEquals("", text(reserve, R.id.tvUnit));
        Server.type(reserve, R.id.etRoom, "0901");
        // The prompt is already showing, so the toasts are reset to see it again.
        ShadowToast.reset();
        Server.click(reserve, R.id.tvRight);
        assertTrue(toast("请选择单元"));
        pick(reserve, R.id.linearStore, "软件园店");
        pick(reserve, R.id.linearFloor, "阳光公寓软件园店");
        pick(reserve, R.id.linearUnit, "1单元");
        Server.type(reserve, R.id.etRoom, "0901");
        Server.click(reserve, R.id.tvRight);
        // A free room is confirmed and its id, 202, goes to the next form.
        assertTrue(toast("房间可预定"));

        ReserveNextActivity form = next(reserve, ReserveNextActivity.class);
        assertEquals(202, form.getIntent().getIntExtra("id", 0));
        assertEquals("张三", text(form, R.id.etName));
        assertEquals("13800000000", text(form, R.id.etPhone));
        String day = date(form, R.id.linearTime, 5);
        // The SMS needs the answer of the captcha image on this form.
        Server.type(form, R.id.etSmsCaptcha, captchaShown(form, R.id.imgSmsCaptcha));
        Server.click(form, R.id.btnCode);
        assertTrue(Server.until(() -> server.smsCode("13800000000") != null));
        // A code that surely differs from the real one, as in the password reset.
        Server.type(form, R.id.etSmsPhone, "000000".equals(server.smsCode("13800000000")) ? "111111" : "000000");
        Server.click(form, R.id.linearRight);
        assertTrue(toast("短信验证码错误"));
        Server.type(form, R.id.etSmsPhone, server.smsCode("13800000000"));
        Server.type(form, R.id.etContent, "月底入住");
        Server.click(form, R.id.linearRight);
        // With the real code and a note, the form closes and opens the first PDF page.
        assertTrue(Server.until(form::isFinishing));

        ReservePdfActivity entrust = next(form, ReservePdfActivity.class);
        ViewGroup pdf = entrust.findViewById(R.id.linearRemotePdfRoot);
        // The PDF view is added to the root once it has loaded.
        assertTrue(Server.until(() -> pdf.getChildCount() == 1));
        Server.click(entrust, R.id.linearRight);
        ReservePdf2Activity intent = next(entrust, ReservePdf2Activity.class);
        ViewGroup pdf2 = intent.findViewById(R.id.linearRemotePdfRoot);
        assertTrue(Server.until(() -> pdf2.getChildCount() == 1));
        Server.click(intent, R.id.linearRight);
        UserReserveListActivity mine = next(intent, UserReserveListActivity.class);
        // The first card shows reservations through their own adapter.
        Server.click(mine, R.id.linearCard01);
        View list = mine.findViewById(R.id.listView);
        assertTrue(Server.until(() -> rows(list) == 1 && ((ListView) list).getAdapter() instanceof com.ixtatec.adapter.UserReserveAdapter));
        assertEquals("1单元0901", row(list, 0, R.id.tvHouseNum));
        // Reservations show the chosen day after their own label.
        assertEquals("预定日期: " + day, row(list, 0, R.id.tvTime));

        // reserved now: its room page leads to a refusal
        ApartmentRoomDetailsActivity room = open(ApartmentRoomDetailsActivity.class, new Intent().putExtra("id", 202));
        assertTrue(Server.until(() -> text(room, R.id.tvName).equals("1单元0901")));
        Server.click(room, R.id.linearReserve);
        ReserveActivity again = next(room, ReserveActivity.class);
        Server.click(again, R.id.tvRight);
        // The room is now taken by the reservation made above.
        assertTrue(toast("该房间已被预定"));
    }

    // ---------------------------------------------------------------- 9. housing demand

    @Test
    public void registerAHousingDemandFromTheHomeTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Server.click(main, R.id.tvDemand);
        ApartmentDemandActivity demand = next(main, ApartmentDemandActivity.class);
        // The prompt appears once the areas have loaded.
        assertTrue(Server.until(() -> text(demand, R.id.spinnerArea).equals("请选择您的意向区域")));
        Server.click(demand, R.id.linearSubmit);
        assertTrue(toast("请选择意向区域"));
        // the prompt chosen again: no area
        choose(demand.findViewById(R.id.spinnerArea), "天府新区");
        choose(demand.findViewById(R.id.spinnerArea), "请选择您的意向区域");
        // Reset, since the same prompt was the latest toast already.
        ShadowToast.reset();
        Server.click(demand, R.id.linearSubmit);
        assertTrue(toast("请选择意向区域"));

        choose(demand.findViewById(R.id.spinnerArea), "天府新区");
        choose(demand.findViewById(R.id.spinnerType), "整租");
        Server.type(demand, R.id.etAddress, "天府五街附近");
        Server.type(demand, R.id.etMinAmount, "1500");
        Server.type(demand, R.id.etMaxAmount, "2500");
        Server.type(demand, R.id.etArea, "50");
        Server.type(demand, R.id.etShi, "1");
        Server.type(demand, R.id.etTing, "1");
        Server.type(demand, R.id.etWei, "1");
        Server.type(demand, R.id.etName, "王五");
        Server.type(demand, R.id.etPhone, "13700000001");
        Server.type(demand, R.id.etDescription, "希望近地铁");
        // The date popup's confirm button sets the day it shows.
        Server.click(demand, R.id.linearTime);
        android.widget.PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Server.click(picker.getContentView().findViewById(R.id.btnConfirm));
        String day = text(demand, R.id.tvDateTime);
        // Only the form of the date is checked, since it depends on the day of the run.
        assertTrue(day.matches("\\d{4}-\\d{2}-\\d{2}"));
        Server.type(demand, R.id.etCaptcha, captchaShown(demand, R.id.imgCaptcha));
        Server.click(demand, R.id.btnCode);
        assertTrue(Server.until(() -> server.smsCode("13700000001") != null));
        String sms = server.smsCode("13700000001");
        Server.type(demand, R.id.etSms, sms);
        Server.click(demand, R.id.linearSubmit);
        assertTrue(toast("提交成功，我们会尽快为您匹配房源"));

        // The server stores the demand with the chosen area and type as ids, the date as shown and
        // the SMS code.
        com.alibaba.fastjson.JSONObject stored = server.coll("demands").getJSONObject(0);
        assertEquals(2, stored.getIntValue("area_id"));
        assertEquals(1, stored.getIntValue("tag_id"));
        assertEquals(day, stored.getString("check_in_time"));
        assertEquals("王五", stored.getString("name"));
        assertEquals(sms, stored.getString("code"));
    }

    // ---------------------------------------------------------------- 10. favourites

    @Test
    public void favouritesListTheMarkedBuildingsRoomsAndShops() throws Exception {
        Server.login("13800000000", "123456");
        CollectionListActivity favourites = open(CollectionListActivity.class, new Intent());
        ListView list = favourites.findViewById(R.id.listView);
        // The buildings tab comes first, with the seed user's single favourite.
        assertTrue(Server.until(() -> rows(list) == 1));
        assertEquals("阳光公寓·软件园店", row(list, 0, R.id.tvFloorName));
        Server.click(favourites, R.id.linearCard02);
        // Each card switches the adapter, so the wait is on both the adapter type and the count.
        assertTrue(Server.until(() -> list.getAdapter() instanceof com.ixtatec.adapter.FavApartmentRoomAdapter && rows(list) == 1));
        assertEquals("1单元0602", row(list, 0, R.id.tvRoomName));
        assertEquals("阳光公寓·软件园店", row(list, 0, R.id.tvName));
        Server.click(favourites, R.id.linearCard03);
        assertTrue(Server.until(() -> list.getAdapter() instanceof com.ixtatec.adapter.CollectionStoreAdapter && rows(list) == 1));
        assertEquals("悦享健身", row(list, 0, R.id.tvName));
    }

    // ---------------------------------------------------------------- 11. failures, recycled rows, closing

    @Test
    public void failedPagesAndRefreshesStopTheirIndicatorAndKeepThePage() throws Exception {
        Activity[] screens = {open(SearchHouseActivity.class, new Intent()), open(ApartmentFloorListActivity.class, new Intent()),
                open(ApartmentRoomListActivity.class, new Intent())};
        View[] lists = new View[3];
        for (int i = 0; i < 3; i++) {
            lists[i] = screens[i].findViewById(R.id.listView);
        }
        // Each screen's first page holds 4 rows.
        assertTrue(Server.until(() -> rows(lists[0]) == 4 && rows(lists[1]) == 4 && rows(lists[2]) == 4));
        server.stop();
        for (Activity screen : screens) {
            // Each screen's failure must show its own toast, so the toasts are reset before each
            // pull.
            ShadowToast.reset();
            // With the server stopped, asking for the next page shows the network message.
            pull(screen.findViewById(R.id.listSwipe), -300);
            assertTrue(toast("亲 您的网络不给力哟!"));
        }
        ShadowToast.reset();
        ((ListView) lists[0]).setSelection(0);
        Server.idle(100);
        pull(screens[0].findViewById(R.id.listSwipe), 300);
        assertTrue(toast("亲 您的网络不给力哟!"));
        // The failed refresh leaves the list with no rows.
        assertEquals(0, rows(lists[0]));

        // the server back: a refresh, then the second page of each
        server = Server.start();
        pull(screens[0].findViewById(R.id.listSwipe), 300);
        assertTrue(Server.until(() -> rows(lists[0]) == 4));
        for (Activity screen : screens) {
            pull(screen.findViewById(R.id.listSwipe), -300);
        }
        // The second pages add 2, 2 and 4 rows, giving 6, 6 and 8.
        assertTrue(Server.until(() -> rows(lists[0]) == 6 && rows(lists[1]) == 6 && rows(lists[2]) == 8));
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnTagsAndDevices() throws Exception {
        Server.login("13800000000", "123456");
        // The four tag views a building row can show.
        int[] tags = {R.id.tvFloorTag01, R.id.tvFloorTag02, R.id.tvFloorTag03, R.id.tvFloorTag04};
        SearchHouseActivity houses = open(SearchHouseActivity.class, new Intent());
        assertTrue(Server.until(() -> rows(houses.findViewById(R.id.listView)) == 4));
        // Building rows whose tags differ must not keep the tags of the row bound before.
        recycled(houses.findViewById(R.id.listView), tags);

        ApartmentRoomDetailsActivity room = open(ApartmentRoomDetailsActivity.class, new Intent().putExtra("id", 101));
        assertTrue(Server.until(() -> rows(room.findViewById(R.id.listView)) == 2));
        // Device rows show up to five names, each hidden or shown for that row.
        recycled(room.findViewById(R.id.listView), R.id.tvName01, R.id.tvName02, R.id.tvName03, R.id.tvName04, R.id.tvName05);

        ApartmentFloorDetailsActivity building = open(ApartmentFloorDetailsActivity.class, new Intent().putExtra("id", 1));
        assertTrue(Server.until(() -> text(building, R.id.tvName).equals("阳光公寓·建国路店")));
        // A second favourite, so the favourites list has two rows to swap.
        Server.click(building, R.id.imgCollection);
        assertTrue(toast("收藏成功"));
        CollectionListActivity favourites = open(CollectionListActivity.class, new Intent());
        assertTrue(Server.until(() -> rows(favourites.findViewById(R.id.listView)) == 2));
        recycled(favourites.findViewById(R.id.listView), tags);
    }

    @Test
    public void buildingTapsWithoutDetailsDoNothingAndClosedMapsLetGo() throws Exception {
        ApartmentFloorDetailsActivity none = open(ApartmentFloorDetailsActivity.class, new Intent().putExtra("id", 99));
        // A building id the server doesn't know gives a toast and no details.
        assertTrue(toast("记录不存在"));
        for (int id : new int[]{R.id.linearCard01, R.id.linearCard02, R.id.linearCard04, R.id.imgVr, R.id.imgShare}) {
            Server.click(none, id);
        }
        // None of those taps started a screen or opened the share popup.
        assertEquals(null, shadowOf(none).getNextStartedActivity());
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // a room's and an address's map, closed while a search is on its way, stay empty
        ActivityController<ApartmentRoomDetailsActivity> room = Robolectric.buildActivity(ApartmentRoomDetailsActivity.class,
                new Intent().putExtra("id", 401)).setup();
        assertTrue(Server.until(() -> text(room.get(), R.id.tvName).equals("1单元1502")));
        // Opens the surroundings map, which starts a search.
        Server.click(room.get(), R.id.linearCard04);
        ActivityController<AddressMapActivity> address = Robolectric.buildActivity(AddressMapActivity.class,
                new Intent().putExtra("name", "天府三街店")).setup();
        for (ActivityController<?> c : new ActivityController<?>[]{room, address}) {
            // Each screen is closed before its answers are handled; after 300 ms its map still has
            // no markers.
            c.pause().stop().destroy();
            Server.idle(300);
            assertEquals(0, map(c.get()).getMarkers().size());
        }
    }
}
