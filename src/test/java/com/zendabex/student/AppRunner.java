/*
 * Drives the app hosted by Robolectric through a user's steps while keeping a back stack of its
 * screens. start builds each activity's controller and records which screen started it and with
 * what request code. idle is the pump everything funnels into: it moves the main looper on in 100
 * ms slices, draws frames, starts queued activities and services, closes finished screens, grants
 * permissions and prints toasts and dialogs, until ten quiet rounds pass with no app thread
 * running. step, click and tap find a view through view or target, act on it, then call idle.
 * screens and controllers stay index-aligned, and a destroyed screen keeps its slot with a null
 * controller.
 */
package com.zendabex.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.dialog.UpdateDialog;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as Android and the user's device would: its launcher activity, then each activity
 * that a screen starts (the one below paused and stopped, resumed with the result it asked for when
 * the top one finishes), the services the app starts, the main looper and the app's background work
 * until they are idle; a permission request is answered as a user tapping Allow, and external
 * storage is mounted. Prints each screen it shows.
 */
public class AppRunner {
    /**
     * Every activity started, in order, never removed: a finished one keeps its index so that it
     * still matches its slot in controllers.
     */
    public final List<Activity> screens = new ArrayList<>();
    /**
     * Parallel to screens; a slot is set to null once its activity is destroyed, which is how
     * start and closeFinished pass over closed screens.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The screen that was current when each one started, which gets its result; null only for the
     * first screen.
     */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /**
     * Only screens started for a result with a request code of 0 or more have an entry here.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Screens paused and stopped because another covered them; closeFinished uses membership to
     * choose destroy alone or the full pause, stop and destroy, and to decide whether to restart
     * the screen below.
     */
    private final Set<Activity> stopped = new HashSet<>();
    /**
     * One controller per running service, keyed by the component's class name.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The dialog printed last, so a dialog is printed once when it comes on top rather than every
     * round.
     */
    private Dialog lastDialog;
    /**
     * Compared by identity, so a request still recorded on the screen is not answered again each
     * round.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Number of toasts already printed, compared against the running total.
     */
    private int toasts;

