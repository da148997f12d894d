/*
 * Runs the account screens under Robolectric against a local TenantServer that each test starts
 * and stops: registering a person and a firm with image captcha and SMS code, login and its
 * persistence across a restart, a wrong password, a password reset and logging out. Tests type
 * into fields, click views and then check the latest toast, the activity started next and the
 * global login state in DataConstants. Captcha answers and SMS codes are read back from the server
 * instead of from an image or a phone.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.ApplyLockerActivity;
import com.ixtatec.home.app.ForgetActivity;
import com.ixtatec.home.app.HomeMoreActivity;
import com.ixtatec.home.app.LoginActivity;
import com.ixtatec.home.app.MainActivity;
import com.ixtatec.home.app.RegisterActivity;
import com.ixtatec.home.app.SettingActivity;
import com.ixtatec.utools.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tenantserver.TenantServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Replaced in every setUp, so each test sees a server started just for it.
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

    /**
     * setText goes straight into the EditText, and text-change listeners fire as they would when
     * typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so a message that is already showing matches at once.
     */
    private boolean toast(String text) throws InterruptedException {
        return Server.idle(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Reads the captcha as a person reads the image: a fresh one, asked for alone.
    private String captchaShown(Activity activity) throws InterruptedException {
        // Waits for the screen's own first captcha request, then a further second so that no
        // request is still pending.
        Server.idle(5000, () -> server.lastCaptchaKey() != null);
        Server.idle(1000);
        String before = server.lastCaptchaKey();
        // The tap asks for a new image, and waiting for the key to change ties the answer returned
        // to the image now shown.
        Server.click(activity, R.id.imgCaptcha);
        Server.idle(5000, () -> !before.equals(server.lastCaptchaKey()));
        Server.idle(500);
        return server.lastCaptchaAnswer();
    }

    @Test
    public void registerWithCaptchaAndSmsThenLogIn() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        Server.click(register, R.id.btnCode);
        // Asserted without waiting: the empty phone number is caught on the click itself, before
        // any request.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.etCaptcha, captchaShown(register));
        type(register, R.id.etPhone, "13600000000");
        Server.click(register, R.id.btnCode);
        // The code goes out only after the server accepts captcha and number; it is then read from
        // the server's store for that number.
        assertTrue(Server.idle(5000, () -> server.smsCode("13600000000") != null));
        type(register, R.id.etSms, server.smsCode("13600000000"));
        type(register, R.id.etPwd, "abc12345");
        type(register, R.id.etPwd2, "abc12345");
        Server.click(register, R.id.imgCheck);
        Server.click(register, R.id.btnSubmit);
        // The failure message is the latest toast, so a failed run shows what appeared instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), toast("注册成功"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity firm = Robolectric.setupActivity(RegisterActivity.class);
        // Switches to the enterprise form, whose fields have their own ids.
        Server.click(firm, R.id.linearCard02);
        type(firm, R.id.etEnterpriseCaptcha, captchaShown(firm));
        type(firm, R.id.etEnterprisePhone, "13500000000");
        Server.click(firm, R.id.btnEnterpriseCode);
        // The disabled code button is the sign taken that the request was answered before the code
        // is read back.
        assertTrue(Server.idle(5000, () -> !firm.findViewById(R.id.btnEnterpriseCode).isEnabled()));
        type(firm, R.id.etEnterpriseSms, server.smsCode("13500000000"));
        type(firm, R.id.etEnterpriseName, "阳光科技有限公司");
        type(firm, R.id.etEnterpriseUser, "王经理");
        type(firm, R.id.etEnterprisePwd, "abc12345");
        type(firm, R.id.etEnterprisePwd2, "abc12345");
        Server.click(firm, R.id.imgCheck);
        Server.click(firm, R.id.btnSubmit);
        // The firm registration is judged by the screen closing, not by a toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), Server.idle(5000, firm::isFinishing));

        // The person account from above logs in with the password it registered.
        Server.login("13600000000", "abc12345");
        assertTrue(DataConstants.IS_LOGIN);
        assertEquals("13600000000", DataConstants.USER_INFO.getMobile());
    }

    @Test
    public void loginIsKeptAcrossARestartAndAWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.etPhone, "13800000000");
        type(login, R.id.etPwd, "wrong");
        Server.click(login, R.id.btnLogin);
        // The toast is the server's own message text, and the login flag stays false.
        assertTrue(toast("账号或密码错误"));
        assertFalse(DataConstants.IS_LOGIN);

        Server.login("13800000000", "123456");
        assertEquals("小张", DataConstants.USER_INFO.getNickname());
        String token = DataConstants.TOKEN;
        // The in-memory token is overwritten and the flag cleared, as after a process restart.
        DataConstants.TOKEN = "cs";
        DataConstants.IS_LOGIN = false;
        // Waiting first keeps the login's own user load from filling USER_HANDLE again after it is
        // cleared.
        assertTrue(Server.until(() -> DataConstants.USER_HANDLE != null));   // loaded by the login
        DataConstants.USER_HANDLE = null;
        Robolectric.setupActivity(MainActivity.class);
        // The token was overwritten in memory, so MainActivity must have put back the copy kept
        // elsewhere.
        assertEquals(token, DataConstants.TOKEN);
        assertTrue(DataConstants.IS_LOGIN);
        Server.click(Robolectric.setupActivity(HomeMoreActivity.class), R.id.linearHome19);
        ApplyLockerActivity locker = ServicesTest.next(ApplyLockerActivity.class);
        // The store name needs the user's data, so it shows that the data cleared above was loaded
        // again.
        assertEquals("阳光公寓", ((TextView) locker.findViewById(R.id.tvStore)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithCaptchaAndSms() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class).putExtra("name", "忘记密码");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
        type(forget, R.id.etCaptcha, captchaShown(forget));
        type(forget, R.id.etPhone, "13800000000");
        Server.click(forget, R.id.btnCode);
        assertTrue(Server.idle(5000, () -> server.smsCode("13800000000") != null));
        // A code that surely differs from the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        type(forget, R.id.etSms, "000000".equals(server.smsCode("13800000000")) ? "111111" : "000000");
        type(forget, R.id.etPwd, "newpass1");
        type(forget, R.id.etPwd2, "newpass1");
        Server.click(forget, R.id.btnSubmit);
        assertTrue(toast("短信验证码错误"));

        // The same screen is retried with the real code, and the captcha step isn't repeated.
        type(forget, R.id.etSms, server.smsCode("13800000000"));
        Server.click(forget, R.id.btnSubmit);
        assertTrue(ShadowToast.getTextOfLatestToast(), Server.idle(5000, forget::isFinishing));
        // The new password logs in, so the reset reached the server.
        Server.login("13800000000", "newpass1");
        assertTrue(DataConstants.IS_LOGIN);
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        Server.login("13800000000", "123456");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // Logging out clears the flag, removes the stored token and starts the login screen, as
        // the next three checks show.
        Server.click(setting, R.id.btnOut);
        assertFalse(DataConstants.IS_LOGIN);
        assertNull(SharedPreferencesUtils.getString(setting, "token", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
