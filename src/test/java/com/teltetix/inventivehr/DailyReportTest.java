/*
 * Robolectric tests of the daily report screens: a list of recent days with a date filter, and a
 * form of rows. Each row has a project spinner and a task spinner, a time picked through a
 * TimePickerDialog and a remark, and the form sums the row times into a total. Every test starts
 * the server through StandIn and signs in, and the server's "dailyReports" array is read to check
 * what was saved. Because the spinners load asynchronously behind progress dialogs, the tests wait
 * through settled, until and waitFor rather than asserting straight after a click. They call
 * layout before reading rows that must be laid out.
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.pickDate;
import static com.teltetix.inventivehr.StandIn.rows;
import static com.teltetix.inventivehr.StandIn.screen;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static com.teltetix.inventivehr.StandIn.waitForText;
import static com.teltetix.inventivehr.StandIn.row;
import static com.teltetix.inventivehr.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.teltetix.inventivehr.activity.DailyReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import hrstub.HrStubServer;

// A tall screen, so the report form shows both of its rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DailyReportTest {
    /**
     * One application context is used for the server, the sign-in and every screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    // Today's report with a second row, on another project, whose time the server holds without minutes.
    private AppCompatActivity openTodayWithAWholeHourRow() {
        // Record 900 is today's report; the added row copies its date, so it joins the same day.
        // Its "Time" is a bare hour count, "2".
        JsonObject today = StandIn.server.find("dailyReports", "Id", "900");
        StandIn.server.arr("dailyReports").add(HrStubServer.json("Id", "950", "EmpId", "1001",
                "Date", today.get("Date").getAsString(), "ProjectId", 7, "TaskId", 71, "Time", "2", "Remarks", "Met the client"));
        // The seeded list shows 4 rows, and the added record makes 5.
        AppCompatActivity a = openList(5);
        // Row 0 is today's report, the only one the list lets the user open for editing.
        row(a, R.id.dailyReportRecycler, 0).performClick();
        waitFor(() -> a.findViewById(R.id.reportRecycler) != null && rows(a, R.id.reportRecycler) == 2);
        return a;
    }

    /**
     * Waits until the list holds the expected number of rows, then runs a layout so that row views
     * exist for row() and screen().
     */
    private AppCompatActivity openList(int count) {
        AppCompatActivity a = Robolectric.buildActivity(DailyReportActivity.class).setup().get();
        waitFor(() -> rows(a, R.id.dailyReportRecycler) == count);
        layout(a);
        return a;
    }

    private static Spinner spinner(View row, int id) {
        return row.findViewById(id);
    }

    // Sets a row's time through its TimePickerDialog.
    private static void pickTime(View row, int hour, int minute) {
        // Clicking the time field opens the dialog, which getLatestDialog then returns.
        row.findViewById(R.id.edtTimeHr).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        // The positive button applies the time, and the idle runs whatever the screen posts in
        // reply, such as the new total.
        d.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A row's spinners load their lists in AsyncTasks, each behind a progress dialog, and a selection
    // may start its load again on the next layout: the row is ready when its list is there and no
    // dialog shows, on two layouts running.
    private static void settled(AppCompatActivity a, java.util.function.BooleanSupplier cond) {
        // Two passes are needed because the first settled state can be undone when the next layout
        // starts a load again.
        for (int i = 0; i < 2; i++) {
            until(a, () -> cond.getAsBoolean() && ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        }
    }

    @Test
    public void listShowsLastSevenDaysFiltersAndRefusesOldRows() {
        AppCompatActivity a = openList(4);
        // The newest row carries today's date in dd-MM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), ((TextView) row(a, R.id.dailyReportRecycler, 0).findViewById(R.id.txtTaskDate)).getText().toString());
        assertTrue(screen(a).contains("Report list screen"));
        // Row 1 belongs to an earlier day, and opening it is refused.
        row(a, R.id.dailyReportRecycler, 1).performClick();
        waitForText(a, "You can not update previous record.");

        a.findViewById(R.id.filter).performClick();
        a.findViewById(R.id.btnSearch).performClick();
        waitForText(a, "Please enter From Date");
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -20);
        // A 20-day range ending today finds 5 rows, one more than the default list, which reaches
        // back to an older record.
        pickDate(a.findViewById(R.id.layoutFromDate), from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        Calendar to = Calendar.getInstance();
        pickDate(a.findViewById(R.id.layoutToDate), to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        a.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(a, R.id.dailyReportRecycler) == 5);
        layout(a);
        assertTrue(screen(a).contains("Reviewed pull requests"));
    }

    @Test
    public void newReportWithTwoRowsIsListed() {
        AppCompatActivity a = openList(4);
        a.findViewById(R.id.btnNewReport).performClick();
        waitFor(() -> a.findViewById(R.id.reportRecycler) != null);
        layout(a);
        View first = row(a, R.id.reportRecycler, 0);
        // The form opens with one empty row, and its project list has 3 entries once loaded.
        settled(a, () -> spinner(first, R.id.spinnerProject).getCount() == 3);
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "You haven't select any project");

        // Selecting a project and laying out again loads that project's tasks; index 2 gives 3
        // tasks.
        spinner(first, R.id.spinnerProject).setSelection(2);
        layout(a);
        settled(a, () -> spinner(first, R.id.spinnerTask).getCount() == 3);
        spinner(first, R.id.spinnerTask).setSelection(1);
        layout(a);
        a.findViewById(R.id.btnSubmit).performClick();
        // With a project and a task chosen, the missing time is the next thing refused.
        waitForText(a, "Please Set Total hour");

        pickTime(first, 2, 15);
        ((TextView) first.findViewById(R.id.edtRemark)).setText("Daily report tests");
        a.findViewById(R.id.btnAdd).performClick();
        layout(a);
        View second = row(a, R.id.reportRecycler, 1);
        settled(a, () -> spinner(second, R.id.spinnerProject).getCount() == 3);
        // Index 1 loads a project with 2 tasks, while row 0 keeps its own 3.
        spinner(second, R.id.spinnerProject).setSelection(1);
        layout(a);
        settled(a, () -> spinner(second, R.id.spinnerTask).getCount() == 2);
        // Each row keeps its own project's tasks.
        assertEquals(3, spinner(first, R.id.spinnerTask).getCount());
        assertEquals("Testing", spinner(first, R.id.spinnerTask).getSelectedItem());
        pickTime(second, 1, 30);
        ((TextView) second.findViewById(R.id.edtRemark)).setText("Client call");
        // Minutes count as sixtieths of an hour: 2:15 + 1:30 = 3.75 hours.
        assertEquals("3.75", ((TextView) a.findViewById(R.id.txtTotalTime)).getText().toString());

        // A third row, timed and removed again, leaves the total of the other two.
        a.findViewById(R.id.btnAdd).performClick();
        layout(a);
        View third = row(a, R.id.reportRecycler, 2);
        settled(a, () -> spinner(third, R.id.spinnerProject).getCount() == 3);
        pickTime(third, 1, 30);
        third.findViewById(R.id.btn_remove).performClick();
        third.findViewById(R.id.btn_remove).performClick(); // a quick second tap, before the rows are laid out again
        layout(a);
        assertEquals("3.75", ((TextView) a.findViewById(R.id.txtTotalTime)).getText().toString());

        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Daily Report Submitted Successfully");
        // The idle covers the delay before the form returns to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Four earlier rows plus the two new ones give 6.
        waitFor(() -> a.findViewById(R.id.dailyReportRecycler) != null && rows(a, R.id.dailyReportRecycler) == 6);
        layout(a);
        assertTrue(screen(a).contains("Daily report tests"));
        assertTrue(screen(a).contains("Client call"));
        // The server array holds five records before the submit (4 listed plus the older one the
        // filter finds), so the new rows are at indices 5 and 6.
        JsonObject savedFirst = StandIn.server.arr("dailyReports").get(5).getAsJsonObject();
        assertEquals(3, savedFirst.get("ProjectId").getAsInt());
        assertEquals(32, savedFirst.get("TaskId").getAsInt());
        JsonObject savedSecond = StandIn.server.arr("dailyReports").get(6).getAsJsonObject();
        assertEquals(7, savedSecond.get("ProjectId").getAsInt());
        // The time is saved as hours and minutes, not as the decimal total.
        assertEquals("1:30", savedSecond.get("Time").getAsString());
    }

    @Test
    public void editTodaysReportShowsChangeInList() {
        AppCompatActivity a = openList(4);
        row(a, R.id.dailyReportRecycler, 0).performClick();
        waitFor(() -> a.findViewById(R.id.reportRecycler) != null);
        // Waiting for the loaded task to be selected also means that the project spinner has
        // loaded.
        until(a, () -> "Coding".equals(spinner(row(a, R.id.reportRecycler, 0), R.id.spinnerTask).getSelectedItem()));
        View first = row(a, R.id.reportRecycler, 0);
        assertEquals("HRMS Portal", spinner(first, R.id.spinnerProject).getSelectedItem());
        // The stored time is shown as two-digit hours and minutes, and 3:30 counts as 3.5 hours in
        // the total.
        assertEquals("03:30", ((TextView) first.findViewById(R.id.edtTimeHr)).getText().toString());
        assertEquals("3.5", ((TextView) a.findViewById(R.id.txtTotalTime)).getText().toString());

        ((TextView) first.findViewById(R.id.edtRemark)).setText("Report list and filter");
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Daily Report Updated Successfully");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // An edit replaces the row, so the list still holds 4 rows.
        waitFor(() -> a.findViewById(R.id.dailyReportRecycler) != null && rows(a, R.id.dailyReportRecycler) == 4);
        layout(a);
        assertTrue(screen(a).contains("Report list and filter"));
        JsonObject saved = StandIn.server.find("dailyReports", "Id", "900");
        // The task is saved unchanged; only the remark was edited.
        assertEquals(31, saved.get("TaskId").getAsInt());
    }

    @Test
    public void editScreenKeepsEachRowsProjectTaskAndTime() {
        AppCompatActivity a = openTodayWithAWholeHourRow();
        settled(a, () -> "Coding".equals(spinner(row(a, R.id.reportRecycler, 0), R.id.spinnerTask).getSelectedItem())
                && "Client Meeting".equals(spinner(row(a, R.id.reportRecycler, 1), R.id.spinnerTask).getSelectedItem()));
        assertEquals(3, spinner(row(a, R.id.reportRecycler, 0), R.id.spinnerTask).getCount());
        assertEquals("Business Development", spinner(row(a, R.id.reportRecycler, 1), R.id.spinnerProject).getSelectedItem());
        // 3.5 hours from row 0 plus 2 from the whole-hour row gives 5.5.
        assertEquals("5.5", ((TextView) a.findViewById(R.id.txtTotalTime)).getText().toString());
        // Row 0 becomes 1:30, so the total is 1.5 + 2 = 3.5.
        pickTime(row(a, R.id.reportRecycler, 0), 1, 30);
        assertEquals("3.5", ((TextView) a.findViewById(R.id.txtTotalTime)).getText().toString());
        View second = row(a, R.id.reportRecycler, 1);
        pickTime(second, 0, 45);
        second.findViewById(R.id.btn_remove).performClick();
        layout(a);
        // The 0:45 set on row 1 is discarded along with the row, leaving only row 0's 1.5.
        assertEquals("1.5", ((TextView) a.findViewById(R.id.txtTotalTime)).getText().toString());
    }

    // A loaded row whose time has no minutes is saved as it stands.
    @Test
    public void editedReportWithAWholeHourTimeSaves() {
        AppCompatActivity a = openTodayWithAWholeHourRow();
        // Only the second row's task is waited for, because that row holds the bare-hour time.
        settled(a, () -> "Client Meeting".equals(spinner(row(a, R.id.reportRecycler, 1), R.id.spinnerTask).getSelectedItem()));
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Daily Report Updated Successfully");
    }

    // Leaving a report form in the moment between its success message and its own return to the list.
    @Test
    public void leavingAfterSavingStaysOnTheList() {
        AppCompatActivity a = openList(4);
        row(a, R.id.dailyReportRecycler, 0).performClick();
        waitFor(() -> a.findViewById(R.id.reportRecycler) != null);
        until(a, () -> "Coding".equals(spinner(row(a, R.id.reportRecycler, 0), R.id.spinnerTask).getSelectedItem()));
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Daily Report Updated Successfully");
        // The back tap comes before the form's own delayed return, so both the tap and that return
        // run within the 800 ms idle.
        a.findViewById(R.id.backArrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The list must show its 4 rows, which means one return did not undo the other.
        waitFor(() -> a.findViewById(R.id.dailyReportRecycler) != null && rows(a, R.id.dailyReportRecycler) == 4);

        a.findViewById(R.id.btnNewReport).performClick();
        waitFor(() -> a.findViewById(R.id.reportRecycler) != null);
        layout(a);
        View first = row(a, R.id.reportRecycler, 0);
        settled(a, () -> spinner(first, R.id.spinnerProject).getCount() == 3);
        spinner(first, R.id.spinnerProject).setSelection(1);
        layout(a);
        settled(a, () -> spinner(first, R.id.spinnerTask).getCount() == 2);
        pickTime(first, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Daily Report Submitted Successfully");
        a.findViewById(R.id.backArrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The new report with one row adds one row to the 4 already listed, giving 5.
        waitFor(() -> a.findViewById(R.id.dailyReportRecycler) != null && rows(a, R.id.dailyReportRecycler) == 5);
    }
}
