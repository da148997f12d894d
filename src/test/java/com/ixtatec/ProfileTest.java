/*
 * Drives the tenant app's profile area end to end under Robolectric, against a local tenant server
 * started fresh for each test. It covers the My tab, the profile editor, avatar and identity
 * photos, settings, messages and the permission explanations. A test that needs a session logs in
 * through the real login screen, opens screens with Robolectric, taps with Server.click and waits
 * with Server.until, which keeps running the main looper so server answers reach the UI. Results
 * are checked on screen and in the server's stored records, such as the first user's avatar and
 * photos. Started intents are taken one at a time off each shadow's queue, so the order of taps
 * and reads matters.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.AboutActivity;
import com.ixtatec.home.app.ApplyCleanActivity;
import com.ixtatec.home.app.BillListActivity;
import com.ixtatec.home.app.FragmentMy;
import com.ixtatec.home.app.LoginActivity;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.dialog.ExplainDialog;
import com.ixtatec.home.app.MessageListActivity;
import com.ixtatec.home.app.PrivacyActivity;
import com.ixtatec.home.app.SettingActivity;
import com.ixtatec.home.app.UserEmailActivity;
import com.ixtatec.home.app.UserIdentifyActivity;
import com.ixtatec.home.app.UserInfoActivity;
import com.ixtatec.home.app.UserNameActivity;
import com.ixtatec.home.app.approve.FddWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import tenantserver.TenantServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Handle returned by Server.start; tests read stored records through it, and tearDown stops
     * it.
     */
    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
        // Every flow that picks or takes a picture begins with these permissions granted; the
        // tests that check the explanation dialogs deny some of them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Server.start reuses the host kept in the tenant.host system property, so this port must
        // be freed before the next test starts a server on it.
        server.stop();
    }

    /**
     * Reads a view's text by id; throws ClassCastException if the view is not a TextView, and
     * NullPointerException if it is not in the activity yet.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup, but inside a view such as a popup's content or a list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Content of the most recent popup window in the application; callers use it right after the
     * tap that opens one, since an earlier popup would be returned otherwise and none at all
     * throws here.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Takes the next started intent off the activity's queue and returns its class name; the
     * intent is consumed, and a missing intent or component throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // A picture the user picks in the gallery.
    private static void pick(Activity activity) throws Exception {
        // The cache file gets a few fixed bytes so the picked URI points at a real, non-empty
        // file.
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // Consumes the intent started by the preceding gallery choice, so pick must follow that
        // tap with nothing else started in between.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick as the gallery would, with RESULT_OK and the file's URI, which goes to
        // the activity's result handling.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Looks for the My tab among the framework fragments of MainActivity's fragment manager;
     * returns null until that fragment exists, which is why callers wait for it with Server.until.
     */
    private static View myTab(MainActivity main) {
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMy) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Opens the profile screen and waits up to 10 s until the name field is non-empty, so callers
     * read fields only after the server's profile has been shown.
     */
    private UserInfoActivity profile() throws InterruptedException {
        UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
        Server.until(() -> text(profile, R.id.tvName).length() > 0);
        return profile;
    }

    @Test
    public void myTabShowsTheUserTheAmountDueAndTheButlerAndItsTilesNeedALogin() throws Exception {
        // Not logged in yet, so the message row on the My tab must lead to the login screen.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Server.click(main, R.id.tvMy);
        Server.until(() -> main.findViewById(R.id.linearMessage) != null);
        Server.click(main, R.id.linearMessage);
        assertEquals(LoginActivity.class.getName(), started(main));

        // After the login, a new MainActivity is built so the tab loads with the session.
        Server.login("13800000000", "123456");
        MainActivity my = Robolectric.setupActivity(MainActivity.class);
        Server.click(my, R.id.tvMy);
        Server.until(() -> myTab(my) != null);
        // Amount, room and name come from the server, so each is waited for rather than read once.
        assertTrue(Server.until(() -> "2700.00".equals(text(myTab(my), R.id.tvRoomAmount))));
        assertEquals("阳光公寓 A栋1203", text(myTab(my), R.id.tvRoomNum));
        assertTrue(Server.until(() -> "小张".equals(text(myTab(my), R.id.tvName))));
        Server.click(my, R.id.linearButler);
        // The butler row opens a popup, which is waited for like the server's data.
        assertTrue(Server.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        assertEquals("李管家", text(popup(), R.id.tvName));
        // The popup's list must hold two phone rows; tapping the second starts an intent whose
        // data is that number as a tel: URI.
        RecyclerView phones = popup().findViewById(R.id.recyclerView);
        assertTrue(Server.until(() -> phones.getChildCount() == 2));
        assertEquals("13900001111", text(phones.getChildAt(1), R.id.text));
        Server.click(phones.getChildAt(1));
        assertEquals(Uri.parse("tel:13900001111"), shadowOf(my).getNextStartedActivity().getData());
        // The pay button starts the bill list, built from that intent so it gets the same extras;
        // its right-hand action then opens the cleaning request showing the room number.
        Server.click(my, R.id.btnRoomPay);
        BillListActivity bills = Robolectric.buildActivity(BillListActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        Server.click(bills, R.id.linearRight);
        assertEquals("A栋1203", text(Robolectric.buildActivity(ApplyCleanActivity.class,
                shadowOf(bills).getNextStartedActivity()).setup().get(), R.id.tvNum));
        // With a session, the same message row now opens the message list.
        Server.click(my, R.id.linearMessage);
        assertEquals(MessageListActivity.class.getName(), started(my));
    }

    @Test
    public void nicknameEmailAndEmergencyContactAreSavedAndShownAgain() throws Exception {
        Server.login("13800000000", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Server.click(main, R.id.tvMy);
        // This MainActivity stays alive so the later nickname change can be seen on its My tab
        // without reopening it.
        assertTrue(Server.until(() -> myTab(main) != null && "小张".equals(text(myTab(main), R.id.tvName))));
        UserInfoActivity profile = profile();
        Server.click(profile, R.id.linearName);
        assertEquals(UserNameActivity.class.getName(), started(profile));

        UserNameActivity name = Robolectric.setupActivity(UserNameActivity.class);
        Server.type(name, R.id.etName, "新昵称");
        Server.click(name, R.id.linearRight);
        // Saving finishes the name screen, and the still-open My tab must then show the new
        // nickname.
        assertTrue(Server.until(name::isFinishing));
        assertTrue(Server.until(() -> "新昵称".equals(text(myTab(main), R.id.tvName))));

        UserEmailActivity email = Robolectric.setupActivity(UserEmailActivity.class);
        // An address without the expected form is refused with a toast; only the valid one
        // finishes the screen.
        Server.type(email, R.id.etEmail, "not-an-email");
        Server.click(email, R.id.linearRight);
        assertTrue(Server.until(() -> ShadowToast.getTextOfLatestToast() != null));
        Server.type(email, R.id.etEmail, "new@example.com");
        Server.click(email, R.id.linearRight);
        assertTrue(Server.until(email::isFinishing));

        Server.click(profile, R.id.linearUrgent);
        // The emergency contact is edited in a dialog: an empty name gives a toast, and filling
        // name and phone then closes the dialog.
        Dialog urgent = ShadowDialog.getLatestDialog();
        ((EditText) urgent.findViewById(R.id.etUrgentName)).setText("");
        urgent.findViewById(R.id.btnSubmit).performClick();
        assertEquals("姓名和电话不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) urgent.findViewById(R.id.etUrgentName)).setText("王五");
        ((EditText) urgent.findViewById(R.id.etUrgentTeil)).setText("13711112222");
        urgent.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Server.until(() -> !urgent.isShowing()));

        // A fresh profile screen reloads from the server, so all three values must have been
        // stored, not just shown.
        UserInfoActivity again = profile();
        assertEquals("新昵称", text(again, R.id.tvName));
        assertEquals("new@example.com", text(again, R.id.tvEmail));
        assertTrue(text(again, R.id.tvUrgentContact).startsWith("王五"));
    }

    @Test
    public void avatarIsUploadedAndFaceVerificationOpensTheServersPage() throws Exception {
        Server.login("13800000000", "123456");
        UserInfoActivity profile = profile();
        // The head row opens a choice popup; its picture entry starts the gallery pick, which pick
        // answers.
        Server.click(profile, R.id.linearHead);
        popup().findViewById(R.id.linearPicture).performClick();
        pick(profile);
        // The upload is checked on the server: the first user's avatar field must become
        // non-empty.
        assertTrue(Server.until(() -> server.find("users", 1, null).getString("avatar").length() > 0));

        Server.click(profile, R.id.linearIdCard);
        // peekNextStartedActivity does not consume the intent, so it is still there for the next
        // line to take.
        assertTrue(Server.until(() -> shadowOf(profile).peekNextStartedActivity() != null));
        Intent face = shadowOf(profile).getNextStartedActivity();
        assertEquals(FddWebActivity.class.getName(), face.getComponent().getClassName());
        // The face check opens FddWebActivity with an http URL in the URL extra.
        assertTrue(face.getStringExtra("URL").startsWith("http"));
    }

    @Test
    public void realNameVerificationSendsTheNameNumberAndPhoto() throws Exception {
        Server.login("13800000000", "123456");
        UserIdentifyActivity identify = Robolectric.setupActivity(UserIdentifyActivity.class);
        // The first photo slot is filled from the gallery before the name and ID number are typed.
        Server.click(identify, R.id.linearUp01);
        popup().findViewById(R.id.linearPicture).performClick();
        pick(identify);
        Server.type(identify, R.id.etName, "张三");
        Server.type(identify, R.id.etIdCardNo, "510104199001011234");
        // Runs the looper for 1.5 s so work started by the photo pick can finish before
        // submitting.
        Server.idle(1500);
        Server.click(identify, R.id.linearRight);
        assertTrue(Server.until(identify::isFinishing));
        // Submitting finishes the screen and marks the first user as identified on the server.
        assertTrue(server.find("users", 1, null).getBooleanValue("is_identify"));
    }

    @Test
    public void settingsRowsOpenTheirPagesAndAMissingPermissionIsExplained() throws Exception {
        Server.login("13800000000", "123456");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // The agreement row must pass type agreement, and a PrivacyActivity built from that intent
        // must load a URL ending in alias=agreement.
        Server.click(setting, R.id.linearAgreement);
        Intent agreement = shadowOf(setting).getNextStartedActivity();
        assertEquals("agreement", agreement.getStringExtra("type"));
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, agreement).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("alias=agreement"));

        // With storage read denied, choosing a picture must show ExplainDialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfoActivity profile = profile();
        Server.click(profile, R.id.linearHead);
        popup().findViewById(R.id.linearPicture).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExplainDialog);
    }

    @Test
    public void messagesAndAboutComeFromTheServer() throws Exception {
        Server.login("13800000000", "123456");
        MessageListActivity messages = Robolectric.setupActivity(MessageListActivity.class);
        ListView list = messages.findViewById(R.id.listView);
        // The list's count must equal the server's messages collection, and the first row must
        // show a name.
        assertTrue(Server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals(server.coll("messages").size(), list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tvName).length() > 0);

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The about screen fills its phone field from the server.
        assertTrue(Server.until(() -> text(about, R.id.tvPhone).length() > 0));
    }

    @Test
    public void eachPermissionIsExplainedInItsOwnWordsAndADeniedOrCancelledCameraSetsNoAvatar() throws Exception {
        Server.login("13800000000", "123456");
        // Camera and storage are both denied, so each entry in the choice popup shows its own
        // explanation.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfoActivity profile = profile();
        Server.click(profile, R.id.linearHead);
        View choice = popup();
        choice.findViewById(R.id.linearPicture).performClick();
        // 100 ms of looper time so the storage explanation is showing before it is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the dialog is drawn
        ShadowDialog.getLatestDialog().cancel();   // the user closes the storage explanation
        choice.findViewById(R.id.linearCamera).performClick();
        // The camera choice must show a dialog with the camera title, not the storage one.
        assertEquals("相机权限使用说明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
        shadowOf(profile).getNextStartedActivity();   // the system's permission prompt
        // A denied result for request code 1001 must start nothing, so no capture intent follows.
        profile.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Once granted, the camera choice starts ACTION_IMAGE_CAPTURE; cancelling it and waiting 1
        // s must leave the server's avatar empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choice.findViewById(R.id.linearCamera).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(profile).receiveResult(capture, Activity.RESULT_CANCELED, null);
        Server.idle(1000);
        assertEquals("", server.find("users", 1, null).getString("avatar"));
    }

    @Test
    public void identityPhotosKeepTheirSlotsAndADeniedOrCancelledCameraAddsNone() throws Exception {
        Server.login("13800000000", "123456");
        UserIdentifyActivity identify = Robolectric.setupActivity(UserIdentifyActivity.class);
        // The second slot is filled first, with a jpg file, so slot order and fill order differ.
        Server.click(identify, R.id.linearUp02);
        popup().findViewById(R.id.linearPicture).performClick();
        File back = new File(identify.getCacheDir(), "back.jpg");
        Files.write(back.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        shadowOf(identify).receiveResult(shadowOf(identify).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(back)));
        Server.idle(1500);
        for (int i = 0; i < 2; i++) {   // the first slot's photo, then the user takes another
            Server.click(identify, R.id.linearUp01);
            popup().findViewById(R.id.linearPicture).performClick();
            pick(identify);
            Server.idle(1500);
        }
        // A cancelled capture and then a denied camera permission both target the first slot and
        // must add nothing.
        Server.click(identify, R.id.linearUp01);
        popup().findViewById(R.id.linearCamera).performClick();
        shadowOf(identify).receiveResult(shadowOf(identify).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Server.click(identify, R.id.linearUp01);
        popup().findViewById(R.id.linearCamera).performClick();
        shadowOf(identify).getNextStartedActivity();   // the system's permission prompt
        identify.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(identify).getNextStartedActivity());
        Server.idle(1500);

        Server.type(identify, R.id.etName, "张三");
        Server.type(identify, R.id.etIdCardNo, "510104199001011234");
        Server.click(identify, R.id.linearRight);
        assertTrue(Server.until(identify::isFinishing));
        // Exactly two photos are stored: index 0 is the png from the first slot and index 1 the
        // jpg from the second, although the second was filled first and the first was picked
        // twice.
        JSONArray photos = server.find("users", 1, null).getJSONArray("photo");
        assertEquals(2, photos.size());
        assertTrue(photos.getString(0).endsWith(".png") && photos.getString(1).endsWith(".jpg"));
    }

    @Test
    public void aClosedMyTabLetsGoOfItsReceiverAndEachImageOfAMessageIsItsOwn() throws Exception {
        Server.login("13800000000", "123456");
        // ActivityController keeps control of the lifecycle so the activity can be destroyed once
        // the My tab exists.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Server.click(main.get(), R.id.tvMy);
        assertTrue(Server.until(() -> myTab(main.get()) != null));
        main.pause().stop().destroy();
        // After destroy, no receiver for the fragmentMy action may remain registered in the
        // application.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("fragmentMy")));

        // Each message's content gets two img tags with different paths on the local server's
        // host.
        String img = "<img src=\"" + DataConstants.IMG_URL + "static/butler.png\">";
        for (Object message : server.coll("messages")) {
            ((JSONObject) message).put("content", "<p>" + img + img.replace("butler", "privates") + "</p>");
        }
        ListView list = Robolectric.setupActivity(MessageListActivity.class).findViewById(R.id.listView);
        assertTrue(Server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Row 0 is built straight from the adapter; its content must hold two ImageSpans with
        // distinct drawables, and both must reach level 1 within the wait.
        TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.tvContent);
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals(2, images.length);
        assertTrue(images[0].getDrawable() != images[1].getDrawable());
        assertTrue(Server.until(() -> images[0].getDrawable().getLevel() == 1 && images[1].getDrawable().getLevel() == 1));
    }
}
