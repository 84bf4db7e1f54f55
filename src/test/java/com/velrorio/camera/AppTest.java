/*
 * Base class for the Robolectric tests. Before each test it starts the local account server once
 * and keeps it in a static field, and grants every permission the manifest requests. It then
 * starts the ad SDK and resets the static ad, pay and EventBus state so earlier tests leave
 * nothing behind. Its helpers start activities and run the main looper with real sleeps so
 * background threads can reply. They also find the latest dialog and toast, and the views and
 * texts a screen shows.
 */
package com.velrorio.camera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.velrorio.camera.ad.AdActivity;
import com.velrorio.camera.ad.AdConfig;
import com.velrorio.camera.ad.TTAdManagerHolder;
import com.velrorio.camera.host.AccountServer;
import com.velrorio.camera.host.AppHost;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the account-server replacement, granted permissions, the ad SDK started, ad state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static AccountServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The port comes from the app's server_url, so the app's own requests reach this
            // server.
            server = new AccountServer(URI.create(app.getString(R.string.server_url)).getPort());
            server.start();
        }
        // Grants all permissions the manifest requests, so no permission prompt stops a screen.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
        TTAdManagerHolder.init(null);
        // These statics keep their values between tests, so each one is set back to its starting
        // state here.
        AdConfig.isShowAd = true;
        AdConfig.adDisable = false;
        AdActivity.curVideoClass = null;
        AdActivity.lastWatchVideo = 0;
        AdActivity.lastShowBanner = 0;
        AccountServer.setPaid(false);
        // a fresh EventBus: screens left open by earlier tests would otherwise take the ad-close event
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static default makes the next EventBus.getDefault() build a new bus.
        bus.set(null, null);
        PayTask.setPaid(false);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper while background work (HTTP, worker threads) answers. */
    protected static void settle(long ms) {
        // ms = 0 gives one pass (idle, 20 ms sleep); ms = 100 gives six passes. A final idle then
        // runs anything posted during the last sleep.
        for (long t = 0; t <= ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started by the app, which must be of the given type; it is started here. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertNotNull("no activity was started", next);
        // Fails if the app started a different screen from the one the test expects.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null once the latest dialog is dismissed, so tests can assert that no dialog is
        // showing.
        return d != null && d.isShowing() ? d : null;
    }

    protected static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** The texts the view tree shows, joined by '|'. */
    protected static String texts(View v) {
        // The trailing '|' lets tests match a whole last entry, e.g. "长期|".
        return String.join("|", AppHost.texts(v, new ArrayList<>())) + "|";
    }

    protected static String texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    protected static void click(Dialog d, String text) {
        click(d.getWindow().getDecorView(), text);
    }

    /** Taps the visible view that shows the text. */
    protected static void click(View root, String text) {
        View v = AppHost.find(root, text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
        // The idle runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
