/*
 * Robolectric tests drive the attendance, home and summary screens and a geocoding service against
 * a server started through StandIn. They check what the screens show, which activities and
 * services start or stop, and what the server receives. setUp grants both location permissions and
 * turns location on before every test, so a test that needs the opposite case must undo it itself.
 * The helpers feed one fixed GPS fix, swipe a button from its left edge to its right edge, and
 * wait out the delay before HomeActivity starts. The Geocoder shadow answers every position with
 * the same single address line, so the address fields can be compared exactly.
 */
package com.teltetix.inventivehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltetix.inventivehr.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.activity.AttendanceActivity;
import com.teltetix.inventivehr.activity.SummaryActivity;
import com.teltetix.inventivehr.service.GeocodeAddressIntentService;
import com.teltetix.inventivehr.service.LocationUpdaterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttendanceTest.GeocoderAtTheOffice.class)
public class AttendanceTest {
    /**
     * Shared by the Geocoder shadow and the assertions, so the expected address and the returned
     * one can never drift apart.
     */
    private static final String ADDRESS = "12 MG Road, Bengaluru";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server is started before any permission or screen exists, and every test then signs
        // in before it builds a screen.
        StandIn.startServer(app);
        // Both permissions are granted here; deniedLocationIsNotAskedAgain revokes them again for
        // its own case.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        // An @After method runs even when the test fails, so the server is always stopped before
        // the next setUp starts one.
        StandIn.server.stop();
    }

    @Test
    public void checkInPostsThePositionAndReturnsHome() {
        StandIn.signIn(app, "emp01");
        ActivityController<AttendanceActivity> c = Robolectric.buildActivity(AttendanceActivity.class).setup();
        AttendanceActivity a = c.get();
        // Before any fix arrives, the screen shows its location-fetching layout.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lout_fetch_loc).getVisibility());

        // giveFix returns only once the check-in button is visible, which means the screen has
        // taken the fix and chosen the check-in state.
        giveFix(a, R.id.swipeableCheckinButton);
        // The latitude and longitude are the exact values set in giveFix, shown without rounding.
        assertEquals("12.9716", text(a, R.id.txtLatitude));
        assertEquals("77.5946", text(a, R.id.txtLongitude));
        assertEquals(ADDRESS, text(a, R.id.txtAddress));
        assertEquals("Check In", text(a, R.id.toolbar_title));
        // map() waits for the asynchronous map callback before it reads the markers.
        assertEquals("Name:Ravi Kumar", map(a).getMarkers().get(0).getTitle());

        // The swipe triggers the save; home() then waits for the reply and for the delay before
        // the next screen starts.
        swipe(a, R.id.swipeableCheckinButton);
        Intent home = home(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE, and the default false makes a missing key fail the assertion.
        assertTrue(app.getSharedPreferences("MyPrefsFile", 0).getBoolean("CheckInStatus", false));
        // HomeActivity is built from the exact intent the attendance screen started, so it
        // receives the same extras.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The button label is polled, not asserted at once, because the home screen fills it in
        // after the activity starts.
        waitFor(() -> text(h, R.id.btnAttendance).equals("CHECK OUT"));
    }

    @Test
    public void checkOutShowsTheCheckInThenTheCheckOut() {
        StandIn.signIn(app, "emp01");
        // After a completed check-in, a new attendance screen opens in its check-out state.
        checkIn();
        ActivityController<AttendanceActivity> c = Robolectric.buildActivity(AttendanceActivity.class).setup();
        AttendanceActivity a = c.get();
        giveFix(a, R.id.swipeableCheckoutButton);
        assertEquals("Check Out", text(a, R.id.toolbar_title));
        // The time is in 12-hour form with two-digit fields, for example "Check in: 09:05 AM".
        assertTrue(text(a, R.id.txtCheckinMsg).matches("Check in: \\d\\d:\\d\\d [AP]M"));
        swipe(a, R.id.swipeableCheckoutButton);
        home(a);
        // The first screen is destroyed so that the next build starts from the state that was
        // saved, not from views still in memory.
        c.pause().stop().destroy();

        a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // Once the day is done, the fix reveals the status layout rather than a swipe button, and
        // the main layout is hidden.
        giveFix(a, R.id.layoutStatus);
        assertEquals(ADDRESS, text(a, R.id.txtCheckedAddress));
        assertTrue(text(a, R.id.txtTime).matches("Check Out: \\d\\d:\\d\\d [AP]M"));
        assertEquals(View.GONE, a.findViewById(R.id.layoutMain).getVisibility());
    }

    @Test
    public void trackingRunsFromCheckInToCheckOut() {
        // The user record on the server is marked for tracking before sign-in, so the check-in
        // that follows starts the tracking service.
        StandIn.server.user("emp01").addProperty("IsTracking", true);
        StandIn.signIn(app, "emp01");
        checkIn();
        // getNextStartedService takes the oldest service start that is still unread, which here is
        // the one triggered by checkIn().
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdaterService.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("EmpId"));
        // Both extras are carried as strings, not as numbers.
        assertEquals("15", started.getStringExtra("TrackingFrequency"));

        // Flags 0 and start id 1 stand for a single ordinary start of the service.
        LocationUpdaterService service = Robolectric.buildService(LocationUpdaterService.class, started).create().startCommand(0, 1).get();
        assertEquals("Service code Running", shadowOf(service).getLastForegroundNotification().getChannelId());

        AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        giveFix(a, R.id.swipeableCheckoutButton);
        swipe(a, R.id.swipeableCheckoutButton);
        // Checking out must stop the service that check-in started.
        assertEquals(LocationUpdaterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bannersWithoutPositionNetworkOrLocation() {
        StandIn.signIn(app, "emp01");
        // This reverses the setUp default, so the first screen is built with location off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        assertEquals("Your Mobile GPS not Enable", text(a, R.id.txtAddress));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lout_nogps).getVisibility());

        // Location is still off here, so the second screen is built with neither location nor a
        // network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lout_nointernet).getVisibility());
        assertEquals("Offline", text(a, R.id.txtStatus));
    }

    @Test
    public void summaryListsTheLastDaysAndFiltersByDate() {
        StandIn.signIn(app, "emp01");
        SummaryActivity a = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.summaryRecycler);
        // The wait needs both an adapter and at least one attached child, because the list loads
        // asynchronously.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        int lastTenDays = list.getAdapter().getItemCount();
        assertTrue(lastTenDays > 3);
        // anyRowShows searches only the rows currently attached, so this holds only when a leave
        // row is among the first rows laid out.
        assertTrue(anyRowShows(list, "On Leave"));

        a.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutFilter).getVisibility());
        // The checks run in a fixed order: a missing From date first, then a missing To date, then
        // From later than To. Here From is today minus 2 and To is today minus 3, so the third
        // check fails.
        a.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter From Date", snackbar(a));
        pickDate(a, R.id.layoutFromDate, -2);
        a.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter To Date", snackbar(a));
        pickDate(a, R.id.layoutToDate, -3);
        a.findViewById(R.id.btnSearch).performClick();
        assertEquals("From date can not be greater than To date", snackbar(a));

        // With From and To both set to today minus 3, the search returns exactly one row.
        pickDate(a, R.id.layoutFromDate, -3);
        a.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);

        // To is set before From, and both end up as today; that day has no rows, so the error
        // layout appears.
        pickDate(a, R.id.layoutToDate, 0);
        pickDate(a, R.id.layoutFromDate, 0);
        a.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> a.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        assertEquals("No Data Found!", text(a, R.id.errorTitle));

        // A later search with rows takes the error away.
        pickDate(a, R.id.layoutFromDate, -3);
        // Searching from today minus 3 to today returns rows again.
        a.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.layoutError).getVisibility());
    }

    @Test
    public void deniedLocationIsNotAskedAgain() {
        StandIn.signIn(app, "emp01");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // The screen asked for permission once while being set up, using request code 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);

        // The user denies both in the system dialog.
        a.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Anything the result handler posts to the main thread runs before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // The same request object is still the latest one, so the denial did not lead to a new
        // request.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void crashIsReportedThenHandedToThePreviousHandler() throws Exception {
        StandIn.signIn(app, "emp01");
        // The JVM-wide default handler is saved here and restored in the finally block, so the
        // tests that follow are not affected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda record the throwable it receives.
        Throwable[] handedOn = new Throwable[1];
        // This recording handler is the previous handler that the crash handler is expected to
        // pass each crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            // A lookup that has no receiver to answer fails, and the service installs the crash
            // handler; a second such lookup installs it once more.
            Intent lookup = new Intent(app, GeocodeAddressIntentService.class)
                    .putExtra("com.inventia.TeltetixHR.FETCH_TYPE_EXTRA", 2);
            // Fetch type 2 with no receiver extra makes the lookup fail, and the service then
            // installs a CrashReportHandler as the default.
            Robolectric.buildService(GeocodeAddressIntentService.class, lookup).create().startCommand(0, 1);
            waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
            Thread.UncaughtExceptionHandler first = Thread.getDefaultUncaughtExceptionHandler();
            Robolectric.buildService(GeocodeAddressIntentService.class, lookup).create().startCommand(0, 1);
            // After the second lookup, a handler other than the first is the default, yet the
            // crash below must still produce exactly one report.
            waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() != first);

            IllegalStateException crash = new IllegalStateException("List not loaded");
            // A plain thread with no handler of its own sends its uncaught exception to the
            // default handler.
            Thread crashing = new Thread(() -> {
                throw crash;
            });
            crashing.start();
            // join() returns only after the thread, including its uncaught-exception handling, has
            // finished, so the assertions see the final state.
            crashing.join();

            assertSame(crash, handedOn[0]);
            assertEquals(1, StandIn.server.arr("errors").size());
            JsonObject report = StandIn.server.arr("errors").get(0).getAsJsonObject();
            // The message has the Throwable.toString() form: the class name, a colon, then the
            // message.
            assertEquals("java.lang.IllegalStateException: List not loaded", report.get("errorMSG").getAsString());
            assertEquals(Build.MODEL, report.get("model").getAsString());
            assertFalse(ShadowLog.getLogsForTag("sending").isEmpty());
            // Lines are logged under the "sending" tag, but none of them contain the "model="
            // field.
            assertTrue(ShadowLog.getLogsForTag("sending").stream().noneMatch(l -> l.msg.contains("model=")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Checks in through the screen, as the user does, and leaves it. */
    private void checkIn() {
        // The same steps as the first test, without its assertions, so the server and the
        // preferences end up in the checked-in state.
        ActivityController<AttendanceActivity> c = Robolectric.buildActivity(AttendanceActivity.class).setup();
        giveFix(c.get(), R.id.swipeableCheckinButton);
        swipe(c.get(), R.id.swipeableCheckinButton);
        home(c.get());
        c.pause().stop().destroy();
    }

    /**
     * Pushes one fixed GPS fix through the shadow LocationManager and waits until the given view
     * is visible, which shows which state the screen chose.
     */
    private void giveFix(Activity a, int shownViewId) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        // Both timestamps come from the current clocks, so the fix is as recent as the moment it
        // is delivered.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> a.findViewById(shownViewId).getVisibility() == View.VISIBLE);
    }

    /**
     * A down event at x 0 and an up event at the button's full width 300 ms later, both at y 10,
     * with no move events between them, are treated as a complete swipe.
     */
    private static void swipe(Activity a, int buttonId) {
        View button = a.findViewById(buttonId);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, button.getWidth(), 10, 0));
    }

    /** Waits for the save reply, then the 2 s pause before HomeActivity. */
    private static Intent home(Activity a) {
        // Each poll moves the main looper 2 s ahead, so the delayed start happens; peek leaves the
        // intent in the queue until it is seen.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity removes the intent from the queue, so a later home() call waits
        // for a new start.
        return shadowOf(a).getNextStartedActivity();
    }

    private static GoogleMap map(AttendanceActivity a) {
        // The array holds the map handed to the callback, which runs only when the main looper is
        // idled.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void pickDate(Activity a, int layoutId, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        // The offset is counted from today, for example -3 gives three days ago; Calendar.MONTH is
        // zero-based and is passed on as it is.
        day.add(Calendar.DATE, daysFromToday);
        StandIn.pickDate(a.findViewById(layoutId), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static boolean anyRowShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return true;
        }
        return false;
    }

    /**
     * The looper is idled so that a snackbar shown by the last click is attached before the view
     * tree is searched.
     */
    private static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return findLast(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    /**
     * Walks the tree in pre-order and keeps the last match, so a later snackbar wins over an
     * earlier one. It returns null when no view has the id and assumes that a match is a TextView.
     */
    private static String findLast(View v, int id) {
        String text = v.getId() == id ? ((TextView) v).getText().toString() : null;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = findLast(g.getChildAt(i), id);
                if (t != null) text = t;
            }
        }
        return text;
    }

    /** The platform Geocoder of the device: every position is at the office. */
    @Implements(Geocoder.class)
    public static class GeocoderAtTheOffice {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    /**
     * Package-private so other tests in the package can reuse it; it throws when the view is
     * missing or is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
