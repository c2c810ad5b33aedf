/*
 * Exercises LeaveActivity for the signed-in emp01: the list of three leaves with its filters by
 * type, status and dates, the offline list read back from Leave_Table, the detail page with its
 * approvers, and the apply form with its checks, day count and leave balance. openList waits for
 * the three rows, and search drives the filter panel with spinner positions. Tests that apply or
 * go back check the list again in a new or returned activity.
 */
package com.teltetix.inventivehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.pickDate;
import static com.teltetix.inventivehr.StandIn.rows;
import static com.teltetix.inventivehr.StandIn.screen;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static com.teltetix.inventivehr.StandIn.waitForText;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.teltetix.inventivehr.activity.LeaveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    /**
     * Blocks until all three rows from the server's answer are in the adapter, then lays them out
     * for screen and the view holders.
     */
    private AppCompatActivity openList() {
        AppCompatActivity a = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        waitFor(() -> rows(a, R.id.leaveRecycler) == 3);
        layout(a);
        return a;
    }

    /**
     * type and status are spinner positions; position 0 leaves that criterion open, as search(a,
     * 3, 0) for SL alone and search(a, 0, 3) for Rejected alone show. The idle runs the spinners'
     * selection callbacks before the search button reads them.
     */
    private void search(AppCompatActivity a, int type, int status) {
        a.findViewById(R.id.filter).performClick();
        ((Spinner) a.findViewById(R.id.spinnerleaveType)).setSelection(type);
        ((Spinner) a.findViewById(R.id.spinnerleaveStatus)).setSelection(status);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btnSearch).performClick();
        layout(a);
    }

    @Test
    public void leaveListShowsRowsAndFilters() {
        AppCompatActivity a = openList();
        List<String> s = screen(a);
        assertTrue(s.contains("Leave ID: LV-3001"));
        assertTrue(s.contains("Casual Leave - 2 Days"));
        assertTrue(s.contains("Half Day-AM (For Noon)"));
        TextView status = ((RecyclerView) a.findViewById(R.id.leaveRecycler)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.txtLeaveRequestStatus);
        assertEquals("Rejected", status.getText().toString());
        // The status text takes its colour from the status_rejected resource.
        assertEquals(context.getColor(R.color.status_rejected), status.getCurrentTextColor());

        search(a, 3, 0); // SL
        assertEquals(1, rows(a, R.id.leaveRecycler));
        assertTrue(screen(a).contains("Leave ID: LV-3003"));

        // No leave is both CL and Rejected, so the list is replaced by the empty message.
        search(a, 1, 3); // CL and Rejected: none
        assertTrue(screen(a).contains("You haven't any leave between these date & type."));

        // Both dates with only a type, then with only a status.
        pickDate(a.findViewById(R.id.layoutFromDate), 2026, 2, 1);
        pickDate(a.findViewById(R.id.layoutToDate), 2026, 11, 31);
        search(a, 1, 0); // CL
        assertEquals(1, rows(a, R.id.leaveRecycler));
        assertTrue(screen(a).contains("Leave ID: LV-3001"));
        search(a, 0, 3); // Rejected
        assertEquals(1, rows(a, R.id.leaveRecycler));
        assertTrue(screen(a).contains("Leave ID: LV-3002"));
    }

    @Test
    public void offlineListComesFromLeaveTable() {
        openList(); // online: the rows are stored in Leave_Table
        // With no active network the next activity takes the offline path.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppCompatActivity a = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        // Offline there is no server answer to wait for, so the test runs three seconds of queued
        // main-thread work instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        layout(a);
        assertEquals(3, rows(a, R.id.leaveRecycler));
        List<String> s = screen(a);
        assertTrue(s.contains("Leave ID: LV-3003"));
        assertTrue(s.contains("Sick Leave - 0.5 Days"));
        // The stored rows can be filtered like the online ones: SL and Pending leave one row.
        search(a, 3, 2); // SL and Pending
        assertEquals(1, rows(a, R.id.leaveRecycler));

        // The detail shows the stored leave after 3 s; the user goes back before that.
        ((RecyclerView) a.findViewById(R.id.leaveRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The idle lets the click's page change run before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.backArrow).performClick();
        // Runs the delayed detail work after the detail is gone; the list must still come back
        // with all three rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        layout(a);
        assertEquals(3, rows(a, R.id.leaveRecycler));
    }

    /**
     * Opens the first row's detail and checks its leave, purpose, image link and approver, then
     * goes back once normally and once before the detail's reply arrives.
     */
    @Test
    public void rowOpensDetailWithApprovers() {
        AppCompatActivity a = openList();
        ((RecyclerView) a.findViewById(R.id.leaveRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForText(a, "Sick Leave - 0.5 Days");
        layout(a);
        List<String> s = screen(a);
        assertTrue(s.contains("LV-3003"));
        assertTrue(s.contains("Doctor appointment"));
        assertTrue(s.contains("View Image"));
        assertTrue(s.contains("Anita Sharma"));
        assertTrue(s.contains("Approval Pending"));

        // Back before the detail's reply arrives: the reply finds the screen gone.
        a.findViewById(R.id.backArrow).performClick();
        waitFor(() -> rows(a, R.id.leaveRecycler) == 3);
        layout(a);
        ((RecyclerView) a.findViewById(R.id.leaveRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Attaches the detail page at once, so back is pressed before its reply.
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.backArrow).performClick();
        waitFor(() -> rows(a, R.id.leaveRecycler) == 3);
    }

    /**
     * Applies for two days of the first leave type and checks the checks on the way: no type, then
     * no purpose, and the day count for each Apply For choice. A new list then has four rows, two
     * of them Pending, and the first tile's balance drops from 8 to 6.
     */
    @Test
    public void applyLeaveStoresRequestAndLowersBalance() {
        AppCompatActivity a = openList();
        a.findViewById(R.id.btnAddLeaveReq).performClick();
        waitFor(() -> rows(a, R.id.recyclerLeaveType) == 4);
        layout(a);
        assertTrue(screen(a).contains("Casual"));
        assertTrue(screen(a).contains("8"));

        a.findViewById(R.id.btnApply).performClick();
        // No type tile is chosen yet, so the form stops with this message before any request.
        assertTrue(screen(a).contains("Please Select Leave Type"));

        RecyclerView tiles = a.findViewById(R.id.recyclerLeaveType);
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutImg).performClick();
        pickDate(a.findViewById(R.id.layoutFromDate), 2026, 11, 21);
        pickDate(a.findViewById(R.id.layoutToDate), 2026, 11, 22);
        assertEquals("No. of Days: 2", ((TextView) a.findViewById(R.id.txtNoOfDays)).getText().toString());
        ((Spinner) a.findViewById(R.id.spinnerApplyFor)).setSelection(1);
        layout(a);
        // Apply For position 1 counts the same two dates as one day; position 0 below brings it
        // back to 2.
        assertEquals("No. of Days: 1", ((TextView) a.findViewById(R.id.txtNoOfDays)).getText().toString());
        ((Spinner) a.findViewById(R.id.spinnerApplyFor)).setSelection(0);
        layout(a);
        ((TextView) a.findViewById(R.id.edtAlternateMobile)).setText("9876500011");
        a.findViewById(R.id.btnApply).performClick();
        assertTrue(screen(a).contains("Please Enter Purpose"));
        ((TextView) a.findViewById(R.id.edtPurpose)).setText("Wedding");
        a.findViewById(R.id.btnApply).performClick();
        waitFor(() -> a.findViewById(R.id.btnDone) != null);
        String header = ((TextView) a.findViewById(R.id.txtHeader)).getText().toString();
        assertTrue(header, header.matches("Leave ID:LV-\\d+ Applied Successfully"));
        // "Leave ID:" is nine characters, so "Leave ID:LV-3004 Applied Successfully" would give
        // "LV-3004".
        String leaveNo = header.substring(9, header.indexOf(" Applied"));

        AppCompatActivity b = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        waitFor(() -> rows(b, R.id.leaveRecycler) == 4);
        layout(b);
        List<String> s = screen(b);
        assertTrue(s.contains("Leave ID: " + leaveNo));
        assertTrue(s.contains("Casual Leave - 2 Days"));
        // Two Pending rows: the seeded LV-3003 and the new request.
        assertEquals(2, s.stream().filter("Pending"::equals).count());
        b.findViewById(R.id.btnAddLeaveReq).performClick();
        waitFor(() -> rows(b, R.id.recyclerLeaveType) == 4);
        layout(b);
        TextView count = ((RecyclerView) b.findViewById(R.id.recyclerLeaveType)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.txtLeaveCount);
        assertEquals("6", count.getText().toString());
    }
}