    /**
     * Everything set here is static and applies to the whole host, so the runner is built before
     * launch for the app's first screen to see mounted storage and the media provider.
     */
    public AppRunner(PrintStream out) {
        this.out = out;
        // the host's media player plays every sound the app gives it, for a second
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // with 4 GB free on it
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // a new run is a new process: no receiver of an earlier run's screens is still registered
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // nor the file roots its file provider found under an earlier run's data folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * From the launcher as a new user: agrees to the privacy terms, closes the update prompt, pages
     * through the guide and taps its last page, then signs in with the password on LoginActivity.
     */
    public Activity signIn(String mobile, String password) {
        // Every action goes through click or step and so ends in idle, which means the screen
        // login opens is on top when current is read.
        openLogin();
        click("id/switch_password_login");
        step("id/phone_num=" + mobile);
        step("id/password=" + password);
        click("id/login_next");
        return current();
    }

    /** From the launcher as a new user to LoginActivity: privacy terms, update prompt, guide, as signIn does. */
    public Activity openLogin() {
        launch();
        click("id/btn_agree");
        // The prompt is closed only when the dialog on top is an UpdateDialog; a run without one
        // goes straight on to the guide.
        if (dialog() instanceof UpdateDialog) {
            click("id/close");
        }
        // The guide pager is looked up on the screen itself after the prompts are gone; with 4
        // pages, getCurrentItem goes from 0 to 3 in three swipes, and the loop stops because 3 < 3
        // fails.
        ViewPager guide = current().findViewById(R.id.viewpager);
        while (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
            step("swipe");
        }
        // target turns a click on the pager into a click on the page it shows, which is the last
        // page here.
        click("id/viewpager");
        return current();
    }

    /**
     * One step of a user: "swipe" pages the shown pager on, "wait" lets two seconds pass (prompts that
     * come a moment later show), "id/name=text" types into that field, else a click.
     */
    public void step(String step) {
        // Moves the looper clock 2 s at once, so tasks posted with delays inside that span run,
        // and idle then handles whatever they started.
        if (step.equals("wait")) {
            out.println("  wait");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            idle();
        } else if (step.equals("swipe")) {
            // The first visible pager of the screen's own window, not the dialog's; smoothScroll
            // false jumps to the next page without an animation.
            ViewPager pager = find(current().getWindow().getDecorView(), ViewPager.class);
            out.println("  swipe");
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            idle();
        } else if (step.startsWith("id/") && step.contains("=")) {
            // Splits at the first '=', so the typed text may contain '=' itself: "id/password=a=b"
            // types "a=b".
            int eq = step.indexOf('=');
            TextView field = (TextView) view(step.substring(0, eq));
            out.println("  type: " + step);
            // Focus comes before the text, as a user's tap on the field would give it.
            field.requestFocus();
            field.setText(step.substring(eq + 1));
            idle();
        } else {
            click(step);
        }
    }

    public Activity launch() {
        // start does not idle on its own; the idle after it lets the first screen's posted work
        // and any screens it starts run.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idle();
        return current();
    }

    /** The screen on top: the last one started that has not finished. */
    public Activity current() {
        // Scans from the top and passes over finishing screens, but never past index 0: with [A, B
        // finishing] it returns A, and with [A finishing] still A, so null only comes when screens
        // is empty.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing() || i == 0) {
                return screens.get(i);
            }
        }
        return null;
    }

    /** The dialog on top of the current screen: the last shown that still shows, passing over those of screens below it. */
    public Dialog dialog() {
        // Dialogs in the order they were shown, so scanning from the end finds the newest first.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context owner = d.getContext();
            // Unwraps wrappers such as the theme wrapper a dialog puts around its context, until
            // an Activity or a context that wraps nothing is reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // A dialog whose context leads to no activity counts on any screen; one owned by a
            // screen below the current one is skipped, so its views can't be clicked through the
            // screen on top.
            if (d.isShowing() && (!(owner instanceof Activity) || owner == current())) {
                return d;
            }
        }
        return null;
    }

    /** Runs the looper (moving the clock on), drawing each frame, and the background work until nothing is left to do. */
    public void idle() {
        // Wall-clock deadline so a screen that keeps posting work cannot hang the test; quiet
        // counts back-to-back rounds with nothing new and no app thread running, and ten of them
        // end the wait, which is at least 1 s of looper time (10 × 100 ms).
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            // One start is handled per round: continue runs the looper again before the next
            // intent is read, so the new screen's own work runs first.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                quiet = 0;
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                quiet = 0;
                continue;
            }
            // Short-circuits: a round that closes a screen does not answer permissions; that waits
            // for a later round.
            if (closeFinished() || answerPermissions()) {
                quiet = 0;
                continue;
            }
            // Only the total count is compared, so several toasts in one round print just the
            // latest text.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog d = dialog();
            // A new dialog on top resets quiet, but the round still goes on to the thread check
            // and the sleep.
            if (d != null && d != lastDialog) {
                lastDialog = d;
                out.println("  dialog: " + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView()));
                quiet = 0;
            }
            // quiet rises only in a round with no app thread running, so a network call in flight
            // keeps idle waiting.
            if (!working()) {
                quiet++;
            }
            // Background threads run on the real clock, not the looper's, so the sleep gives them
            // real time to progress; on interrupt idle returns at once, without the busy message.
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Reached with quiet below 10 only when the deadline ended the loop.
        if (quiet < 10) {
            out.println("  still busy after 20 s");
        }
    }

    /** Draws the screen on top and its dialog as the display does each frame (a pager's scroll moves on as it draws). */
    private void draw() {
        Dialog d = dialog();
        // The screen's root comes first and the dialog's second, so the dialog draws over it; null
        // roots and roots not yet laid out (zero size) are skipped.
        for (View v : new View[] {current() == null ? null : current().getWindow().getDecorView(), d == null ? null : d.getWindow().getDecorView()}) {
            if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                // Stale copies go before the frame is drawn, so a pager whose layer has ended
                // draws its pages fresh.
                dropLayerCopies(v);
                // The bitmap is thrown away; only what drawing does to the views counts.
                v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /**
     * Drops the copy a view drew of itself while it had a layer (a pager's pages have one while it scrolls) once the layer
     * is gone: drawn here in software, a layer is kept as that copy, which the host keeps showing after; a device drops it.
     */
    private static void dropLayerCopies(View v) {
        // A view that turned its drawing cache on itself keeps its cache; only a copy left by an
        // ended layer is cleared.
        if (v.getLayerType() == View.LAYER_TYPE_NONE && !v.isDrawingCacheEnabled()) {
            // mDrawingCache is a private field of View, reached by reflection.
            ReflectionHelpers.setField(v, "mDrawingCache", null);
        }
        // The loop condition stops at once for a view that is not a group, so leaves need no
        // separate check.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dropLayerCopies(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Whether a thread other than the main one is running the app's code, its network library's or the server's; a
     * recording in progress (the write loop of MediaRecordUtils) is the device at work, not work to wait for.
     */
    private static boolean working() {
        // A snapshot of every live thread and its stack at this moment.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Skipped: the calling thread, which runs the looper here; every thread that is not
            // RUNNABLE, such as a pool thread waiting for a task; and any thread inside the
            // recorder's writeData, at any depth.
            if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE
                    || Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().endsWith("MediaRecordUtils") && f.getMethodName().equals("writeData"))) {
                continue;
            }
            // A running thread counts as work if any frame, at any depth, belongs to the app, the
            // network library or the local server; a thread running only other code does not.
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("com.zendabex.") || c.startsWith("org.xutils.") || c.startsWith("apiserver.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks the visible view showing this text (or named "id/name"), on the dialog on top or else on the current screen;
     * "id/name#n" is the n-th row (from 0) of that list, grid or recycler view. A row of a list hands the tap to the list's item listener.
     */
    public void click(String text) {
        View v = target(text);
        out.println("  click: " + text);
        View row = v;
        // Climbs from the found view to the nearest clickable ancestor, keeping in row the child
        // just below it; when the view is clickable itself, row and v are the same view and
        // nothing climbs.
        while (!v.isClickable() && v.getParent() instanceof View) {
            row = v;
            v = (View) v.getParent();
        }
        // row != v keeps a click on the list itself (an id naming the AdapterView) a plain click;
        // getPositionForView maps the row view to its adapter position, allowing for scrolling.
        if (v instanceof AdapterView && row != v) {
            AdapterView<?> list = (AdapterView<?>) v;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (v.isEnabled()) {
            v.performClick();
        } else {
            out.println("  (disabled: the tap does nothing)");
        }
        idle();
    }

    /**
     * A step as a user's finger takes it: a click ("id/name=text" typing) is a touch at the middle of the view, which must
     * have a size, lie on the screen and be the view that takes a touch there, not one lying over it; other steps as step.
     */
    public void tap(String step) {
        if (step.equals("swipe") || step.equals("wait")) {
            step(step);
            return;
        }
        // Only the part before the first '=' names the view: "id/password=123456" touches
        // id/password and then types "123456" through step once the touch has settled.
        String text = step.split("=")[0];
        View v = target(text);
        // The touch goes to the nearest clickable ancestor, as Android hands a touch up to the
        // view that takes it.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The middle in window pixels: a view at 100,200 of 300x60 px is touched at 250,230.
        int x = at[0] + v.getWidth() / 2;
        int y = at[1] + v.getHeight() / 2;
        if (v.getWidth() == 0 || v.getHeight() == 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError(text + " is " + v.getWidth() + "x" + v.getHeight() + " px at " + at[0] + "," + at[1]
                    + " on a screen of " + root.getWidth() + "x" + root.getHeight());
        }
        // Fails when another view takes the touch first, or when none does (taker returns null),
        // as for a view with no clickable ancestor.
        View taker = taker(root, x, y);
        if (taker != v) {
            throw new AssertionError("a touch on " + text + " reaches " + taker);
        }
        out.println("  tap: " + text);
        // DOWN and UP at one point 50 ms apart in event time make a tap, well under a long press.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        if (step.contains("=")) {
            step(step);
        }
    }

    /** The view that takes a touch at x, y of its window: the top one there that takes clicks, as Android hands it on. */
    private static View taker(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view that is not visible or does not contain the point returns null, which rules out
        // its whole subtree.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        // Children go last to first because later children draw on top; i starts at -1 for a view
        // that is not a group, so the loop is skipped.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View taker = taker(((ViewGroup) v).getChildAt(i), x, y);
            if (taker != null) {
                return taker;
            }
        }
        // A view that takes only long clicks still takes the touch.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    /** The view a click on this text lands on: as view finds it, but a tap on a pager lands on the page it shows. */
    private View target(String text) {
        View v = view(text);
        if (v instanceof ViewPager) {
            // a tap on a pager lands on the page it shows
            ViewPager pager = (ViewPager) v;
            // Picks the child whose left edge equals the pager's scroll: with pages 1080 px wide,
            // after two swipes scrollX is 2160 and the page at left 2160 is chosen; mid-scroll,
            // when none matches, the pager itself stays.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    v = pager.getChildAt(i);
                }
            }
        }
        return v;
    }

    /**
     * The visible view showing this text (or named "id/name", "id/name#n" for the n-th row of a list, "id/name#n/child"
     * for a view of that row), on the dialog on top or else on the current screen; lists are scrolled to find a text.
     */
    public View view(String text) {
        Dialog d = dialog();
        // With a dialog on top, only the dialog is searched, so views of the screen under it can't
        // be found.
        View root = d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
        // "id/name#3/child" gives name "name"; the part after '#' matters only further down, for
        // the row.
        String name = text.startsWith("id/") ? text.substring(3).split("#")[0] : null;
        // By id, the view on screen is preferred; by text, only one on screen is taken on this
        // first try.
        View v = name != null
                ? find(root, app.getResources().getIdentifier(name, "id", app.getPackageName()))
                : find(root, text, true);
        if (v == null && name == null) {
            // shown nowhere: a page of a pager but the one shown, or below the fold
            v = find(root, text, false);
        }
        // Text only: scrolls the first list that still has rows below it, lets the looper lay it
        // out for 100 ms and searches again, until the text is found or no list can scroll on.
        while (v == null && name == null && scroll(root)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = find(root, text, false);
        }
        if ((v instanceof AdapterView || v instanceof RecyclerView) && text.contains("#")) {
            String[] row = text.substring(text.indexOf('#') + 1).split("/");
            int n = Integer.parseInt(row[0]);
            // For a RecyclerView the holder of adapter position n is used, which is null when that
            // row is not laid out.
            RecyclerView.ViewHolder holder = v instanceof RecyclerView ? ((RecyclerView) v).findViewHolderForAdapterPosition(n) : null;
            // An AdapterView holds only its visible rows, so the child index is n minus the first
            // visible position: with row 5 first, "#7" is child 2; an out-of-range index gives
            // null and the assertion below.
            v = v instanceof AdapterView ? ((AdapterView<?>) v).getChildAt(n - ((AdapterView<?>) v).getFirstVisiblePosition())
                    : holder == null ? null : holder.itemView;
            if (v != null && row.length > 1) {
                // "id/name#n/child": a view of that row
                v = v.findViewById(app.getResources().getIdentifier(row[1], "id", app.getPackageName()));
            }
        }
        if (v == null) {
            // The message lists every visible text of the root that was searched, to show what the
            // screen offered.
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        return v;
    }

    /**
     * Visible non-empty texts, depth-first in child order, including those scrolled off screen,
     * since only visibility flags are checked.
     */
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

    /**
     * The view with this id that shows on screen (as a list row or pager page can; one of no size, as an image with no
     * picture here, where the nearest view around it with a size shows), else the first with it.
     */
    private static View find(View root, int id) {
        // Prefers the match on screen, so that of many rows or pages sharing an id the shown one
        // is clicked; otherwise findViewById's first match, which may be hidden or off screen.
        View shown = shown(root, id);
        return shown != null ? shown : root.findViewById(id);
    }

    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            View sized = v;
            // A match of zero size borrows the on-screen test of its nearest sized ancestor: a 0x0
            // image in a 200x200 cell shows if the cell does; the matched view itself is returned,
            // not the ancestor.
            while ((sized.getWidth() == 0 || sized.getHeight() == 0) && sized.getParent() instanceof View) {
                sized = (View) sized.getParent();
            }
            if (sized.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the first list or grid with rows below the ones it shows down to them, as a user looking for a row; false when none has. */
    private static boolean scroll(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Selecting the row after the last visible one brings it on screen: a list showing rows 0
        // to 6 of 20 moves to row 7, so each call advances by about a screenful; RecyclerViews are
        // not scrolled here.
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

    /** The first view showing this text, of those on screen if "shown". */
    private static View find(View v, String text, boolean shown) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly, not a part of it; contentEquals compares characters,
        // so styled text still matches its plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (!shown || v.getGlobalVisibleRect(new Rect()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Returns the first visible match depth-first and never looks inside a matching view.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void start(Intent intent) {
        // An intent with no component is not run and only printed, as a start outside the app.
        if (intent.getComponent() == null) {
            out.println("  outside the app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            int running = screens.size() - 1;
            // Finds the topmost live screen of the same class: one with a controller that is not
            // finishing.
            while (running >= 0 && (controllers.get(running) == null || screens.get(running).getClass() != cls || screens.get(running).isFinishing())) {
                running--;
            }
            // Only a singleTask launch mode from the manifest reuses a running screen; with any
            // other mode a new screen is always built.
            if (running >= 0 && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // a singleTask screen already open: the screens above it close, and it gets the intent
                for (int i = running + 1; i < screens.size(); i++) {
                    screens.get(i).finish();
                }
                controllers.get(running).newIntent(intent);
                out.println("new intent: " + cls.getSimpleName());
                return;
            }
            // below can be a finishing screen at index 0, since current never passes index 0; a
            // finishing screen is neither paused nor stopped, because it is going away.
            Activity below = current();
            int index = below == null ? -1 : screens.indexOf(below);
            boolean covers = below != null && !below.isFinishing();
            if (covers) {
                // The screen below is paused before the new one is set up and stopped after it, in
                // the order Android follows when one screen covers another.
                controllers.get(index).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (covers) {
                controllers.get(index).stop();
                stopped.add(below);
            }
            Activity a = controller.get();
            screens.add(a);
            controllers.add(controller);
            starters.put(a, below);
            // Compared by identity: the record of a start for result is taken only when it was
            // made for this same intent object.
            ShadowActivity.IntentForResult forResult = below == null ? null : shadowOf(below).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) {
                shadowOf(below).getNextStartedActivityForResult();
                // A negative code is a plain startActivity, so no result is owed back.
                if (forResult.requestCode >= 0) {
                    requestCodes.put(a, forResult.requestCode);
                }
            }
            // Printed right after setup, before idle has run the new screen's posted work.
            out.println("screen: " + cls.getSimpleName() + " " + texts(a.getWindow().getDecorView()));
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // Thrown for a class that can't be loaded, and for a component the manifest doesn't
            // declare, from getActivityInfo.
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the top screen once it finishes, hands its result to the screen that started it and resumes the one below. */
    private boolean closeFinished() {
        // top is the highest slot with a live controller; the loop stops at 0 and top == 0 returns
        // false, so the first screen is never closed here.
        int top = screens.size() - 1;
        while (top > 0 && controllers.get(top) == null) {
            top--;
        }
        Activity a = screens.get(top);
        if (top == 0 || !a.isFinishing()) {
            return false;
        }
        ShadowActivity finished = shadowOf(a);
        Activity starter = starters.get(a);
        // For top above 0 the starter is never null, since something was current when that screen
        // started; the result is the code and data the screen set, delivered only while its
        // starter is live.
        if (requestCodes.containsKey(a) && !starter.isFinishing()) {
            shadowOf(starter).callOnActivityResult(requestCodes.get(a), finished.getResultCode(), finished.getResultIntent());
        }
        // A stopped screen needs only destroy; one still resumed needs pause and stop first, in
        // lifecycle order.
        if (stopped.remove(a)) {
            controllers.get(top).destroy();
        } else {
            controllers.get(top).pause().stop().destroy();
        }
        // Nulling the slot marks the screen destroyed while keeping screens and controllers
        // aligned.
        controllers.set(top, null);
        Activity below = current();
        int index = screens.indexOf(below);
        // The screen below is restarted only if it was stopped when covered and is not finishing
        // itself; a finishing one is left for a later round.
        if (!below.isFinishing() && stopped.remove(below)) {
            controllers.get(index).restart().resume();
            out.println("back to: " + below.getClass().getSimpleName() + " " + texts(below.getWindow().getDecorView()));
        }
        return true;
    }

    /** Answers the screen's last permission request as a user who taps Allow. */
    private boolean answerPermissions() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One grant for each permission, in the order requested, as the results the activity
        // reads.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        out.println("  allow: " + Arrays.toString(request.requestedPermissions));
        // as Android hands the answer back: the activity's request ends, then its (or its fragment's) callback runs
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        return true;
    }

    /** Runs a service the app starts (created once, then each start handed to it, until it stops itself). */
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            // First start creates the service; later starts only swap in the new intent, so
            // onCreate runs once.
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            } else {
                controller.withIntent(intent);
            }
            out.println("  service: " + intent.getComponent().getShortClassName());
            // Flags 0; the start id passed is the number of services held, so the first service
            // started gets 1.
            controller.startCommand(0, services.size());
            // Checked just after each start; a service that stops itself there is destroyed and
            // forgotten.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                // a service that stops itself is gone: the next start creates it anew
                controller.destroy();
                services.remove(name);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
