package com.ixtatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtatec.constants.DataConstants;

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
        DataConstants.IMG_URL = host + "/";
        return TenantServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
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
