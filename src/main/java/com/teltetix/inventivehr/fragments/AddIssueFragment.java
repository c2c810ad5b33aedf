/*
 * Lets an employee raise a support issue: the form loads priority and application choices from the
 * server, reloads issue types whenever an application is picked, can upload one image attachment,
 * and posts the whole issue as a form-encoded request. Network work runs in inner AsyncTasks whose
 * onPostExecute writes back into the fragment's fields and views. So the ID-to-name maps, the
 * selected IDs and attachmentName are state shared between the tasks and the click handlers. An
 * attachment arrives either from the camera screen, through the callback registered with
 * CameraFragment, or from the gallery via onActivityResult; both paths compress the file before
 * UploadFileTask sends it. On a successful save or on the back arrow, the back stack is cleared
 * and the issue list is shown.
 */
package com.teltetix.inventivehr.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.example.cameraxbasic.fragments.CameraFragment;
import com.bumptech.glide.Glide;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.ProgressRequestBody;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.listeners.FileUploadCallback;
import com.teltetix.inventivehr.callback.UploadCallback;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.task.ImageCompressTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks, spinner selections and focus changes for its own views through one method per
 * interface, switching on the view ID. As a FileUploadCallback it also receives images captured by
 * the camera screen.
 */
public class AddIssueFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, FileUploadCallback {

    private TextView dateText, empIdText,
            empIdLabel, headerText, attachmentText;
    EditText titleEdit, descriptionEdit;
    private Button submitButton;
    /**
     * Maps from server ID to display name. The spinners show the values() of these maps in
     * iteration order, so a spinner position indexes that same order and the ID is recovered by
     * reverse lookup in findKeyByValue.
     */
    HashMap<Integer, String> priorities, applications, issueTypes;
    private ImageView attachmentImage, deleteImage;
    private FrameLayout rootLayout;
    private LinearLayout empLayout, titleLayout, descriptionLayout, backArrow;
    private Spinner prioritySpinner, applicationSpinner, issueTypeSpinner;
    /**
     * Set in onAttach and used as the Context for dialogs, tasks, permission requests and content
     * queries. onCreateView reads the user session through it, so it must already be set when the
     * view is built.
     */
    private FragmentActivity host;
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * Server IDs sent with the issue; they stay 0 until a spinner selection resolves them.
     */
    private int applicationId, priorityId, issueTypeId;
    ImagePickerBottomSheet.SelectionCallback selectionCallback;
    String fileName;
    /**
     * Set to the employee number when submit is pressed and sent as Raised_By.
     */
    private String raisedBy;
    private String userName = null, fullName = null, empNo = null;
    private CardView imageCard;
    /**
     * Read from the edit texts only when submit is pressed, just before SaveIssueTask reads them.
     */
    private String title = " ", description = " ";
    /**
     * The three selected strings start as sentinel words, which onClick checks to tell whether the
     * user has chosen an item yet; any selection event replaces a sentinel with the chosen display
     * name. filePath holds the filesystem path resolved from a gallery pick.
     */
    private String filePath, selectedApplication = "application", selectedIssueType = "issuetype", selectedPriority = "issuepriority";
    /**
     * Content length of the multipart body, used as the divisor when turning bytes written into a
     * percentage.
     */
    long totalBytes = 0;
    /**
     * Sent as the Attachment parameter. It is replaced by the server's stored file name after an
     * upload and set to the text NULL when the attachment is deleted.
     */
    private String attachmentName = "no attachment";
    /**
     * Computed once, when the fragment is constructed; it gates the DocumentsContract branch in
     * handlePickedImage, an API that first appeared at that level.
     */
    boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * Path of the file to upload; passed in on construction and overwritten with the compressed
     * file's path before each UploadFileTask runs.
     */
    private String uploadPath;

