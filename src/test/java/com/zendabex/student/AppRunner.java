package com.zendabex.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app as Android would: its launcher activity, then each activity that a screen starts,
 * the main looper and the app's background work until they are idle; prints each screen it shows.
 */
public class AppRunner {
    public final List<Activity> screens = new ArrayList<>();
    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private Dialog lastDialog;

    public AppRunner(PrintStream out) {
        this.out = out;
        // the host's media player plays every sound the app gives it, for a second
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idle();
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Runs the looper (moving the clock on) and the background work until nothing is left to do. */
    public void idle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                quiet = 0;
                continue;
            }
            Dialog d = dialog();
            if (d != null && d != lastDialog) {
                lastDialog = d;
                out.println("  dialog: " + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView()));
                quiet = 0;
            }
            quiet++;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Clicks the visible view showing this text (or named "id/name"), on the dialog on top or else on the current screen;
     * "id/name#n" is the n-th row (from 0) of that list or grid. A row of a list hands the tap to the list's item listener.
     */
    public void click(String text) {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
        String name = text.startsWith("id/") ? text.substring(3).split("#")[0] : null;
        View v = name != null
                ? root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()))
                : find(root, text);
        while (v == null && name == null && scroll(root)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = find(root, text);
        }
        if (v instanceof AdapterView && text.contains("#")) {
            v = ((AdapterView<?>) v).getChildAt(Integer.parseInt(text.substring(text.indexOf('#') + 1))
                    - ((AdapterView<?>) v).getFirstVisiblePosition());
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        out.println("  click: " + text);
        View row = v;
        while (!v.isClickable() && v.getParent() instanceof View) {
            row = v;
            v = (View) v.getParent();
        }
        if (v instanceof AdapterView && row != v) {
            AdapterView<?> list = (AdapterView<?>) v;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        idle();
    }

    public static List<String> texts(View v) {
        List<String> list = new ArrayList<>();
        collect(v, list);
        return list;
    }

    private static void collect(View v, List<String> list) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            list.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    /** Scrolls the first list or grid with rows below the ones it shows down to them, as a user looking for a row; false when none has. */
    private static boolean scroll(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getLastVisiblePosition() < ((AdapterView<?>) v).getCount() - 1) {
            ((AdapterView<?>) v).setSelection(((AdapterView<?>) v).getLastVisiblePosition() + 1);
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (scroll(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            out.println("  outside the app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            screens.add(a);
            out.println("screen: " + cls.getSimpleName() + " " + texts(a.getWindow().getDecorView()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
