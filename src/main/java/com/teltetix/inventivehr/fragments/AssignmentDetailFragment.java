/*
 * Shows one task assignment loaded from the server and lets the user set its status, completion
 * date and remarks, optionally hand it to another employee, attach a photo or file, and submit.
 * onCreateView binds the views, wires the listeners, then loadAssignmentDetails posts the request;
 * its reply goes to bindAssignmentDetails, which fills the screen, the status spinner and the
 * employee search list. The user's choices live in fields (selectedStatusId, selectedUserId, the
 * selected-user lists, attachmentName and attachmentPath, cameraPath) that the submit click checks
 * and submitAssignment sends. Camera and picker results come back through onActivityResult, and
 * the two inner adapters share the fragment's selection lists.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.api.RetrofitClient;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FilePathUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.response.SaveResponse;
import com.teltetix.inventivehr.response.TaskAssignmentDetails;
import com.teltetix.inventivehr.response.TaskEmployee;
import com.teltetix.inventivehr.response.TaskStatus;
import com.teltetix.inventivehr.utils.NetworkUtils;
import com.teltetix.inventivehr.request.DetailsRequest;
import com.teltetix.inventivehr.request.SaveAssignmentRequest;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Needs a FragmentActivity host, because onAttach casts the context. Needs an arguments bundle
 * carrying TaskId and TaskSubId, and optionally StatusId, because both the load and the save read
 * them.
 */
public class AssignmentDetailFragment extends Fragment {

    /**
     * Full comment text for the trail dialog; it stays null until the server sends non-blank
     * comments.
     */
    String comments = null;

    View rootView;

    /**
     * selectedStatusId comes from the spinner, and the submit check treats 0 as no status chosen.
     * selectedUserId is the id of the last employee tapped in the search results and is 0 until
     * then. taskAssigneeId is the loaded task's assignee and is sent when no new assignee applies.
     */
    int selectedUserId, selectedStatusId, taskAssigneeId;
    /**
     * attachFileButton and submitButton are TextViews used as buttons. taskStatusNewText and
     * completionDateNewText belong to the read-only layout shown for completed tasks.
     */
    TextView
            titleText,
            projectNameText,
            lastUpdateText,
            dueDateText,
            assignedByText,
            assignedToText,
            coAssignmentText,
            ccMarkedText,
            completionDateText,
            taskStatusText,
            commentsText,
            descriptionText,
            transferToText,
            attachFileButton,
            submitButton,
            taskStatusNewText,
            completionDateNewText;

    /**
     * The three headings get a red asterisk in setHeaderTexts. The submit check compares
     * myselfText's current text to decide whether an assignee is required.
     */
    TextView
            transferHeadingText,
            taskStatusHeadingText,
            completionDateHeadingText,
            myselfText,attachLabel,attachmentText;

    /**
     * Only remarksEdit is sent. stickyRemarksEdit is visible only while remarksEdit is empty.
     * remarksNewEdit shows stored remarks in the completed-task layout.
     */
    EditText
            remarksEdit,
            stickyRemarksEdit,
            employeeSearchEdit,
            remarksNewEdit;

    /**
     * searchResultList shows the filtered transfer candidates; selectedUserList shows the
     * employees already picked.
     */
    RecyclerView searchResultList,selectedUserList;

    Spinner
            taskStatusSpinner;

    SwitchCompat
            myselfSwitch;

    /**
     * completedLayout holds the editable form and completedCaseLayout the read-only completed
     * view; bindAssignmentDetails shows one and hides the other.
     */
    LinearLayout
            descriptionLayout,
            clickMoreLayout,
            hideDataLayout,
            lessLayout,
            viewMoreTrailLayout,
            transferLayout,
            completionDateLayout,
            completedLayout,
            completedCaseLayout,
            remarksLayout,attachFileLayout,remarksContainer;

    ImageView
            attachIcon,
            dueDateIcon,
            priorityIcon,
            statusIcon,
            timeDetailsIcon,removeAttachButton;

    /**
     * Server status list with a "Select" placeholder inserted at index 0, so a spinner position is
     * also an index into this list.
     */
    ArrayList<TaskStatus> taskStatusOptions;
    /**
     * Full employee list from the server; each filter pass reads it and never changes it.
     */
    private ArrayList<TaskEmployee> transferUsers;
    /**
     * The same list object backs SelectedUserAdapter, so the adapter's removals change it too.
     */
    private ArrayList<TaskEmployee> selectedUsers;
    private TransferAdapter transferAdapter;
    private SelectedUserAdapter selectedAdapter;
    /**
     * Kept in step with selectedUsers by the row click in TransferAdapter; the submit check reads
     * the size of selectedNames.
     */
    private ArrayList<Integer> selectedUserIds;
    private ArrayList<String> selectedNames;

    /**
     * Set in onAttach and used as the Context throughout, so the methods here assume the fragment
     * is attached.
     */
    FragmentActivity activity;
    /**
     * attachmentName and attachmentPath are what submitAssignment sends: null when nothing was
     * attached, empty strings after removal. cameraPath holds the temp photo file between
     * capturePhoto and onActivityResult.
     */
    String attachmentPath,attachmentName,attachmentUriPath,cameraPath;
    Uri attachmentUri = null;

