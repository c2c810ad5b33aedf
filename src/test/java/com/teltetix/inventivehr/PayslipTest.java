/*
 * Drives the payslip screen reached from HomeActivity's dashboard tile against the HTTP server
 * that StandIn starts, signed in as emp01 before every test. openPayslip opens the screen and
 * waits for the month list. sendCode picks a month, asks for a code and reads the issued value
 * back out of the server's codes map. verify types that value and submits it. The helpers must run
 * in that order on one activity. The tests cover unlocking the figures, a wrong code, a PDF handed
 * to DownloadManager whose server copy is removed on completion, and a code request abandoned by
 * going back.
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.rows;
import static com.teltetix.inventivehr.StandIn.screen;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static com.teltetix.inventivehr.StandIn.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.teltetix.inventivehr.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayslipTest {
    /**
     * One application context serves the server start, the sign-in and the DownloadManager lookup,
     * so they all see the same app state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.startServer(context);
        // Every assertion on names and figures below assumes emp01's data, for example "Ravi
        // Kumar".
        StandIn.signIn(context, "emp01");
    }

    // Opens the payslip from the dashboard tile and waits for the months of the first year.
    private AppCompatActivity openPayslip() {
        // setup() takes the activity through create, start and resume, so the layoutPayslip tile
        // exists and can be clicked.
        AppCompatActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a.findViewById(R.id.layoutPayslip).performClick();
        // The spinner may not exist until the payslip page is shown, so the null check comes
        // before the cast. A count of one or less means the months have not loaded yet.
        waitFor(() -> a.findViewById(R.id.spinnerMonth) != null && ((Spinner) a.findViewById(R.id.spinnerMonth)).getCount() > 1);
        layout(a);
        return a;
    }

    // Chooses a month and sends the code; answers the code the stand-in "texted".
    private String sendCode(AppCompatActivity a) {
        ((Spinner) a.findViewById(R.id.spinnerMonth)).setSelection(3);
        // Runs the posted selection callback, so the code section's visibility reflects the chosen
        // month before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The code section becomes visible only after a month is chosen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lytOTP).getVisibility());
        a.findViewById(R.id.btnSendOTP).performClick();
        // layout_otp turns visible once the send request has answered, which means the server has
        // issued a code.
        waitFor(() -> a.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        String code = null;
        // The codes map holds codes for several purposes. The loop keeps the value of the last key
        // starting with "payslip" in iteration order, and returns null if none was issued.
        for (Map.Entry<String, String> e : StandIn.server.codes.entrySet()) {
            if (e.getKey().startsWith("payslip")) code = e.getValue();
        }
        return code;
    }

    /**
     * Types the code into otp_view and presses verify. The caller waits for the outcome, because
     * the check runs in the background.
     */
    private void verify(AppCompatActivity a, String code) {
        ((TextView) a.findViewById(R.id.otp_view)).setText(code);
        a.findViewById(R.id.btnVerify).performClick();
    }

    @Test
    public void codeUnlocksPayslipWithFigures() {
        AppCompatActivity a = openPayslip();
        a.findViewById(R.id.btnSendOTP).performClick();
        // No month is selected yet, because openPayslip leaves the spinner untouched, so pressing
        // send only shows the prompt.
        assertTrue(screen(a).contains("Please Select Month and Year"));

        String code = sendCode(a);
        layout(a);
        // The resend countdown starts as soon as a code is sent.
        assertTrue(((TextView) a.findViewById(R.id.txtTimer)).getText().toString().startsWith("Resend OTP in ("));
        verify(a, code);
        waitFor(() -> a.findViewById(R.id.pdf_content).getVisibility() == View.VISIBLE);
        // pdf_content turns visible before its lists fill, so the test waits separately for the
        // four earning rows.
        waitFor(() -> rows(a, R.id.recyclerEarning) == 4);
        layout(a);
        List<String> s = screen(a);
        assertTrue(s.contains("Ravi Kumar"));
        assertTrue(s.contains("Basic"));
        // The basic pay appears with two decimal places.
        assertTrue(s.contains("30000.00"));
        assertTrue(s.contains("Provident Fund"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lout_leavedetails).getVisibility());
    }

    @Test
    public void wrongCodeKeepsFormClosed() {
        AppCompatActivity a = openPayslip();
        String code = sendCode(a);
        // Picks a value that is sure to differ from the real code: "111111" when the real one is
        // "000000", otherwise "000000".
        verify(a, code.equals("000000") ? "111111" : "000000");
        waitForText(a, "Invalid OTP");
        // Idles after the error appears, so that any UI work posted alongside it has run before
        // pdf_content is checked.
        shadowOf(Looper.getMainLooper()).idle();
        layout(a);
        assertEquals(View.GONE, a.findViewById(R.id.pdf_content).getVisibility());
        assertFalse(screen(a).contains("Basic"));
    }

    @Test
    public void downloadPdfAndDeleteServerCopy() {
        // Storage write is granted before the screen opens. The test then expects a request aimed
        // at a path under /Download/.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity a = openPayslip();
        verify(a, sendCode(a));
        // controlLayout holds the download button and turns visible only once the code has been
        // accepted.
        waitFor(() -> a.findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE);
        // Clicking generate_pdf makes the server store one more file (checked below), so the
        // current count is the baseline.
        int served = StandIn.server.files.size();

        a.findViewById(R.id.generate_pdf).performClick();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Exactly one request is expected. The shadow assigns its id, so the loop scans upward
        // from 0 to find it.
        waitFor(() -> sdm.getRequestCount() == 1);
        long id = 0;
        while (sdm.getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(id));
        // The download points at the generated file under the server's /files/ path.
        assertTrue(request.getUri().toString().startsWith(StandIn.server.baseUrl() + "/files/"));
        assertTrue(request.getDestination().getPath().endsWith(".pdf"));
        assertTrue(request.getDestination().getPath().contains("/Download/"));
        assertEquals(served + 1, StandIn.server.files.size());

        // The download completes: the server's copy is deleted.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Completion is broadcast with the request's id, and the file count must fall back to the
        // baseline, which means the generated file was deleted.
        waitFor(() -> StandIn.server.files.size() == served);
    }

    // The code is asked for, and the user goes back before the answer comes.
    @Test
    public void codeAnsweredAfterTheUserWentBackIsDropped() {
        AppCompatActivity a = openPayslip();
        ((Spinner) a.findViewById(R.id.spinnerMonth)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Background work is held, so both the send and the back press happen before any reply is
        // processed.
        StandIn.whileBackgroundWorkHeld(() -> {
            a.findViewById(R.id.btnSendOTP).performClick();
            a.findViewById(R.id.backArrow).performClick();
        });
        // Releasing the work delivers the reply to a screen the user has already left. Reaching
        // the assertion without a crash is part of what the test checks.
        StandIn.finishBackgroundWork();
        // The request did reach the server, which issued a payslip code even though the answer was
        // dropped.
        assertTrue(StandIn.server.codes.keySet().stream().anyMatch(k -> k.startsWith("payslip")));
    }
}
