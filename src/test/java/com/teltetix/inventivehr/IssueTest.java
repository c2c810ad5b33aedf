/*
 * Drives the issue tracker screens of IssueTrackerActivity through Robolectric: the list of the
 * user's issues, the raise form with its application, priority and issue-type spinners, the update
 * form, and picture attachments from the camera and the gallery. Each test opens the list, waits
 * with StandIn's waitFor or until helpers until the server's answers have filled the views, works
 * the views, then checks the screen and the JSON records in StandIn.server's "issues" array and
 * its uploaded files map. The issue-type spinner fills only after an application's answer arrives,
 * so the tests wait on it before they submit or update.
 */
package com.teltetix.inventivehr;

import static com.teltetix.inventivehr.StandIn.layout;
import static com.teltetix.inventivehr.StandIn.rows;
import static com.teltetix.inventivehr.StandIn.screen;
import static com.teltetix.inventivehr.StandIn.waitFor;
import static com.teltetix.inventivehr.StandIn.waitForText;
import static com.teltetix.inventivehr.StandIn.row;
import static com.teltetix.inventivehr.StandIn.rowText;
import static com.teltetix.inventivehr.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.activity.IssueTrackerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class IssueTest {
    /**
     * The Robolectric application, shared by the server start, the sign-in, the permission grants
     * and the cache files the gallery tests write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each activity opens as emp01 against the server's data; several
     * tests then change that data in place before they open a screen.
     */
    @Before
    public void setUp() {
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    /**
     * Builds and sets up the activity, then blocks until the recycler holds count rows, which only
     * happens once the list answer has reached the adapter; the layout pass makes the row views
     * exist for screen, row and rowText. Callers pass 1 for the one issue the list starts with.
     */
    private AppCompatActivity openList(int count) {
        AppCompatActivity a = Robolectric.buildActivity(IssueTrackerActivity.class).setup().get();
        // Without this wait the rows would be read before the asynchronous answer fills the
        // adapter, and the count would still be 0.
        waitFor(() -> rows(a, R.id.ticketRecycler) == count);
        layout(a);
        return a;
    }

    private static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Linear search over the spinner's items with equals against the label; returns -1 when the
     * label is absent, which the until conditions use as a "not loaded yet" test with >= 0.
     */
    private static int position(Activity a, int id, String item) {
        Spinner s = spinner(a, id);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    /**
     * Selects by label rather than index, so a test does not depend on the order or the ids the
     * server sends; callers wait for the label to be present first.
     */
    private static void select(Activity a, int id, String item) {
        spinner(a, id).setSelection(position(a, id, item));
    }

    /**
     * Used by tests that only need a ready form: one list row, the new-issue button, then the
     * three applications and a non-empty issue-type list.
     */
    private AppCompatActivity openForm() {
        AppCompatActivity a = openList(1);
        a.findViewById(R.id.btn_ticket).performClick();
        // The first application's issue types come in a second answer, after the applications;
        // the form refuses a submit until one of them is selected.
        until(a, () -> a.findViewById(R.id.spinner_application) != null && spinner(a, R.id.spinner_application).getCount() == 3
                && spinner(a, R.id.spinner_issuetype).getCount() > 0);
        return a;
    }

    /**
     * The first half checks the one issue's row; the second empties the server's issues and opens
     * a fresh activity, because the first one has already loaded its list.
     */
    @Test
    public void myIssuesShowIdStatusAndEmptyMessage() {
        AppCompatActivity a = openList(1);
        List<String> s = screen(a);
        assertTrue(s.contains("Issue ID: TKT-0007"));
        assertTrue(s.contains("Ravi Kumar"));
        assertTrue(s.stream().anyMatch(t -> t.startsWith("Raised on: ")));
        assertTrue(s.contains("Open"));

        // Gson's asList is a view backed by the array, so clearing it empties the issues the
        // server will answer with.
        StandIn.server.arr("issues").asList().clear();
        AppCompatActivity b = Robolectric.buildActivity(IssueTrackerActivity.class).setup().get();
        waitForText(b, "You haven't raised any Issue till now.");
    }

    /**
     * Walks the whole raise flow: the empty-field messages in their order, the spinners, a camera
     * picture through the picker dialog and permission page, then the submit and the saved record.
     */
    @Test
    public void raiseIssueWithCameraPictureIsListedOpen() {
        AppCompatActivity a = openList(1);
        a.findViewById(R.id.btn_ticket).performClick();
        waitFor(() -> a.findViewById(R.id.spinner_application) != null && spinner(a, R.id.spinner_application).getCount() == 3);
        // With both fields empty the form names the title first; the description message only
        // comes after the title is filled.
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Please Enter Title");
        ((TextView) a.findViewById(R.id.edtTitle)).setText("Payslip missing");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes
        a.findViewById(R.id.btnSubmit).performClick();
        waitForText(a, "Please Enter Description");
        ((TextView) a.findViewById(R.id.edtDescription)).setText("November payslip is not there.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes

        // Index 1 is the second application and index 2 the third priority; with the default ids
        // those are sent as "2" and "3", as the asserts below show.
        spinner(a, R.id.spinner_application).setSelection(1);
        spinner(a, R.id.spinner_issuepriority).setSelection(2);
        // Picking an application reloads the issue types; the wait ends when the new list's first
        // entry is that application's first type.
        until(a, () -> spinner(a, R.id.spinner_issuetype).getCount() > 0
                && "Payslip Not Generated".equals(spinner(a, R.id.spinner_issuetype).getItemAtPosition(0)));

        // Camera: the picker, the permission check, then the camera page's capture.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The attachment link opens a chooser dialog; idling shows it so its camera row can be
        // clicked.
        a.findViewById(R.id.txtAttachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseCameraLayout).performClick();
        // The first started page is Dexter's permission page; with the permissions granted above
        // it finishes in onCreate, which the assert checks.
        Intent dexter = shadowOf((Application) context).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(DexterActivity.class, dexter).setup().get().isFinishing());
        // Robolectric does not record the camera page started inside the permission page's
        // onCreate, so the test opens it with the intent the form sends.
        Intent camera = new Intent(context, CameraActivity.class).putExtra("pageAction", true);
        AppCompatActivity cam = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        ((ViewGroup) cam.findViewById(R.id.fragment_container)).getChildAt(0).performClick();
        waitForText(a, "File Uploaded Successfully");
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_image).getVisibility());

        // The submit goes back to the list, which now has two rows; the new issue is the second
        // entry of the server's array.
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> a.findViewById(R.id.ticketRecycler) != null && rows(a, R.id.ticketRecycler) == 2);
        layout(a);
        assertEquals("Open", rowText(a, R.id.ticketRecycler, 0, R.id.txtStatus).getText().toString());
        JsonObject saved = StandIn.server.arr("issues").get(1).getAsJsonObject();
        assertEquals("Payslip missing", saved.get("Title").getAsString());
        assertEquals("2", saved.get("ApplicationType").getAsString());
        assertEquals("3", saved.get("IssuePriority").getAsString());
        // Either of Payroll's two issue types, 3 or 4, is accepted, since the test does not choose
        // one.
        assertTrue(saved.get("IssueType").getAsString().matches("[34]"));
        assertTrue(saved.get("Attachment").getAsString().contains("files/"));
    }

    /**
     * Remaps each application and priority id to id*10+7, so Payroll (2) becomes 27 and Low (3)
     * becomes 37; the issue types' ApplicationType gets the same remap so each type still belongs
     * to its application, while the types' own ids stay as they are, which is why IssueType is
     * still "4".
     */
    @Test
    public void raiseIssueSendsTheServersApplicationAndPriorityIds() {
        // The server's ids need not be 1..n in the lists' order.
        for (String list : new String[]{"issueApplications", "issuePriorities"}) {
            for (JsonElement e : StandIn.server.arr(list)) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("ID", o.get("ID").getAsInt() * 10 + 7);
            }
        }
        for (JsonElement e : StandIn.server.arr("issueTypes")) {
            JsonObject o = e.getAsJsonObject();
            // The issue types hold ApplicationType as a string, so the remapped value is written
            // back as a string too.
            o.addProperty("ApplicationType", String.valueOf(o.get("ApplicationType").getAsInt() * 10 + 7));
        }
        AppCompatActivity a = openForm();
        ((TextView) a.findViewById(R.id.edtTitle)).setText("Tax wrong");
        ((TextView) a.findViewById(R.id.edtDescription)).setText("The tax on my payslip is too high.");
        select(a, R.id.spinner_application, "Payroll");
        select(a, R.id.spinner_issuepriority, "Low");
        // The type list reloads for Payroll after the selection; selecting Tax Calculation before
        // it arrives would pass -1.
        until(a, () -> position(a, R.id.spinner_issuetype, "Tax Calculation") >= 0);
        select(a, R.id.spinner_issuetype, "Tax Calculation");
        layout(a);

        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> a.findViewById(R.id.ticketRecycler) != null && rows(a, R.id.ticketRecycler) == 2);
        JsonObject saved = StandIn.server.arr("issues").get(1).getAsJsonObject();
        assertEquals("27", saved.get("ApplicationType").getAsString());
        assertEquals("37", saved.get("IssuePriority").getAsString());
        assertEquals("4", saved.get("IssueType").getAsString());
    }

    /**
     * Opens the existing issue, waits for its two issue types, then moves it to Payroll; the
     * update must send one of Payroll's types (3 or 4) and not the issue's earlier type.
     */
    @Test
    public void updateIssueToAnotherApplicationSendsItsIssueType() {
        AppCompatActivity a = openList(1);
        row(a, R.id.ticketRecycler, 0).performClick();
        until(a, () -> a.findViewById(R.id.btn_update) != null && spinner(a, R.id.spinner_issuetype).getCount() == 2);
        select(a, R.id.spinner_application, "Payroll");
        until(a, () -> position(a, R.id.spinner_issuetype, "Tax Calculation") >= 0);
        layout(a);
        a.findViewById(R.id.btn_update).performClick();
        waitFor(() -> a.findViewById(R.id.ticketRecycler) != null && rows(a, R.id.ticketRecycler) == 1);
        JsonObject saved = StandIn.server.arr("issues").get(0).getAsJsonObject();
        assertEquals("2", saved.get("ApplicationType").getAsString());
        // The message argument puts the sent value in the failure report.
        assertTrue(saved.get("IssueType").getAsString(), saved.get("IssueType").getAsString().matches("[34]"));
    }

    /**
     * Submits and then leaves the form while the background work is held, and does the same for an
     * update; the app must go on working and both requests must still reach the server.
     */
    @Test
    public void leavingTheFormsWhileTheServerAnswersKeepsTheApp() {
        AppCompatActivity a = openForm();
        ((TextView) a.findViewById(R.id.edtTitle)).setText("Payslip missing");
        ((TextView) a.findViewById(R.id.edtDescription)).setText("November payslip is not there.");
        layout(a);
        StandIn.whileBackgroundWorkHeld(() -> {
            a.findViewById(R.id.btnSubmit).performClick();
            a.findViewById(R.id.backArrow).performClick();
        });
        // Two rows show that the held submit was still carried out after the form was left.
        waitFor(() -> a.findViewById(R.id.ticketRecycler) != null && rows(a, R.id.ticketRecycler) == 2);

        // Row 1 is the original issue: the final assert reads issues[0], so the list shows the
        // newly raised issue first.
        row(a, R.id.ticketRecycler, 1).performClick();
        until(a, () -> a.findViewById(R.id.btn_update) != null && spinner(a, R.id.spinner_issuetype).getCount() == 2);
        StandIn.whileBackgroundWorkHeld(() -> {
            a.findViewById(R.id.btn_update).performClick();
            a.findViewById(R.id.backArrow).performClick();
        });
        // Lets the held update run to its end before the server's record is read.
        StandIn.finishBackgroundWork();
        // "In process" is the status an update produces, as updateIssueShowsNewStatusInList also
        // shows.
        assertEquals("In process", StandIn.server.arr("issues").get(0).getAsJsonObject().get("Status").getAsString());
    }

    /**
     * Native graphics make Bitmap pixels and JPEG encoding real, so the file size and the
     * compression are real as well.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullSizeGalleryPhotoIsCompressedUploadedAndPreviewed() throws Exception {
        AppCompatActivity a = openList(1);
        a.findViewById(R.id.btn_ticket).performClick();
        waitFor(() -> a.findViewById(R.id.spinner_application) != null);
        Bitmap photo = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the file size, the same on every run.
        Random random = new Random(7);
        for (int y = 0; y < 700; y++) {
            // Opaque random colours: the alpha byte is forced to 0xFF and the other 24 bits are
            // random; noise like this compresses poorly.
            for (int x = 0; x < 700; x++) photo.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
        }
        File picked = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picked file must start above 200 KB, or the size check after the upload would prove
        // nothing.
        assertTrue(picked.length() > 200 * 1024);

        Fragment form = a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // Hands the form a gallery result directly, with request code 1 and the file's URI, as a
        // picker would return it.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForText(a, "File Uploaded Successfully");
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_image).getVisibility());
        assertEquals(1, StandIn.server.files.keySet().stream().filter(n -> n.endsWith("photo.jpg")).count());
        // Every upload named photo.jpg must be at most 200 KB, so the 700x700 picture was shrunk
        // before it was sent.
        StandIn.server.files.forEach((name, bytes) -> assertTrue(!name.endsWith("photo.jpg") || bytes.length <= 200 * 1024));
        until(a, () -> ((ImageView) a.findViewById(R.id.img_attachment)).getDrawable() != null);
    }

    /**
     * Attaches one real picture and deletes it, then sends two results that have no local file;
     * neither may show a preview or add an upload, so the count stays at the first picture's one.
     */
    @Test
    public void pickedImagesWithoutAPathAttachNothing() throws Exception {
        AppCompatActivity a = openForm();
        File picked = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Fragment form = a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForText(a, "File Uploaded Successfully");
        a.findViewById(R.id.img_delete).performClick();

        // Newer systems' Downloads provider: its document ids are not numbers.
        String downloads = "com.android.providers.downloads.documents";
        // Registers a document provider for the Downloads authority, so the URI built below is
        // recognised as a document of that provider.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "msf:31")));
        // A cloud provider's picture has no local path.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/photos/9")));
        // Lets any work the two results started finish before the checks.
        StandIn.finishBackgroundWork();

        assertEquals(View.GONE, a.findViewById(R.id.cardview_image).getVisibility());
        assertEquals(1, StandIn.server.files.keySet().stream().filter(n -> n.endsWith("photo.jpg")).count());
    }

    /**
     * The opened form is filled from the stored issue; after a description change and an update
     * the row reads "In process" with a last-update line, and the issue type stays "5", App
     * Crash's id.
     */
    @Test
    public void updateIssueShowsNewStatusInList() {
        AppCompatActivity a = openList(1);
        row(a, R.id.ticketRecycler, 0).performClick();
        until(a, () -> a.findViewById(R.id.btn_update) != null && spinner(a, R.id.spinner_issuetype).getCount() == 2);
        assertEquals("App closes on check-in", ((TextView) a.findViewById(R.id.edtTitle)).getText().toString());
        assertEquals("Inventive HR App", spinner(a, R.id.spinner_application).getSelectedItem());
        assertEquals("Medium", spinner(a, R.id.spinner_issuepriority).getSelectedItem());
        assertEquals("App Crash", spinner(a, R.id.spinner_issuetype).getSelectedItem());

        ((TextView) a.findViewById(R.id.edtDescription)).setText("Still closing after the update.");
        a.findViewById(R.id.btn_update).performClick();
        waitFor(() -> a.findViewById(R.id.ticketRecycler) != null && rows(a, R.id.ticketRecycler) == 1);
        layout(a);
        assertEquals("In process", rowText(a, R.id.ticketRecycler, 0, R.id.txtStatus).getText().toString());
        assertTrue(screen(a).stream().anyMatch(t -> t.startsWith("Last Update on: ")));
        JsonObject saved = StandIn.server.arr("issues").get(0).getAsJsonObject();
        assertEquals("Still closing after the update.", saved.get("Details").getAsString());
        assertEquals("5", saved.get("IssueType").getAsString());
    }

    /**
     * Over 200 KB but made of random bytes, so no resize step can decode it; the file must still
     * be uploaded under its own name.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryFileThatCannotBeShrunkIsStillUploaded() throws Exception {
        AppCompatActivity a = openList(1);
        a.findViewById(R.id.btn_ticket).performClick();
        waitFor(() -> a.findViewById(R.id.spinner_application) != null);
        // A damaged picture over 200 KB: no resize step can decode it.
        byte[] damaged = new byte[300 * 1024];
        // A fixed seed keeps the damaged bytes the same on every run.
        new Random(3).nextBytes(damaged);
        File picked = new File(context.getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(damaged);
        }

        Fragment form = a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForText(a, "File Uploaded Successfully");
        assertEquals(1, StandIn.server.files.keySet().stream().filter(n -> n.endsWith("scan.jpg")).count());
    }
}
