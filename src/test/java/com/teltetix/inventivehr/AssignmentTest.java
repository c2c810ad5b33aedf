/*
 * Robolectric tests of the assignment screens, run against the HrStubServer that StandIn starts
 * before each test, signed in as emp01. Each test builds AssignmentActivity, lays it out and waits
 * until both tabs have loaded. It then drives the UI with clicks, spinner selections and date
 * picks, and checks views, toasts, snackbars or the server's stored tasks array. Two helpers reach
 * private fields by reflection. holdReplies wraps a server endpoint so that its reply waits on a
 * latch, which lets a test recreate the activity while a request is in flight.
 * forgetFileProviderFolders empties FileProvider's static cache so camera output URIs use this
 * test's folders.
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.pickDate;
import static com.teltetix.inventivehr.StandIn.texts;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.AssignmentDetailFragment;
import com.teltetix.inventivehr.fragments.AssignmentFilterSheet;
import com.teltetix.inventivehr.fragments.AssignmentTabsFragment;
import com.teltetix.inventivehr.fragments.CreateTaskFragment;
import com.teltetix.inventivehr.fragments.ImagePickerBottomSheet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import hrstub.Endpoint;
import hrstub.HrStubServer;

@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts its own server and begins as emp01. Tests
        // that switch user call signIn again and then build a new activity.
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    /**
     * The first layout attaches and sizes the tab pages. The second, after both tabs have loaded,
     * lets the RecyclerViews create row holders, which findViewHolderForAdapterPosition needs.
     */
    private AssignmentActivity open() {
        AssignmentActivity a = Robolectric.buildActivity(AssignmentActivity.class).setup().get();
        layout(a);
        waitFor(() -> loaded(tab(a, 0)) && loaded(tab(a, 1)));
        layout(a);
        return a;
    }

    /** Tab 0 "ASSIGNED BY ME" (AssignmentViewFragment) or tab 1 "ASSIGNED TO ME". */
    private static Fragment tab(AssignmentActivity a, int i) {
        AssignmentTabsFragment tabs = (AssignmentTabsFragment) a.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        List<Fragment> pages = tabs.getChildFragmentManager().getFragments();
        // Returns null until page i has been created, and loaded() counts that as not loaded yet.
        return pages.size() > i ? pages.get(i) : null;
    }

    private static boolean loaded(Fragment page) {
        // A page counts as loaded once either TvListZise or errorTitle has text, so an empty reply
        // ends the wait just as a list does.
        return page != null && page.getView() != null
                && (text(page, R.id.TvListZise).length() > 0 || text(page, R.id.errorTitle).length() > 0);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static List<String> shown(Fragment f) {
        return texts(f.getView());
    }

    /** "completed / ", total, overdue, as the tab's header shows them. */
    private static String counts(Fragment page) {
        // For example, TvCompleted "0 / ", TvListZise "2" and TvOverdue "1" give "0 / 2 overdue
        // 1".
        return text(page, R.id.TvCompleted) + text(page, R.id.TvListZise) + " overdue " + text(page, R.id.TvOverdue);
    }

    private static String display(int daysFromToday) {
        // Expected dates are worked out from today in the app's own display format, so the
        // assertions hold on any run date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return AppUtils.formatDisplayDate(c.getTime());
    }

    private static void pick(View opener, int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        // Calendar.MONTH is zero-based like the month of DatePicker, so the fields go to pickDate
        // as read.
        pickDate(opener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void tabsListTasksGivenAndReceivedWithCounts() {
        // In the default window, from 7 days back to 7 days ahead, emp01 has two tasks given with
        // none completed and one overdue, and two received with one completed.
        AssignmentActivity a = open();
        Fragment byMe = tab(a, 0), toMe = tab(a, 1);
        assertTrue(shown(byMe).contains("Review attendance report"));
        assertTrue(shown(byMe).contains("Update payroll test cases"));
        assertTrue(shown(byMe).contains("To :"));
        assertEquals("0 / 2 overdue 1", counts(byMe));
        assertEquals(display(-7) + " - " + display(7), text(byMe, R.id.TvDateFromDateToDate));

        assertTrue(shown(toMe).contains("Prepare leave policy screens"));
        assertTrue(shown(toMe).contains("Anita Sharma"));
        assertFalse(shown(toMe).contains("Archive old reports")); // due before the window
        assertEquals("1 / 2 overdue 0", counts(toMe));

        // A new activity is built after signing in as mgr01. Its received tab comes back empty and
        // shows errorTitle and the no-record layout.
        StandIn.signIn(context, "mgr01");
        AssignmentActivity m = open();
        assertEquals("No Data Found!", text(tab(m, 1), R.id.errorTitle));
        assertEquals(View.VISIBLE, tab(m, 1).getView().findViewById(R.id.linearNoRecordFoundAssign).getVisibility());
    }

    @Test
    public void filterSheetNarrowsTheShownTabAndIsReusedOnReopen() {
        AssignmentActivity a = open();
        AssignmentFilterSheet sheet = openSheet(a);

        // Search with nothing chosen is refused with a toast.
        sheet.getView().findViewById(R.id.btnSearch).performClick();
        assertEquals("Select Any Filter", ShadowToast.getTextOfLatestToast());

        // After Reset, a status alone is not enough: Search asks for dates inside the sheet's own
        // dialog, which hasText searches because it is no toast, and the sheet stays added.
        sheet.getView().findViewById(R.id.btnReset).performClick();
        ((Spinner) sheet.getView().findViewById(R.id.spinnerStatus)).setSelection(2); // Select, New, In-Progress
        shadowOf(Looper.getMainLooper()).idle();
        sheet.getView().findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(sheet.getDialog().getWindow().getDecorView(), "Please Select Date"));
        assertTrue(sheet.isAdded());

        // With dates from −3 to +7 and the status at index 2, tab 0 narrows to one task. The
        // layout call binds the new rows before their texts are read.
        pick(sheet.getView().findViewById(R.id.layoutFromDateAssigne), -3);
        pick(sheet.getView().findViewById(R.id.layoutToDateAssigne), 7);
        sheet.getView().findViewById(R.id.btnSearch).performClick();
        waitFor(() -> "1".equals(text(tab(a, 0), R.id.TvListZise)));
        layout(a);
        assertTrue(shown(tab(a, 0)).contains("Review attendance report"));
        assertFalse(shown(tab(a, 0)).contains("Update payroll test cases"));

        // The saved dates and status id are read again when the list opens anew.
        AssignmentActivity again = open();
        assertEquals("1", text(tab(again, 0), R.id.TvListZise));
        assertEquals(display(-3) + " - " + display(7), text(tab(again, 0), R.id.TvDateFromDateToDate));

        // A search on the "ASSIGNED TO ME" tab shows its range in that tab's header.
        ((TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
        AssignmentActivity.filterButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by the tag the screen adds it under, which is its class name.
        AssignmentFilterSheet toMe = (AssignmentFilterSheet) again.getSupportFragmentManager()
                .findFragmentByTag(AssignmentFilterSheet.class.getName());
        pick(toMe.getView().findViewById(R.id.layoutFromDateAssigne), -2);
        pick(toMe.getView().findViewById(R.id.layoutToDateAssigne), 5);
        toMe.getView().findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(display(-2) + " - " + display(5), text(tab(again, 1), R.id.TvDateFromDateToDate));
    }

    @Test
    public void detailUpdatesStatusAndHandsTaskToNewAssignee() {
        AssignmentActivity a = open();
        RecyclerView rows = tab(a, 1).getView().findViewById(R.id.RvEmployeeView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelativeAssignmentViewCard).performClick(); // by due date
        shadowOf(Looper.getMainLooper()).idle();
        // The row click replaces the tabs in rootLayout with AssignmentDetailFragment, whose
        // fields fill in once the detail reply arrives.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof AssignmentDetailFragment);
        waitFor(() -> ((TextView) a.findViewById(R.id.TvTitle)).getText().toString().equals("Prepare leave policy screens"));
        layout(a);
        assertEquals("For : HRMS Portal", ((TextView) a.findViewById(R.id.TvProjectName)).getText().toString());
        assertEquals("New", ((Spinner) a.findViewById(R.id.spinnerTaskStatus)).getSelectedItem());

        View submit = a.findViewById(R.id.submitbtn);
        // Submitting with no completion date shows a snackbar, which hasText finds in the decor
        // view.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(a.getWindow().getDecorView(), "Please Select Date"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes

        ((Spinner) a.findViewById(R.id.spinnerTaskStatus)).setSelection(2); // In-Progress
        layout(a);
        pick(a.findViewById(R.id.LinearCompletionDate), 1);
        // By now the status and completion date are set, so after switchMyself is clicked the only
        // check that fails is the missing new assignee.
        a.findViewById(R.id.switchMyself).performClick();
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(a.getWindow().getDecorView(), "Please Select new Assignee name"));

        ((TextView) a.findViewById(R.id.txtLocation)).setText("Ani");
        // Typing Ani into txtLocation filters the people list, and the layout call lets the
        // RecyclerView bind the one row before it is tapped.
        layout(a);
        RecyclerView people = a.findViewById(R.id.listview);
        assertEquals(1, people.getAdapter().getItemCount());
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((TextView) a.findViewById(R.id.EtRemarks)).setText("Over to Anita");
        submit.performClick();
        waitFor(() -> "Task updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save starts AssignmentActivity again instead of staying on the detail.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AssignmentActivity.class.getName(), next.getComponent().getClassName());

        // Each open() builds a new activity that reloads from the server: the task has left
        // emp01's received tab and is the only task in mgr01's.
        assertFalse(shown(tab(open(), 1)).contains("Prepare leave policy screens"));
        StandIn.signIn(context, "mgr01");
        Fragment mgrToMe = tab(open(), 1);
        assertTrue(shown(mgrToMe).contains("Prepare leave policy screens"));
        assertEquals("1", text(mgrToMe, R.id.TvListZise));
    }

    @Test
    public void createTaskChecksFieldsAndListsTheNewTask() {
        AssignmentActivity a = open();
        AssignmentActivity.addTaskButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof CreateTaskFragment);
        assertEquals("Create Task", AssignmentActivity.headerText.getText().toString());
        AutoCompleteTextView project = a.findViewById(R.id.edtProjectName), assignee = a.findViewById(R.id.edtEmpName);
        waitFor(() -> project.getAdapter() != null && assignee.getAdapter() != null);

        View apply = a.findViewById(R.id.btnApply);
        // The checks run in order: the start date first, then a to date once the weekly frequency
        // is chosen, and then, with the once frequency back, the remaining required fields.
        apply.performClick();
        assertEquals("Please Fill Start Date", ShadowToast.getTextOfLatestToast());
        pick(a.findViewById(R.id.layoutFromDate), 0);
        a.findViewById(R.id.weeklyLinear).performClick();
        apply.performClick();
        assertEquals("Please Fill To Date", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.onceLinear).performClick();
        apply.performClick();
        assertEquals("Please Fill All Required Fields", ShadowToast.getTextOfLatestToast());

        choose(project, "HRMS Portal");
        choose(assignee, "Anita Sharma");
        ((TextView) a.findViewById(R.id.editTitleAgenda)).setText("Plan quarterly review");
        ((TextView) a.findViewById(R.id.EditDesctription)).setText("Agenda and slots");
        a.findViewById(R.id.high_priority).performClick();
        apply.performClick();
        // The save is answered asynchronously, so the success toast is awaited rather than read at
        // once.
        waitFor(() -> "Task created successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AssignmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The new task appears in emp01's given tab and in mgr01's received tab.
        assertTrue(shown(tab(open(), 0)).contains("Plan quarterly review"));
        StandIn.signIn(context, "mgr01");
        assertTrue(shown(tab(open(), 1)).contains("Plan quarterly review"));
    }

    /**
     * Searches the view tree depth-first for a TextView whose whole text equals the string. It is
     * used for snackbar and dialog messages, which ShadowToast does not record.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Picks a suggestion of the field as a tap in its drop-down does. */
    private static void choose(AutoCompleteTextView field, String name) {
        // The listener gets a ListView holding the field's own adapter, so reading the item
        // through the parent at that position gives the same entry a real tap would.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        // position ends as the last matching index, or −1 when no suggestion equals name.
        int position = -1;
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (name.equals(field.getAdapter().getItem(i))) position = i;
        }
        // setText with filter false fills the field without running the adapter's filter or
        // opening the drop-down.
        field.setText(name, false);
        field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    @Test
    public void filterSheetKeepsTheSavedAssigneeUntilResetAndBoundsTheToDate() {
        // tab 0's RecyclerView is kept so that search() can tell when the list has been replaced.
        AssignmentActivity a = open();
        RecyclerView rows = tab(a, 0).getView().findViewById(R.id.assignmentViewRv);

        // A picked assignee goes with Reset, and the to-date picker starts at the from date picked after it.
        AssignmentFilterSheet sheet = openSheet(a);
        pickEmployee(sheet, R.id.LinearAssignTo, "Suresh Verma");
        // Reset clears the assignee picked just before, so the later search uses only the dates
        // and finds both tasks.
        sheet.getView().findViewById(R.id.btnReset).performClick();
        pick(sheet.getView().findViewById(R.id.layoutFromDateAssigne), -5);
        // The to-date picker is opened directly instead of through pick(), which keeps the dialog
        // at hand so its minimum date can be read.
        sheet.getView().findViewById(R.id.layoutToDateAssigne).performClick();
        DatePickerDialog to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -5);
        // The expected minimum is midnight of the from date. set(y, m, d, 0, 0, 0) leaves the
        // milliseconds from getInstance, hence the separate MILLISECOND reset.
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        assertEquals(from.getTimeInMillis(), to.getDatePicker().getMinDate());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 7);
        to.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        to.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        search(sheet, rows);
        assertEquals("2", text(tab(a, 0), R.id.TvListZise));

        // The assignee of a search stays in force when the sheet is opened again.
        sheet = openSheet(a);
        // With the assignee picked again and the same dates, tab 0 narrows to one task.
        pickEmployee(sheet, R.id.LinearAssignTo, "Suresh Verma");
        pick(sheet.getView().findViewById(R.id.layoutFromDateAssigne), -5);
        pick(sheet.getView().findViewById(R.id.layoutToDateAssigne), 7);
        search(sheet, rows);
        assertEquals("1", text(tab(a, 0), R.id.TvListZise));
        // On reopening, the sheet shows the assignee of the last search, and searching without
        // picking again still applies that assignee, giving 1.
        sheet = openSheet(a);
        assertEquals("Suresh Verma", ((TextView) sheet.getView().findViewById(R.id.TvAssignTo)).getText().toString());
        pick(sheet.getView().findViewById(R.id.layoutFromDateAssigne), -5);
        pick(sheet.getView().findViewById(R.id.layoutToDateAssigne), 7);
        search(sheet, rows);
        assertEquals("1", text(tab(a, 0), R.id.TvListZise));
        layout(a);
        assertTrue(shown(tab(a, 0)).contains("Review attendance report"));
    }

    private static AssignmentFilterSheet openSheet(AssignmentActivity a) {
        AssignmentActivity.filterButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AssignmentFilterSheet sheet = (AssignmentFilterSheet) a.getSupportFragmentManager()
                .findFragmentByTag(AssignmentFilterSheet.class.getName());
        Spinner status = sheet.getView().findViewById(R.id.spinnerStatus);
        // Waiting for seven status entries makes sure the spinner's choices are in place before a
        // test selects by index.
        waitFor(() -> status.getAdapter() != null && status.getAdapter().getCount() == 7);
        return sheet;
    }

    /** Opens the Assign By or Assign To picker, searches the name and taps it. */
    private static void pickEmployee(AssignmentFilterSheet sheet, int opener, String name) {
        // Opens the picker dialog and types the name, then lays out the dialog by hand.
        sheet.getView().findViewById(opener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.EtSearchEmply)).setText(name);
        View root = d.getWindow().getDecorView();
        // The dialog window is measured and laid out at 1080 × 4000 so that its RecyclerView gets
        // a size and binds the filtered rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView people = d.findViewById(R.id.RvEmplouyee);
        // Exactly one match is required, so the tap cannot land on the wrong row.
        assertEquals(1, people.getAdapter().getItemCount());
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.TvNameEmployeeLIst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Search and waits for the list that the search loads. */
    private static void search(AssignmentFilterSheet sheet, RecyclerView rows) {
        // Relies on each load setting a new adapter: the wait ends when the adapter object differs
        // from the one in place before Search.
        RecyclerView.Adapter<?> before = rows.getAdapter();
        sheet.getView().findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows.getAdapter() != before);
    }

    @Test
    public void detailOfATaskGoneFromTheServerSearchesNoOne() {
        // The detail is opened for a task that no longer exists on the server.
        AssignmentActivity a = open();
        // Removing the task from the server's live array means later requests about it find
        // nothing, while the list already shown keeps its row.
        JsonArray tasks = StandIn.server.arr("tasks");
        for (int i = 0; i < tasks.size(); i++) {
            if ("Prepare leave policy screens".equals(tasks.get(i).getAsJsonObject().get("TITLE").getAsString())) tasks.remove(i);
        }
        RecyclerView rows = tab(a, 1).getView().findViewById(R.id.RvEmployeeView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelativeAssignmentViewCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner status = a.findViewById(R.id.spinnerTaskStatus);
        // Only the status spinner is awaited here, not the title.
        waitFor(() -> status.getAdapter() != null);
        a.findViewById(R.id.switchMyself).performClick();
        ((TextView) a.findViewById(R.id.txtLocation)).setText("Ani"); // the reply listed no employees
        // The typed text is laid out so that any rows would be bound before they are counted.
        layout(a);
        RecyclerView people = a.findViewById(R.id.listview);
        // No rows are shown and the detail fragment is still in place, so an empty employee reply
        // neither fills the list nor leaves the screen.
        assertEquals(0, people.getChildCount());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof AssignmentDetailFragment);
    }

    @Test
    public void detailReplyAfterTheScreenTurnedShowsOnTheNewScreen() throws Exception {
        // Checks that a detail reply arriving after the activity is recreated still fills the new
        // screen.
        ActivityController<AssignmentActivity> screen = Robolectric.buildActivity(AssignmentActivity.class).setup();
        layout(screen.get());
        waitFor(() -> loaded(tab(screen.get(), 0)) && loaded(tab(screen.get(), 1)));
        layout(screen.get());
        // The detail reply is held from here, so it can only arrive after the recreate below.
        CountDownLatch turned = holdReplies("Manage_Task/Task_AssignmentView");
        RecyclerView rows = tab(screen.get(), 1).getView().findViewById(R.id.RvEmployeeView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelativeAssignmentViewCard).performClick();
        // Runs the pending fragment transaction now, so the detail fragment exists before the
        // activity is recreated.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        screen.recreate();
        // The countdown comes after the recreate, so the reply is delivered to the recreated
        // activity, which screen.get() returns.
        turned.countDown();
        AssignmentActivity a = screen.get();
        waitFor(() -> "Prepare leave policy screens".equals(((TextView) a.findViewById(R.id.TvTitle)).getText().toString()));
        assertEquals("For : HRMS Portal", ((TextView) a.findViewById(R.id.TvProjectName)).getText().toString());
    }

    @Test
    public void savesAnsweredAfterTheScreenTurnedLeaveTheNewScreen() throws Exception {
        // Checks that save replies arriving after a recreate leave the new screen where it is.
        ActivityController<AssignmentActivity> screen = Robolectric.buildActivity(AssignmentActivity.class).setup();
        AssignmentActivity a = screen.get();
        layout(a);
        waitFor(() -> loaded(tab(a, 0)) && loaded(tab(a, 1)));
        layout(a);
        RecyclerView rows = tab(a, 1).getView().findViewById(R.id.RvEmployeeView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelativeAssignmentViewCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((TextView) a.findViewById(R.id.TvTitle)).getText().toString().equals("Prepare leave policy screens"));
        ((Spinner) a.findViewById(R.id.spinnerTaskStatus)).setSelection(2); // In-Progress
        layout(a);
        pick(a.findViewById(R.id.LinearCompletionDate), 1);
        ((TextView) a.findViewById(R.id.EtRemarks)).setText("Started");
        // The save reply is held, so the dialog shown by the submit is still up when the activity
        // is recreated.
        CountDownLatch turned = holdReplies("Manage_Task/Save_Assignment_Details");
        a.findViewById(R.id.submitbtn).performClick();
        // The dialog is kept from before the recreate, and its closing marks that the held reply
        // has been handled.
        Dialog saving = ShadowDialog.getLatestDialog();
        screen.recreate();
        turned.countDown();
        waitFor(() -> !saving.isShowing());
        // The server stored STATUS_ID 242, and the recreated activity still shows the detail
        // fragment.
        assertEquals("242", storedTask("Prepare leave policy screens").get("STATUS_ID").getAsString());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof AssignmentDetailFragment);

        // The same is done for creating a task, with the SaveTask reply held across a recreate.
        ActivityController<AssignmentActivity> create = Robolectric.buildActivity(AssignmentActivity.class).setup();
        AssignmentActivity b = create.get();
        AssignmentActivity.addTaskButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView project = b.findViewById(R.id.edtProjectName), assignee = b.findViewById(R.id.edtEmpName);
        waitFor(() -> project.getAdapter() != null && assignee.getAdapter() != null);
        pick(b.findViewById(R.id.layoutFromDate), 0);
        choose(project, "HRMS Portal");
        choose(assignee, "Anita Sharma");
        ((TextView) b.findViewById(R.id.editTitleAgenda)).setText("Book the review room");
        turned = holdReplies("Manage_Task/SaveTask");
        b.findViewById(R.id.btnApply).performClick();
        Dialog creating = ShadowDialog.getLatestDialog();
        create.recreate();
        turned.countDown();
        waitFor(() -> !creating.isShowing());
        assertTrue(storedTask("Book the review room") != null);
        assertTrue(create.get().getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof CreateTaskFragment);
    }

    @Test
    public void detailAttachesTheCameraPhotoOnlyWhenTakenAndAllowed() throws Exception {
        // Cleared first so the camera output URI is built from this test's folders.
        forgetFileProviderFolders();
        AssignmentActivity a = open();
        RecyclerView rows = tab(a, 1).getView().findViewById(R.id.RvEmployeeView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelativeAssignmentViewCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((TextView) a.findViewById(R.id.TvTitle)).getText().toString().equals("Prepare leave policy screens"));
        View attached = a.findViewById(R.id.attachfileshow);

        // The camera permission refused: no camera opens.
        attach(a, R.id.chooseCameraLayout);
        // The first attach has no permissions granted, so Dexter's page opens, and refusing there
        // starts no capture intent.
        deny(a);
        assertFalse(cameraStarted(a));
        assertEquals(View.GONE, attached.getVisibility());

        // The camera left without a photo: nothing is attached.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions granted, the camera starts directly, and a cancelled capture leaves
        // the attachment row hidden.
        attach(a, R.id.chooseCameraLayout);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, attached.getVisibility());

        attach(a, R.id.chooseCameraLayout);
        byte[] photo = takePhoto(a);
        String name = ((TextView) a.findViewById(R.id.txtAttachmenttext)).getText().toString();
        assertEquals(View.VISIBLE, attached.getVisibility());
        // Only the JPEG_ prefix and the .jpg suffix of the shown name are fixed.
        assertTrue(name.matches("JPEG_.*\\.jpg"));

        JsonObject saved = saveInProgress(a, "Photo of the draft");
        // The save uploads the photo: the server keeps the shown name, and the file at FILE_PATH
        // holds the same bytes.
        assertEquals(name, saved.get("FILE_NAME").getAsString());
        assertArrayEquals(photo, Files.readAllBytes(new File(saved.get("FILE_PATH").getAsString()).toPath()));
    }

    @Test
    public void detailAttachesAPickedDocumentByItsName() throws Exception {
        // A document is picked through the gallery option and saved with the task.
        byte[] agenda = "agenda".getBytes();
        Uri document = Uri.parse("content://test.documents/document/1234");
        // Documents answers queries for the test.documents authority with the name, and the
        // registered stream supplies the content.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        shadowOf(context.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(agenda));
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AssignmentActivity a = open();
        RecyclerView rows = tab(a, 1).getView().findViewById(R.id.RvEmployeeView);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.RelativeAssignmentViewCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((TextView) a.findViewById(R.id.TvTitle)).getText().toString().equals("Prepare leave policy screens"));

        attach(a, R.id.chooseGalleryLayout);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes from the provider's DISPLAY_NAME, not from the URI's last segment 1234.
        assertEquals("agenda.pdf", ((TextView) a.findViewById(R.id.txtAttachmenttext)).getText().toString());

        JsonObject saved = saveInProgress(a, "Agenda attached");
        assertEquals("agenda.pdf", saved.get("FILE_NAME").getAsString());
        assertArrayEquals(agenda, Files.readAllBytes(new File(saved.get("FILE_PATH").getAsString()).toPath()));
    }

    @Test
    public void createTaskAttachesTheCameraPhotoOnlyWhenAllowed() throws Exception {
        // Checks that the create form attaches a camera photo only after the permissions are
        // granted.
        forgetFileProviderFolders();
        AssignmentActivity a = open();
        AssignmentActivity.addTaskButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView project = a.findViewById(R.id.edtProjectName), assignee = a.findViewById(R.id.edtEmpName);
        waitFor(() -> project.getAdapter() != null && assignee.getAdapter() != null);

        // As in the detail test, refusing the permissions starts no camera and shows no
        // attachment.
        attach(a, R.id.chooseCameraLayout);
        deny(a);
        assertFalse(cameraStarted(a));
        assertEquals(View.GONE, a.findViewById(R.id.attachfileshow).getVisibility());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attach(a, R.id.chooseCameraLayout);
        byte[] photo = takePhoto(a);
        String name = ((TextView) a.findViewById(R.id.txtAttachmenttext)).getText().toString();
        assertTrue(name.matches("JPEG_.*\\.jpg"));

        pick(a.findViewById(R.id.layoutFromDate), 0);
        choose(project, "HRMS Portal");
        choose(assignee, "Anita Sharma");
        ((TextView) a.findViewById(R.id.editTitleAgenda)).setText("Photograph the whiteboard");
        a.findViewById(R.id.btnApply).performClick();
        waitFor(() -> "Task created successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The created task carries the photo's name, and its FILE_PATH file holds the same bytes.
        JsonObject saved = storedTask("Photograph the whiteboard");
        assertEquals(name, saved.get("FILE_NAME").getAsString());
        assertArrayEquals(photo, Files.readAllBytes(new File(saved.get("FILE_PATH").getAsString()).toPath()));
    }

    /** The stand-in answers the endpoint only once the returned latch is counted down (a slow reply). */
    @SuppressWarnings("unchecked")
    private static CountDownLatch holdReplies(String endpoint) throws ReflectiveOperationException {
        // The current handler is read from the server's private endpoints map, keyed by the
        // lowercased path, so the wrapper can pass requests on to it.
        Field endpoints = HrStubServer.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        Endpoint answer = ((Map<String, Endpoint>) endpoints.get(StandIn.server)).get(endpoint.toLowerCase());
        CountDownLatch held = new CountDownLatch(1);
        // The new handler blocks each request until the latch opens and then answers exactly as
        // before. With a single count, every call after the release passes straight through.
        StandIn.server.on(endpoint, r -> {
            held.await();
            return answer.handle(r);
        });
        return held;
    }

    /** FileProvider keeps the folders it serves for the process, while each test has new folders. */
    private static void forgetFileProviderFolders() throws ReflectiveOperationException {
        // sCache is static, so get(null) reads it, and clearing it makes FileProvider build its
        // folder list anew on next use.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /** Taps Attach File and the sheet's option (Dexter's page opens only for permissions not granted yet). */
    private static void attach(AssignmentActivity a, int option) {
        a.findViewById(R.id.attachfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its type among the activity's fragments.
        ImagePickerBottomSheet sheet = (ImagePickerBottomSheet) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImagePickerBottomSheet).findFirst().get();
        sheet.getDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user refuses every permission that Dexter's page asks for. */
    private static void deny(AssignmentActivity a) {
        // Dexter asks for permissions through its own activity, built here from the intent the
        // screen started. Every requested permission is answered PERMISSION_DENIED.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a capture intent was started (the started intents are taken). */
    private static boolean cameraStarted(AssignmentActivity a) {
        boolean camera = false;
        // Drains every queued for-result intent, so later reads see only new ones, and reports
        // whether any of them was an image capture.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            camera |= MediaStore.ACTION_IMAGE_CAPTURE.equals(i.intent.getAction());
        }
        return camera;
    }

    /** The camera app writes a photo where the started capture intent tells it and returns OK. */
    private static byte[] takePhoto(AssignmentActivity a) throws IOException {
        // Writes the photo bytes to a file named by the EXTRA_OUTPUT URI's last segment in the
        // app's external Pictures folder, then returns OK with no data.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = HrStubServer.png(40, 30, 5);
        Files.write(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    /** Saves the open task as In-Progress with the remark, and returns it as the server stored it. */
    private static JsonObject saveInProgress(AssignmentActivity a, String remark) {
        ((Spinner) a.findViewById(R.id.spinnerTaskStatus)).setSelection(2); // In-Progress
        // The layout call lets the status change take effect on the screen before the completion
        // date is picked.
        layout(a);
        pick(a.findViewById(R.id.LinearCompletionDate), 1);
        ((TextView) a.findViewById(R.id.EtRemarks)).setText(remark);
        a.findViewById(R.id.submitbtn).performClick();
        waitFor(() -> "Task updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Always returns the task Prepare leave policy screens, so callers must have that task's
        // detail open.
        return storedTask("Prepare leave policy screens");
    }

    private static JsonObject storedTask(String title) {
        // Reads the server's live tasks array, so it reflects saves; returns the first task with
        // exactly that TITLE, or null.
        for (JsonElement t : StandIn.server.arr("tasks")) {
            if (title.equals(t.getAsJsonObject().get("TITLE").getAsString())) return t.getAsJsonObject();
        }
        return null;
    }

    /** A documents provider that names its files by id, as the system file picker's do. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every URI with one row, filling only DISPLAY_NAME with agenda.pdf and
            // leaving any other requested column null.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = "agenda.pdf";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The PDF type matches the name the query gives.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations do nothing; only query, getType and the registered stream are
            // used.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
