/*
 * Drives the expense screens of ExpenseActivity under Robolectric against the server started by
 * StandIn.startServer, with emp01 signed in before every test. Each test opens the list through
 * openList, which waits until the expected number of rows has loaded and then lays the list out.
 * Form tests go on through openClaimRow to reach the first claim row once its type spinner is
 * filled. Field input goes through type, and the main looper is idled before any value is read.
 * Together the tests cover list statuses and the empty message, the detail view, the contribution
 * limit, the bill date range, row removal and a full claim with an attachment.
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.pickDate;
import static com.teltetix.inventivehr.StandIn.rows;
import static com.teltetix.inventivehr.StandIn.screen;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static com.teltetix.inventivehr.StandIn.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.teltetix.inventivehr.activity.ExpenseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {
    /**
     * The Robolectric application; it is shared by the server start, sign-in, default preferences
     * and the cache directory used for the picked file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the server's seeded data with emp01
        // signed in.
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    /**
     * setup() takes the activity through create, start and resume. waitFor then polls until the
     * list holds exactly count rows. The layout call is needed so that
     * findViewHolderForAdapterPosition can return holders for the visible rows.
     */
    private AppCompatActivity openList(int count) {
        AppCompatActivity a = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        waitFor(() -> rows(a, R.id.expRecycler) == count);
        layout(a);
        return a;
    }

    // Opens the claim form from the list and waits for the particulars of its first row.
    private View openClaimRow(AppCompatActivity a) {
        a.findViewById(R.id.btnAddExpense).performClick();
        waitFor(() -> a.findViewById(R.id.recyclerExpense) != null);
        layout(a);
        RecyclerView r = a.findViewById(R.id.recyclerExpense);
        // Only the first row exists at this point; more rows appear through btnAddMore.
        View row = r.findViewHolderForAdapterPosition(0).itemView;
        // Waiting for all seven expense types keeps the later setSelection(2) and setSelection(4)
        // calls in range.
        waitFor(() -> ((Spinner) row.findViewById(R.id.spinnerexpenseType)).getCount() == 7);
        return row;
    }

    // Types into a row field the way a user does: focus it, type, leave it.
    private static void type(View row, int id, String text) {
        EditText e = row.findViewById(id);
        // Focusing the field and then clearing focus lets any leave-field check run, which the
        // contribution test depends on, and not just the text watchers.
        e.requestFocus();
        e.setText(text);
        e.clearFocus();
    }

    @Test
    public void expenseListShowsStatusesAndEmptyMessage() {
        // The seeded server data holds three expenses, so their statuses can all be checked on one
        // screen.
        AppCompatActivity a = openList(3);
        List<String> s = screen(a);
        assertTrue(s.contains("Expense No. EXP-4001"));
        assertTrue(s.contains("Approved"));
        assertTrue(s.contains("Partial"));
        assertTrue(s.contains("Pending"));

        // Empties the server's expenses array. A new activity is needed because activity a has
        // already loaded its rows.
        StandIn.server.arr("expenses").asList().clear();
        AppCompatActivity b = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        waitForText(b, "You haven't claim any expense till now.");
    }

    @Test
    public void rowOpensDetailWithItemsAndResponses() {
        AppCompatActivity a = openList(3);
        ((RecyclerView) a.findViewById(R.id.expRecycler)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The row at position 2 is EXP-4001; the wait is on its title, and only then are the
        // details read.
        waitForText(a, "Client visit Chennai");
        layout(a);
        List<String> s = screen(a);
        assertTrue(s.contains("EXP-4001"));
        assertTrue(s.contains("Claim on: 12-Oct-2026"));
        assertTrue(s.contains("Bill No.: TK-8841"));
        assertTrue(s.contains("Anita Sharma"));
        assertTrue(s.contains("OK"));
    }

    @Test
    public void contributionCannotExceedTotal() {
        AppCompatActivity a = openList(3);
        View row = openClaimRow(a);
        type(row, R.id.edtTotalAmt, "100");
        type(row, R.id.edtEmpContAmt, "150");
        // Idles the main looper so that work posted by the text changes runs before the fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // "150" against a total of 100 is cut to "15", dropping the last typed digit. The claim
        // becomes 100 − 15 = 85.0, the warning shows, submit stays enabled, and the form's sum
        // reads "Claim: 85.0".
        assertEquals("15", ((TextView) row.findViewById(R.id.edtEmpContAmt)).getText().toString());
        assertEquals("85.0", ((TextView) row.findViewById(R.id.txtClaimAmt)).getText().toString());
        assertTrue(screen(a).contains(" Contribution Amount should less than Total Amount"));
        assertTrue(a.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals("Claim: 85.0", ((TextView) a.findViewById(R.id.txtSumClaim)).getText().toString());

        // Total 1 and contribution 1, then a 2 typed before the 1: cut to "2", still too much, so emptied.
        type(row, R.id.edtTotalAmt, "1");
        type(row, R.id.edtEmpContAmt, "1");
        ((EditText) row.findViewById(R.id.edtEmpContAmt)).getText().insert(0, "2");
        shadowOf(Looper.getMainLooper()).idle();
        // With the contribution emptied, the claim equals the whole total: 1 − 0 = 1.0.
        assertEquals("", ((TextView) row.findViewById(R.id.edtEmpContAmt)).getText().toString());
        assertEquals("1.0", ((TextView) row.findViewById(R.id.txtClaimAmt)).getText().toString());
    }

    @Test
    public void billDatePickerOpensOnTheStoredReturnDate() {
        // commit() writes at once, so the values are in place before the form reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("returndate", "10-Nov-2026").putString("flexibleDays", "3").commit();
        AppCompatActivity a = openList(3);
        View row = openClaimRow(a);
        row.findViewById(R.id.layoutFromDate).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // DatePicker months are zero-based, so 10 is November; the day 10 comes from the stored
        // return date.
        assertEquals(10, picker.getMonth());
        assertEquals(10, picker.getDayOfMonth());
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // The allowed range is the return date plus or minus flexibleDays: 10 − 3 gives 07-Nov and
        // 10 + 3 gives 13-Nov.
        assertEquals("07-Nov-2026", f.format(new Date(picker.getMinDate())));
        assertEquals("13-Nov-2026", f.format(new Date(picker.getMaxDate())));
    }

    /**
     * The tall-screen qualifier leaves room to lay out all three rows at once, so that each can be
     * found by position.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    public void rowMovedUpByARemovalShowsItsOwnParticularGstAndAmounts() {
        AppCompatActivity a = openList(3);
        openClaimRow(a);
        a.findViewById(R.id.btnAddMore).performClick();
        a.findViewById(R.id.btnAddMore).performClick();
        RecyclerView r = a.findViewById(R.id.recyclerExpense);
        // Layout runs again on every poll, because rows added by btnAddMore get view holders only
        // after layout and their spinners fill later.
        waitFor(() -> {
            layout(a);
            return r.getAdapter().getItemCount() == 3 && ((Spinner) StandIn.row(a, R.id.recyclerExpense, 2).findViewById(R.id.spinnerexpenseType)).getCount() == 7;
        });
        ((Spinner) StandIn.row(a, R.id.recyclerExpense, 1).findViewById(R.id.spinnerexpenseType)).setSelection(4);
        ((CheckBox) StandIn.row(a, R.id.recyclerExpense, 1).findViewById(R.id.lblGstApplicable)).setChecked(true);
        ((Spinner) StandIn.row(a, R.id.recyclerExpense, 2).findViewById(R.id.spinnerexpenseType)).setSelection(2);
        type(StandIn.row(a, R.id.recyclerExpense, 1), R.id.edtTotalAmt, "100");
        type(StandIn.row(a, R.id.recyclerExpense, 1), R.id.edtEmpContAmt, "50");
        type(StandIn.row(a, R.id.recyclerExpense, 2), R.id.edtTotalAmt, "20");
        type(StandIn.row(a, R.id.recyclerExpense, 2), R.id.edtEmpContAmt, "10");
        layout(a);

        // Rows 1 and 2 hold different type, GST and amounts, so any values left over from row 1
        // after removal would show on the row that moves up.
        View remove = StandIn.row(a, R.id.recyclerExpense, 1).findViewById(R.id.item_remove);
        remove.performClick();
        remove.performClick(); // a quick second tap, before the list is laid out again
        layout(a);
        // Three rows minus one: the count of two shows that the second tap removed nothing more.
        assertEquals(2, r.getAdapter().getItemCount());
        // The former row 2 now sits at position 1 and must show its own values: type 2, no GST,
        // total 20.0, contribution 10.0 and claim 20 − 10 = 10.0.
        View moved = r.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(2, ((Spinner) moved.findViewById(R.id.spinnerexpenseType)).getSelectedItemPosition());
        assertTrue(!((CheckBox) moved.findViewById(R.id.lblGstApplicable)).isChecked());
        assertEquals("20.0", ((TextView) moved.findViewById(R.id.edtTotalAmt)).getText().toString());
        assertEquals("10.0", ((TextView) moved.findViewById(R.id.edtEmpContAmt)).getText().toString());
        assertEquals("10.0", ((TextView) moved.findViewById(R.id.txtClaimAmt)).getText().toString());
    }

    @Test
    public void raiseClaimWithAttachmentIsListedAsPending() throws Exception {
        AppCompatActivity a = openList(3);
        View row = openClaimRow(a);
        // Submitting the empty form stops at the first check, the missing title.
        a.findViewById(R.id.btnSubmit).performClick();
        assertTrue(screen(a).contains("Please Enter Expense Title"));

        ((TextView) a.findViewById(R.id.edtExpenseTitle)).setText("Site visit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes
        // Month 11 is zero-based December, which the detail later shows as "Claim on:
        // 01-Dec-2026".
        pickDate(row.findViewById(R.id.layoutFromDate), 2026, 11, 1);
        type(row, R.id.edtBillNumber, "B-77");
        type(row, R.id.edtExpanseDetail, "taxi");
        ((Spinner) row.findViewById(R.id.spinnerexpenseType)).setSelection(4);
        // Total 500 minus contribution 100 gives the 400 that the detail screen must show.
        type(row, R.id.edtTotalAmt, "500");
        type(row, R.id.edtEmpContAmt, "100");
        shadowOf(Looper.getMainLooper()).idle();

        // The attachment: the picker's gallery option, then the picked image comes back.
        row.findViewById(R.id.txtAttachment).performClick();
        // Idles the looper so the attachment picker that the click opens is shown before the
        // result is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's result is handed straight to the form fragment in layout_fragment, as if
        // the gallery had returned it.
        Fragment form = a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // A real three-byte file in the cache directory gives the returned Uri an existing file to
        // upload.
        File picked = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Request code 1 with RESULT_OK and the file's Uri is the result that this form treats as
        // the picked gallery image.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForText(a, "File Uploaded Successfully");
        layout(a);
        // The pattern allows no slash before the name, so the field shows the file name and not
        // its full path.
        assertTrue(((TextView) row.findViewById(R.id.attachment)).getText().toString().matches("[^/]*picked\\.jpg"));

        a.findViewById(R.id.btnSubmit).performClick();
        // btnDone only appears on the success screen, so waiting for it marks the end of the
        // submit.
        waitFor(() -> a.findViewById(R.id.btnDone) != null);
        assertEquals("Expense Claimed Successfully", ((TextView) a.findViewById(R.id.txtHeader)).getText().toString());

        // The list should now hold the three seeded expenses plus the new claim.
        AppCompatActivity b = openList(4);
        RecyclerView list = b.findViewById(R.id.expRecycler);
        View newRow = null;
        // The new row is found by its title rather than by position. If no row matches, newRow
        // stays null and the next assertion throws.
        for (int i = 0; i < 4; i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) v.findViewById(R.id.txtTitle)).getText().toString().equals("Site visit")) newRow = v;
        }
        assertEquals("Pending", ((TextView) newRow.findViewById(R.id.txtStatus)).getText().toString());
        newRow.performClick();
        waitForText(b, "Bill No.: B-77");
        layout(b);
        List<String> s = screen(b);
        assertTrue(s.contains("Claim on: 01-Dec-2026"));
        assertTrue(s.contains("Local Conveyance"));
        // Either decimal format is accepted for the 400 claim.
        assertTrue(s.contains("400.0") || s.contains("400.00"));
        assertTrue(s.contains("View Image"));
    }
}
