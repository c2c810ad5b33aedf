/*
 * Exercises HomeActivity under Robolectric: the signed-in header, drawer and dashboard navigation,
 * unread notifications, logout, and the midnight alarm that resets the home-screen widget. Each
 * test gets its own HrStubServer from StandIn.startServer and a signed-in emp01, and tearDown
 * stops that server. The started helper idles the main looper and pops the next started intent, so
 * calling it after each click checks the screens one at a time, in order. Loads that finish later
 * are polled with StandIn.await before anything is asserted.
 */
package com.teltetix.inventivehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.activities.LoginActivity;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.activity.AttendanceActivity;
import com.teltetix.inventivehr.activity.DailyReportActivity;
import com.teltetix.inventivehr.activity.ExpenseActivity;
import com.teltetix.inventivehr.activity.IssueTrackerActivity;
import com.teltetix.inventivehr.activity.LeaveActivity;
import com.teltetix.inventivehr.activity.MyCoinActivity;
import com.teltetix.inventivehr.activity.QueryActivity;
import com.teltetix.inventivehr.activity.SummaryActivity;
import com.teltetix.inventivehr.activity.TravelActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.EventDao;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.service.AlarmReceiver;
import com.teltetix.inventivehr.widgets.HRWidgets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import hrstub.HrStubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Kept as a field because the DAOs, preferences and the widget manager all take the
     * application.
     */
    private Application app;
    /**
     * Held so that tests can seed and inspect the server's arrays and tearDown can stop it.
     */
    private HrStubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.startServer(app);
        StandIn.signIn(app, "emp01");
    }

    @After
    public void tearDown() {
        // Stops the server after every test, so the next setUp starts a fresh one.
        server.stop();
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets a posted startActivity run. getNextStartedActivity removes the intent it
     * returns, and if nothing was started it returns null, so the getComponent call throws.
     */
    private static String started(HomeActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShellShowsTheUserOpensEachScreenAndCountsUnread() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The name and employee ID come from the signed-in emp01 record.
        assertEquals("Ravi Kumar", text(activity, R.id.toolbar_title));
        assertEquals("Emp. ID: 1001", text(activity, R.id.toolbar_Subtitle));
        assertEquals("Ravi Kumar", text(activity, R.id.empname));
        assertEquals("1001", text(activity, R.id.empId));
        // The badge must show 3 unread and also be visible, not only hold the text.
        StandIn.await(() -> text(activity, R.id.cart_badge).equals("3") && activity.findViewById(R.id.cart_badge).isShown());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each pair is a menu item id and the activity it must start; ta_entry, for example, opens
        // MyCoinActivity.
        Object[][] drawer = {{R.id.assignment, AssignmentActivity.class}, {R.id.issueTracking, IssueTrackerActivity.class},
                {R.id.report, DailyReportActivity.class}, {R.id.query, QueryActivity.class}, {R.id.leave_appy, LeaveActivity.class},
                {R.id.attendenceCheckIn, AttendanceActivity.class}, {R.id.ta_entry, MyCoinActivity.class},
                {R.id.expanse, ExpenseActivity.class}, {R.id.travel, TravelActivity.class}};
        for (Object[] item : drawer) {
            // Calls the selection listener directly instead of opening the drawer and tapping.
            activity.onNavigationItemSelected(nav.getMenu().findItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), started(activity));
        }
        // btnAttendance and layoutAttendance lead to different screens: AttendanceActivity and
        // SummaryActivity.
        Object[][] tiles = {{R.id.btnAttendance, AttendanceActivity.class}, {R.id.layoutAttendance, SummaryActivity.class},
                {R.id.layoutLeave, LeaveActivity.class}, {R.id.layoutQuery, QueryActivity.class},
                {R.id.layoutTeam_TAEntry, MyCoinActivity.class}, {R.id.layoutAssignment, AssignmentActivity.class},
                {R.id.layoutIssue, IssueTrackerActivity.class}, {R.id.layoutTravel, TravelActivity.class},
                {R.id.layoutExpense, ExpenseActivity.class}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), started(activity));
        }
    }

    @Test
    public void dashboardGreetsShowsBirthdaysImageAndTheDaysAttendance() {
        // Today's record has a check-in but an empty check-out time. It uses the server's own dmy
        // format so that it matches today's date.
        JsonObject today = HrStubServer.json("EmpId", "1001", "Date", HrStubServer.dmy().format(new Date()),
                "CheckInTime", "09:05 AM", "CheckOutTime", "");
        server.arr("attendance").add(today);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours before 12 give Good Morning, 12 to 15 Good Afternoon, and 16 onward Good Evening;
        // hour 14, for example, gives Good Afternoon.
        assertEquals(hour < 12 ? "Good Morning" : hour < 16 ? "Good Afternoon" : "Good Evening", text(activity, R.id.txtTimeMsg));
        assertEquals(new SimpleDateFormat("EEE, MMM dd", Locale.ENGLISH).format(new Date()), text(activity, R.id.txtWeekDay));
        ViewPager slider = activity.findViewById(R.id.image_pagerview);
        // The slider is filled later, so the test waits for its adapter to exist and to hold three
        // pages.
        StandIn.await(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 3);
        assertEquals(6, EventDao.getInstance().getHolidays(3, app).size());
        assertTrue(EventDao.getInstance().getEventsByType(1, app).stream().anyMatch(e -> e.getTitle().equals("Ravi Kumar")));
        // The latest dialog is the one holding img_offer, and it must be showing once the
        // dashboard opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_offer) != null);
        // Because today is checked in but not out, the button must offer CHECK OUT.
        StandIn.await(() -> text(activity, R.id.btnAttendance).equals("CHECK OUT"));
    }

    @Test
    public void dashboardOpensWithoutAStoredUser() {
        // With no stored user, the activity must still build and set its greeting.
        UserDao.getInstance().deleteAll(app);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour < 12 ? "Good Morning" : hour < 16 ? "Good Afternoon" : "Good Evening", text(activity, R.id.txtTimeMsg));
    }

    @Test
    public void notificationsListUnreadBoldAndTapMarksReadAndOpensModule() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.await(() -> text(activity, R.id.cart_badge).equals("3"));
        ((View) activity.findViewById(R.id.cart_badge).getParent()).performClick();
        RecyclerView list = StandIn.await(() -> activity.findViewById(R.id.notificationRecycler));
        // Measuring and laying the list out at 1000 by 3000 creates its children, so getChildAt
        // can reach positions 0 to 3.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView first = list.getChildAt(0).findViewById(R.id.txtNotificationTitle);
        assertEquals("Leave LV-3001 approved", first.getText().toString());
        // Unread titles use #1E8ACB; the child at position 3 is a read notification and must use
        // another color.
        assertEquals(Color.parseColor("#1E8ACB"), first.getCurrentTextColor());
        TextView read = list.getChildAt(3).findViewById(R.id.txtNotificationTitle);
        assertTrue(read.getCurrentTextColor() != Color.parseColor("#1E8ACB"));

        // The first notification is a leave approval, so tapping it starts LeaveActivity and marks
        // server record ID 1 as read with IsRead "True".
        list.getChildAt(0).performClick();
        assertEquals(LeaveActivity.class.getName(), started(activity));
        StandIn.await(() -> server.find("notifications", "ID", "1").get("IsRead").getAsString().equals("True"));

        // Tapping the third notification shows its full message on screen.
        list.getChildAt(2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(StandIn.texts(activity).contains("The annual day will be celebrated on Friday at 5 PM in the main hall."));
    }

    @Test
    public void logoutEmptiesTheUserAndReturnsToLogin() {
        // Setting assignby beforehand makes it possible to see logout clear it to "".
        AppUtils.setStringPref("assignby", "102");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.logout));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(dialog).getMessage().toString());

        // Only the positive button confirms the logout; the checks below run after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming must open LoginActivity, delete the stored user, empty assignby and finish
        // the home activity.
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertNull(UserDao.getInstance().getUser(app));
        assertEquals("", AppUtils.getStringPref("assignby"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void midnightAlarmStartsTheDayAndRefreshesTheWidget() {
        // Robolectric's shadow widget manager creates the widget and renders its views, so their
        // text can be read.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // CheckInStatus is set before the widget is created, so its first render reads "Checked
        // in".
        AppUtils.setBooleanPref("CheckInStatus", true);
        int id = widgets.createWidget(HRWidgets.class, R.layout.widget_hr);
        assertEquals("Checked in", ((TextView) widgets.getViewFor(id).findViewById(R.id.txtWidgetStatus)).getText().toString());

        // An explicit intent to AlarmReceiver carrying the action "alarm.running", which is the
        // alarm this test treats as midnight.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("alarm.running"));
        // Idling lets the broadcast reach the receiver and the widget update before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(!AppUtils.getBooleanPref("CheckInStatus"));
        assertEquals("Not checked in", ((TextView) widgets.getViewFor(id).findViewById(R.id.txtWidgetStatus)).getText().toString());
    }
}