    /**
     * Takes the initial upload path directly rather than through fragment arguments, which is why
     * the ValidFragment lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public AddIssueFragment(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    /**
     * Binds the views, applies the bundled fonts, registers listeners, fills the date and user
     * fields and starts loading the dropdowns. It reads the session through host, so it depends on
     * onAttach having run first, which the fragment lifecycle ensures.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_add_issue, container, false);
        rootLayout = root.findViewById(R.id.rootLayout);
        dateText = root.findViewById(R.id.edtDate);
        empIdText = root.findViewById(R.id.edtEmpid);
        titleEdit = root.findViewById(R.id.edtTitle);
        descriptionEdit = root.findViewById(R.id.edtDescription);
        submitButton = root.findViewById(R.id.btnSubmit);
        empIdLabel = root.findViewById(R.id.txtEmpid);
        attachmentImage = root.findViewById(R.id.img_attachment);
        deleteImage = root.findViewById(R.id.img_delete);
        imageCard = root.findViewById(R.id.cardview_image);
        attachmentText = root.findViewById(R.id.txtAttachment);
        empLayout = root.findViewById(R.id.layoutEmp);
        LinearLayout layoutAppname = root.findViewById(R.id.layoutApp);
        LinearLayout layoutIssueType = root.findViewById(R.id.layoutIssueType);
        LinearLayout layoutIssuePriority = root.findViewById(R.id.layoutIssuePriority);
        titleLayout = root.findViewById(R.id.layoutTitle);
        descriptionLayout = root.findViewById(R.id.layoutDesc);

        Typeface customFontRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/os_regular.ttf");
        Typeface customFontMedium = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/os_medium.ttf");

        // Registers this instance so that a photo saved by the camera screen is delivered to
        // onFileEncoded.
        CameraFragment.Companion.setFileUploadCallback(this);

        attachmentText.setTypeface(customFontRegular);
        empIdLabel.setTypeface(customFontRegular);
        submitButton.setTypeface(customFontRegular);
        empIdText.setTypeface(customFontMedium);
        dateText.setTypeface(customFontMedium);
        titleEdit.setTypeface(customFontRegular);
        descriptionEdit.setTypeface(customFontRegular);

        applicationSpinner = root.findViewById(R.id.spinner_application);
        issueTypeSpinner = root.findViewById(R.id.spinner_issuetype);
        prioritySpinner = root.findViewById(R.id.spinner_issuepriority);

        submitButton.setOnClickListener(this);
        attachmentImage.setOnClickListener(this);
        applicationSpinner.setOnItemSelectedListener(this);
        prioritySpinner.setOnItemSelectedListener(this);
        issueTypeSpinner.setOnItemSelectedListener(this);

        backArrow = root.findViewById(R.id.backArrow);
        headerText = root.findViewById(R.id.txtHeader);
        headerText.setTypeface(customFontMedium);
        backArrow.setOnClickListener(this);

        attachmentText.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        dateText.setOnClickListener(this);

        // Captures today's date as the default for the date field and for the date picker.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        UserSession userSession = UserDao.getInstance().getUser(host);

        empNo = userSession.getEmpNo();
        userName = userSession.getUserName();
        fullName = userSession.getFullName();

        // Calendar.MONTH is zero-based, hence the +1. For month index 2, day 7 and year Y the
        // string is 3-7-Y, which formatDate shows as 07-Mar-Y.
        dateText.setText(formatDate((month + 1) + "-" + dayOfMonth + "-" + year));

        empIdText.setText(fullName + " (" + userName + ")");

        // Loads priorities and applications asynchronously; the spinners stay empty until it
        // finishes.
        new LoadIssueDropdownsTask(host).execute();

        titleEdit.setOnFocusChangeListener(this);
        descriptionEdit.setOnFocusChangeListener(this);

        return root;
    }

    /**
     * Requests camera and storage permissions and then opens CameraActivity. The listener starts
     * the activity whatever the report says, and the rationale callback simply continues the
     * request. The activity is started without a request code, so onActivityResult never sees its
     * result; the photo comes back through the callback registered in onCreateView.
     */
    private void openCameraWithPermission() {
        Dexter.withActivity(host)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                Intent i = new Intent(getActivity(), CameraActivity.class);
                i.putExtra("pageAction", true);
                startActivity(i);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Requests storage permissions and then opens a chooser for ACTION_PICK limited to JPEG and
     * PNG images. Request code 1 is the value onActivityResult checks for.
     */
    private void pickImageWithPermission() {
        Dexter.withActivity(host)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("image/*");
                String extraMimeTypes[] = new String[2];
                extraMimeTypes[0] = "image/jpeg";
                extraMimeTypes[1] = "image/png";
                intent1.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
                startActivityForResult(Intent.createChooser(intent1, "Select Picture"), 1);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Posts the completed form to the issue-save endpoint and, when the reply's Status is true,
     * returns to the issue list. It reads the fragment's fields on the background thread, so
     * onClick must assign title, description and raisedBy before executing it.
     */
    private class SaveIssueTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;
        Context context;

        public SaveIssueTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            String urlParameters;

            try {
                // String values go through encodeParam so that characters such as & or = in a
                // title cannot split the form body; the integer IDs are appended as they are. For
                // the title A&B the pair becomes Title=A%26B.
                urlParameters = "Flag=INSERT&AutoId=11&IssueType=" + issueTypeId + "&ApplicationType=" + applicationId + "&EmpNo=" + encodeParam(empNo) + "&Title=" + encodeParam(title) + "&Details=" + encodeParam(description) + "&Remarks=adfdg&Raised_By=" + encodeParam(raisedBy) + "&IssuePriority=" + priorityId + "&Attachment=" + encodeParam(attachmentName) + "&Status=1&Created_By=" + encodeParam(empNo) + "&ConsumerID=-1&AssignBy=-1&AssignTo=-1";

                Log.e("TAG", "#### urlParameters : " + urlParameters);

                result = AppUtils.postBytes("https://portal.example/portalapi/api/SaveIssueTracking", urlParameters.getBytes(StandardCharsets.UTF_8));

                Log.e("TAG", "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when postBytes throws, which onPostExecute reports as Server Not
            // Responding.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the isAdded check, so it never outlives the request
            // even if the fragment has been detached. Everything after the check touches views and
            // resources, which need an attached fragment.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }
            try {
                // A reply that is not JSON, or one that lacks Status, throws JSONException; that
                // is only printed, so no message is shown.
                if (s != null && !s.isEmpty()) {

                    JSONObject rootObject = new JSONObject(s);

                    Boolean status = rootObject.getBoolean("Status");

                    if (status) {

                        AppUtils.showSnackbar(rootLayout, "Issue raised Successfully", 1000, getActivity().getResources().getColor(R.color.success));

                        // Pops every back stack entry, one call per entry since each popBackStack
                        // call queues a single pop, and then shows IssueListFragment in the
                        // layout_fragment container.
                        final FragmentManager fm = host.getSupportFragmentManager();
                        final int backStackCount = fm.getBackStackEntryCount();
                        for (int i = 0; i < backStackCount; i++) {
                            fm.popBackStack();
                        }

                        AppUtils.addFragmentOnce(new IssueListFragment(), getParentFragmentManager(), R.id.layout_fragment);
                    } else {
                        AppUtils.showSnackbar(rootLayout, "Server Error" + rootObject.getString("Message"), 1000, getActivity().getResources().getColor(R.color.warning));
                    }

                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String.valueOf turns a null value into the four letters null, so a missing session field is
     * sent as that text instead of throwing.
     */
    private static String encodeParam(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Fetches the priority and application lists in one request and builds the ID-to-name maps
     * that populateSpinners and onItemSelected share.
     */
    private class LoadIssueDropdownsTask extends AsyncTask<String, String, String> {

        public LoadIssueDropdownsTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            String urlParameters;

            try {
                urlParameters = "Flag=a";

                result = AppUtils.postBytes("https://portal.example/portalapi/api/IssueDdl", urlParameters.getBytes(StandardCharsets.UTF_8));

                Log.e("TAG", "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null && !s.isEmpty()) {

                    // A missing Priority or Application array throws JSONException and the
                    // spinners are not filled. If only Application is missing, priorities has
                    // already been replaced by the new map.
                    JSONObject rootObject = new JSONObject(s);
                    JSONArray jsonPriorityArray = rootObject.getJSONArray("Priority");
                    priorities = new HashMap<>();
                    int priorityId;
                    String priorityName;
                    JSONObject innerPriorityObject;
                    for (int i = 0; i < jsonPriorityArray.length(); i++) {
                        innerPriorityObject = jsonPriorityArray.getJSONObject(i);
                        priorityId = innerPriorityObject.getInt("ID");
                        priorityName = innerPriorityObject.getString("Name");

                        // A repeated ID overwrites the earlier name. Two IDs with the same name
                        // both appear in the spinner, but findKeyByValue returns whichever it
                        // meets first.
                        priorities.put(priorityId, priorityName);

                    }

                    JSONArray jsonAppArray = rootObject.getJSONArray("Application");
                    applications = new HashMap<>();
                    int appId;
                    String appName;
                    JSONObject innerAppObject;
                    for (int i = 0; i < jsonAppArray.length(); i++) {
                        innerAppObject = jsonAppArray.getJSONObject(i);
                        appId = innerAppObject.getInt("ID");
                        appName = innerAppObject.getString("Name");

                        applications.put(appId, appName);

                    }
                    populateSpinners(priorities, applications);

                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, host.getResources().getColor(R.color.warning));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the issue types for the application held in applicationId and rebuilds the issue
     * type spinner. It is started from onItemSelected each time the application spinner reports a
     * selection.
     */
    private class LoadIssueTypesTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;
        Context context;

        public LoadIssueTypesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            String urlParameters;

            try {
                // applicationId is read on the background thread when the task runs, so it
                // reflects the latest selection at that moment.
                urlParameters = "ApplicationType=" + applicationId;

                Log.e("TAG", "####urlParameters : " + urlParameters);

                result = AppUtils.postBytes("https://portal.example/portalapi/api/GetIssueList", urlParameters.getBytes(StandardCharsets.UTF_8));

                Log.e("TAG", "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }
            try {
                if (s != null && !s.isEmpty()) {

                    JSONObject rootObject = new JSONObject(s);
                    JSONArray jsonIssueArray = rootObject.getJSONArray("IssueList");
                    // The map is replaced rather than cleared, so issue types from a previously
                    // selected application never mix with the new ones.
                    issueTypes = new HashMap<>();
                    int issueId;
                    String issueName;
                    JSONObject innerIssueObject;
                    for (int i = 0; i < jsonIssueArray.length(); i++) {
                        innerIssueObject = jsonIssueArray.getJSONObject(i);
                        issueId = innerIssueObject.getInt("IssueId");
                        issueName = innerIssueObject.getString("IssueName");

                        issueTypes.put(issueId, issueName);

                    }

                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
                // This check sits outside the empty-response branch. With no response, the
                // previous map, if any, is put back into the spinner; before any successful load
                // the map is null and the spinner is left as it is.
                if (issueTypes != null) {
                    populateIssueTypes(issueTypes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file at uploadPath as a multipart part named image and, on success, shows the
     * stored file as the attachment preview. The result string is either the response body or an
     * error text, and both reach onPostExecute unchanged.
     */
    private class UploadFileTask extends AsyncTask<Void, Integer, String> {

        Dialog progressDialog;

        private String uploadSelectedFile() {
            String result = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpEntityEnclosingRequestBase post = new HttpPost(AppUtils.resolveUrl("https://portal.example/portalapi/api/IssueTrackerFileUpload"));

                MultipartEntity multipartEntity = new ProgressRequestBody(new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long progress) {
                        // Percentage of the body written so far: 512 of 2048 bytes gives 25.
                        // totalBytes is assigned after the part is added and before execute, so
                        // callbacks during sending divide by the full length.
                        publishProgress((int) (((float) progress / totalBytes) * 100));
                    }
                });

                FileBody fileBody = new FileBody(new File(uploadPath));

                multipartEntity.addPart("image", fileBody);

                totalBytes = multipartEntity.getContentLength();

                post.setEntity(multipartEntity);

                HttpResponse response = client.execute(post);

                HttpEntity resEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 returns the body. Other statuses and I/O failures return a plain
                // message, which fails JSON parsing in onPostExecute and is only printed, so no
                // preview or snackbar appears.
                if (statusCode == 200) {
                    result = EntityUtils.toString(resEntity);
                } else {
                    result = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (ClientProtocolException e) {
                result = e.toString();
            } catch (IOException e) {
                result = e.toString();
            }
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadSelectedFile();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("HomeActivity", "Response from server: " + result);
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // The stored file name becomes the Attachment value that SaveIssueTask sends
                // later.
                attachmentName = jsonObject.getString("FileName");
                // Removes every tilde together with the single character after it before building
                // the preview URL; a name such as ~/Uploads/a.jpg becomes Uploads/a.jpg.
                String url = AppUtils.resolveUrl("https://portal.example/" + attachmentName.replaceAll("~.{1}", ""));

                Glide.with(host).load(url).into(attachmentImage);

                imageCard.setVisibility(View.VISIBLE);
                AppUtils.showSnackbar(rootLayout, "File Uploaded Successfully", 1000, getContext().getResources().getColor(R.color.success));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on host, because this task keeps no Context of its own.
            progressDialog = AppUtils.showProgressDialog(host);
        }

    }

    /**
     * Hides the activity's action bar while this screen is visible. onStop shows it again, so the
     * two must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

    }

    /**
     * Keeps the attaching context cast to FragmentActivity; the other methods use host as their
     * Context and for its fragment manager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (FragmentActivity) context;
    }

    /**
     * Dispatches clicks from every clickable view in the form, keyed by view ID.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSubmit:

                // The fields are refreshed from the inputs here because SaveIssueTask reads the
                // fields, not the views.
                title = titleEdit.getText().toString().trim();
                description = descriptionEdit.getText().toString().trim();
                raisedBy = empNo;

                // Checks run in form order and stop at the first failure, so only one warning
                // shows at a time. A spinner whose string still holds its sentinel word counts as
                // not chosen.
                if (title.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Please Enter Title", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (description.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Please Enter Description", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (selectedApplication.equals("application")) {
                    AppUtils.showSnackbar(rootLayout, "please select application !!", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (selectedIssueType.equals("issuetype")) {
                    AppUtils.showSnackbar(rootLayout, "please select issue type !!", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (selectedPriority.equals("issuepriority")) {
                    AppUtils.showSnackbar(rootLayout, "please select issue priority !!", 1000, getActivity().getResources().getColor(R.color.warning));
                } else {
                    new SaveIssueTask(host).execute();
                }
                break;
            case R.id.txtAttachment:

                // The picker sheet is offered only when a network is available, since a chosen
                // image is uploaded straight away.
                if (AppUtils.isNetworkAvailable(host)) {

                    ImagePickerBottomSheet.OptionCallback listener = new ImagePickerBottomSheet.OptionCallback() {
                        @Override
                        public void onOptionSelected(int which) {
                            // Option 0 opens the camera and option 1 the gallery; any other value
                            // does nothing.
                            if (which == 0)
                                openCameraWithPermission();
                            else if (which == 1)
                                pickImageWithPermission();
                        }
                    };

                    ImagePickerBottomSheet newFragment = new ImagePickerBottomSheet(listener, selectionCallback);
                    newFragment.show(host.getSupportFragmentManager(), newFragment.getTag());

                } else {
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }

                break;
            case R.id.backArrow:

                // Applies the same reset as a successful save: every back stack entry is popped
                // before the issue list is added.
                final FragmentManager fm = host.getSupportFragmentManager();
                final int backStackCount = fm.getBackStackEntryCount();
                for (int j = 0; j < backStackCount; j++) {
                    fm.popBackStack();
                }
                AppUtils.addFragmentOnce(new IssueListFragment(), getParentFragmentManager(), R.id.layout_fragment);

                break;

            case R.id.img_delete:
                // The text NULL is what SaveIssueTask then sends as the Attachment value. The file
                // already uploaded is not touched; only the preview is hidden.
                attachmentName = "NULL";
                imageCard.setVisibility(View.GONE);
                break;

            case R.id.edtDate:

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH);


                // The picker opens on today's date each time rather than on the last chosen one,
                // because the fields were just reset from a fresh Calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(host,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based like Calendar.MONTH, so it is shifted
                                // by one before formatDate parses it. The chosen date changes only
                                // the displayed text; the save request does not include it.
                                dateText.setText(formatDate((monthOfYear + 1) + "-" + dayOfMonth + "-" + year));

                            }
                        }, year, month, dayOfMonth);
                datePickerDialog.show();

                break;
        }
    }

    /**
     * Swaps a wrapper layout's background between the selected and unselected drawables as its
     * input gains or loses focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        switch (view.getId()) {

            case R.id.edtTitle:

                if (hasFocus) {
                    titleLayout.setBackgroundResource(R.drawable.layout_selected);
                } else {
                    titleLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;

            case R.id.edtDescription:
                if (hasFocus) {
                    descriptionLayout.setBackgroundResource(R.drawable.layout_selected);
                } else {
                    descriptionLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;

            case R.id.edtEmpid:
                if (hasFocus) {
                    empLayout.setBackgroundResource(R.drawable.layout_selected);
                } else {
                    empLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
        }
    }

    /**
     * Records the chosen display name and resolves its server ID by reverse lookup in the matching
     * map. Choosing an application also starts LoadIssueTypesTask, so the issue type choices
     * follow the current application.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.spinner_application) {

            selectedApplication = applicationSpinner.getItemAtPosition(position).toString();
            // Position lookup works because populateSpinners built the adapter from the same
            // values() order, so position i in the spinner is element i here.
            List<String> values = new ArrayList<>(applications.values());
            String selectedAppName = values.get(position);
            applicationId = findKeyByValue(applications, selectedApplication);
            Log.e("***", "application_name " + selectedAppName + "And Id " + applicationId);
            new LoadIssueTypesTask(host).execute();
        }

        if (parent.getId() == R.id.spinner_issuetype) {

            selectedIssueType = issueTypeSpinner.getItemAtPosition(position).toString();
            // getSelectedItem names the same item as the position during this callback, so both
            // ways of reading it agree.
            issueTypeId = findKeyByValue(issueTypes, issueTypeSpinner.getSelectedItem().toString());
        }

        if (parent.getId() == R.id.spinner_issuepriority) {

            selectedPriority = prioritySpinner.getItemAtPosition(position).toString();
            priorityId = findKeyByValue(priorities, selectedPriority);
            List<String> values = new ArrayList<>(priorities.values());
            String selectedPriorityName = values.get(position);
            Log.e("***", "issuepriority_name " + selectedPriorityName + "And issuepriority_id " + priorityId);
        }
    }

    /**
     * Scans the entries in the map's iteration order and returns the key of the first value equal
     * to the given one, or null when none matches. value must be non-null because equals is called
     * on it.
     */
    public <K, V> K findKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds each adapter from a fresh list of the map's values, so the spinner order is the
     * HashMap's iteration order, not the server's. onItemSelected relies on the list and the map
     * keeping that same order.
     */
    private void populateSpinners(HashMap<Integer, String> priorityNames, HashMap<Integer, String> applicationNames) {
        List list;

        list = new ArrayList<>(priorityNames.values());
        SpinnerArrayAdapter prioritySpinnerAdapter = new SpinnerArrayAdapter<>(
                host, R.layout.spinner_item_type, list);
        prioritySpinner.setAdapter(prioritySpinnerAdapter);


        list = new ArrayList<>(applicationNames.values());
        SpinnerArrayAdapter appSpinnerAdapter = new SpinnerArrayAdapter<>(
                host, R.layout.spinner_item_type, list);
        applicationSpinner.setAdapter(appSpinnerAdapter);


    }

    /**
     * Uses the same values() ordering as populateSpinners, so issue type positions line up with
     * issueTypes for the reverse lookup.
     */
    private void populateIssueTypes(HashMap<Integer, String> issueTypeNames) {
        List list;

        list = new ArrayList<>(issueTypeNames.values());
        SpinnerArrayAdapter issueTypesSpinnerAdapter = new SpinnerArrayAdapter<>(
                host, R.layout.spinner_item_type, list);
        issueTypeSpinner.setAdapter(issueTypesSpinnerAdapter);
    }

    /**
     * Camera path for attachments. ImageCompressTask compresses the captured file; when it reports
     * a non-blank output path, that path becomes uploadPath and UploadFileTask sends it. A missing
     * file or a blank result leaves the current attachment as it is.
     */
    @Override
    public void onFileEncoded(File imageFile) {
        if (imageFile.exists()) {
            new ImageCompressTask(imageFile, new UploadCallback() {
                @Override
                public void onResult(String filePath) {
                    if (!AppUtils.isBlank(filePath)) {
                        uploadPath = filePath;
                        new UploadFileTask().execute();
                    }
                }
            }).execute();
        }
    }

    /**
     * Swaps the dashes in m-d-yyyy for slashes so the legacy Date(String) parser reads
     * month/day/year, then prints dd-MMM-yyyy. Locale.ENGLISH gives English month names on any
     * device, so 3-7-Y becomes 07-Mar-Y.
     */
    public String formatDate(String dateStr) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(dateStr.replaceAll("-", "/")));
    }

    /**
     * Handles only the gallery pick started with request code 1. The last path segment of the
     * returned URI is kept in fileName for logging, and handlePickedImage then resolves a real
     * file path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data == null) {
                return;
            }

            Uri originalUri;
            originalUri = data.getData();
            fileName = originalUri.getLastPathSegment();

            Log.i("HomeActivity", "File Name:" + fileName);

            handlePickedImage(resultCode, data);
        }
    }

    /**
     * Resolves the picked URI to a filesystem path according to its provider. External storage
     * documents map their id onto a storage root, download and media documents are looked up
     * through their _data column, a plain content URI is queried directly, and a file URI gives
     * its own path. The resolved file is then compressed and uploaded, and the server's file name
     * becomes the attachment.
     */
    private void handlePickedImage(int resultCode, Intent data) {

        Uri selectedImage = null;

        if (data != null && data.getData() != null &&
                resultCode == Activity.RESULT_OK) {

            selectedImage = data.getData();
            filePath = null; // a path left from an earlier pick is not this image's

            if (isKitKatOrLater
                    && DocumentsContract.isDocumentUri(host, selectedImage)) {

                // ExternalStorageProvider
                if ("com.android.externalstorage.documents".equals(selectedImage
                        .getAuthority())) {
                    final String docId = DocumentsContract
                            .getDocumentId(selectedImage);
                    // A document id has the form type:relative path; primary:DCIM/a.jpg gives the
                    // device storage root plus /DCIM/a.jpg.
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory()
                                + "/" + split[1];
                    } else {
                        // For a non-primary volume the type is not matched to a root; instead
                        // every known mount root is tried with the same relative path.
                        Pattern DIR_SEPORATOR = Pattern.compile("/");

                        // Get all the mount points
                        Set<String> rv = new HashSet<String>();
                        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
                        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
                        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
                        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                            if (TextUtils.isEmpty(rawExternalStorage)) {
                                rv.add("/storage/sdcard0");
                            } else {
                                rv.add(rawExternalStorage);
                            }
                        } else {
                            String rawUserId;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                rawUserId = "";
                            } else {
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                String[] folders = DIR_SEPORATOR.split(path);
                                // When the storage path ends in a numeric folder, as in
                                // /storage/emulated/0, that number is appended to the emulated
                                // target. A non-numeric last folder means the target is used as it
                                // is.
                                String lastFolder = folders[folders.length - 1];
                                boolean isDigit = false;
                                try {
                                    Integer.valueOf(lastFolder);
                                    isDigit = true;
                                } catch (NumberFormatException ignored) {
                                }
                                rawUserId = isDigit ? lastFolder : "";
                            }
                            // /storage/emulated/0[1,2,...]
                            if (TextUtils.isEmpty(rawUserId)) {
                                rv.add(rawEmulatedStorageTarget);
                            } else {
                                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
                            }
                        }
                        // Add all secondary storages
                        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                            // All Secondary SD-CARDs splited into array
                            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                            // SECONDARY_STORAGE may list several roots separated by the path
                            // separator; each becomes a candidate, and the set drops duplicates.
                            Collections.addAll(rv, rawSecondaryStorages);
                        }
                        String[] temp = rv.toArray(new String[rv.size()]);
                        // The loop has no break, so when the relative path exists under several
                        // roots the last one met in the HashSet's order wins. If none exists,
                        // filePath stays null.
                        for (int i = 0; i < temp.length; i++) {
                            String strF = temp[i] + "/" + split[1];
                            File f = new File(strF);
                            if (f.exists()) {
                                filePath = temp[i] + "/" + split[1];
                            }
                        }
                    }


                }

                // DownloadsProvider
                else if ("com.android.providers.downloads.documents".equals(selectedImage
                        .getAuthority())) {

                    final String id = DocumentsContract.getDocumentId(selectedImage);
                    if (!TextUtils.isDigitsOnly(id)) {
                        return; // newer systems' ids ("msf:12", "raw:/...") name no public_downloads row
                    }
                    // A numeric id is a row ID in public_downloads; id 42 gives that URI with /42
                    // appended.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(id));

                    Cursor cursor = null;
                    final String column = "_data";
                    final String[] projection = {
                            column
                    };

                    try {
                        cursor = host.getContentResolver().query(contentUri, projection,
                                null, null, null);
                        // A null cursor or an empty result leaves filePath null.
                        if (cursor != null && cursor.moveToFirst()) {
                            final int index = cursor
                                    .getColumnIndexOrThrow(column);
                            filePath = cursor.getString(index);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                // MediaProvider
                else if ("com.android.providers.media.documents".equals(selectedImage
                        .getAuthority())) {
                    final String docId = DocumentsContract.getDocumentId(selectedImage);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    // The id's type selects the MediaStore table, so image:42 queries the images
                    // table for _id 42. Any other type leaves contentUri null.
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = {
                            split[1]
                    };
                    Cursor cursor = null;
                    final String column = "_data";
                    final String[] projection = {
                            column
                    };

                    try {
                        cursor = host.getContentResolver().query(contentUri, projection,
                                selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final int index = cursor
                                    .getColumnIndexOrThrow(column);
                            filePath = cursor.getString(index);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                // GoogleDriveProvider
                else if ("com.google.android.apps.docs.storage".equals(selectedImage
                        .getAuthority())) {


                }
            } else if ("content".equalsIgnoreCase(selectedImage.getScheme())) {

                // MediaStore (and general)
                String column = "_data";
                // Non-document content URIs, such as those returned by the gallery chooser, are
                // queried directly for the _data column.
                String[] projection = {
                        column
                };

                Cursor cursor = null;
                try {
                    cursor = host.getContentResolver().query(selectedImage, projection,
                            null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor
                                .getColumnIndexOrThrow(column);
                        filePath = cursor.getString(columnIndex);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(selectedImage.getScheme())) {

                // File
                filePath = selectedImage.getPath();

            }

            // If no branch set filePath, new File(null) throws NullPointerException, which the
            // catch below logs, so a pick that cannot be resolved uploads nothing.
            try {
                File imageFile = new File(filePath);
                if (imageFile.exists()) {
                    // Compression runs first and hands back the path of the file to send; a blank
                    // path ends the chain before any upload.
                    new ImageCompressTask(imageFile, new UploadCallback() {
                        @Override
                        public void onResult(String filePath) {
                            if (!AppUtils.isBlank(filePath)) {
                                uploadPath = filePath;
                                // This upload's onPostExecute parses FileName from the reply,
                                // stores it in attachmentName and shows the preview, the same
                                // steps UploadFileTask performs.
                                new UploadFileTask() {

                                    @Override
                                    protected void onPostExecute(String result) {
                                        Log.e("HomeActivity", "Response from server: " + result);
                                        AppUtils.dismissSafely(progressDialog);
                                        if (!isAdded()) {
                                            return;
                                        }

                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            attachmentName = jsonObject.getString("FileName");
                                            String url = AppUtils.resolveUrl("https://portal.example/" + attachmentName.replaceAll("~.{1}", ""));

                                            Glide.with(host).load(url).into(attachmentImage);

                                            imageCard.setVisibility(View.VISIBLE);
                                            AppUtils.showSnackbar(rootLayout, "File Uploaded Successfully", 1000, getContext().getResources().getColor(R.color.success));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            }
                        }
                    }).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CKDemo", "Exception in photo callback");
            }
        }
    }
}
