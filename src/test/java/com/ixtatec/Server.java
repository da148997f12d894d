package com.ixtatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.LoginActivity;

import org.robolectric.Robolectric;

import java.net.ServerSocket;

import tenantserver.TenantServer;

/**
 * Test side of the tenant server stand-in: starts it with fresh state on the one port that
 * HttpUrl.HOST was set to for this run, and lets the main looper deliver the answers.
 */
public class Server {

    public static TenantServer start() throws Exception {
        String host = System.getProperty("tenant.host");
        if (host == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                host = "http://127.0.0.1:" + socket.getLocalPort();
            }
            System.setProperty("tenant.host", host);
        }
        DataConstants.TOKEN = "cs";
        DataConstants.IS_LOGIN = false;
        DataConstants.USER_INFO = null;
        DataConstants.USER_HANDLE = null;
        DataConstants.IMG_URL = host + "/";
        return TenantServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
    }

    /** A user's tap: xUtils' @Event ignores a click that comes within 300 ms of the last one. */
    public static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    public static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits up to 10 s for the condition, delivering the server's answers. */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return idle(10000, condition);
    }

    /** Logs in through LoginActivity as a user would. */
    public static void login(String mobile, String password) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPwd)).setText(password);
        click(login, R.id.btnLogin);
        idle(5000, login::isFinishing);
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idle(long millis, java.util.function.BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static void idle(long millis) throws InterruptedException {
        idle(millis, () -> false);
    }
}
