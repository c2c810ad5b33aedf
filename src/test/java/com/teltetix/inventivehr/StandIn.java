/*
 * Test support that runs one HrStubServer in the same process, points the app at it and signs in
 * one of its seeded users. startServer must run before signIn, which reads the server's rows; it
 * also clears the process-wide database helper and Snackbar queue, so each test starts clean. The
 * remaining helpers drive the paused main looper: waitFor polls a condition for up to 30 seconds,
 * and await, waitForText, until and finishBackgroundWork build on it. texts and screen read a
 * window by walking its visible TextViews, and rows, row and pickDate reach into lists and date
 * dialogs.
 */
package com.teltetix.inventivehr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltetix.inventivehr.database.DatabaseHelper;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import hrstub.HrStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper (not a test): the stand-in HR server in-process, and a signed-in seeded user. */
public final class StandIn {
    /**
     * Null until the first startServer, then shared by every helper and test until the next
     * startServer replaces it.
     */
    public static HrStubServer server;

    private StandIn() {
    }

    /** Starts the stand-in on a free port and points the app's ServerUrl setting at it. */
    public static HrStubServer startServer(Context context) {
        // A server left running from an earlier test is stopped before a new one takes its place.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system choose a free port, which baseUrl then reports.
        server = HrStubServer.start(0);
        // commit() writes synchronously, so an activity started right after this already reads the
        // new URL; apply() could still be pending.
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("ServerUrl", server.baseUrl()).commit();
        // Cleared before any app code touches the database in this test.
        forgetDatabase();
        forgetSnackbars();
        return server;
    }

