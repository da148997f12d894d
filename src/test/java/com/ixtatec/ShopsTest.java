/*
 * Robolectric UI tests that drive the shop, package, group-buy, community-activity, hub, news and
 * shared-space screens against a TenantServer started before each test and stopped after it. The
 * helpers open activities through Robolectric, follow the intents a screen started, read text by
 * view id, tap views, pick spinner items through their dialog, force layout passes, simulate pull
 * gestures and fetch the latest popup. Screens receive their data asynchronously, so nearly every
 * check polls through Server.until or Server.idle instead of reading once. Several tests change
 * server records through server.one or server.find before opening a screen, so that screen loads
 * the changed data. Tests sign in before opening screens that need the user, and setUp fixes the
 * user's coordinates before any screen opens.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApartmentMapActivity;
import com.ixtatec.home.app.CommunityActivitiesDetailsActivity;
import com.ixtatec.home.app.CommunityActivitiesListActivity;
import com.ixtatec.home.app.CommunityActivitiesSubmitActivity;
import com.ixtatec.home.app.GroupBuyListActivity;
import com.ixtatec.home.app.ListActivity;
import com.ixtatec.home.app.MyGroupByListActivity;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.home.app.PolicyDetailsActivity;
import com.ixtatec.home.app.PolicyListActivity;
import com.ixtatec.home.app.ShareSpaceDetailsActivity;
import com.ixtatec.home.app.StoreCommentListActivity;
import com.ixtatec.home.app.StoreDetailsActivity;
import com.ixtatec.home.app.StoreListActivity;
import com.ixtatec.home.app.StorePackageBuyActivity;
import com.ixtatec.home.app.StorePackageDetailsActivity;
import com.ixtatec.home.app.StorePackageListActivity;
import com.ixtatec.home.WebViewActivity;
import com.ixtatec.home.app.tongbaozhijia.TongBaoHomeActivity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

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

/**
 * The Robolectric runner supplies the Android framework classes on the JVM and backs every
 * shadowOf call used below.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    /**
     * Reassigned when the connection test restarts the server, so tearDown always stops whichever
     * instance is current.
     */
    private TenantServer server;

    /**
     * Runs before each test, so every test gets its own started server and the same coordinates.
     */
    @Before
    public void setUp() throws Exception {
        // Started before any activity opens, because each screen requests its data while being set
        // up.
        server = Server.start();
        // where the location service puts the user: by 建国路88号
        DataConstants.LONGITUDE = 116.4627;
        // The expected 0.2KM for the first shop fits these values: the shop's map position
        // asserted later (116.465, 39.909) is about 0.0023° of longitude away, near 0.2 km at this
        // latitude.
        DataConstants.LATITUDE = 39.9087;
    }

    /**
     * Runs even when a test fails, so a server is never left running into the next test.
     */
    @After
    public void tearDown() {
        // Stops the server held in the field, which after the connection test is the restarted
        // one, not the first.
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views exist when the caller reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Overload for screens that need no extras: the intent only names the class, so a screen
     * reading "id" gets its default.
     */
    private static <T extends Activity> T open(Class<T> type) {
        // Uses the application context, as Robolectric expects, rather than another activity.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen the last one started, with the Intent the app made. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest intent the screen started that no earlier call has taken, so each call
        // moves on to the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on a wrong target screen here; if the screen started nothing, the intent is null
        // and the next call throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Reopens with the app's own intent, so extras such as "id" reach the new screen exactly
        // as the app set them.
        return open(type, intent);
    }

    /**
     * Used right after an action that should show a toast; the result is meant for assertTrue.
     */
    private static boolean toast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a text that was already the latest toast before
        // the action counts at once.
        return Server.idle(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Works for any TextView subclass, so Buttons and EditTexts such as btnCode or etName are read
     * the same way.
     */
    private static String text(View root, int id) {
        // A wrong id makes findViewById return null, and the cast of null passes, so the failure
        // shows as a NullPointerException on getText.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so any view in the activity's window is found by id.
     */
    private static String text(Activity activity, int id) {
        // Delegates to the view-based overload, so both give the same string for the same view.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Used for views outside the activity's window, such as popup contents, which
     * Server.click(activity, id) would not find.
     */
    private static void tap(View root, int id) throws InterruptedException {
        // A missing id passes null to Server.click.
        Server.click(root.findViewById(id));
    }

    /**
     * The generic findViewById infers ListView from the return type, so a view of another type
     * throws ClassCastException here.
     */
    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Polled by many conditions, so it must not throw before the screen has set an adapter.
     */
    private static int count(ListView list) {
        // No adapter yet counts as 0, so a poll such as count == 4 simply stays false until data
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Builds what the adapter would show at position i, independent of what is on screen.
     */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row on each call, so a held row never
        // reflects later data; call again to see an update.
        return list.getAdapter().getView(i, null, list);
    }

    /** Picks an item of a NiceSpinner as a user does: tap it, tap the item in its list. */
    private static void choose(View spinner, String label) throws InterruptedException {
        // The assertion fails the test at once if Server.until reports the spinner never filled.
        assertTrue(Server.until(() -> ((TextView) spinner).length() > 0));   // its items have arrived
        // Tapping the spinner is what opens its item list, as a user's tap would.
        Server.click(spinner);
        // Takes the latest dialog, so the spinner click just made must be the one that opened it.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Walks every item and compares by String.valueOf, so items of any type are matched by
        // their displayed text.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // Passes the row view the adapter builds, with position and id both i, the same
                // arguments the list gives its item listener on a real tap.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                // Stops at the first item with that label, which matters where a test has added a
                // second tag with a name already present.
                return;
            }
        }
        // Reaching here means no item carried the label; the message names it.
        throw new AssertionError("no " + label);
    }

    /** A layout pass at a new height (the keyboard, a rotation), as the screen may make one at any time. */
    private static void layOut(ListView list) {
        // Grows the list by one pixel on each call, so the bounds always change and the list lays
        // its rows out again from the adapter's current data.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    /** A finger pulling the list down (dy > 0: refresh) or up at its end (dy < 0: next page). */
    private static void pull(Activity activity, float dy) throws InterruptedException {
        // Every pulled screen keeps its rows in a ListView with id listView.
        ListView list = list(activity, R.id.listView);
        // Only an upward pull first scrolls to the end, since paging is asked for at the list's
        // end.
        if (dy < 0) {
            // Selecting the last row scrolls the list toward its end.
            list.setSelection(list.getCount() - 1);
            // Idling the main looper 100 ms lets the posted scroll and layout work run before the
            // list is checked again.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Rows taller than the list can leave content below the last selected row; at most 100
            // page-sized scrolls keep the loop bounded.
            for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {   // rows taller than the list
                list.scrollListBy(list.getHeight());
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        }
        // Both events share this down time; the up event is stamped 200 ms later.
        long t = SystemClock.uptimeMillis();
        // The touch goes to the listSwipe container around the list, not to the list itself.
        View swipe = activity.findViewById(R.id.listSwipe);
        // Finger down at x 10, y 400.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // Finger up at y 400 + dy with no move events between: dy 300 lifts it 300 px lower, dy
        // -300 lifts it 300 px higher.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
    }

    /** The popup the screen opened last (reply, rating). */
    private static View popup() {
        // Reads the latest popup window recorded by Robolectric each call, so after a popup is
        // reopened this returns the new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // ---------------------------------------------------------------- 1. shops

    @Test
    public void shopsFilteredByTagsAndAShopWithBannerFavouriteMapAndReply() throws Exception {
        // Signs in before opening any screen, since the favourite, reply and rating steps below
        // act for the signed-in account.
        Server.login("13800000000", "123456");
        // Appends a category tag with id 9 whose name matches an existing tag, so the later choose
        // call picks the first item with that label.
        server.one("shop_tags").getJSONArray("category").add(com.alibaba.fastjson.JSONObject.parseObject("{\"id\":9,\"name\":\"美食\"}"));   // a name given twice
        StoreListActivity shops = open(StoreListActivity.class);
        ListView rows = list(shops, R.id.listView);
        // Four shops before any filter.
        assertTrue(Server.until(() -> count(rows) == 4));
        assertEquals("阳光小厨", text(row(rows, 0), R.id.tvName));
        assertEquals("0.2KM", text(row(rows, 0), R.id.tvDistance));
        assertEquals("10:00 - 21:30", text(row(rows, 0), R.id.tvTime));

        // The category filter alone leaves two shops; adding a district leaves one.
        choose(shops.findViewById(R.id.spinnerCategory), "美食");
        assertTrue(Server.until(() -> count(rows) == 2));
        choose(shops.findViewById(R.id.spinnerDistrict), "海淀区");
        assertTrue(Server.until(() -> count(rows) == 1));
        assertEquals("书香咖啡", text(row(rows, 0), R.id.tvName));
        // Choosing the district spinner's label "区域" drops only the district filter, so the count
        // returns to 2 with the category still applied, not to 4.
        choose(shops.findViewById(R.id.spinnerDistrict), "区域");
        assertTrue(Server.until(() -> count(rows) == 2));

        // Clicking the freshly built first row must start the shop details screen, which next()
        // checks and opens.
        row(rows, 0).performClick();
        StoreDetailsActivity shop = next(shops, StoreDetailsActivity.class);
        assertTrue(Server.until(() -> "阳光小厨".equals(text(shop, R.id.tvName))));
        Banner<?, ?> banner = shop.findViewById(R.id.banner);
        // getRealCount counts the banner's own images, not the extra pages the Banner adds for
        // looping.
        assertEquals(2, ((BannerAdapter<?, ?>) banner.getAdapter()).getRealCount());
        assertEquals("10:00 - 21:30", text(shop, R.id.tvTime));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imgStar04).getVisibility());   // a 4-star shop: 4 stars shown
        assertEquals(View.GONE, shop.findViewById(R.id.imgStar05).getVisibility());
        View package1 = shop.findViewById(R.id.itemPackage01);
        assertEquals(View.VISIBLE, package1.getVisibility());
        assertEquals("双人套餐", text(package1, R.id.tvName));
        // 108.80 against the original 128.00 asserted on the package screen is 0.85 of the price,
        // consistent with the "8.50折" shown next.
        assertEquals("108.80", text(package1, R.id.tvAmount));
        assertEquals("8.50折", text(package1, R.id.tvDiscount));
        assertEquals("招牌烤鱼", text(shop.findViewById(R.id.itemPackage04), R.id.tvName));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.linearPackageMore).getVisibility());   // 5 combos, 4 slots
        ListView comments = list(shop, R.id.listView);
        // The shop page shows five comments; the full comment list reaches six only after a second
        // page.
        assertTrue(Server.until(() -> count(comments) == 5));
        assertEquals("第一次来，味道正宗。", text(row(comments, 0), R.id.tvContent));
        assertEquals("匿名用户", text(row(comments, 3), R.id.tvName));

        // favourite on, seen again on a later visit, then off
        Server.click(shop, R.id.imgCollection);
        assertTrue(toast("收藏成功"));
        // A second instance with the same intent, so the favourite icon it shows comes from the
        // server, not from the first screen's state.
        StoreDetailsActivity again = open(StoreDetailsActivity.class, shop.getIntent());
        assertTrue(Server.until(() -> "阳光小厨".equals(text(again, R.id.tvName))));
        // Compares the resource the icon's drawable was made from.
        assertEquals(R.mipmap.shoucang2, shadowOf(((ImageView) again.findViewById(R.id.imgCollection)).getDrawable()).getCreatedFromResId());
        // Toggled back off from the second instance, leaving the first screen open for the map and
        // reply steps.
        Server.click(again, R.id.imgCollection);
        assertTrue(toast("已取消收藏"));

        // The shop's details have arrived by now, so the map intent carries its coordinates.
        Server.click(shop, R.id.linearMap);
        Intent map = shadowOf(shop).getNextStartedActivity();
        assertEquals(ApartmentMapActivity.class.getName(), map.getComponent().getClassName());
        // Checked with a tolerance of 1e-6, since the extras are doubles.
        assertEquals(116.465, map.getDoubleExtra("lng", 0), 1e-6);
        assertEquals(39.909, map.getDoubleExtra("lat", 0), 1e-6);

        // a reply to the newest comment; an empty one gets the server's word
        row(comments, 0).findViewById(R.id.linearReplyComment).performClick();
        // Submitting before typing anything.
        tap(popup(), R.id.btnReplySubmit);
        assertTrue(toast("请输入回复内容"));
        // The reply popup is opened again from the row before typing the reply.
        row(comments, 0).findViewById(R.id.linearReplyComment).performClick();
        ((EditText) popup().findViewById(R.id.etReplyContent)).setText("下次试试剁椒鱼头");
        tap(popup(), R.id.btnReplySubmit);
        assertTrue(toast("回复成功"));
        // count > 0 is checked first so row 0 is only built while the adapter has a row during the
        // reload.
        assertTrue(Server.until(() -> count(comments) > 0 && "1".equals(text(row(comments, 0), R.id.tvReplyCount))));
        assertEquals("下次试试剁椒鱼头", text(row(comments, 0), R.id.tvReplyContent01));
        // The reply is credited to the signed-in account's name.
        assertEquals("小张", text(row(comments, 0), R.id.tvReplyName01));

        Server.click(shop, R.id.linearMoreComment);
        // The full comment list is opened with this shop's id, 1.
        assertEquals(1, shadowOf(shop).getNextStartedActivity().getIntExtra("id", 0));
        Server.click(shop, R.id.linearBack);
        // isFinishing shows the back control finished the screen.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void allCommentsOfAShopPageByPageWithReplies() throws Exception {
        // The reply at the end of this test needs a signed-in user.
        Server.login("13800000000", "123456");
        // Opens the full comment list straight from an intent, with shop id 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCommentListActivity.class).putExtra("id", 1);
        StoreCommentListActivity all = open(StoreCommentListActivity.class, intent);
        ListView rows = list(all, R.id.listView);
        // The first page holds five comments.
        assertTrue(Server.until(() -> count(rows) == 5));
        all.onLoad();   // the user pulls up at the end of the list
        // The second page adds one, giving six; the oldest comment is last.
        assertTrue(Server.until(() -> count(rows) == 6));
        // Row 5 is the sixth and last row, the only comment on the second page.
        View oldest = row(rows, 5);
        assertEquals("菜量很足，味道不错，服务员很热情。", text(oldest, R.id.tvContent));
        assertEquals("1", text(oldest, R.id.tvReplyCount));
        assertEquals("同感，水煮鱼很好吃！", text(oldest, R.id.tvReplyContent01));

        // a reply from this list (its listener is the screen itself)
        oldest.findViewById(R.id.linearReplyComment).performClick();
        ((EditText) popup().findViewById(R.id.etReplyContent)).setText("谢谢推荐");
        tap(popup(), R.id.btnReplySubmit);
        assertTrue(toast("回复成功"));
        // After a reply the list starts again from the first page, so the count drops back to 5
        // rather than growing.
        assertTrue(Server.until(() -> count(rows) == 5));   // reloaded from the first page, no comment twice
        all.onLoad();
        assertTrue(Server.until(() -> count(rows) == 6));
        // The oldest comment's reply count goes from 1 to 2 and the new reply fills the second
        // reply slot.
        assertEquals("2", text(row(rows, 5), R.id.tvReplyCount));
        assertEquals("谢谢推荐", text(row(rows, 5), R.id.tvReplyContent02));
    }

    // ---------------------------------------------------------------- 2. packages

    @Test
    public void aPackageWithItemsAndCommentsIsOrderedWithAQuantityAndAwaitsPayment() throws Exception {
        Server.login("13800000000", "123456");
        // Opens shop 1 directly, without going through the shop list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class).putExtra("id", 1);
        StoreDetailsActivity shop = open(StoreDetailsActivity.class, intent);
        assertTrue(Server.until(() -> "阳光小厨".equals(text(shop, R.id.tvName))));
        View package1 = shop.findViewById(R.id.itemPackage01);

        // The left part of the first package slot opens its details; the buy button below opens
        // the purchase screen instead.
        package1.findViewById(R.id.linearLeft).performClick();
        StorePackageDetailsActivity details = next(shop, StorePackageDetailsActivity.class);
        assertTrue(Server.until(() -> "双人套餐".equals(text(details, R.id.tvName))));
        assertEquals("108.80", text(details, R.id.tvAmount));
        assertEquals("原价￥128.00", text(details, R.id.tvOriginal));
        assertEquals("购买后30有效", text(details, R.id.tvDays));
        assertEquals("美食", text(details, R.id.tvStoreCategory));
        ListView items = list(details, R.id.listView);
        // Read without polling, since the wait for the name above has already seen the details
        // arrive.
        assertEquals(3, count(items));
        // The third item line shows a quantity of 2.
        assertEquals("2份", text(row(items, 2), R.id.tvNum));
        ListView comments = list(details, R.id.listView2);
        // This package has one comment of its own.
        assertTrue(Server.until(() -> count(comments) == 1));
        row(comments, 0).findViewById(R.id.linearReplyComment).performClick();
        ((EditText) popup().findViewById(R.id.etReplyContent)).setText("确实划算");
        tap(popup(), R.id.btnReplySubmit);
        assertTrue(toast("回复成功"));
        // The row is rebuilt on each poll until the reply appears in its first reply slot.
        assertTrue(Server.until(() -> count(comments) > 0 && "确实划算".equals(text(row(comments, 0), R.id.tvReplyContent01))));

        package1.findViewById(R.id.btnBuy).performClick();
        // The package slot is still on the shop screen, so the purchase screen is started from the
        // shop.
        StorePackageBuyActivity buy = next(shop, StorePackageBuyActivity.class);
        assertEquals("1", text(buy, R.id.tvCount));
        assertEquals("108.80", text(buy, R.id.tvTotal));
        Server.click(buy, R.id.imgSub);   // not below 1
        assertEquals("108.80", text(buy, R.id.tvTotal));
        // Two increments from 1 give 3, and 3 × 108.80 = 326.40 in the second total field.
        Server.click(buy, R.id.imgAdd);
        Server.click(buy, R.id.imgAdd);
        assertEquals("326.40", text(buy, R.id.tvTotal2));
        // One decrement back to 2: 2 × 108.80 = 217.60.
        Server.click(buy, R.id.imgSub);
        assertEquals("2", text(buy, R.id.tvCount));
        assertEquals("217.60", text(buy, R.id.tvTotal));
        Server.click(buy, R.id.btnSubmit);
        assertTrue(toast("下单成功"));
        // A successful order finishes the purchase screen.
        assertTrue(buy.isFinishing());

        // the order waits for payment among my group buys
        MyGroupByListActivity mine = open(MyGroupByListActivity.class);
        ListView orders = list(mine, R.id.listView);
        // Lets the unfiltered first load land before a tab is picked, so the single row asserted
        // below comes from the tab's answer.
        Server.until(() -> orders.getAdapter() != null && count(orders) > 1);   // the first load, all orders
        Server.click(mine, R.id.linearCard01);
        assertTrue(Server.until(() -> count(orders) == 1));
        assertEquals("双人套餐", text(row(orders, 0), R.id.tvOrderName));
        // The order's amount is the quantity-2 total from the purchase screen.
        assertEquals("217.60", text(row(orders, 0), R.id.tvAmount));
        assertEquals("待付款", text(row(orders, 0), R.id.tvStatus));
        assertEquals("支付", text(row(orders, 0), R.id.btnSubmit));
        // 支付 opens the checkout with the order's id and total; WeChat gets the server's pay request
        row(orders, 0).findViewById(R.id.btnSubmit).performClick();
        PayActivity pay = next(mine, PayActivity.class);
        // Looks up the order on the server by the id the pay screen received and compares its
        // order number with the one shown in the row.
        assertEquals(text(row(orders, 0), R.id.tvOrderNo),
                server.find("combo_orders", pay.getIntent().getIntExtra("id", 0), null).getString("order_no"));
        // The pay screen shows the same 217.60 total it was opened with.
        assertEquals("217.60", text(pay, R.id.tvAmount));
        Server.click(pay, R.id.linearWxPay);
        Server.click(pay, R.id.btnPay);
        // The test only requires the pay screen to finish after a WeChat payment is chosen and
        // submitted.
        assertTrue(Server.until(pay::isFinishing));

        // the shop's "more" packages, as the list's code has it: placeholder rows once the server answers
        Server.click(shop, R.id.btnPackageMore);
        StorePackageListActivity packages = next(shop, StorePackageListActivity.class);
        assertEquals(1, packages.getIntent().getIntExtra("id", 0));   // this shop's
        ListView placeholder = list(packages, R.id.listView);
        // Three rows once the server answers, and the first shows the text asserted next.
        assertTrue(Server.until(() -> count(placeholder) == 3));
        assertEquals("示例广场A座 - 0101", text(row(placeholder, 0), R.id.tvTitle));
    }

    // ---------------------------------------------------------------- 3. group buys

    @Test
    public void groupBuysByTagsAndRatingMyOrder() throws Exception {
        Server.login("13800000000", "123456");
        // Appends a sort tag with id 9 whose name matches an existing one, so choose picks the
        // first of the two.
        server.one("shop_tags").getJSONArray("sort").add(com.alibaba.fastjson.JSONObject.parseObject("{\"id\":9,\"name\":\"评分最高\"}"));   // a name given twice
        GroupBuyListActivity deals = open(GroupBuyListActivity.class);
        ListView rows = list(deals, R.id.listView);
        // Three group-buy rows before any sort or filter.
        assertTrue(Server.until(() -> count(rows) == 3));
        View first = row(rows, 0);
        assertEquals("阳光小厨", text(first, R.id.tvName));
        assertEquals("双人套餐", text(first, R.id.tvGroupByName01));
        // The group-buy row shows 128.00 for the same package, the original price also shown on
        // the package screen.
        assertEquals("128.00", text(first, R.id.tvGroupByAmount01));
        assertEquals(View.VISIBLE, first.findViewById(R.id.linearMore).getVisibility());
        choose(deals.findViewById(R.id.spinnerSort), "评分最高");
        layOut(rows);   // while the sorted rows are on their way
        assertTrue(Server.until(() -> count(rows) > 0 && "悦享健身".equals(text(row(rows, 0), R.id.tvName))));
        // Row 0's view, now holding a five-star shop, is handed back as convertView for position
        // 2, so the star checks below show the adapter resets the stars on reuse.
        View reused = rows.getAdapter().getView(2, row(rows, 0), rows);   // the 5-star row now shows a 3-star shop
        assertEquals("净衣坊洗衣", text(reused, R.id.tvName));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.imgStar03).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.imgStar04).getVisibility());
        // The category filter then leaves one shop with a single deal.
        choose(deals.findViewById(R.id.spinnerCategory), "生活服务");
        assertTrue(Server.until(() -> count(rows) == 1));
        View laundry = row(rows, 0);
        // With one deal the second deal slot is hidden.
        assertEquals(View.GONE, laundry.findViewById(R.id.linearGroupBy02).getVisibility());
        laundry.findViewById(R.id.linearGroupBy01).performClick();
        // The deal opens with its own id, 5; the store area below opens with the shop's id, 3.
        assertEquals(5, shadowOf(deals).getNextStartedActivity().getIntExtra("id", 0));
        laundry.findViewById(R.id.linearStore).performClick();
        assertEquals(3, shadowOf(deals).getNextStartedActivity().getIntExtra("id", 0));

        MyGroupByListActivity mine = open(MyGroupByListActivity.class);
        ListView orders = list(mine, R.id.listView);
        assertTrue(Server.until(() -> count(orders) == 2));   // all of mine, no one else's
        // The second tab lists orders waiting for a rating.
        Server.click(mine, R.id.linearCard02);
        layOut(orders);   // while the tab's orders are on their way
        assertTrue(Server.until(() -> count(orders) == 1));
        // stars picked in a dialog closed unsent are not sent from the next one: no rating yet
        row(orders, 0).findViewById(R.id.btnSubmit).performClick();
        popup().findViewById(R.id.imgMannerStar02).performClick();
        popup().findViewById(R.id.imgQualityStar02).performClick();
        popup().findViewById(R.id.linearClose).performClick();
        row(orders, 0).findViewById(R.id.btnSubmit).performClick();
        // The second dialog is submitted with no stars picked in it.
        popup().findViewById(R.id.btnSubmit).performClick();
        // Gives that submission time to reach the server before the tab is reloaded.
        Server.idle(1000);
        Server.click(mine, R.id.linearCard02);
        assertTrue(Server.until(() -> count(orders) == 1));
        View toRate = row(orders, 0);
        // The order is still waiting for a rating, so nothing was recorded.
        assertEquals("评价", text(toRate, R.id.btnSubmit));
        toRate.findViewById(R.id.btnSubmit).performClick();
        View rating = popup();
        // Four stars for manner and five for quality; linearHide makes the rating anonymous, as
        // the package's comments show later.
        rating.findViewById(R.id.imgMannerStar04).performClick();
        rating.findViewById(R.id.imgQualityStar05).performClick();
        rating.findViewById(R.id.linearHide).performClick();
        ((EditText) rating.findViewById(R.id.etContent)).setText("出餐快，分量足");
        rating.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toast("评价成功"));

        Server.click(mine, R.id.linearCard02);
        // The order has left the waiting tab once rated.
        assertTrue(Server.until(() -> count(orders) == 0   // the tab's answer, not only the cleared list
                && mine.findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE));
        Server.click(mine, R.id.linearCard03);
        // The third tab lists two orders.
        assertTrue(Server.until(() -> count(orders) == 2));
        pull(mine, -300);   // an empty next page: the rows stay, no "no data"
        Server.idle(1000);
        assertEquals(2, count(orders));
        assertEquals(View.GONE, mine.findViewById(R.id.linearNoData).getVisibility());
        // The second of them is shown as done.
        assertEquals("已完成", text(row(orders, 1), R.id.tvStatus));

        // the rating shows, anonymous, among the package's comments
        StorePackageDetailsActivity combo = open(StorePackageDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StorePackageDetailsActivity.class).putExtra("id", 2));
        ListView comments = list(combo, R.id.listView2);
        assertTrue(Server.until(() -> count(comments) == 1));
        assertEquals("出餐快，分量足", text(row(comments, 0), R.id.tvContent));
        // Anonymous because linearHide was tapped in the rating popup.
        assertEquals("匿名用户", text(row(comments, 0), R.id.tvName));
    }

    @Test
    public void pullsThatFailedWhileTheConnectionWasDownAreTakenAgainOnceItIsBack() throws Exception {
        // All five screens are opened signed in.
        Server.login("13800000000", "123456");
        Intent one = new Intent(RuntimeEnvironment.getApplication(), StoreCommentListActivity.class).putExtra("id", 1);
        // Five screens stay alive together, so each pull below hits a screen whose first load
        // already succeeded.
        Activity[] screens = {open(StoreListActivity.class), open(GroupBuyListActivity.class), open(MyGroupByListActivity.class),
                open(StoreCommentListActivity.class, one), open(StorePackageListActivity.class)};
        // shown are the first loads; after are the counts once the server is back: the three
        // refreshed lists keep their size, the comments grow 5 → 6, the packages 3 → 6.
        int[] shown = {4, 3, 2, 5, 3}, after = {4, 3, 2, 6, 6};
        float[] dy = {300, 300, 300, -300, -300};   // the first three refresh, the others ask for their next page
        // Each screen must finish its first load before the server goes down.
        for (int i = 0; i < screens.length; i++) {
            ListView rows = list(screens[i], R.id.listView);
            int n = shown[i];
            assertTrue(Server.until(() -> count(rows) == n));
        }
        // From here every request fails.
        server.stop();
        for (int i = 0; i < screens.length; i++) {
            // Each screen gets the same gesture it will get again later.
            pull(screens[i], dy[i]);
        }
        // Gives the failed requests time to end before the next screen opens.
        Server.idle(1000);
        // a shop whose details never came: the map does nothing, its comments open by the shop's id
        StoreDetailsActivity shop = open(StoreDetailsActivity.class, new Intent(one).setClass(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class));
        Server.idle(1000);
        Server.click(shop, R.id.linearMap);
        // Nothing is started, since the shop's details never arrived.
        assertNull(shadowOf(shop).getNextStartedActivity());
        Server.click(shop, R.id.linearMoreComment);
        assertEquals(1, shadowOf(shop).getNextStartedActivity().getIntExtra("id", 0));

        // A new server in the field, so tearDown stops it rather than the stopped one.
        server = Server.start();
        // Signs in against the new server before the pulls are repeated.
        Server.login("13800000000", "123456");
        for (int i = 0; i < screens.length; i++) {
            pull(screens[i], dy[i]);
            ListView rows = list(screens[i], R.id.listView);
            layOut(rows);   // while the answer is on its way
            int n = after[i];
            // The screen's class name is the assertion message, so a failure names the screen; the
            // counts show a failed pull left nothing behind, such as a page counted twice.
            assertTrue(screens[i].getLocalClassName(), Server.until(() -> count(rows) == n));
        }
        // the comments from the top again (laid out meanwhile), then their next page once more
        ListView comments = list(screens[3], R.id.listView);
        // A downward pull restarts the comments from their first page, so the count returns to 5.
        pull(screens[3], 300);
        layOut(comments);
        assertTrue(Server.until(() -> count(comments) == 5));
        // An upward pull then fetches the second page again, giving 6.
        pull(screens[3], -300);
        assertTrue(Server.until(() -> count(comments) == 6));
        View reused = comments.getAdapter().getView(2, row(comments, 1), comments);   // 5 stars' row, a 3-star comment
        assertEquals("环境干净，上菜稍慢。", text(reused, R.id.tvContent));
        // The fourth manner star must show R.mipmap.wujiaoxing and not keep the state it had in
        // the five-star row.
        assertEquals(R.mipmap.wujiaoxing, shadowOf(((ImageView) reused.findViewById(R.id.imgMannerStar04)).getDrawable()).getCreatedFromResId());
        ListView packages = list(screens[4], R.id.listView);
        pull(screens[4], 300);
        layOut(packages);
        // Refreshing the package list returns it to its first three rows.
        assertTrue(Server.until(() -> count(packages) == 3));
    }

    // ---------------------------------------------------------------- 4. community activities

    // Reads the captcha as a person reads the image: a fresh one, asked for alone.
    private String captchaShown(Activity activity) throws InterruptedException {
        // Waits for the screen's first captcha to be requested; the result is not asserted.
        Server.idle(5000, () -> server.lastCaptchaKey() != null);
        // Lets that first request settle before a new one is asked for.
        Server.idle(1000);
        // Remembers the current key, so the wait below can tell when a newer captcha has been
        // issued.
        String before = server.lastCaptchaKey();
        // Tapping the image asks for a new captcha.
        Server.click(activity, R.id.imgCaptcha);
        // Waits until the server's last key differs from the remembered one.
        Server.idle(5000, () -> !before.equals(server.lastCaptchaKey()));
        Server.idle(500);
        // The answer belongs to the newest captcha, the one the screen now shows.
        return server.lastCaptchaAnswer();
    }

    @Test
    public void signingUpForAnActivityWithCaptchaAndSmsShowsInMyActivities() throws Exception {
        // Signing up and my activities both need the signed-in account.
        Server.login("13800000000", "123456");
        CommunityActivitiesListActivity activities = open(CommunityActivitiesListActivity.class);
        ListView rows = list(activities, R.id.listView);
        // Two activities in the first tab.
        assertTrue(Server.until(() -> count(rows) == 2));
        assertEquals("周末亲子烘焙", text(row(rows, 0), R.id.tvTitle));
        // One of two places taken.
        assertEquals("报名人数: 1/2", text(row(rows, 0), R.id.tvPeople));
        Server.click(activities, R.id.linearCard02);
        // Both conditions are polled together, since the second tab's rows arrive after its click.
        assertTrue(Server.until(() -> count(rows) == 2 && "垃圾分类讲座".equals(text(row(rows, 0), R.id.tvTitle))));

        // a closed one cannot be signed up for
        row(rows, 1).performClick();
        CommunityActivitiesDetailsActivity closed = next(activities, CommunityActivitiesDetailsActivity.class);
        assertTrue(Server.until(() -> "社区义诊".equals(text(closed, R.id.tvTitle))));
        // A closed activity shows this label instead of the sign-up text.
        assertEquals("报名已结束", text(closed, R.id.btnSignUp));
        Server.click(closed, R.id.btnSignUp);
        // Tapping it starts nothing.
        assertNull(shadowOf(closed).getNextStartedActivity());

        row(rows, 0).performClick();
        CommunityActivitiesDetailsActivity details = next(activities, CommunityActivitiesDetailsActivity.class);
        assertTrue(Server.until(() -> "垃圾分类讲座".equals(text(details, R.id.tvTitle))));
        // No one has signed up for this activity yet.
        assertEquals("0", text(details, R.id.tvUserCount));
        assertTrue(text(details, R.id.tvContent).contains("学习垃圾分类知识"));
        Server.click(details, R.id.btnSignUp);
        CommunityActivitiesSubmitActivity form = next(details, CommunityActivitiesSubmitActivity.class);
        // The form is prefilled from the signed-in account; the phone matches the login number.
        assertEquals("张三", text(form, R.id.etName));
        assertEquals("13800000000", text(form, R.id.etPhone));

        // Seven digits is not a valid phone number.
        Server.type(form, R.id.etPhone, "1380000");
        Server.click(form, R.id.btnCode);
        // Checked right after the click with no wait.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        Server.type(form, R.id.etPhone, "13800000000");
        // Types the answer read from the server for the captcha the form shows.
        Server.type(form, R.id.etCaptcha, captchaShown(form));
        Server.click(form, R.id.btnCode);
        // The server holds an SMS code for this number once the request is accepted.
        assertTrue(Server.until(() -> server.smsCode("13800000000") != null));
        assertTrue(Server.until(() -> "59秒后重发".equals(text(form, R.id.btnCode))));   // the countdown runs
        // The button stays disabled while its countdown runs.
        assertFalse(form.findViewById(R.id.btnCode).isEnabled());
        Server.click(form, R.id.linearWoMan);
        // Always types a code that differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        Server.type(form, R.id.etSms, "000000".equals(server.smsCode("13800000000")) ? "111111" : "000000");
        Server.click(form, R.id.linearRight);
        assertTrue(toast("短信验证码错误"));
        // The real code is read back from the server.
        Server.type(form, R.id.etSms, server.smsCode("13800000000"));
        Server.click(form, R.id.linearRight);
        assertTrue(toast("报名成功"));
        // A successful sign-up finishes the form.
        assertTrue(form.isFinishing());

        ListActivity mine = open(ListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("type", "COMMUNITY"));
        assertEquals("我的活动", text(mine, R.id.tvTopTitle));
        ListView signedUp = list(mine, R.id.listView);
        assertTrue(Server.until(() -> count(signedUp) == 2));
        assertEquals("垃圾分类讲座", text(row(signedUp, 0), R.id.tvTitle));
        // The new sign-up takes the count from 0 to 1.
        assertEquals("报名人数: 1/40", text(row(signedUp, 0), R.id.tvPeople));
        // The closed activity is also among mine.
        assertEquals("社区义诊", text(row(signedUp, 1), R.id.tvTitle));
    }

    // ---------------------------------------------------------------- 5. community hub

    private static RecyclerView shownList(TongBaoHomeActivity hub) throws InterruptedException {
        // A one-slot array lets the lambda hand back the list it found.
        RecyclerView[] shown = new RecyclerView[1];
        // The result is not checked; if no list appears, shown[0] stays null and the caller fails
        // when it uses it.
        Server.until(() -> {
            for (android.app.Fragment f : hub.getFragmentManager().getFragments()) {
                // Only a fragment that is not hidden and has a view counts, so the tab now in
                // front is the one picked.
                if (!f.isHidden() && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                    // A list that has no row views yet is skipped, so callers can read rows
                    // straight away.
                    if (list.getChildCount() > 0) {
                        shown[0] = list;
                        return true;
                    }
                }
            }
            return false;
        });
        return shown[0];
    }

    private static void tab(TongBaoHomeActivity hub, int index) throws InterruptedException {
        // The tab views sit one level below the layout's first child; index picks a tab, 0 being
        // the activities tab.
        Server.click(((ViewGroup) ((ViewGroup) hub.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(index));
    }

    @Test
    public void theCommunityHubTabsListTheirItemsAndOpenThem() throws Exception {
        Server.login("13800000000", "123456");
        TongBaoHomeActivity hub = open(TongBaoHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TongBaoHomeActivity.class).putExtra("page", 0));
        assertEquals("社群活动", text(hub, R.id.tvTitle));
        RecyclerView activities = shownList(hub);
        // Four activities in the hub tab.
        assertEquals(4, activities.getAdapter().getItemCount());
        View first = activities.getChildAt(0);
        assertEquals("垃圾分类讲座", text(first, R.id.tvName));
        assertEquals("报名中", text(first, R.id.tvStatus));
        assertEquals("已结束", text(activities.getChildAt(1), R.id.tvStatus));
        first.performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(CommunityActivitiesDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The first card opens the activity details with id 4.
        assertEquals(4, opened.getIntExtra("id", 0));

        // For each of the tabs after the first: the first row's name, the second row's name, a
        // piece the opened page URL must contain, and the title that page must carry.
        String[][] tabs = {{"晨跑俱乐部", "摄影兴趣小组", "/share_space/", "兴趣小组"}, {"一棵百年槐树", "老街坊的新邻居", "/story/", "桐塘故事"},
                {"共享厨房", "共享会议室", "/share_space/", "共享空间"}};
        for (int t = 0; t < tabs.length; t++) {
            // t + 1 skips the activities tab checked above.
            tab(hub, t + 1);
            RecyclerView list = shownList(hub);
            // Each of these tabs shows two rows.
            assertTrue(Server.until(() -> list.getChildCount() == 2));
            View newest = list.getChildAt(0);
            assertEquals(tabs[t][0], text(newest, R.id.tvName));
            assertEquals(tabs[t][1], text(list.getChildAt(1), R.id.tvName));
            newest.performClick();
            Intent page = shadowOf(hub).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The URL is the assertion message, so a failure shows what was opened.
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(tabs[t][2]));
            assertEquals(tabs[t][3], page.getStringExtra("title"));   // each tab's pages carry its own title
        }
    }

    // ---------------------------------------------------------------- 6. news, policies, shared space

    @Test
    public void newsByCategoryAndASharedSpaceArticle() throws Exception {
        // No sign-in here: these screens are opened without an account.
        PolicyListActivity news = open(PolicyListActivity.class);
        ListView rows = list(news, R.id.listView);
        // Two news items in the first tab; the second tab has one.
        assertTrue(Server.until(() -> count(rows) == 2));
        assertEquals("租房提取住房公积金流程简化", text(row(rows, 0), R.id.tvTitle));
        Server.click(news, R.id.linearCard02);
        assertTrue(Server.until(() -> count(rows) == 1));
        View tip = row(rows, 0);
        assertEquals("夏季用电安全提示", text(tip, R.id.tvTitle));
        tip.performClick();
        PolicyDetailsActivity article = next(news, PolicyDetailsActivity.class);
        // The title shown at the top is the one passed from the list.
        assertEquals("夏季用电安全提示", text(article, R.id.tvTopTitle));
        // Polled because the issuer comes with the article's details.
        assertTrue(Server.until(() -> "阳光公寓运营中心".equals(text(article, R.id.tvIssuer))));
        assertEquals("2024-07-01 08:30:00", text(article, R.id.tvTime));
        assertTrue(text(article, R.id.tvContent).contains("请勿私拉电线"));

        ShareSpaceDetailsActivity space = open(ShareSpaceDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareSpaceDetailsActivity.class).putExtra("id", 3).putExtra("title", "共享空间"));
        assertTrue(Server.until(() -> "共享会议室".equals(text(space, R.id.tvTitle))));
        assertEquals("共享空间", text(space, R.id.tvTopTitle));
        assertTrue(text(space, R.id.tvContent).contains("可容纳12人"));
        // Only checks that some source text is shown.
        assertFalse(text(space, R.id.tvSource).isEmpty());
    }

    /** The bitmap shown by the content's image i, once loaded (null before). */
    private static android.graphics.Bitmap shownImage(TextView content, int i) {
        // Collects every ImageSpan across the whole text, in text order.
        android.text.style.ImageSpan[] spans = ((android.text.Spanned) content.getText())
                .getSpans(0, content.getText().length(), android.text.style.ImageSpan.class);
        // getCurrent unwraps a container drawable to the one it shows; fewer spans than i + 1
        // gives null.
        android.graphics.drawable.Drawable shown = spans.length > i ? spans[i].getDrawable().getCurrent() : null;
        // Only a BitmapDrawable counts as a loaded image; anything else gives null.
        return shown instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void aSharedSpaceArticleShowsEachOfItsImages() throws Exception {
        // Replaces shared space 3's content with two images at different paths under IMG_URL.
        server.find("share_spaces", 3, null).put("content", "<p>会议室</p><img src=\"" + DataConstants.IMG_URL
                + "static/about_head.png\"><img src=\"" + DataConstants.IMG_URL + "static/butler.png\">");
        ShareSpaceDetailsActivity space = open(ShareSpaceDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareSpaceDetailsActivity.class).putExtra("id", 3));
        TextView content = space.findViewById(R.id.tvContent);
        // Both images must finish loading.
        assertTrue(Server.until(() -> shownImage(content, 0) != null && shownImage(content, 1) != null));
        // The two images must end up as different Bitmap objects.
        org.junit.Assert.assertNotSame(shownImage(content, 0), shownImage(content, 1));
    }

    @Test
    public void eachImageOfAnArticleOrActivityIsItsOwnAndTapsBeforeTheDetailsDoNothing() throws Exception {
        // The second image differs from the first only in its path.
        String img = "<img src=\"" + DataConstants.IMG_URL + "static/butler.png\">";
        String two = "<p>" + img + img.replace("butler", "privates") + "</p>";
        // The same two-image content goes into news item 3 and activity 1.
        server.find("news", 3, null).put("content", two);
        server.find("activities", 1, null).put("content", two);
        PolicyListActivity news = open(PolicyListActivity.class);
        ListView rows = list(news, R.id.listView);
        assertTrue(Server.until(() -> count(rows) == 2));
        Server.click(news, R.id.linearCard02);
        // A layout at a fixed size before the tab's single row arrives.
        rows.layout(0, 0, 1080, 1920);   // laid out again before the tab's answer
        assertTrue(Server.until(() -> count(rows) == 1));
        row(rows, 0).performClick();
        // The news article's content must hold two images, each with its own drawable.
        images(next(news, PolicyDetailsActivity.class), 2);

        Intent missing = new Intent(RuntimeEnvironment.getApplication(), CommunityActivitiesDetailsActivity.class);
        // Id 99 is used for an activity whose details the test expects never to arrive.
        CommunityActivitiesDetailsActivity none = open(CommunityActivitiesDetailsActivity.class, missing.putExtra("id", 99));
        Server.idle(1000);   // no such activity: its details never come
        // Sign-up, share and share-to-WeChat are all tapped before any details exist.
        Server.click(none, R.id.btnSignUp);
        Server.click(none, R.id.imgShare);
        popup().findViewById(R.id.imgShareWx).performClick();
        // None of those taps started a screen.
        assertNull(shadowOf(none).getNextStartedActivity());
        // putExtra on the same Intent object replaces id 99 with 1, so this opens activity 1 with
        // the two-image content.
        images(open(CommunityActivitiesDetailsActivity.class, missing.putExtra("id", 1)), 2);
    }

    /** Each image of the content has its own drawable and gets its bitmap. */
    private static void images(Activity details, int n) throws InterruptedException {
        // Checks the details screen's content view.
        TextView content = details.findViewById(R.id.tvContent);
        // Waits until the content has been set as styled text, not plain text.
        assertTrue(Server.until(() -> content.getText() instanceof Spanned));
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        // Exactly n image spans; callers pass 2, and the check below uses indexes 0 and 1.
        assertEquals(n, images.length);
        // Compared by reference: the two spans must not share one drawable.
        assertTrue(images[0].getDrawable() != images[1].getDrawable());
        // Both drawables must reach level 1, the value this check waits for.
        assertTrue(Server.until(() -> images[0].getDrawable().getLevel() == 1 && images[1].getDrawable().getLevel() == 1));
    }
}
