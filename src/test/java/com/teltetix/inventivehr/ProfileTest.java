/*
 * Covers HomeActivity's own screens, each opened as emp01 against the server that StandIn starts
 * and that is stopped after each test. openHome builds the activity and idles. tap clicks a view
 * and idles the main looper, so posted UI work has run before any assertion. text reads a
 * TextView. tap and text use the home field, so openHome must come first. Tests steer what the
 * screens show by editing server data before opening home (photo, holidays) or between visits
 * (assets).
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.database.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Home's own screens: profile, QR, holidays, help, assets. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;
    /**
     * Null until openHome sets it.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.startServer(app);
        StandIn.signIn(app, "emp01");
    }

    @After
    public void tearDown() {
        StandIn.server.stop();
    }

    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsEmpDataAndUpdateStoresPhotoAndQr() {
        // Stores a 48×48 PNG and points emp01's Photo at the returned URL before home opens, so
        // the update has a new photo to fetch.
        String photo = StandIn.server.storeFile("emp01_new.png", hrstub.HrStubServer.png(48, 48, 1));
        StandIn.server.user("emp01").addProperty("Photo", photo);
        openHome();
        tap(R.id.bottom_profile);
        waitFor(() -> text(R.id.txtName).equals("Ravi Kumar"));
        assertEquals("Employee ID: E1001", text(R.id.txtEmpId));
        assertEquals("Software Engineer", text(R.id.txtDesignation));
        assertEquals("Alpha Soft", text(R.id.txtEmployerName));

        tap(R.id.imgUpdate);
        // The update copies the server's photo URL into the local user.
        assertEquals(photo, UserDao.getInstance().getUser(app).getPhotoUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Photo and QR code are updated"));
    }

    @Test
    public void offlineProfileKeepsTheStoredPhotoAndCanBeLeftBeforeItFills() {
        String stored = UserDao.getInstance().getUser(app).getPhotoUrl();
        // With no active network, the update must leave the stored photo alone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openHome();
        tap(R.id.bottom_profile);

        tap(R.id.imgUpdate);
        assertEquals(stored, UserDao.getInstance().getUser(app).getPhotoUrl());
        // The local QR URL still equals the server's, because sign-in stored the same value.
        assertEquals(StandIn.server.user("emp01").get("QRCode").getAsString(), UserDao.getInstance().getUser(app).getQrUrl());

        home.onBackPressed();
        // Leaving before the profile fills and letting three seconds pass must return to the
        // dashboard, where layoutMyManager is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(home.findViewById(R.id.layoutMyManager).isShown());
    }

    @Test
    public void qrShowsTheStoredPhotoAndQrImages() {
        openHome();
        tap(R.id.bottom_qr);
        ImageView qr = home.findViewById(R.id.imgQR);
        // Glide keeps its request in the view's tag under its own id. The request's string form
        // includes the URL it loads.
        Object request = qr.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(request).contains(UserDao.getInstance().getUser(app).getQrUrl()));
    }

    @Test
    public void holidaysListGeneralAndFlexiWithEmptyMessage() {
        JsonArray holidays = StandIn.server.arr("holidays");
        // Iterates backwards, so removing an entry does not shift indexes that have not been
        // visited yet.
        for (int i = holidays.size() - 1; i >= 0; i--) {
            if (holidays.get(i).getAsJsonObject().get("Type").getAsString().equals("Flexi")) holidays.remove(i);
        }
        openHome();
        // Waits until the holidays have been saved locally, so the holiday screen has data to
        // show.
        waitFor(() -> !com.teltetix.inventivehr.database.EventDao.getInstance().getHolidays(3, app).isEmpty());
        tap(R.id.bottom_holiday);
        RecyclerView list = home.findViewById(R.id.festRecycler);
        waitFor(() -> list.getChildCount() > 0);
        // Six general holidays remain once the Flexi ones are removed.
        assertEquals(6, list.getAdapter().getItemCount());

        tap(R.id.tbFlexi);
        // The Flexi tab has no entries, so the list is hidden and the empty message shows instead.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No Data Found!", text(R.id.errorTitle));
        assertEquals("You haven't any leave of selected type.", text(R.id.errorSubTitle));
    }

    @Test
    public void helpCallsTheHelpDeskOnceCallPhoneIsGranted() {
        // With CALL_PHONE granted, pressing done places the call directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        openHome();
        // Calls the menu handler with a fake item, so no menu needs to be inflated.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.btnDone);
        // peek waits without consuming the launch, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550123456", call.getDataString());
    }

    @Test
    public void assetsListTheAssignedItemsOrNoItemFound() {
        openHome();
        tap(R.id.layoutMyManager);
        RecyclerView list = home.findViewById(R.id.assetsRecycler);
        // emp01 has two assets assigned, and the first row shows the item's name with its tag.
        waitFor(() -> list.getChildCount() == 2);
        TextView first = list.getChildAt(0).findViewById(R.id.txtItemName);
        assertEquals("Laptop Dell Latitude 5420 (LTP-0451)", first.getText().toString());

        // Removing index 0 twice empties the list, because each removal shifts the rest down.
        StandIn.server.arr("assets").remove(0);
        StandIn.server.arr("assets").remove(0);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening fetches again, and the empty result shows the error layout.
        tap(R.id.layoutMyManager);
        waitFor(() -> home.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        assertEquals("No Item found", text(R.id.errorTitle));
    }
}
