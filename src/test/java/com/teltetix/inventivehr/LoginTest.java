/*
 * Checks LoginActivity's sign-in against the HrStubServer that StandIn.startServer starts, with
 * location permissions granted before each test and the server stopped after it. Tests type into
 * the form through submit, then wait with StandIn.await on the next page, a shown message or a
 * closed dialog, and read the stored session through UserDao. Separate tests cover the denied
 * location request, the push token service and the forgot password link.
 */
package com.teltetix.inventivehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.teltetix.inventivehr.activities.ForgotPasswordActivity;
import com.teltetix.inventivehr.activities.LoginActivity;
import com.teltetix.inventivehr.activities.PinActivity;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.service.FirebaseInstanceIDService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import hrstub.HrStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    /**
     * Kept so tearDown can stop it and the tests can read its "audits" array.
     */
    private HrStubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.startServer(app);
        // Granted before each test so sign-in can read the simulated position; the denial test
        // revokes them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types into the login form of the activity and presses Login. */
    static void submit(LoginActivity activity, String loginId, String password) {
        ((EditText) activity.findViewById(R.id.edtLoginId)).setText(loginId);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void seededUserLogsInWithThePositionAndGoesToPin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A GPS fix stamped with the current time; its latitude must show up in the last audit
        // record the server stored.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        submit(activity, "emp01", "Emp@123");

        // await returns the started intent once it is not null.
        Intent next = StandIn.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        UserSession user = UserDao.getInstance().getUser(app);
        assertEquals("101", user.getUserId());
        assertEquals("Ravi Kumar", user.getUsername());
        // The new session has an empty PIN, which is why the next page is PinActivity.
        assertEquals("", user.getUserPin());
        JsonArray audits = server.arr("audits");
        assertEquals("12.9716", audits.get(audits.size() - 1).getAsJsonObject().get("LATITUDE").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(activity, "emp01", "wrong");

        StandIn.await(() -> StandIn.texts(activity).contains("Invalid Login ID or Password"));
        // A failed login stores no session and starts no page.
        assertNull(UserDao.getInstance().getUser(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankFieldAsksForBoth() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the password is blank, yet the message names both fields; it shows without waiting,
        // so no request is made.
        submit(activity, "emp01", "");

        assertTrue(StandIn.texts(activity).contains("Please Enter Login ID/ Password"));
    }

    @Test
    public void unreachableServerSaysNotResponding() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Stopping the server before the submit makes the request fail, not wait for an answer.
        server.stop();
        submit(activity, "emp01", "Emp@123");

        StandIn.await(() -> StandIn.texts(activity).contains("Server Not Responding"));
    }

    @Test
    public void leavingWhileSigningInDoesNotCrash() {
        // The activity is destroyed while the wrong-password request is still running; its dialog
        // must end up closed and no session stored.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        submit(controller.get(), "emp01", "wrong");
        controller.pause().stop().destroy();

        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(UserDao.getInstance().getUser(app));
    }

    @Test
    public void deniedLocationIsNotAskedForAgain() {
        // With the permissions denied the activity asks in onCreate; after a denied answer, a
        // pause and resume must not ask again, so the last request is still the same object.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();

        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        controller.pause().resume();

        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void aNewPushTokenIsStored() {
        // The service must store the new token under the "firebase token" preference.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onNewToken("token-2");

        assertEquals("token-2", PreferenceManager.getDefaultSharedPreferences(app).getString("firebase token", null));
    }

    @Test
    public void forgotPasswordOpensItsScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txtForgetpassword).performClick();

        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
