/*
 * Builds a form that creates a task and sends it to the server. onCreateView finds the views, sets
 * the default frequency, wires every listener and starts two loads: projects through Retrofit and
 * employees through EmployeeListTask, which fill the autocomplete fields. Picking from those
 * fields adds chips and stores ids in shared fields: assigneeId, projectId, assignIds and ccIds.
 * Dates, frequency, priority and the attachment are kept in fields as the user sets them. The
 * apply button checks the dates, then submitTask reads all of this state into a CreateTaskRequest,
 * posts it, and on success opens AssignmentActivity and finishes the host.
 */
package com.teltetix.inventivehr.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.api.RetrofitClient;
import com.teltetix.inventivehr.callback.EmployeeListCallback;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FilePathUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.FilterOption;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.request.CreateTaskRequest;
import com.teltetix.inventivehr.request.TaskDataRequest;
import com.teltetix.inventivehr.response.SaveResponse;
import com.teltetix.inventivehr.response.TaskDataResponse;
import com.teltetix.inventivehr.task.EmployeeListTask;
import com.teltetix.inventivehr.utils.NetworkUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class CreateTaskFragment extends Fragment implements View.OnClickListener {

    /**
     * Names offered by all three employee autocomplete fields, filled by parseEmployeeList. Each
     * entry is also a key in employeeIds, so a pick can be turned back into an EmpId.
     */
    ArrayList<String> employeeNames = new ArrayList<>();
    /**
     * Project names in response order, filled in loadTaskData and used as the project
     * autocomplete's data.
     */
    ArrayList<String> projectNames = new ArrayList<>();
    /**
     * Maps each shown employee name to its EmpId. If two employees share a shown name, put
     * overwrites, so the later EmpId wins.
     */
    private LinkedHashMap<String, Integer> employeeIds = new LinkedHashMap<>();
    /**
     * Maps each project name to its id. A repeated name keeps the last id, as in employeeIds.
     */
    private LinkedHashMap<String, Integer> projectIds = new LinkedHashMap<>();
    /**
     * Holds "Select" followed by each raw EmpName, in response order. Names that contain "-" are
     * not rewritten here.
     */
    private ArrayList<String> employeeDisplayNames = new ArrayList<>();
    private LinearLayout lowPriorityLayout, lowPriorityActiveLayout, mediumPriorityLayout, mediumPriorityActiveLayout,
            highPriorityLayout, highPriorityActiveLayout,fromDateLayout,toDateLayout;
    private TextView fromDateText,toDateText;
    /**
     * Filled in onCreateView from frequencyLayoutIds by index. The size 4 must match that array's
     * length.
     */
    private LinearLayout[] frequencyLayouts = new LinearLayout[4];
    private TextView[] frequencyTexts = new TextView[4];

    /**
     * Index order is Once, Daily, Weekly, Monthly. onClick depends on this order when it picks
     * frequencyLayouts[0..3].
     */
    private int[] frequencyLayoutIds = {R.id.onceLinear, R.id.dailyLinear, R.id.weeklyLinear, R.id.monthlyLinear};
    private int[] frequencyTextIds = {R.id.onceTv, R.id.dailyTv, R.id.weeklyTv, R.id.monthlyTv};
    /**
     * The current frequency pick. selectFrequency receives it as the "previous" pick so it can
     * clear that highlight and label.
     */
    private LinearLayout selectedFrequencyLayout;
    private TextView selectedFrequencyText;
    /**
     * Code for the chosen frequency: 233 Once, 245 Daily, 230 Weekly, 229 Monthly, as set in
     * selectFrequency. It is sent as the frequency, and it decides whether the to-date is required
     * and sent.
     */
    private int frequencyCode;

    private TextView attachButton;
    private ImageView removeAttachIcon;
    private TextView attachNameText;
    LinearLayout attachLayout;
    /**
     * Content Uri returned by the file picker, set in onActivityResult for request code 101.
     */
    Uri attachUri  = null;
    private String attachPath;
    /**
     * attachName and attachFilePath go into the request as they are, so they stay null when
     * nothing was attached. cameraPath holds the temp photo file path from the moment the camera
     * opens until its result arrives.
     */
    String attachName, attachFilePath, cameraPath;

    private Button applyButton;
    ImagePickerBottomSheet.SelectionCallback selectionCallback;
    private EditText titleEdit;
    private AutoCompleteTextView projectAutoComplete;
    private EditText descriptionEdit;

    private ChipGroup projectChipGroup;
    private ArrayList<FilterOption> projectList;
    private FragmentActivity hostActivity;
    /**
     * The single assignee chosen in employeeAutoComplete. A value of 0 means none is chosen, and
     * submitTask requires it to be greater than 0.
     */
    private int assigneeId;
    /**
     * Set from projectIds when a project is picked. submitTask requires it to be greater than 0.
     */
    private int projectId;
    /**
     * Numeric date strings from AppUtils.formatDate. The apply button only checks that they are
     * present; the request itself sends the display text of fromDateText and toDateText.
     */
    private String startDate, endDate;
    private AutoCompleteTextView employeeAutoComplete, ccAutoComplete;
    private ChipGroup assignToChipGroup, ccChipGroup;
    private RecyclerView titleRecycler;
    private AutoCompleteTextView assignAutoComplete;
    private ChipGroup assignChipGroup;

    /**
     * Employee ids kept as strings, one per assign chip. submitTask joins them with commas; ccIds
     * works the same way for CC chips.
     */
    ArrayList<String> assignIds = new ArrayList<>();
    ArrayList<String> ccIds = new ArrayList<>();
    ArrayList<String > projectTaskIds = new ArrayList<>();

    public CreateTaskFragment() {
        // Required empty public constructor
    }

    /**
     * Sends the form only when the network is up and assignee, project and title are all set. The
     * progress dialog is shown before that check, so every branch that follows must dismiss it.
     */
    private void submitTask() {
        final ProgressDialog progressDialog;

        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            // The dialog opens before validation, so the failed-validation branch below also has
            // to dismiss it.
            progressDialog = ProgressDialog.show(hostActivity, null, getString(R.string.loading));
            CreateTaskRequest createTaskRequest = new CreateTaskRequest();
            final String assignId, ccIdList;

            UserSession user = UserDao.getInstance().getUser(hostActivity);

            // String.join needs API 26, so older devices use TextUtils.join. Both produce the same
            // text: ["12","7"] becomes "12,7", and an empty list becomes "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                assignId = String.join(",", assignIds);
                ccIdList =  String.join(",", ccIds);
            } else {
                assignId = TextUtils.join(",", assignIds);
                ccIdList =  TextUtils.join(",", ccIds);
            }

            createTaskRequest.setFlag("I");

            String title = titleEdit.getText().toString();
            String des = descriptionEdit.getText().toString();


            // The session must exist and its user id must parse as an int. Otherwise this line
            // throws before any request is built.
            createTaskRequest.setCreatedBy(Integer.parseInt(user.getUserId()));
            createTaskRequest.setEmpId(Integer.parseInt(user.getUserId()));
            createTaskRequest.setStatusId(241);
            createTaskRequest.setDescription(des);
            createTaskRequest.setEmployeeId(assigneeId);
            createTaskRequest.setProjectId(projectId);
            createTaskRequest.setTitle(title);

            // For Once (233) only the from-date is sent and the to-date goes as "". Daily, Weekly
            // and Monthly send both date texts.
            if (frequencyCode == 233) {
                createTaskRequest.setFromDate(fromDateText.getText().toString());
                createTaskRequest.setToDate("");

            }else{
                createTaskRequest.setFromDate(fromDateText.getText().toString());
                createTaskRequest.setToDate(toDateText.getText().toString());
            }

            createTaskRequest.setAttachmentName(attachName);
            createTaskRequest.setAttachmentPath(attachFilePath);
            createTaskRequest.setSource("APP");
            createTaskRequest.setFrequency(frequencyCode);

            // Priority comes from whichever active layout is visible: high gives 1, medium 2, low
            // 3. If none is visible, setPriority is never called and the request keeps its own
            // default.
            if (highPriorityActiveLayout.getVisibility() == View.VISIBLE) {
                createTaskRequest.setPriority(1);
            } else if (mediumPriorityActiveLayout.getVisibility() == View.VISIBLE) {
                createTaskRequest.setPriority(2);
            } else if (lowPriorityActiveLayout.getVisibility() == View.VISIBLE) {
                createTaskRequest.setPriority(3);
            }
            createTaskRequest.setAssignIds(assignId);
            createTaskRequest.setCcIds(ccIdList);


            // Description, attachment and CC are optional. The title check uses isEmpty without
            // trimming, so a title of only spaces passes.
            if (assigneeId > 0 && projectId > 0 && !title.isEmpty()) {

                Call<SaveResponse> apiCall = RetrofitClient.getTaskApi(hostActivity).saveTask(createTaskRequest);

                // Writes the URL and the request as JSON to standard output before the call is
                // queued.
                System.out.println("API url ---" + apiCall.request().url());
                System.out.println("API request  ---" + new Gson().toJson(createTaskRequest));

                apiCall.enqueue(new Callback<SaveResponse>() {
                    @Override
                    public void onResponse(Call<SaveResponse> call, Response<SaveResponse> response) {
                        progressDialog.dismiss();
                        // The user may have left the screen before the reply came; startActivity
                        // needs the fragment attached.
                        if (!isAdded()) return;
                        // Only an HTTP success whose body has status true clears the id lists and
                        // moves on. An error code or status false just closes the dialog and
                        // leaves the form as it was.
                        if (response.isSuccessful()) {
                            SaveResponse saveResponse = response.body();
                            if (saveResponse != null && saveResponse.isStatus()) {
                                Log.d("one"," " +saveResponse.getMessage()+"-"+saveResponse.getResult()+" ");
                                Toast.makeText(hostActivity, saveResponse.getMessage() + "", Toast.LENGTH_SHORT).show();
                                // Clears the id lists kept in fields before the screen is
                                // replaced.
                                assignIds.clear();
                                ccIds.clear();
                                projectTaskIds.clear();
                                // Starting the next screen only while the host is not already
                                // finishing keeps AssignmentActivity from being opened twice.
                                if (!hostActivity.isFinishing()) {
                                    startActivity(new Intent(hostActivity, AssignmentActivity.class));
                                    hostActivity.finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveResponse> call, Throwable t) {
                        // A transport failure only closes the dialog and shows the user nothing.
                        progressDialog.dismiss();
                    }
                });

            } else {
                Toast.makeText(hostActivity, "Please Fill All Required Fields", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        } else {
            Toast.makeText(hostActivity, "Please Turn On Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server for GET_TASK_DATA with id 0 and fills projectIds and projectNames from the
     * project list it returns. With a threshold of 1, suggestions appear after the first typed
     * character.
     */
    private void loadTaskData() {//load task data
        final ProgressDialog progressDialog;
        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            progressDialog = ProgressDialog.show(hostActivity, null, getString(R.string.loading));
            TaskDataRequest mTaskRequest = new TaskDataRequest();
            mTaskRequest.setId(0);
            mTaskRequest.setAction("GET_TASK_DATA");

            Call<TaskDataResponse> apiCall = RetrofitClient.getTaskApi(hostActivity).getTaskData(mTaskRequest);

            System.out.println("API url ---" + apiCall.request().url());
            System.out.println("API request  ---" + new Gson().toJson(mTaskRequest));

            apiCall.enqueue(new Callback<TaskDataResponse>() {
                @Override
                public void onResponse(Call<TaskDataResponse> call, Response<TaskDataResponse> response) {
                    // Logs the body before any status check. An error response has no body, so
                    // this logs "null".
                    Log.d("ManageTaskDataRes", new Gson().toJson(response.body()));
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        TaskDataResponse taskDataResponse = response.body();
                        if (taskDataResponse != null && taskDataResponse.isStatus()) {
                            // Replaces the empty list set in onCreateView with the server's list.
                            projectList = response.body().getProjectList();
                            titleRecycler.setVisibility(View.GONE);

                            // The adapter is attached only when there is at least one project.
                            // Each call appends to projectNames, so a second load would list every
                            // name twice, while projectIds would just overwrite.
                            if (projectList.size() > 0) {
                                for (FilterOption project : projectList) {
                                    projectIds.put(project.getName(), project.getId());
                                    projectNames.add(project.getName());
                                }

                                SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(hostActivity, R.layout.spinner_item_type, projectNames);
                                projectAutoComplete.setThreshold(1);
                                projectAutoComplete.setAdapter(adapter);
                            }
                        }
                    } else {
                        // An HTTP error shows a toast. A success with status false shows nothing.
                        progressDialog.dismiss();
                        Toast.makeText(hostActivity, "Not Data Found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<TaskDataResponse> call, Throwable t) {
                    // The dialog is dismissed only if it is still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    System.out.println("API Data Error : " + t.getMessage());
                }
            });
        } else {
            // When offline, no dialog is opened, so nothing needs dismissing here.
            NetworkUtils.showMessage(hostActivity, getString(R.string.please_check_network));
        }
    }

    /**
     * Lets the user choose any file type through a chooser. onActivityResult handles the result
     * under request code 101.
     */
    private void openFilePicker(){
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent,"Complete action using"), 101);
    }

    /**
     * Asks for camera and storage permissions, then creates an empty temp JPEG in the app's own
     * external Pictures folder and opens the camera to write into it.
     */
    private void takePhoto() {
        Dexter.withActivity(hostActivity)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // Without the camera permission the capture intent throws SecurityException.
                if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // createTempFile inserts random digits between this prefix and ".jpg".
                String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                // This app-specific folder needs no storage permission to write to, and the file
                // is shared with the camera app through a FileProvider Uri.
                File storageDir = hostActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File image = null;
                try {
                    // The empty file is created on disk at this point, before the camera runs.
                    image = File.createTempFile(
                            imageFileName,  /* prefix */
                            ".jpg",         /* suffix */
                            storageDir      /* directory */
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraPath = image.getAbsolutePath();
                // The camera writes the photo into the temp file; onActivityResult attaches it
                // once the photo of this code 100 request is taken.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".fileprovider", image));
                // Request code 100 is the one onActivityResult treats as a camera result.
                startActivityForResult(intent, 100);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continuing the request lets the system permission dialog appear without first
                // showing a custom explanation.
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Asks for storage permissions, then opens the file picker whether or not they were granted.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(hostActivity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // Runs on every outcome of the report, including denial. ACTION_GET_CONTENT
                // returns a content Uri that the app can read without storage permissions.
                openFilePicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Moves the highlight and label from the previous frequency to the new one, then sets
     * frequencyCode and shows or hides the to-date row. Once hides it; the other three show it.
     */
    private void selectFrequency(LinearLayout previousSelectedLayout, LinearLayout selectedLayout, TextView previousSelectedText, TextView selectedText) {
        // Only the selected frequency shows its label, so the previous one's text is cleared.
        previousSelectedText.setText("");
        previousSelectedLayout.setBackgroundColor(Color.TRANSPARENT);
        selectedLayout.setBackgroundResource(R.drawable.assignmentviewui);

        // Hiding the to-date row for Once does not clear endDate or the to-date text. The apply
        // button and submitTask simply ignore them while frequencyCode is 233.
        switch (selectedLayout.getId()) {
            case R.id.onceLinear:
                selectedText.setText("Once");
                frequencyCode = 233;
                toDateLayout.setVisibility(View.GONE);
                break;

            case R.id.dailyLinear:
                selectedText.setText("Daily");
                frequencyCode = 245;
                toDateLayout.setVisibility(View.VISIBLE);

                break;

            case R.id.weeklyLinear:
                selectedText.setText("Weekly");
                frequencyCode = 230;
                toDateLayout.setVisibility(View.VISIBLE);

                break;

            case R.id.monthlyLinear:
                selectedText.setText("Monthly");
                frequencyCode = 229;
                toDateLayout.setVisibility(View.VISIBLE);

                break;
        }

        // Keeps the new pick so the next call can clear it.
        selectedFrequencyLayout = selectedLayout;
        selectedFrequencyText = selectedText;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads EmpArrList from the JSON text, fills employeeNames, employeeIds and
     * employeeDisplayNames, and attaches one shared adapter to the assign, single-assignee and CC
     * fields. A null response does nothing. Malformed JSON or a missing key is only logged, and
     * any entries added before the error remain.
     */
    public  void parseEmployeeList(String response){
        try {
            if (response != null) {
                JSONObject jObject = new JSONObject(response);
                JSONArray empArray = jObject.getJSONArray("EmpArrList");
                // Added on every call, so parsing twice would give two "Select" entries.
                employeeDisplayNames.add("Select");

                for (int i = 0; i < empArray.length(); i++) {
                    JSONObject empjObject = empArray.getJSONObject(i);
                    String empName = empjObject.getString("EmpName");
                    // A "-" in the name becomes a space, and only the first two parts are kept.
                    // For example, "John-Smith" becomes "John Smith", "A-B-C" becomes "A B", and
                    // "Ann-" splits to just ["Ann"] (split drops trailing empty parts), so it
                    // becomes "Ann".
                    if(!AppUtils.isBlank(empName) && empName.contains("-")){
                        String[] empNames = empName.split("-");
                        String firstName = empNames[0];
                        String lastName = empNames.length > 1 ? empNames[1] : "";
                        if(empNames.length == 1){
                            employeeNames.add(firstName);
                            employeeIds.put(firstName, empjObject.getInt("EmpId"));
                        }else if(empNames.length > 1){
                            employeeNames.add(firstName + " " + lastName);
                            employeeIds.put(firstName + " " + lastName, empjObject.getInt("EmpId"));
                        }
                    }else {
                        // Names that are blank or have no "-" are used exactly as received, both
                        // as the shown text and as the map key.
                        employeeIds.put(empjObject.getString("EmpName"), empjObject.getInt("EmpId"));
                        employeeNames.add(empjObject.getString("EmpName"));
                    }
                    employeeDisplayNames.add(empjObject.getString("EmpName"));
                }

                // One adapter serves all three fields, so every picker offers the same employee
                // names.
                SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(hostActivity, R.layout.spinner_item_type, employeeNames);
                assignAutoComplete.setThreshold(1);
                assignAutoComplete.setAdapter(adapter);
                employeeAutoComplete.setThreshold(1);
                employeeAutoComplete.setAdapter(adapter);
                ccAutoComplete.setThreshold(1);
                ccAutoComplete.setAdapter(adapter);
            }
        } catch (JSONException err) {
            Log.d("RECKON_ ", "error :"+err);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Code 100 attaches the photo taken at cameraPath. Code 101 attaches the picked file, taking
     * the shown name from the provider and the path from FilePathUtils. Cancelled results change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The camera has written to cameraPath, so that file becomes the attachment. Its name
            // is the temp file name, e.g. "JPEG_…_123.jpg".
            attachFilePath = cameraPath;
            attachName = new File(attachFilePath).getName();
            attachNameText.setText(attachName);
            attachLayout.setVisibility(View.VISIBLE);
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            attachUri = data.getData();
            if (attachUri != null ) {
                attachPath = attachUri.getPath();
                Log.d("atta", attachUri.getLastPathSegment());
                // The displayed name comes from the decoded path, or from the provider's display
                // name when it has one, since a content path often ends in a document id such as
                // "/document/1234". The sent path is the file's path on the device.
                String fullName [] = attachPath.split("/");
                // Last part of the Uri path. It is used as the name when the provider gives no
                // display name.
                attachName = fullName[fullName.length-1];
                // The projection has just DISPLAY_NAME, so column 0 is that name.
                // Try-with-resources closes the cursor even if reading it throws.
                try (Cursor cursor = hostActivity.getContentResolver().query(attachUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) attachName = cursor.getString(0);
                }
                // This resolved path is what is sent as attachmentPath, while attachName is only
                // the label.
                attachFilePath = FilePathUtils.getFilePath(hostActivity, attachUri);
                attachNameText.setText(attachName);
                attachLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView and every callback use hostActivity as their Context.
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        this.hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.onceLinear:
                selectFrequency(selectedFrequencyLayout, frequencyLayouts[0], selectedFrequencyText, frequencyTexts[0]);
                break;
            case R.id.dailyLinear:
                selectFrequency(selectedFrequencyLayout, frequencyLayouts[1], selectedFrequencyText, frequencyTexts[1]);
                break;
            case R.id.weeklyLinear:
                selectFrequency(selectedFrequencyLayout, frequencyLayouts[2], selectedFrequencyText, frequencyTexts[2]);
                break;
            case R.id.monthlyLinear:
                selectFrequency(selectedFrequencyLayout, frequencyLayouts[3], selectedFrequencyText, frequencyTexts[3]);
                break;
        }
    }

    /**
     * Binds all views, sets Once as the default frequency, starts the project and employee loads,
     * and wires every listener. It also changes the host activity's header and buttons through
     * static fields on AssignmentActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_create_task, container, false);
        // Reaches into AssignmentActivity's static views, so that activity must have set them
        // before this fragment is created.
        AssignmentActivity.addTaskButton.setVisibility(View.GONE);

        lowPriorityLayout = root.findViewById(R.id.low_priority);
        lowPriorityActiveLayout = root.findViewById(R.id.low_priority_active);
        mediumPriorityLayout = root.findViewById(R.id.medium_priority);
        mediumPriorityActiveLayout = root.findViewById(R.id.medium_priority_active);
        highPriorityLayout = root.findViewById(R.id.high_priority);
        highPriorityActiveLayout = root.findViewById(R.id.high_priority_active);

        titleRecycler = root.findViewById(R.id.RvTitleAgenda);

        titleEdit = root.findViewById(R.id.editTitleAgenda);
        projectAutoComplete = root.findViewById(R.id.edtProjectName);
        projectChipGroup = root.findViewById(R.id.edtProjectNameCG);

        descriptionEdit = root.findViewById(R.id.EditDesctription);

        toDateLayout = root.findViewById(R.id.layoutToDate);
        fromDateLayout = root.findViewById(R.id.layoutFromDate);
        fromDateText = root.findViewById(R.id.edtFromDate);
        toDateText = root.findViewById(R.id.edtToDate);

        attachButton = root.findViewById(R.id.attachfile);
        attachNameText = root.findViewById(R.id.txtAttachmenttext);
        removeAttachIcon = root.findViewById(R.id.removeattach);
        attachLayout = root.findViewById(R.id.attachfileshow);
        applyButton = root.findViewById(R.id.btnApply);
        // Starts empty so projectList is never null before loadTaskData replies.
        projectList = new ArrayList<>();

        // frequencyLayoutIds and frequencyTextIds must keep the same length and order: Once, Daily,
        // Weekly, Monthly. onClick picks by index 0 to 3. Index 0 is the default Once selection
        // with code 233 and no to-date.
        for (int i = 0; i < frequencyLayoutIds.length; i++) {
            // The frequency arrays are filled before selectedFrequencyLayout is set below, and
            // onClick needs both.
            frequencyLayouts[i] = root.findViewById(frequencyLayoutIds[i]);
            frequencyTexts[i] = root.findViewById(frequencyTextIds[i]);

            // The fragment is the click listener, and onClick sends these clicks to
            // selectFrequency.
            frequencyLayouts[i].setOnClickListener(this);

            // The default is set up directly rather than through selectFrequency, because there is
            // no previous pick to clear yet.
            if (i == 0) {
                frequencyLayouts[i].setBackgroundResource(R.drawable.assignmentviewui);
                frequencyTexts[i].setText("Once");
                frequencyCode = 233;
                toDateLayout.setVisibility(View.GONE);
            }
        }

        selectedFrequencyLayout = frequencyLayouts[0];
        selectedFrequencyText = frequencyTexts[0];

        // The reply is delivered later on the main thread, after projectAutoComplete and
        // titleRecycler have been bound above.
        loadTaskData();

        // Opens a bottom sheet: option 0 takes a photo and option 1 picks a file.
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePickerBottomSheet.OptionCallback pickerListener = new ImagePickerBottomSheet.OptionCallback() {
                    @Override
                    public void onOptionSelected(int which) {
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            requestStoragePermission();
                        }
                    }
                };
                ImagePickerBottomSheet photoPicker = new ImagePickerBottomSheet(pickerListener, selectionCallback);
                photoPicker.show(hostActivity.getSupportFragmentManager(), photoPicker.getTag());
            }
        });

        // Clears the name and path to "" rather than null, so the request then sends empty
        // strings. attachUri and the label text are left as they were.
        removeAttachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachName = "";
                attachFilePath = "";
                attachLayout.setVisibility(View.GONE);
            }
        });

        // Checks only the dates: Once needs a start date, and the other frequencies also need an
        // end date. submitTask checks assignee, project and title.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (frequencyCode==233) {

                    if (AppUtils.isBlank(startDate)) {
                        Toast.makeText(hostActivity, "Please Fill Start Date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    if (AppUtils.isBlank(startDate)) {
                        Toast.makeText(hostActivity, "Please Fill Start Date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppUtils.isBlank(endDate)) {
                        Toast.makeText(hostActivity, "Please Fill To Date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
               submitTask();
            }
        });

        // Each priority click shows its own active layout and hides the other two, so at most one
        // is visible. submitTask reads the priority from that visibility.
        lowPriorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lowPriorityActiveLayout.setVisibility(View.VISIBLE);
                mediumPriorityActiveLayout.setVisibility(View.GONE);
                highPriorityActiveLayout.setVisibility(View.GONE);
            }
        });

        mediumPriorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediumPriorityActiveLayout.setVisibility(View.VISIBLE);
                lowPriorityActiveLayout.setVisibility(View.GONE);
                highPriorityActiveLayout.setVisibility(View.GONE);
            }
        });

        highPriorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highPriorityActiveLayout.setVisibility(View.VISIBLE);
                mediumPriorityActiveLayout.setVisibility(View.GONE);
                lowPriorityActiveLayout.setVisibility(View.GONE);

            }
        });

        // Opens a date picker set to today. Choosing a date stores the numeric form in startDate
        // and shows the display form.
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(hostActivity);

                // To show current date in the datepicker
                Calendar mcurrentDate = Calendar.getInstance();

                DatePickerDialog mDatePicker;
                mDatePicker = new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        // DatePicker months start at 0, so March arrives as selectedmonth 2 and is
                        // passed on as 3.
                        startDate = AppUtils.formatDate(selectedday, selectedmonth + 1, selectedyear);
                        Log.d("date", " "+startDate);
                        fromDateText.setText(AppUtils.convertNumericDateToDisplay(startDate));

                    }
                }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
                // Today is the earliest date that can be chosen, so past days are greyed out.
                long startMillis = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
                mDatePicker.getDatePicker().setMinDate(startMillis);
                // The picker can't be closed by tapping outside it or pressing back.
                mDatePicker.setCancelable(false);
                mDatePicker.setTitle("Select the date");
                mDatePicker.show();
            }
        });

        // Same as the from-date picker, but it sets endDate and toDateText. Its earliest date is
        // today and does not depend on startDate.
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(hostActivity);
                // To show current date in the datepicker
                Calendar mcurrentDate = Calendar.getInstance();
                DatePickerDialog mDatePicker;
                mDatePicker = new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        endDate = AppUtils.formatDate(selectedday, selectedmonth + 1, selectedyear);
                        toDateText.setText(AppUtils.convertNumericDateToDisplay(endDate));
                    }
                }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

                long startMillis = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
                mDatePicker.getDatePicker().setMinDate(startMillis);
                mDatePicker.setCancelable(false);
                mDatePicker.setTitle("Select the date");
                mDatePicker.show();
            }
        });
        // Single-assignee field. Its pick sets assigneeId, which submitTask sends as employeeId
        // and requires.
        employeeAutoComplete = root.findViewById(R.id.edtEmpName);
        assignToChipGroup = root.findViewById(R.id.assignToCG);
        employeeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String employeeName = parent.getItemAtPosition(position).toString();

                // Only one assignee is allowed: the field is disabled after a pick until its chip
                // is closed. Closing the chip resets assigneeId.
                assigneeId = employeeIds.get(employeeName);
                Chip employeeChip = new Chip(hostActivity);
                // After a selection the field holds the chosen item's text, so the chip shows the
                // same name that was looked up.
                employeeChip.setText(employeeAutoComplete.getText());
                employeeChip.setCloseIconVisible(true);
                assignToChipGroup.addView(employeeChip);
                employeeAutoComplete.setClickable(false);
                employeeAutoComplete.setEnabled(false);
                employeeAutoComplete.setText("");
                employeeChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        employeeAutoComplete.setClickable(true);
                        employeeAutoComplete.setEnabled(true);
                        assigneeId = 0;
                        assignToChipGroup.removeView(view);
                    }
                });
            }
        });

        // Single project field. The pick sets projectId and records the id in projectTaskIds, and
        // the field is disabled until the chip is closed.
        projectAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String projectName = parent.getItemAtPosition(position).toString();

                projectId = projectIds.get(projectName);
                Chip projectChip = new Chip(hostActivity);
                projectChip.setText(projectAutoComplete.getText());
                projectChip.setCloseIconVisible(true);
                projectChipGroup.addView(projectChip);
                projectAutoComplete.setClickable(false);
                projectAutoComplete.setEnabled(false);
                String projectText = projectAutoComplete.getText().toString();
                // The same id is kept as a string, following the pattern of assignIds and ccIds.
                projectTaskIds.add(String.valueOf(projectIds.get(projectText)));
                projectAutoComplete.setText("");
                projectChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks the id up again from the chip's text. remove(Object) removes only
                        // the first equal string.
                        projectTaskIds.remove(String.valueOf(projectIds.get(projectChip.getText().toString())));
                        projectAutoComplete.setClickable(true);
                        projectAutoComplete.setEnabled(true);
                        projectChipGroup.removeView(view);
                    }
                });
            }
        });

        // The CC field takes any number of employees. Each pick adds a chip and an id, and ccIds
        // is joined into ccIds at submit.
        ccChipGroup = root.findViewById(R.id.mark_cc_chipgroup);
        ccAutoComplete = root.findViewById(R.id.edt_mark_cc);
        ccAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chip ccChip = new Chip(hostActivity);
                ccChip.setText(ccAutoComplete.getText());
                ccChip.setCloseIconVisible(true);
                ccChip.setClickable(true);
                ccChip.setCheckable(false);
                ccChipGroup.addView(ccChip);
                String ccName = ccAutoComplete.getText().toString();
                // Picking the same employee twice adds two chips and two equal entries. Closing
                // one chip then removes just one entry.
                ccIds.add(String.valueOf(employeeIds.get(ccName)));
                ccAutoComplete.setText("");
                ccChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ccIds.remove(String.valueOf(employeeIds.get(ccChip.getText().toString())));
                        ccChipGroup.removeView(view);
                    }
                });
            }
        });
        // Sets the host header and hides its add, filter and edit buttons while this form is
        // shown.
        AssignmentActivity.headerText.setText(R.string.create_task);
        AssignmentActivity.addTaskButton.setVisibility(View.GONE);
        AssignmentActivity.filterButton.setVisibility(View.GONE);
        AssignmentActivity.editTaskButton.setVisibility(View.GONE);

        assignChipGroup = root.findViewById(R.id.assign_chipgroup);
        assignAutoComplete = root.findViewById(R.id.edt_assign);
        // The assign field takes any number of employees, kept in assignIds and sent as assignIds.
        // This is separate from the single assignee held in assigneeId.
        assignAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chip assignChip = new Chip(hostActivity);
                assignChip.setText(assignAutoComplete.getText());
                assignChip.setCloseIconVisible(true);
                assignChip.setClickable(true);
                assignChip.setCheckable(false);
                assignChipGroup.addView(assignChip);
                String assigneeName = assignAutoComplete.getText().toString();
                assignIds.add(String.valueOf(employeeIds.get(assigneeName)));
                assignAutoComplete.setText("");
                assignChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finds the id to remove from the chip's text, which matches the key used
                        // when the chip was added.
                        assignIds.remove(String.valueOf(employeeIds.get(assignChip.getText().toString())));
                        assignChipGroup.removeView(view);
                    }
                });
            }
        });

        // Loads the employee list in the background. The callback passes the raw response to
        // parseEmployeeList and only prints any exception it throws.
        EmployeeListTask employeeListTask =  new EmployeeListTask(hostActivity, new EmployeeListCallback() {
            @Override
            public void onResult(String response) {
                try{
                     parseEmployeeList(response);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The single argument names the server action this task requests.
        employeeListTask.execute(new String[]{"GET_EMPLOYEE_NAME_LIST"});

        return root;
    }

}
