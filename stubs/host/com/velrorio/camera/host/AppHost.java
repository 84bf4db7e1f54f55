// The start of the app in its host here: Robolectric launches StartActivity, with the account-server
// replacement (AccountServer) running, and prints each screen it reaches (activity, its dialog, its
// visible texts, the latest toast). -Dsteps="step;step;..." then acts as a user would, one step at a time:
//   <text>           tap the visible view showing that text (in the dialog on top, else in the screen)
//   #id=<text>       type text into the view with that id      #id  tap the view with that id
//   back             press back        wait=<ms>  let that much time pass
//   swipe            next page of the screen's ViewPager2      restart  start the app again
package com.velrorio.camera.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.velrorio.camera.R;
import com.velrorio.camera.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<Screen> stack = new ArrayList<>();
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), 4096).requestedPermissions);
        AccountServer server = new AccountServer(URI.create(app.getString(R.string.server_url)).getPort());
        server.start();
        try {
            act("restart");
            settle(300);
            String steps = System.getProperty("steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                System.out.println("> " + step);
                act(step.trim());
                settle(1500);
            }
        } finally {
            server.stop();
        }
    }

    private void act(String step) {
        Activity top = top();
        if (step.equals("restart")) {
            for (Screen s : stack) s.controller.get().finish();
            stack.add(new Screen(Robolectric.buildActivity(StartActivity.class).setup(), null, null));
        } else if (step.equals("swipe")) {
            ViewPager2 pager = pager(top.getWindow().getDecorView());
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        } else if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) dialog.onBackPressed(); else if (top != null) top.onBackPressed();
        } else if (step.startsWith("wait=")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("#")) {
            String[] kv = step.substring(1).split("=", 2);
            View root = dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView();
            View v = root.findViewById(top.getResources().getIdentifier(kv[0], "id", top.getPackageName()));
            if (v == null) throw new IllegalStateException("no view #" + kv[0]);
            if (kv.length == 2) ((TextView) v).setText(kv[1]); else v.performClick();
        } else {
            View v = find(dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView(), step);
            if (v == null) throw new IllegalStateException("nothing shows \"" + step + "\"");
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        }
    }

    /** Runs the main looper while background work answers, follows started activities, prints what changed. */
    private void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity caller = stack.get(stack.size() - 1).controller.get();
                IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
                if (next.getComponent() == null) {
                    System.out.println("   (asks another app: " + next.getAction() + ")");
                    continue;
                }
                stack.add(new Screen(Robolectric.buildActivity(classOf(next), next).setup(), started, caller));
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(50);
        }
        print();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        Screen done; // a result may finish the screen it reaches, so this goes on until none is left
        while ((done = stack.stream().filter(s -> s.controller.get().isFinishing()).findFirst().orElse(null)) != null) close(done);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Ends a finished screen as Android does: its result goes to the screen that started it for one, then pause, stop, destroy. */
    private void close(Screen s) {
        stack.remove(s);
        Activity a = s.controller.get();
        if (s.started != null && s.started.requestCode >= 0 && !s.caller.isFinishing())
            shadowOf(s.caller).receiveResult(s.started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        s.controller.pause().stop().destroy();
    }

    /** A started screen, with the intent (and request code) that started it and the screen that did. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final IntentForResult started;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, IntentForResult started, Activity caller) {
            this.controller = controller;
            this.started = started;
            this.caller = caller;
        }
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void print() {
        Activity top = top();
        System.out.println("== " + (top == null ? "(no screen: the app closed)" : top.getClass().getSimpleName()));
        if (top != null) System.out.println("   " + String.join(" | ", texts(top.getWindow().getDecorView(), new ArrayList<>())));
        if (dialog() != null) System.out.println("   dialog: " + String.join(" | ", texts(dialog().getWindow().getDecorView(), new ArrayList<>())));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
    }

    /** The texts that the visible views under v show. */
    public static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static ViewPager2 pager(View v) {
        if (v instanceof ViewPager2) return (ViewPager2) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager2 p = pager(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /** The visible view under v that shows the text. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
