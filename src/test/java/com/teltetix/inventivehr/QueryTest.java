/*
 * Tests QueryActivity: the list of raised queries, the detail page, a back press while the detail
 * loads, and raising a query with a camera picture. openList builds a new activity and waits until
 * the list has exactly the given number of rows, so the count must match the server's queries for
 * the signed-in user: two to start with, three after one is raised. StandIn's row, rows, rowText
 * and screen helpers read the list and visible texts after layout.
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.row;
import static com.teltetix.inventivehr.StandIn.rowText;
import static com.teltetix.inventivehr.StandIn.rows;
import static com.teltetix.inventivehr.StandIn.screen;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static com.teltetix.inventivehr.StandIn.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.activity.QueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    private AppCompatActivity openList(int count) {
        AppCompatActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
        // Waits for an exact count, because a number that never matches would keep the test
        // waiting.
        waitFor(() -> rows(a, R.id.questRecycler) == count);
        layout(a);
        return a;
    }

    @Test
    public void myQueriesShowStatusesAndEmptyMessage() {
        AppCompatActivity a = openList(2);
        List<String> s = screen(a);
        assertTrue(s.contains("Query ID: Q0013"));
        assertTrue(s.contains("Pending"));
        assertTrue(s.contains("Viewed"));
        // The second row's status is drawn in the approved colour.
        assertEquals(context.getColor(R.color.status_approved), rowText(a, R.id.questRecycler, 1, R.id.txtResponse).getCurrentTextColor());
        assertTrue(s.contains("Salary credited late"));
        assertTrue(s.stream().anyMatch(t -> t.startsWith("Raised On: ")));

        StandIn.signIn(context, "mgr01");
        AppCompatActivity b = Robolectric.buildActivity(QueryActivity.class).setup().get();
        // mgr01 has raised no queries, so the screen shows the empty message.
        waitForText(b, "You haven't raised any query till now.");
    }

    @Test
    public void rowOpensDetailWithHrAndResponses() {
        AppCompatActivity a = openList(2);
        // The second row is query Q0012, whose detail carries the HR reply and the responders.
        row(a, R.id.questRecycler, 1).performClick();
        waitForText(a, "The payroll run was delayed by the bank holiday.");
        layout(a);
        List<String> s = screen(a);
        assertTrue(s.contains("Q0012"));
        assertTrue(s.contains("Viewed"));
        assertTrue(s.contains("Salary"));
        assertTrue(s.contains("View Image"));
        assertTrue(s.contains("Anita Sharma"));
        assertTrue(s.contains("Meera Iyer"));
    }

    @Test
    public void backBeforeTheDetailArrivesKeepsTheApp() {
        AppCompatActivity a = openList(2);
        StandIn.whileBackgroundWorkHeld(() -> {
            row(a, R.id.questRecycler, 1).performClick();
            // Idles after the row click, so the detail request is issued before the back press.
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.backArrow).performClick();
        });
        // The list's own request runs after the detail's, so its rows come after the detail's answer.
        waitFor(() -> rows(a, R.id.questRecycler) == 2);
        // The list survives the late detail answer and still shows its rows.
        assertTrue(screen(a).contains("Salary credited late"));
    }

    @Test
    public void raiseQueryWithCameraPictureIsListedAsPending() {
        AppCompatActivity a = openList(2);
        a.findViewById(R.id.btnQuery).performClick();
        waitFor(() -> a.findViewById(R.id.spinnerQueryType) != null);
        View submit = a.findViewById(R.id.btnSubmit);
        submit.performClick();
        // Validation runs in order: query type, then title, then message, one message per submit.
        waitForText(a, "please select query type !!");
        ((Spinner) a.findViewById(R.id.spinnerQueryType)).setSelection(1);
        submit.performClick();
        waitForText(a, "Please Enter Title");
        ((TextView) a.findViewById(R.id.edtTitle)).setText("Form 16");
        submit.performClick();
        waitForText(a, "Please Enter Message");
        ((TextView) a.findViewById(R.id.edtMessage)).setText("Please share my Form 16.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes

        // The picker's camera option opens the camera page; its capture hands the picture back.
        a.findViewById(R.id.txtAttachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The attachment picker is a dialog, and its camera option opens CameraActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseCameraLayout).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Built from the launched intent, so the camera page receives what the query screen sent.
        AppCompatActivity cam = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        ((ViewGroup) cam.findViewById(R.id.fragment_container)).getChildAt(0).performClick();
        assertTrue(cam.isFinishing());
        // The captured picture is uploaded from the query screen as soon as it comes back.
        waitForText(a, "File Uploaded Successfully");

        submit.performClick();
        waitFor(() -> a.findViewById(R.id.btnDone) != null);
        // A success dialog with btnDone replaces the form.
        assertEquals("Query Raised Successfully", ((TextView) a.findViewById(R.id.txtHeader)).getText().toString());

        AppCompatActivity b = openList(3);
        // The new query is listed first and starts out as Pending.
        assertEquals("Form 16", rowText(b, R.id.questRecycler, 0, R.id.txtTitle).getText().toString());
        assertEquals("Pending", rowText(b, R.id.questRecycler, 0, R.id.txtResponse).getText().toString());
        // On the server it is appended after the two seeded queries, at index 2.
        JsonObject saved = StandIn.server.arr("queries").get(2).getAsJsonObject();
        assertEquals("Salary", saved.get("QueryType").getAsString());
        // The attachment is stored as a URL.
        assertTrue(saved.get("Attachment").getAsString().startsWith("http"));
    }
}
