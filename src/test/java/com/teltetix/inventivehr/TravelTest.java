/*
 * Robolectric tests of the travel list, request form, request details, TERF form and team TA entry
 * screens, run against a fresh HrStubServer with emp01 signed in for each test. Helpers tap views,
 * type with setText and wait through StandIn until server replies appear on screen. Attachments go
 * through the bottom sheet, Dexter's permission activity and a result Intent that the test answers
 * by hand. Three tests hold or stop background work to check that a reply arriving after the user
 * left changes nothing. Row and entry counts come from the server's seed data.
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

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.karumi.dexter.DexterActivity;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.activity.MyCoinActivity;
import com.teltetix.inventivehr.activity.TravelActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import hrstub.HrStubServer;

@RunWith(RobolectricTestRunner.class)
public class TravelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new server per test brings back the seed data, such as emp01's two requests. It must start
     * before signIn, which reads its users.
     */
    @Before
    public void setUp() {
        StandIn.startServer(context);
        StandIn.signIn(context, "emp01");
    }

    private AppCompatActivity openList(int count) {
        // setup() resumes the activity, and the list request then runs in the background.
        AppCompatActivity a = Robolectric.buildActivity(TravelActivity.class).setup().get();
        // The wait is for the exact count, so after a new request is raised the list is read only
        // once the third row has arrived.
        waitFor(() -> rows(a, R.id.travelRecycler) == count);
        // Layout binds the view holders that row() needs.
        layout(a);
        return a;
    }

    private View row(AppCompatActivity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.travelRecycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void openDetails(AppCompatActivity a, String travelNo) {
        // The first row is always opened; travelNo only confirms which request's details came up.
        row(a, 0).performClick();
        waitForText(a, travelNo);
        layout(a);
    }

    /** The done page comes 800 ms after the server's answer. */
    private static void waitForDone(AppCompatActivity a, String header) {
        waitFor(() -> {
            // A paused looper runs only tasks that are due. Advancing its clock 100 ms per try
            // lets the 800 ms delayed done page run after about eight tries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen(a).contains(header);
        });
    }

    /** Taps the view and lets the main thread show what it posts (snackbars). */
    private static void click(AppCompatActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(AppCompatActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The request form's attachment: picker, gallery, Dexter (granted), then the gallery answers with the picked Uri. */
    private static void pickFromGallery(AppCompatActivity a, Uri picked) {
        a.findViewById(R.id.txtAttachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomSheetDialogFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetDialogFragment).findFirst().get()).getDialog().findViewById(R.id.chooseGalleryLayout).performClick();
        answerPicker(a, picked);
    }

    /** Dexter asks for the storage permissions (granted), then the picker started for result answers with the Uri. */
    private static void answerPicker(AppCompatActivity a, Uri picked) {
        // Granting before Dexter's activity runs makes its check report the permissions as
        // granted.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // peek does not consume. A started activity with a component is Dexter's screen, which
        // needs setup before the picker is started.
        if (shadowOf(a).peekNextStartedActivity().getComponent() != null) { // Dexter's screen, unless one is still open
            Robolectric.buildActivity(DexterActivity.class, shadowOf(a).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Taking it from this list as well keeps the next answerPicker's peek from finding this
        // old picker instead of what the next pick starts.
        shadowOf(a).getNextStartedActivity(); // the same picker, among all started activities
        // receiveResult delivers onActivityResult for that exact intent, with RESULT_OK and the
        // picked Uri as data.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsOwnRequestsOrEmptyMessage() {
        AppCompatActivity a = openList(2);
        List<String> s = screen(a);
        assertTrue(s.contains("Travel No. TR-0055"));
        assertTrue(s.contains("Travel No. TR-0048"));
        assertTrue(s.contains("Mumbai"));
        TextView status = row(a, 0).findViewById(R.id.txtStatus);
        assertEquals("Approved", status.getText().toString());
        // The colour is compared with the resource value, so a status drawn in another colour
        // fails even when the text matches.
        assertEquals(context.getColor(R.color.status_approved), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.txtTerf).getVisibility());
        // Only the first of the two seeded requests shows its TERF marker.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.txtTerf).getVisibility());

        // mgr01 replaces emp01 as the stored user and has no travel requests, so the new screen
        // shows both empty-list messages.
        StandIn.signIn(context, "mgr01");
        AppCompatActivity b = Robolectric.buildActivity(TravelActivity.class).setup().get();
        waitForText(b, "You haven't apply any travel till now.");
        assertTrue(screen(b).contains("No Data Found!"));
    }

    @Test
    public void raiseRequestWithPhotoAppearsAsPending() {
        AppCompatActivity a = openRequestForm();
        layout(a); // the state spinners pick Uttar Pradesh and load its cities
        // Both city fields get adapters only once the selected state's cities come back from the
        // server.
        waitFor(() -> ((AutoCompleteTextView) a.findViewById(R.id.edtCityName)).getAdapter() != null
                && ((AutoCompleteTextView) a.findViewById(R.id.edtCityNameDest)).getAdapter() != null);
        // With no project chosen, submitting stops at the project check before anything is sent.
        click(a, R.id.btnSubmit);
        assertTrue(screen(a).contains("Please Select Project"));

        ((Spinner) a.findViewById(R.id.spinnerProject)).setSelection(2); // HRMS Portal
        type(a, R.id.edtContactNo, "9876543210");
        type(a, R.id.edtEmergencyContact, "9123456789");
        type(a, R.id.edtPurpose, "Client visit & review");
        type(a, R.id.edtCityName, "Lucknow");
        type(a, R.id.edtCityNameDest, "Noida");
        type(a, R.id.edtPlace, "Home");
        type(a, R.id.edtPlaceDestination, "Client office");
        // Months are zero-based here, so this is 28 to 30 December 2026.
        pickDate(a.findViewById(R.id.layoutDepartDate), 2026, 11, 28);
        pickDate(a.findViewById(R.id.layoutReturnDate), 2026, 11, 30);
        // The first child is the first requirement row, since the list sits at its top after
        // layout; its CheckBox uses the id txtStatus.
        ViewGroup hotel = (ViewGroup) ((RecyclerView) a.findViewById(R.id.travelRequestList)).getChildAt(0);
        ((android.widget.CheckBox) hotel.findViewById(R.id.txtStatus)).setChecked(true);
        ((TextView) hotel.findViewById(R.id.txtRequirements)).setText("Near the \"client\", 2 km");

        // isFinishing proves the camera page was opened with the "pageAction" extra, since the
        // capture click finishes it only then.
        AppCompatActivity cam = takePhoto(a);
        // The image card becomes visible only after the picture has been compressed and uploaded.
        waitFor(() -> a.findViewById(R.id.cardview_image).getVisibility() == View.VISIBLE);
        assertTrue(cam.isFinishing());

        click(a, R.id.btnSubmit);
        waitForDone(a, "Travel Raised Successfully");

        // A third row shows the new request reached the server.
        AppCompatActivity b = openList(3);
        List<String> s = screen(b);
        assertTrue(s.contains("Client visit & review"));
        // The new request is the first row and starts as Pending.
        assertEquals("Pending", ((TextView) row(b, 0).findViewById(R.id.txtStatus)).getText().toString());
        openDetails(b, "Client visit & review");
        s = screen(b);
        // The quotes and comma survive the round trip to the server and back.
        assertTrue(s.contains("Near the \"client\", 2 km"));
        assertTrue(s.contains("View Image"));
        assertTrue(s.contains("External - Client office"));
    }

    @Test
    public void galleryPickThatCannotBeReadIsRefusedNotTheEarlierPhotoSentAgain() throws IOException {
        AppCompatActivity a = openList(2);
        a.findViewById(R.id.txtAddTvlRequest).performClick();
        // The four requirement rows mark the request form as loaded before its attachment is used.
        waitFor(() -> rows(a, R.id.travelRequestList) == 4);
        layout(a);
        File photo = new File(context.getCacheDir(), "ticket.png");
        // HrStubServer.png supplies bytes of a readable picture, so the first pick uploads.
        Files.write(photo.toPath(), HrStubServer.png(40, 40, 3));
        pickFromGallery(a, Uri.fromFile(photo));
        waitForText(a, "File Uploaded Successfully");
        // The count of files the server holds after the good pick; the refused pick must leave it
        // unchanged.
        int stored = StandIn.server.files.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes

        // a cloud photo: its provider gives no file path
        pickFromGallery(a, Uri.parse("content://com.example.cloud.photos/item/7"));
        // No wait is needed: the refusal appears during the idle that answerPicker runs after the
        // result.
        assertTrue(screen(a).contains("Select Valid File"));
        assertEquals(stored, StandIn.server.files.size());
    }

    @Test
    public void detailsShowRequestThenTerfSubmitAndViewTerf() {
        AppCompatActivity a = openList(2);
        openDetails(a, "TR-0055");
        List<String> s = screen(a);
        assertTrue(s.contains("Internal - Mumbai Branch"));
        assertTrue(s.contains("Mumbai, Maharashtra"));
        assertTrue(s.contains("Anita Sharma"));
        assertTrue(s.contains("Near the branch"));
        assertTrue(s.contains("Have a safe trip"));
        // The button reads "Raise TERF" while the request has no TERF and "View TERF" once one is
        // stored.
        assertEquals("Raise TERF", ((TextView) a.findViewById(R.id.btnTERF)).getText().toString());
        a.findViewById(R.id.btnTERF).performClick();
        // controlLayout may not exist until the TERF page is shown, hence the null check.
        waitFor(() -> a.findViewById(R.id.controlLayout) != null
                && a.findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE);
        layout(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSubmit).getVisibility());
        click(a, R.id.btnSubmit);
        // An empty remark is the first check to stop the TERF form.
        assertTrue(screen(a).contains("Please Enter Remark"));
        type(a, R.id.edtRemark, "Met the client");
        type(a, R.id.edtTitle, "Follow-up");
        click(a, R.id.btnSubmit);
        waitForDone(a, "TERF Raised Successfully");

        AppCompatActivity b = openList(2);
        // The list row now carries the TERF confirmation text.
        assertTrue(screen(b).contains("Your TERF is submitted successfully"));
        openDetails(b, "TR-0055");
        assertEquals("View TERF", ((TextView) b.findViewById(R.id.btnTERF)).getText().toString());
        b.findViewById(R.id.btnTERF).performClick();
        waitFor(() -> b.findViewById(R.id.btnUpdate) != null && b.findViewById(R.id.btnUpdate).getVisibility() == View.VISIBLE);
        // The remark shown comes back from the server, not from the form just left.
        assertEquals("Met the client", ((TextView) b.findViewById(R.id.edtRemark)).getText().toString());
    }

    @Test
    public void terfTakesAPlainFileAndAQuickDoubleTapOnAMarkedName() throws IOException {
        AppCompatActivity a = openList(2);
        openDetails(a, "TR-0055");
        a.findViewById(R.id.btnTERF).performClick();
        waitFor(() -> a.findViewById(R.id.controlLayout) != null
                && a.findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE);
        layout(a);

        // a file manager answers with a plain file Uri, which has no content type
        File report = new File(context.getCacheDir(), "trip-report.pdf");
        // The bytes start with a PDF header, but a file Uri carries no content type for the app to
        // read.
        Files.write(report.toPath(), "%PDF-1.4 trip report".getBytes(StandardCharsets.UTF_8));
        a.findViewById(R.id.txtAttachment).performClick();
        // The TERF form's attachment starts the permission and picker flow directly, with no
        // bottom sheet in between.
        answerPicker(a, Uri.fromFile(report));
        waitForText(a, "File Uploaded Successfully");
        assertTrue(screen(a).contains("trip-report.pdf"));

        a.findViewById(R.id.lblCC).performClick();
        ((Spinner) a.findViewById(R.id.spinnerCC)).setSelection(2);
        layout(a);
        int marked = rows(a, R.id.recyclerEmployee);
        assertTrue(marked > 0);
        TextView name = StandIn.row(a, R.id.recyclerEmployee, 0).findViewById(R.id.txtEmployeeName);
        name.performClick();
        // The second tap lands on the same view before layout rebinds the list, and exactly one
        // row must go.
        name.performClick(); // before the next layout pass
        layout(a);
        assertEquals(marked - 1, rows(a, R.id.recyclerEmployee));
    }

    // The list, then the request form with its requirement rows, projects and states loaded.
    private AppCompatActivity openRequestForm() {
        AppCompatActivity a = openList(2);
        a.findViewById(R.id.txtAddTvlRequest).performClick();
        // The wait covers four requirement rows plus the project and state lists the server sends.
        waitFor(() -> rows(a, R.id.travelRequestList) == 4
                && ((Spinner) a.findViewById(R.id.spinnerProject)).getCount() == 3
                && ((Spinner) a.findViewById(R.id.spinnerState)).getCount() == 3);
        return a;
    }

    // Picker: camera; Dexter asks for the permissions, then the camera hands its
    // picture to the form, which compresses and uploads it.
    private static AppCompatActivity takePhoto(AppCompatActivity a) {
        a.findViewById(R.id.txtAttachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomSheetDialogFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetDialogFragment).findFirst().get()).getDialog().findViewById(R.id.chooseCameraLayout).performClick();
        // Camera and storage permissions are granted before Dexter's activity checks them.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The next started activity is Dexter's; its setup runs the check, after which the app
        // starts CameraActivity.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Building the page from the app's own Intent passes its extras, such as "pageAction", to
        // the camera fragment.
        AppCompatActivity cam = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        ((ViewGroup) cam.findViewById(R.id.fragment_container)).getChildAt(0).performClick();
        return cam;
    }

    // The photo is taken, and the user goes back before it is compressed and uploaded.
    @Test
    public void photoUploadedAfterTheUserWentBackIsDropped() {
        AppCompatActivity a = openRequestForm();
        // The compression and upload queued by the photo stay held until after the back tap has
        // been handled on the main thread.
        StandIn.whileBackgroundWorkHeld(() -> {
            takePhoto(a);
            a.findViewById(R.id.backArrow).performClick();
        });
        StandIn.finishBackgroundWork();
        // Two rows show the view went back to the list and that the late upload added nothing.
        assertEquals(2, rows(a, R.id.travelRecycler));
    }

    @Test
    public void detailsAnswerAfterTheUserWentBackIsDropped() throws InterruptedException {
        AppCompatActivity a = openList(2);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the details request is still on its way
        row(a, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the details request is held; reset lets the list reload after going back run
        // normally.
        ShadowPausedAsyncTask.reset();
        assertEquals(1, held.size());
        a.findViewById(R.id.backArrow).performClick();
        waitFor(() -> rows(a, R.id.travelRecycler) == 2);

        // Running the held task on its own thread keeps its background work off the main thread;
        // the idle after join delivers its reply, which must not replace the list.
        Thread request = new Thread(held.get(0));
        request.start();
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(a).contains("Travel No. TR-0055"));
    }

    @Test
    public void teamTaEntryChecksAndSaves() {
        StandIn.signIn(context, "mgr01");
        AppCompatActivity a = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE);
        layout(a);
        // The employee spinner holds three entries for mgr01's seeded team.
        assertEquals(3, ((Spinner) a.findViewById(R.id.spinnerEmployee)).getCount());
        assertTrue(screen(a).contains("Ravi Kumar"));
        click(a, R.id.btnSubmit);
        assertTrue(screen(a).contains("please enter km covered"));
        // Letting the snackbar go keeps the next message from queueing behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes
        // The date is cleared so the next submit reaches the blank-date check.
        type(a, R.id.txtDate, "");
        type(a, R.id.txtTotalTime, "42");
        click(a, R.id.btnSubmit);
        assertTrue(screen(a).contains("Date field can not be blank"));
        LocalDate today = LocalDate.now();
        // getMonthValue is 1-based, and DatePicker takes a zero-based month.
        pickDate(a.findViewById(R.id.layoutDate), today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        click(a, R.id.btnSubmit);
        waitForDone(a, "Submitted Successfully");
        assertTrue(screen(a).contains("Team TA Entry has been submitted successfully kindly wait for response."));
    }

    @Test
    public void teamTaEntryKeepsTheIdOfThePickedOfTwoSameNames() {
        JsonObject namesake = new JsonObject(); // a second reportee named as the first one
        namesake.addProperty("EmpId", "1006");
        namesake.addProperty("EmpNo", "E1006");
        namesake.addProperty("UserName", "Suresh Verma");
        namesake.addProperty("ReportingTo", "1002");
        // Added before signIn so the colleagues list the screen loads contains both namesakes.
        StandIn.server.arr("colleagues").add(namesake);
        StandIn.signIn(context, "mgr01");
        AppCompatActivity a = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE);
        layout(a);
        Spinner employee = a.findViewById(R.id.spinnerEmployee);
        assertEquals("Suresh Verma", employee.getItemAtPosition(1));
        assertEquals("Suresh Verma", employee.getItemAtPosition(3));
        // Positions 1 and 3 carry the same name, so only the position tells which employee was
        // picked.
        employee.setSelection(1);
        layout(a);
        type(a, R.id.txtTotalTime, "12");
        click(a, R.id.btnSubmit);
        waitForDone(a, "Submitted Successfully");
        JsonElement saved = StandIn.server.arr("taEntries").get(0);
        // The saved id must be that of the entry at position 1, 1003, not the namesake's 1006.
        assertEquals("1003", saved.getAsJsonObject().get("TA_EMP_ID").getAsString());
    }

    @Test
    public void teamTaEntrySavedAfterTheUserLeftShowsNothing() {
        StandIn.signIn(context, "mgr01");
        ActivityController<MyCoinActivity> screen = Robolectric.buildActivity(MyCoinActivity.class).setup();
        AppCompatActivity a = screen.get();
        waitFor(() -> a.findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE);
        layout(a);
        type(a, R.id.txtTotalTime, "42");
        click(a, R.id.btnSubmit);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // saved; the done page is 800 ms away
        // The save reached the server while the activity was alive; only the delayed done page
        // remains, and running it on a destroyed activity must not throw.
        assertEquals(1, StandIn.server.arr("taEntries").size());
        screen.pause().stop().destroy(); // the user left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the done page's turn passes
    }
}