    ImagePickerBottomSheet.SelectionCallback selectionCallback;
    @Override
    public void onAttach(Context context) {
        // Assigned before super.onAttach so the field is ready for anything that runs during
        // attach; a host that is not a FragmentActivity throws ClassCastException here.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.assignment_details, container, false);
        // These are static views on AssignmentActivity; they are hidden so only the title remains
        // while this screen shows.
        AssignmentActivity.addTaskButton.setVisibility(View.GONE);
        AssignmentActivity.filterButton.setVisibility(View.GONE);
        AssignmentActivity.editTaskButton.setVisibility(View.GONE);
        AssignmentActivity.headerText.setText("Assignment");
        // Order matters: bindViews fills the fields that setListeners and loadAssignmentDetails
        // attach listeners to, so both must follow it.
        bindViews();
        setListeners();
        loadAssignmentDetails();

        return rootView;

    }

    /**
     * Builds the request from the arguments and the stored user session, posts it asynchronously
     * and hands a successful body to bindAssignmentDetails. The submit listener is attached at the
     * end whether or not a request was sent.
     */
    private void loadAssignmentDetails() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Modal dialog shown until either callback dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
            DetailsRequest request = new DetailsRequest();
            UserSession userSession = UserDao.getInstance().getUser(activity);
            // Without arguments no field of the request is set, so it goes out with the request
            // class's defaults.
            if (getArguments() != null) {
                request.setTaskId(getArguments().getInt("TaskId", 0));
                request.setTaskSubId(getArguments().getInt("TaskSubId", 0));
                request.setStatusId(getArguments().getInt("StatusId", 0));
                // The session keeps the user id as a string; a non-numeric value makes parseInt
                // throw NumberFormatException here.
                request.setUserId(Integer.parseInt(userSession.getUserId()));
            }

            // enqueue runs the call on a background thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can touch views directly.
            Call<TaskAssignmentDetails> call = RetrofitClient.getTaskApi(activity).viewTaskAssignment(request);
            // Writes the URL and the JSON body to standard output.
            System.out.println("API url ---" + call.request().url());
            System.out.println("API request  ---" + new Gson().toJson(request));
            call.enqueue(new Callback<TaskAssignmentDetails>() {
                @Override
                public void onResponse(Call<TaskAssignmentDetails> call, Response<TaskAssignmentDetails> response) {
                    // Dismissed before the attach check, so the dialog closes even when the screen
                    // is gone.
                    progressDialog.dismiss();
                    // The user may have left the screen before the reply came; nothing to show.
                    if (!isAdded()) return;
                    // A non-2xx reply shows nothing, and the form keeps its inflated defaults.
                    if (response.isSuccessful()) {
                        bindAssignmentDetails(response.body());
                    } else {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<TaskAssignmentDetails> call, Throwable t) {

                    // Called for network errors and for bodies that cannot be converted; the only
                    // trace is the printed message.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    System.out.println("API Data Error : " + t.getMessage());
                }

            });
        } else {
            // Offline, no request is made and the screen keeps the layout defaults.
            NetworkUtils.showMessage(activity, getString(R.string.please_check_network));
        }

