/*
 * Robolectric tests of the first start of MainActivity, which shows a privacy consent dialog:
 * accepting it reveals the tab bar and is remembered for later starts, while refusing it finishes
 * the activity.
 */
package com.ixtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ixtatec.home.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tenantserver.TenantServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartAsksConsentThenShowsTheTabBar() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // On a first start the latest dialog is the consent prompt, already showing.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btnSubmit).performClick();
        assertFalse(privacy.isShowing());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tvMy)).getText().toString());

        // The consent is remembered: a second start asks nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingTheConsentClosesTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Cancelling the consent finishes the activity instead of showing the tabs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