    /**
     * The Snackbar queue is a library singleton that outlives a test, while the looper that would time
     * out its snackbar does not; a snackbar left from an earlier test would queue the next one behind
     * it, and the queue holds a waiting snackbar only weakly. Each test starts with an empty queue.
     */
    private static void forgetSnackbars() {
        try {
            // Setting the private static field to null drops the manager together with its queue;
            // if the Material library renames the field, getDeclaredField throws and the test
            // fails here.
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Wrapped as unchecked so startServer can fail the test at once without declaring
            // reflection exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** Stores the seeded user's User_Table row (as the server now holds it) as the login does. */
    public static UserSession signIn(Context context, String loginId) {
        // Reads the user as the server holds it now, so the server must already be started; with
        // server still null this throws.
        JsonObject u = server.user(loginId);
        UserSession s = new UserSession();
        s.setUserId(u.get("UserId").getAsString());
        s.setLoginId(u.get("LoginId").getAsString());
        s.setEmpId(u.get("EmpId").getAsString());
        s.setEmpNo(u.get("EmpNo").getAsString());
        s.setPassword(u.get("Password").getAsString());
        s.setUserName(u.get("UserName").getAsString());
        s.setPhoto(u.get("Photo").getAsString());
        s.setQrCode(u.get("QRCode").getAsString());
        s.setUserPinCode(u.get("UserPinCode").getAsString());
        // The boolean flag is stored as 1 or 0.
        s.setIsTracking(u.get("IsTracking").getAsBoolean() ? 1 : 0);
        s.setTrackingFrequency(u.get("TrackingFrequency").getAsString());
        // Deleting first keeps exactly one user row, so a second signIn (for example mgr01 after
        // emp01) replaces the earlier user instead of adding to it.
        UserDao.getInstance().deleteAll(context);
        UserDao.getInstance().insertUser(s, context);
        return s;
    }

    // The app keeps one DatabaseHelper for the process; each Robolectric test has a new data dir.
    private static void forgetDatabase() {
        try {
            // With the static field null, the app's next database use cannot reach a helper opened
            // on the previous test's data directory.
            Field f = DatabaseHelper.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the value is non-null and not false (AsyncTask replies), and returns it. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Supplier<T> value) {
        Object[] got = new Object[1]; // asked once per wait: a value such as the next started activity is taken
        waitFor(() -> {
            // The supplier is called again only while nothing truthy has come back, and a taken
            // value is kept. For example, with replies null, null, then an Intent, the Intent is
            // returned after the third poll and is not consumed a second time.
            if (got[0] == null || Boolean.FALSE.equals(got[0])) {
                got[0] = value.get();
            }
            // null and Boolean.FALSE keep the wait going; Boolean.TRUE or any other non-null
            // object ends it.
            return got[0] != null && !Boolean.FALSE.equals(got[0]);
        });
        return (T) got[0];
    }

    /** The non-empty texts of the visible TextViews of the activity (snackbars too) and of the latest showing dialog. */
    public static List<String> texts(Activity activity) {
        List<String> out = screen(activity);
        // Only the most recently created dialog is checked; one already dismissed adds nothing.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        // Empty TextViews are dropped after both views are collected, so callers can match whole
        // strings.
        out.removeIf(String::isEmpty);
        return out;
    }

    // ---- screen helpers shared by the tests ----

    /**
     * Runs the steps while the app's background tasks (they run one at a time) are held, as a slow
     * server would hold them, lets the main looper settle, then releases them.
     */
    static void whileBackgroundWorkHeld(Runnable steps) {
        // The latch is counted down in finally, so a failing step cannot leave the serial executor
        // blocked for later tests.
        CountDownLatch release = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking task, queued first, keeps
        // every task the steps start waiting behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            steps.run();
            // The main thread's own reactions to the steps, such as going back, all happen while
            // the background work is still held.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            release.countDown();
        }
    }

    /** Runs the main looper until the background tasks queued so far, and those their replies queue, have run. */
    static void finishBackgroundWork() {
        // Two rounds are needed. The first marker runs after the tasks queued so far; their
        // replies on the main looper may queue more tasks, which the second marker waits behind.
        // Anything queued a third level down is not waited for.
        for (int i = 0; i < 2; i++) {
            AtomicBoolean ran = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
            waitFor(ran::get);
        }
    }

    /** Runs the main looper until cond holds (AsyncTasks finish on a background thread). */
    static void waitFor(BooleanSupplier cond) {
        // On timeout the loop ends, and the assertion below fails with "condition not reached".
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to finish between idles of the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs main-thread work posted by the last background reply. The condition
        // is then checked again, so a condition that held and then stopped holding fails; await
        // still passes because its stored value is not asked for again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /** The texts of all shown TextViews under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, even children marked visible.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Subclasses such as Button, EditText and CheckBox count too, so typed text and button
        // labels appear. Texts come in depth-first order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The texts on screen (after the main looper ran, so a snackbar just shown is there). */
    static List<String> screen(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(a.getWindow().getDecorView());
    }

    static void waitForText(AppCompatActivity a, String text) {
        waitFor(() -> screen(a).contains(text));
    }

    static int rows(AppCompatActivity a, int recyclerId) {
        RecyclerView r = a.findViewById(recyclerId);
        // -1 for a missing list or one without an adapter keeps a wait for 0 rows from passing
        // before the adapter is set.
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /** Picks a date in the DatePickerDialog the tapped view opens. */
    static void pickDate(View opener, int year, int month, int day) {
        // The click must open the DatePickerDialog synchronously, or the cast below fails. The
        // month is zero-based, as DatePicker takes it, so 11 means December.
        opener.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        // The positive button is what delivers the date to the app's listener.
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(AppCompatActivity a) {
        View root = a.getWindow().getDecorView();
        // Exact 1080 by 4000 specs lay out tall forms whole, so RecyclerView binds more rows than
        // a phone-height window would.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for cond, laying the screen out on each try (spinner selections are reported on layout). */
    static void until(AppCompatActivity a, BooleanSupplier cond) {
        waitFor(() -> {
            // Layout runs before every check because spinner selections are reported only on
            // layout.
            layout(a);
            return cond.getAsBoolean();
        });
    }

    static View row(AppCompatActivity a, int recycler, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, and itemView
        // then throws, so the list must have been laid out with that row in view.
        return ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    static TextView rowText(AppCompatActivity a, int recycler, int position, int id) {
        return row(a, recycler, position).findViewById(id);
    }
}