        // Checks run in a fixed order, and only the first failing one shows a 1.2-second warning
        // snackbar. For example, with a status chosen but no date, "Please Select Date" appears
        // and remarks are not checked yet.
        this.submitButton.setOnClickListener(v -> {
            Log.d("listSize",String.valueOf(selectedNames.size())+"-"+myselfText.getText().toString()+"-"+remarksEdit.getText().toString().length());

            // The label's text picks the mode. The case-insensitive match on "Assign Someone" is
            // the only path that also requires a picked assignee.
            if(myselfText.getText().toString().equalsIgnoreCase("Assign Someone")) {
                if(selectedStatusId == 0){
                    AppUtils.showSnackbar(v, "Please Select Task Status", 1200, this.activity.getResources().getColor(R.color.warning));
                }else if(completionDateText.getText().toString().length() == 0){
                    AppUtils.showSnackbar(v, "Please Select Date", 1200, this.activity.getResources().getColor(R.color.warning));
                }
                else if(selectedNames.size() == 0) {
                    int color = this.activity.getResources().getColor(R.color.warning);
                    String message = "Please Select new Assignee name";

                    AppUtils.showSnackbar(v, message, 1200, color);

                }
                else if(remarksEdit.getText().toString().length() < 1){
                    int color = this.activity.getResources().getColor(R.color.warning);
                    String message = "Please enter remarks";
                    AppUtils.showSnackbar(v, message, 1200, color);

                }
                else {
                    submitAssignment();
                }
            }else {
                if(selectedStatusId == 0){
                    AppUtils.showSnackbar(v, "Please Select Task Status", 1200, this.activity.getResources().getColor(R.color.warning));
                }else if(completionDateText.getText().toString().length() == 0){
                    AppUtils.showSnackbar(v, "Please Select Date", 1200, this.activity.getResources().getColor(R.color.warning));
                }
                else if(remarksEdit.getText().toString().length() < 1){
                    int color = this.activity.getResources().getColor(R.color.warning);
                    String message = "Please enter remarks";
                    AppUtils.showSnackbar(v, message, 1200, color);

                }
                else {
                    submitAssignment();
                }

            }

        });
    }

    /**
     * Builds a new list each call and swaps it into the adapter, so every query filters the full
     * list, not the previous result. For example, "ram" keeps both "Ramesh" and "Sriram".
     */
    private void filterTransferUsers(String query) {
        ArrayList<TaskEmployee> filteredList = new ArrayList<>();

        for (TaskEmployee employee : transferUsers) {
            // The 'contains' method is case-sensitive, so we convert both strings to lowercase for reliable filtering.
            if (employee.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(employee);
            }
        }

        // Update the adapter with the filtered list; there is none when the server sent no
        // employees.
        if (transferAdapter != null) {
            transferAdapter.setItems(filteredList);
        }
    }

    /**
     * Sends the form as a save with flag "I". On a success flag it restarts AssignmentActivity and
     * finishes the current activity; otherwise the user stays on the filled form.
     */
    private void submitAssignment() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
            SaveAssignmentRequest request = new SaveAssignmentRequest();
            UserSession userSession = UserDao.getInstance().getUser(activity);

            request.setFlag("I");
            request.setUserId(Integer.parseInt(userSession.getUserId()));
            // Reads the arguments without a null check, so this path needs the bundle described on
            // the class.
            request.setTaskId(getArguments().getInt("TaskId", 0));
            request.setTaskSubId(getArguments().getInt("TaskSubId", 0));
            request.setStatusId(selectedStatusId);
            // Sends the date exactly as displayed: the picker's display format or the server's own
            // string.
            request.setCompletionDate(completionDateText.getText().toString());
            // Null when nothing was attached; empty strings after the remove button.
            request.setFileName(attachmentName);
            request.setFilePath(attachmentPath);
            request.setRemarks(remarksEdit.getText().toString().trim());
            // Example: no one picked, or the switch back on "My self", sends the task's existing
            // assignee id unchanged.
            request.setAssigneeId(selectedUserId > 0 && myselfSwitch.isChecked() ? selectedUserId : taskAssigneeId);
            // Same client and logging as the load call.
            Call<SaveResponse> call = RetrofitClient.getTaskApi(activity).saveAssignmentDetails(request);
            System.out.println("API url ---" + call.request().url());
            System.out.println("API request  ---" + new Gson().toJson(request));
            call.enqueue(new Callback<SaveResponse>() {
                @Override
                public void onResponse(Call<SaveResponse> call, Response<SaveResponse> response) {
                    progressDialog.dismiss();
                    // The user may have left the screen before the reply came; startActivity needs
                    // the fragment attached.
                    if (!isAdded()) return;

                    if (response.isSuccessful()) {

                        SaveResponse saveResponse = response.body();
                        // Both the HTTP success and the body's status flag must hold; a false flag
                        // or an empty body shows nothing.
                        if (saveResponse != null && saveResponse.isStatus()) {
                            Toast.makeText(activity, "" + saveResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            // Opens a fresh assignment screen and closes this one, so the updated
                            // task is shown from a new load.
                            startActivity(new Intent(activity, AssignmentActivity.class));
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SaveResponse> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            });
        } else {
            Toast.makeText(activity, "Please Turn On Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks for any content type through a chooser. Because the fragment's own
     * startActivityForResult is used, the result arrives in this fragment's onActivityResult with
     * code 101.
     */
    private void openFilePicker(){
        Intent imageIntent = new Intent();
        imageIntent.setType("*/*");
        imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        imageIntent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(imageIntent, "Complete action using"), 101);
    }
    /**
     * Copies each non-blank field of the reply onto its view; a blank field leaves that view as
     * inflated. It also rebuilds the status spinner and creates the transfer adapter, so it must
     * run once the views are bound.
     */
    private void bindAssignmentDetails(TaskAssignmentDetails data) {
        // Kept for submitAssignment, which falls back to it when no new assignee applies.
        taskAssigneeId = data.getAssigneeId();
        // Only shows or hides the attachment marker; the file itself is not loaded here.
        if(!AppUtils.isBlank(data.getFileName())){
            attachLabel.setVisibility(View.VISIBLE);
            attachIcon.setVisibility(View.VISIBLE);
        }else{
            attachLabel.setVisibility(View.GONE);
            attachIcon.setVisibility(View.GONE);
        }
        // Status names match ignoring case; a status outside these six leaves the layout's default
        // icon.
        if (!AppUtils.isBlank(data.getStatus())) {

            if (data.getStatus().equalsIgnoreCase("Closed")) {
                statusIcon.setImageResource(R.drawable.closed_icon);
            } else if (data.getStatus().equalsIgnoreCase("New")) {
                statusIcon.setImageResource(R.drawable.new_icon);
            } else if (data.getStatus().equalsIgnoreCase("In-Progress")) {
                statusIcon.setImageResource(R.drawable.ic_inprogress);
            } else if (data.getStatus().equalsIgnoreCase("Scrapped")) {
                statusIcon.setImageResource(R.drawable.scrapped_icon);
            } else if (data.getStatus().equalsIgnoreCase("Completed")) {
                statusIcon.setImageResource(R.drawable.completed_icon);
            } else if (data.getStatus().equalsIgnoreCase("Re-Open")) {
                statusIcon.setImageResource(R.drawable.reopen_icon);
            }

        }

        // The priority is trimmed before matching, so surrounding spaces from the server do not
        // matter.
        if (!AppUtils.isBlank(data.getPriorityName())) {
            if (data.getPriorityName().trim().equalsIgnoreCase("Medium Priority")) {
                priorityIcon.setImageResource(R.drawable.ic_medium_priority);
            } else if (data.getPriorityName().trim().equalsIgnoreCase("High Priority")) {
                priorityIcon.setImageResource(R.drawable.ic_high_priority);
            } else if (data.getPriorityName().trim().equalsIgnoreCase("Lower Priority")) {
                priorityIcon.setImageResource(R.drawable.ic_low_priority);
            }
        }

        if (!AppUtils.isBlank(data.getRecurrence())) {
            if (data.getRecurrence().equalsIgnoreCase("Weekly")) {
                timeDetailsIcon.setImageResource(R.drawable.ic_weekly);
            } else if (data.getRecurrence().equalsIgnoreCase("Daily")) {
                timeDetailsIcon.setImageResource(R.drawable.ic_daily);
            } else if (data.getRecurrence().equalsIgnoreCase("One Time")) {
                timeDetailsIcon.setImageResource(R.drawable.ic_once);
            } else if (data.getRecurrence().equalsIgnoreCase("Monthly")) {
                timeDetailsIcon.setImageResource(R.drawable.ic_monthly);
            }
        }

        if (!AppUtils.isBlank(data.getTitle())) {
            titleText.setText(data.getTitle());
        }

        if (!AppUtils.isBlank(data.getPrjName())) {
            projectNameText.setText("For : " + data.getPrjName());
        }

        if (!AppUtils.isBlank(data.getAssignee())) {
            lastUpdateText.setText(data.getAssignee());
        }

        // Colours the due date by dayDiff, the days from the current date to the due date
        // (AppUtils.daysBetweenDates).
        if (!AppUtils.isBlank(data.getCurrentDate()) && !AppUtils.isBlank(data.getDueDate())) {
            // Example: current 10th and due 12th gives 2, which is amber; due 13th or later gives
            // the primary dark colour. Equal dates give 0, amber, and an earlier due date gives a
            // negative value, warning red. For Completed or Closed tasks any value of 0 or less
            // uses the approved colour.
            int dayDiff = AppUtils.daysBetweenDates(data.getCurrentDate(), data.getDueDate());
            if (dayDiff <= 0) {
                // Reads the status without a blank check, so the reply is expected to carry a
                // status whenever it carries both dates.
                if (data.getStatus().equalsIgnoreCase("Completed") || data.getStatus().equalsIgnoreCase("Closed")) {
                    this.dueDateText.setText("Due : " + data.getDueDate());
                    this.dueDateText.setTextColor(getResources().getColor(R.color.status_approved));
                    this.dueDateIcon.setColorFilter(getResources().getColor(R.color.status_approved));
                } else {
                    if (dayDiff == 0) {
                        this.dueDateText.setText("Due : " + data.getDueDate());
                        this.dueDateText.setTextColor(getResources().getColor(R.color.color_FFAB40));
                        this.dueDateIcon.setColorFilter(getResources().getColor(R.color.color_FFAB40));
                    } else if (dayDiff < 0) {
                        this.dueDateText.setText("Due : " + data.getDueDate());
                        this.dueDateText.setTextColor(getResources().getColor(R.color.warning));
                        this.dueDateIcon.setColorFilter(getResources().getColor(R.color.warning));
                    } else {
                        this.dueDateText.setText("Due : " + data.getDueDate());
                        this.dueDateText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        this.dueDateIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            } else if (dayDiff > 0) {
                if (dayDiff == 2 || dayDiff == 1) {
                    this.dueDateText.setText("Due : " + data.getDueDate());
                    this.dueDateText.setTextColor(getResources().getColor(R.color.color_FFAB40));
                    this.dueDateIcon.setColorFilter(getResources().getColor(R.color.color_FFAB40));
                } else {
                    this.dueDateText.setText("Due : " + data.getDueDate());
                    this.dueDateText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    this.dueDateIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                }
            } else {
                this.dueDateText.setText("Due : " + data.getDueDate());
                this.dueDateText.setTextColor(getResources().getColor(R.color.warning));
                this.dueDateIcon.setColorFilter(getResources().getColor(R.color.warning));
            }
        }

        // assignedByText gets the last-updated-by value and assignedToText the assigned-by value;
        // the assigned-by value also fills transferToText below.
        if (!AppUtils.isBlank(data.getLastUpdatedBy())) {
            assignedByText.setText(data.getLastUpdatedBy());
        }

        if (!AppUtils.isBlank(data.getAssignedBy())) {
            assignedToText.setText(data.getAssignedBy());
        }

        if (!AppUtils.isBlank(data.getCoAssigned())) {
            coAssignmentText.setText(data.getCoAssigned());
        }

        if (!AppUtils.isBlank(data.getDescription())) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(data.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }

        if (!AppUtils.isBlank(data.getMarkCc())) {
            // Shows the server's comma-separated list as one string.
            ccMarkedText.setText(data.getMarkCc());
            data.getMarkCc().split(",");
        }


        // A Completed task gets the read-only layout showing its status, date and remarks. Any
        // other status gets the editable form with the spinner in place of the plain status text.
        // A blank status leaves both layouts as inflated.
        if (!AppUtils.isBlank(data.getStatus())) {
            if (data.getStatus().equalsIgnoreCase("Completed")) {
                this.completedLayout.setVisibility(View.GONE);
                this.completedCaseLayout.setVisibility(View.VISIBLE);
                this.taskStatusNewText.setText(data.getStatus());
                this.completionDateNewText.setText(data.getCompletionDate());
                if (!AppUtils.isBlank(data.getRemarks())) {
                    this.remarksLayout.setVisibility(View.VISIBLE);
                    this.remarksNewEdit.setText(data.getRemarks());
                } else {
                    remarksLayout.setVisibility(View.GONE);
                }
            } else {
                this.taskStatusText.setVisibility(View.GONE);
                this.taskStatusSpinner.setVisibility(View.VISIBLE);
                this.completedLayout.setVisibility(View.VISIBLE);
                this.completedCaseLayout.setVisibility(View.GONE);
            }
        }

        // Prefilling the date lets the submit check pass without opening the picker.
        if (!AppUtils.isBlank(data.getCompletionDate())) {
            completionDateText.setText(data.getCompletionDate());
        }
        if (!AppUtils.isBlank(data.getComments())) {
            commentsText.setText(data.getComments());
            this.comments = data.getComments();
        } else {
            // With no comments the view-more link is hidden, so the dialog cannot open empty.
            commentsText.setText("No Comments");
            viewMoreTrailLayout.setVisibility(View.GONE);
        }

        if (!AppUtils.isBlank(data.getAssignedBy())) {
            transferToText.setText(data.getAssignedBy());
        }

        // The server's list is used as is and the placeholder goes into that same list. Example:
        // server [New, Closed] becomes [Select, New, Closed], and spinner position 2 means Closed.
        taskStatusOptions = data.getTaskStatusList();
        ArrayList<String> names = new ArrayList<>();
        TaskStatus status = new TaskStatus();
        status.setName("Select");
        taskStatusOptions.add(0,status);

        for (TaskStatus taskStatus : taskStatusOptions) {
            names.add(taskStatus.getName());
        }

        // The names are built from the same list in the same order, keeping spinner positions and
        // list indexes aligned.
        SpinnerArrayAdapter adapter = new SpinnerArrayAdapter<>(activity, R.layout.spinner_item_type_list, names);
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        taskStatusSpinner.setAdapter(adapter);
        // Preselects the task's current status by name; the spinner's listener then records that
        // option's id in selectedStatusId.
        if (!AppUtils.isBlank(data.getStatus())) {
            int selectedType = adapter.getPositionOf(data.getStatus());
            taskStatusSpinner.setSelection(selectedType);
        }
        if(!AppUtils.isBlank(data.getStatus())){

        }
        // Stored remarks prefill the field; otherwise the hint from setHeaderTexts is replaced by
        // the plain remarks string.
        if (!AppUtils.isBlank(data.getRemarks())) {
            this.remarksEdit.setText(data.getRemarks());
        } else {
            this.remarksEdit.setHint(R.string.remarks);
        }
        // The transfer adapter is only created when the server sends employees; the result list
        // stays hidden until the user types in employeeSearchEdit.
        if (data.getEmployeeList().size() > 0) {
            // The reply's list replaces the empty one made in bindViews, and filterTransferUsers
            // reads it from then on.
            transferUsers = data.getEmployeeList();
            searchResultList.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            searchResultList.setLayoutManager(mLayoutManager);
            transferAdapter = new TransferAdapter(transferUsers);
            searchResultList.setAdapter(transferAdapter);
        }
        // Hidden here whether or not employees came back; the search watcher shows it again.
        searchResultList.setVisibility(View.GONE);
    }
    /**
     * Asks for camera and storage permissions, then, with the camera permission granted, makes a
     * temp .jpg in the app's external pictures folder and starts the camera to write into it.
     */
    private void capturePhoto() {

        Dexter.withActivity(activity)
                .withPermissions(
                        CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Goes straight on to the system permission dialog without showing a
                        // rationale.
                        permissionToken.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // Without the camera permission the capture intent throws SecurityException.
                        if (ContextCompat.checkSelfPermission(activity, CAMERA) != PackageManager.PERMISSION_GRANTED) return;
                        // Code 100 is what onActivityResult matches for a finished capture.
                        int REQUEST_CODE=100;
                        Intent cameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The yyyyMMdd_HHmmss stamp makes the prefix sort by capture time.
                        // createTempFile adds its own digits before ".jpg".
                        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                        // App-specific external storage, which the FileProvider URI below points
                        // into.
                        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File image = null;
                        try {
                            image = File.createTempFile(
                                    imageFileName,  /* prefix */
                                    ".jpg",         /* suffix */
                                    storageDir      /* directory */
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Kept in a field because, with EXTRA_OUTPUT set, the camera's result
                        // intent need not carry the photo or its path.
                        cameraPath = image.getAbsolutePath();
                        // The camera writes the photo into the temp file; onActivityResult attaches
                        // it once the photo is taken.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image));
                        startActivityForResult(cameraIntent, REQUEST_CODE);
                    }
                }).check();
    }
    /**
     * Needs storage permission before the system picker opens; the picker opens whatever was
     * granted.
     */
    private void pickFileWithPermission() {

        Dexter.withActivity(activity)
                .withPermissions(
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Same as in capturePhoto: the request goes on without a rationale.
                        permissionToken.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

                        // Opened whatever the report says.
                        openFilePicker();
                    }
                }).check();
    }



    /**
     * Looks up every view from rootView, creates the empty lists that listeners and callbacks
     * later fill, and ends with setHeaderTexts. Must run after inflation and before setListeners.
     */
    private void bindViews() {
        attachIcon = rootView.findViewById(R.id.attachIv);
        dueDateIcon = rootView.findViewById(R.id.dueDateIv);
        priorityIcon = rootView.findViewById(R.id.highpriorityicon);
        ImageView starIcon = rootView.findViewById(R.id.starIv);
        statusIcon =  rootView.findViewById(R.id.IvStatus);
        timeDetailsIcon =  rootView.findViewById(R.id.IvTimeDetails);
        titleText =  rootView.findViewById(R.id.TvTitle);
        attachLabel =  rootView.findViewById(R.id.attachTv);
        projectNameText =  rootView.findViewById(R.id.TvProjectName);
        lastUpdateText =  rootView.findViewById(R.id.TvLastUpdate);
        dueDateText =  rootView.findViewById(R.id.TvDueDate);
        assignedByText =  rootView.findViewById(R.id.TvAssignBy);
        assignedToText =  rootView.findViewById(R.id.TvAssignedTo);
        coAssignmentText =  rootView.findViewById(R.id.TvCoAssignment);
        TextView moreText =  rootView.findViewById(R.id.TvMore);
        ccMarkedText =  rootView.findViewById(R.id.TvCCMarked);
        transferToText =  rootView.findViewById(R.id.TvTransferAssignmentTo);
        taskStatusSpinner =  rootView.findViewById(R.id.spinnerTaskStatus);
        completionDateText =  rootView.findViewById(R.id.TvCompletionDate);
        transferHeadingText =  rootView.findViewById(R.id.TvTransferHeading);
        taskStatusHeadingText =  rootView.findViewById(R.id.TvTaskStatusHeading);
        taskStatusText =  rootView.findViewById(R.id.TvTaskStatus);
        completionDateHeadingText =  rootView.findViewById(R.id.TvCompletionDateHeading);
        myselfText =  rootView.findViewById(R.id.TvMyself);
        commentsText =  rootView.findViewById(R.id.TvCOMMENTS);
        TextView commentsLineText =  rootView.findViewById(R.id.TvCOMMENTSShowDataNumberOfLine);
        descriptionText =  rootView.findViewById(R.id.taskDescriptionTv);
        descriptionLayout =  rootView.findViewById(R.id.descriptionLl);
        this.taskStatusNewText =  rootView.findViewById(R.id.TvTaskStatusNew);
        this.completionDateNewText =  rootView.findViewById(R.id.TvCompletionDateNew);
        this.remarksNewEdit =  rootView.findViewById(R.id.EtRemarksNew);
        this.attachFileButton =  rootView.findViewById(R.id.attachfile);
        this.attachmentText =  rootView.findViewById(R.id.txtAttachmenttext);
        this.removeAttachButton =  rootView.findViewById(R.id.removeattach);
        this.attachFileLayout =  rootView.findViewById(R.id.attachfileshow);
        this.remarksContainer =  rootView.findViewById(R.id.remarksLinear);

        clickMoreLayout =  rootView.findViewById(R.id.LinearClickMore);
        hideDataLayout =  rootView.findViewById(R.id.LinearClickDataHide);
        lessLayout =  rootView.findViewById(R.id.LinearClickLess);
        LinearLayout hideDataTrailLayout =  rootView.findViewById(R.id.LinearHideDataTrail);
        viewMoreTrailLayout =  rootView.findViewById(R.id.LinearViewMoreTrail);
        LinearLayout moreLayout =  rootView.findViewById(R.id.LinearMore);
        transferLayout =  rootView.findViewById(R.id.LinearTransfer);
        completionDateLayout =  rootView.findViewById(R.id.LinearCompletionDate);
        completedLayout =  rootView.findViewById(R.id.LinearCompleted);
        completedCaseLayout =  rootView.findViewById(R.id.LinearCompletedCase);
        remarksLayout=  rootView.findViewById(R.id.LinearRemarks);
        RecyclerView responseTrailRecycler =  rootView.findViewById(R.id.RvResponseTrail);

        myselfSwitch =  rootView.findViewById(R.id.switchMyself);

        remarksEdit =  rootView.findViewById(R.id.EtRemarks);
        stickyRemarksEdit =  rootView.findViewById(R.id.EtRemarksSticky);
        searchResultList =  rootView.findViewById(R.id.listview);
        selectedUserList =  rootView.findViewById(R.id.show_Selected_data_recyclerView);
        employeeSearchEdit =  rootView.findViewById(R.id.txtLocation);
        submitButton =  rootView.findViewById(R.id.submitbtn);

        // Created here so that the submit check and the adapters never meet a null list, even
        // before the server replies.
        taskStatusOptions = new ArrayList<>();
        transferUsers = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        selectedNames = new ArrayList<>();
        selectedUserIds = new ArrayList<>();
        // Last, because it writes to headings and remarksEdit found above.
        setHeaderTexts();

    }
    private void setHeaderTexts(){
        // Each heading is an HTML label followed by a red asterisk (#cc0029) marking the field as
        // required.
        this.transferHeadingText.setText(Html.fromHtml("<font color=+2131099725+>New Assignee</font>" +" <font color=#cc0029>*</font>"));
        this.taskStatusHeadingText.setText(Html.fromHtml("<font color=+2131099725+>Task Status</font>" +" <font color=#cc0029>*</font>"));
        this.completionDateHeadingText.setText(Html.fromHtml("<font color=+2131099725+>Completion Date</font>" +" <font color=#cc0029>*</font>"));
        // Placeholder hint that bindAssignmentDetails replaces with the remarks string when the
        // task has no remarks.
        SpannableString remarksHint = new SpannableString("HEADERLINE*");
        remarksHint.setSpan(new ForegroundColorSpan(Color.MAGENTA), 11, remarksHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.remarksEdit.setHint(remarksHint);

    }
    /**
     * Wires every interactive view. The submit button is wired separately in
     * loadAssignmentDetails.
     */
    private void setListeners(){
        // More and less swap which of clickMoreLayout and hideDataLayout is visible.
        this.clickMoreLayout.setOnClickListener(view -> {
            this.clickMoreLayout.setVisibility(View.GONE);
            this.hideDataLayout.setVisibility(View.VISIBLE);
        });
        this.lessLayout.setOnClickListener(view ->{
            this.hideDataLayout.setVisibility(View.GONE);
            this.clickMoreLayout.setVisibility(View.VISIBLE);
        });
        // A new dialog is built on each tap, showing the full comments kept by
        // bindAssignmentDetails or the on_comments string when there are none.
        this.viewMoreTrailLayout.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(this.activity);
            dialog.setContentView(R.layout.dialog_comments);
            final TextView commentsTv = dialog.findViewById(R.id.commentsTv);
            TextView okTv = dialog.findViewById(R.id.okTv);
            if (!AppUtils.isBlank(this.comments)) {
                commentsTv.setText(this.comments);
            } else {
                commentsTv.setText(R.string.on_comments);
            }
            okTv.setOnClickListener(okview -> dialog.dismiss());
            dialog.show();
        });
        // Checked means transfer mode: the label changes, the transfer area opens and the search
        // box takes focus. Unchecking only hides the area; picked employees stay in the lists,
        // while submitAssignment uses the switch state to decide between selectedUserId and
        // taskAssigneeId.
        this.myselfSwitch.setOnClickListener(v -> {
            if (this.myselfSwitch.isChecked()) {
                this.myselfText.setText(R.string.transfer_someone);
                this.transferLayout.setVisibility(View.VISIBLE);
                this.myselfSwitch.setTextColor(this.getResources().getColor(R.color.colorPrimaryDark));
                employeeSearchEdit.requestFocus();
            } else {
                this.myselfText.setText(R.string.my_self);
                this.transferLayout.setVisibility(View.GONE);
            }
        });
        this.taskStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The spinner position indexes taskStatusOptions directly because both hold
                    // the placeholder at index 0. An out-of-range position is caught and printed
                    // below.
                    selectedStatusId = taskStatusOptions.get(position).getId();
                    String selectedValue = taskStatusOptions.get(position).getName();
                    if (selectedValue != null || !selectedValue.isEmpty()) {
                        selectedValue.equalsIgnoreCase("Select");
                    }
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#000000"));
                    ((TextView) parent.getChildAt(0)).setTextSize(12);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Hides the keyboard and opens a date picker that starts on today and cannot go earlier.
        // The chosen date is written to completionDateText in display form.
        this.completionDateLayout.setOnClickListener(v -> {
            AppUtils.hideKeyboard(activity);
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // DatePicker months are 0-based, so March arrives as 2 and is passed on as 3.
                    String fromDate = AppUtils.formatDate(selectedDay, selectedMonth + 1, selectedYear);
                    completionDateText.setText(AppUtils.convertNumericDateToDisplay(fromDate));
                }
            };
            DatePickerDialog datePicker = new DatePickerDialog(this.activity, datePickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Today's date turned into milliseconds becomes the picker's minimum, so past days
            // cannot be chosen.
            long validFrom = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
            datePicker.getDatePicker().setMinDate(validFrom);
            // Back and outside taps do not close the picker; only its buttons do.
            datePicker.setCancelable(false);
            datePicker.setTitle("Select the date");
            datePicker.show();
        });

                // Visibility and filtering are handled separately. Clearing the text hides the
                // list and more than two characters shows it, while one or two leave it as it was.
                // Filtering runs only when the text is exactly three characters long, so typing
                // "rame" keeps the results for "ram".
                this.employeeSearchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            String text = s.toString();
                            if (text.equals("")) {
                                searchResultList.setVisibility(View.GONE);
                            } else if (text.length() > 2) {
                                searchResultList.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception ex) {
                            Log.i("error_in_searching", ex.toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(s.length() == 3){
                            filterTransferUsers(s.toString());
                        }
                    }
                });

            // Option 0 of the bottom sheet takes a photo and option 1 picks a file; both end in
            // onActivityResult.
            this.attachFileButton.setOnClickListener(view ->{
                ImagePickerBottomSheet.OptionCallback optionCallback = new ImagePickerBottomSheet.OptionCallback() {
                    @Override
                    public void onOptionSelected(int option) {
                        if (option == 0) {
                            capturePhoto();
                        } else if (option == 1) {
                            pickFileWithPermission();
                        }
                    }
                };
                ImagePickerBottomSheet pickerSheet = new ImagePickerBottomSheet(optionCallback, selectionCallback);
                pickerSheet.show(activity.getSupportFragmentManager(),pickerSheet.getTag());
            });

            this.removeAttachButton.setOnClickListener(view ->{
                // Emptied rather than nulled, so a later submit sends empty strings for the file
                // name and path.
                attachmentName = "";
                attachmentPath = "";
                attachFileLayout.setVisibility(View.GONE);
            });

        // Tapping anywhere on the remarks container moves focus to remarksEdit and forces the soft
        // keyboard open.
        this.remarksContainer.setOnClickListener(view ->{
            remarksEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        });

        this.remarksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The sticky field acts as a placeholder: shown while remarks are empty, hidden as
                // soon as any text is typed.
                if (s.length() > 0) {
                    stickyRemarksEdit.setVisibility(View.GONE);
                } else {
                    stickyRemarksEdit.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file picker's request code 101 and the camera's 100, each with a success result.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The camera has written the photo into the temp file made in capturePhoto.
            attachmentPath = cameraPath;
            // The name is the temp file's own name, prefix and digits added by createTempFile
            // included.
            attachmentName = new File(attachmentPath).getName();
            attachmentText.setText(attachmentName);
            attachFileLayout.setVisibility(View.VISIBLE);
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK ) {
            // With RESULT_OK the picker's intent is read directly; a result with no URI attaches
            // nothing.
            attachmentUri = data.getData();
            if(attachmentUri != null){
                attachmentUriPath= attachmentUri.getPath();
                // The display name is the text after the last '/' of the URI path; for example a
                // path ending "/docs/report.pdf" gives "report.pdf". A content URI often ends in a
                // document id instead, so its provider's display name is taken when it has one.
                // The path sent to the server is the file's path on the device.
                String[] pathParts= attachmentUriPath.split("/");
                attachmentName=pathParts[pathParts.length-1];
                // Only the display-name column is requested, so column 0 is that name.
                // try-with-resources closes the cursor and skips the close when the query returns
                // null.
                try (Cursor cursor = activity.getContentResolver().query(attachmentUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) attachmentName = cursor.getString(0);
                }
                attachmentPath= FilePathUtils.getFilePath(activity, attachmentUri);
                // The picked name is shown and the remove button becomes reachable through
                // attachFileLayout.
                attachmentText.setText(attachmentName);
                attachFileLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Lists transfer candidates. setItems swaps in a filtered list, and tapping a row moves that
     * employee into the selection lists and the selected-user list.
     */
    public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferViewHolder> {
        private ArrayList<TaskEmployee> items;

        public TransferAdapter(ArrayList<TaskEmployee> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
        /**
         * Replaces the list reference instead of copying, so the adapter shows exactly the list
         * filterTransferUsers built.
         */
        public void setItems(ArrayList<TaskEmployee> newItems) {
            this.items = newItems;
            this.notifyDataSetChanged(); // This notifies the adapter that the data has changed.
        }
        @Override
        public void onBindViewHolder(final TransferViewHolder holder, int pos) {
            final TaskEmployee user = this.items.get(pos);
            holder.nameText.setText(user.getName());
            // The click handler is only attached when the list is visible at bind time; rows bound
            // while it is hidden stay inert until they are bound again.
            if (searchResultList.getVisibility() == View.VISIBLE) {
                holder.itemView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    // The three selection lists grow together, so one index points to the same
                    // employee in each.
                    selectedUsers.add(user);
                    selectedNames.add(user.getName());
                    selectedUserIds.add(user.getId());

                    // Last tap wins; this id is the one submitAssignment sends in transfer mode.
                    selectedUserId = user.getId();
                    // Hiding the search box stops a second pick until the chosen employee is
                    // removed.
                    employeeSearchEdit.setVisibility(View.GONE);

                    selectedUserList.setHasFixedSize(true);

                    // use a linear layout manager
                    selectedUserList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                    // The new adapter shares selectedUsers itself, so removals in SelectedUserAdapter
                    // change selectedUsers too.
                    selectedAdapter = new SelectedUserAdapter(selectedUsers);
                    selectedUserList.setVisibility(View.VISIBLE);
                    selectedUserList.setAdapter(selectedAdapter);
                    // Clearing the text fires the search watcher with an empty string, which hides
                    // the result list.
                    employeeSearchEdit.setText("");
                });
            }
        }
        @Override
        public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_transfer_data, parent, false);
            return new TransferViewHolder(v);
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class TransferViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            TransferViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.textViewName);
            }
        }


    }
    /**
     * Shows the picked employees with a remove button. items is the fragment's selectedUsers list
     * itself, so each removal here also changes that list.
     */
    public class SelectedUserAdapter extends RecyclerView.Adapter<SelectedUserAdapter.SelectedUserViewHolder> {
        private ArrayList<TaskEmployee> items;

        public SelectedUserAdapter(ArrayList<TaskEmployee> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(final SelectedUserViewHolder holder, int pos) {
            final TaskEmployee employee = this.items.get(pos);
            holder.nameText.setText(employee.getName());
            holder.removeButton.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                // Removes by the holder's current adapter position, which stays correct after
                // earlier removals shifted the rows.
                items.remove(items.get(position));
                employeeSearchEdit.setVisibility(View.VISIBLE);
                if (selectedUserIds.size() > 0) {
                    if (selectedNames.size() > 0) {
                        // After removing the matching entry, both parallel lists are emptied
                        // completely, so any removal leaves no names and the submit check asks for
                        // an assignee again.
                        selectedUserIds.remove(selectedUserIds.get(position));
                        selectedNames.remove(selectedNames.get(position));
                        selectedUserIds.clear();
                        selectedNames.clear();
                    }
                }
                // Both the single-item notice and the full refresh are sent, so every remaining
                // row is rebound with fresh positions.
                this.notifyItemRemoved(holder.getAdapterPosition());
                this.notifyDataSetChanged();
                // The list is hidden once the last employee is removed, leaving only the reopened
                // search box.
                if (items.isEmpty()) {
                    selectedUserList.setVisibility(View.GONE);
                } else {
                    selectedUserList.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public SelectedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.location_item_row, parent, false);
            return new SelectedUserViewHolder(v);
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class SelectedUserViewHolder extends RecyclerView.ViewHolder {
            /**
             * removeButton is a TextView that acts as the delete control for its row.
             */
            TextView
                    nameText,
                    removeButton;

            SelectedUserViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.textView);
                removeButton = v.findViewById(R.id.textview_X);
            }
        }


    }
}
