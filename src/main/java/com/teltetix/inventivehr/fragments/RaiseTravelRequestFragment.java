/*
 * Loads the TERF data for one travel request, lets the user edit actual travel dates, remarks,
 * next-move details, marked employees and an attachment, and posts the form back to the server as
 * an insert or an update. When the device is online, onCreateView binds the views and starts two
 * background loads. EmployeeListTask feeds parseEmployeeList, which fills employeeNames and
 * employeeMaps for the CC spinner. LoadTravelRequestTask fills the form and records terfNo,
 * terfId, raisedDate and attachmentPath. Every click goes through onClick; an attachment passes
 * through the permission request, the chooser, onActivityResult and UploadAttachmentTask, and the
 * server's file name becomes attachmentPath. Submit and update validate the form and pass
 * twenty-two positional strings to SubmitTravelRequestTask, which shows ActionDoneFragment on
 * success.
 */
package com.teltetix.inventivehr.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.adapter.EmployeeListAdapter;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FilePathUtils;
import com.teltetix.inventivehr.common.ProgressRequestBody;
import com.teltetix.inventivehr.callback.EmployeeListCallback;
import com.teltetix.inventivehr.model.EmployeeItem;
import com.teltetix.inventivehr.task.EmployeeListTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class RaiseTravelRequestFragment extends Fragment implements View.OnClickListener{
    /**
     * Log tag for the fragment and its inner tasks; it takes HomeActivity's simple name, so these
     * log lines appear under that name and not under this class's.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    private LinearLayout backArrowLayout;
    private TextView headerText,statusText;
    private ScrollView contentScroll;
    private LinearLayout dateLayout, startDateLayout, endDateLayout,tentativeDateLayout,controlLayout;
    private LinearLayout errorLayout;
    private TextView errorTitleText,errorSubtitleText;


    private TextView travelReqNoText, statusBadgeText,applyDateText,
            departureLabel,departureDateText,returnLabel,returnDateText;
    private TextView startDateLabel,startDateText,endDateLabel,endDateText;
    private TextView attachmentNameText,attachButtonText,viewAttachmentText;
    private TextView ccLabel,nextMoveLabel,tentativeDateLabel,tentativeDateText,markEmployeeLabel;
    private EditText remarkInput,titleInput,meetingInput;
    private Button submitButton,updateButton;

    private RecyclerView employeeRecycler;
    private Spinner ccSpinner;
    private CheckBox dateCheckBox;
    private Typeface regularFont,mediumFont,boldFont;
    private FragmentActivity hostActivity;

    /**
     * filePath is the local path of the picked file, set in onActivityResult and read by
     * uploadFile; fileName is the picked Uri's last path segment and is used only for the
     * document-type check.
     */
    private String filePath,fileName;
    /**
     * Byte count of the upload entity, set in uploadFile just before the request runs; it is the
     * denominator of the upload progress percentage.
     */
    long fileSize = 0;
    /**
     * Today's date from AppUtils.getTodayDisplay, set once per view creation and sent as
     * TerfRaiseDate by both submit and update.
     */
    private String currentDate;

    /**
     * Holds the map most recently built in parseEmployeeList; it is reassigned for each entry, so
     * every element of employeeMaps is a separate map.
     */
    private HashMap<String, String> currentEmployeeMap;
    /**
     * Employees marked for the next move and the backing list of selectedEmployeeAdapter; CC
     * spinner picks and restored MoveEmpId values fill it, and submit or update joins its ids into
     * MoveEmpId.
     */
    private ArrayList<EmployeeItem> selectedEmployees;
    private EmployeeItem selectedEmployee;

    private EmployeeListAdapter selectedEmployeeAdapter;



    /**
     * travelId and userId come from the constructor and go out on every load and submit;
     * raisedDate stays null until LoadTravelRequestTask reads RaisedDate.
     */
    private String travelId,userId,raisedDate;

    /* ----- Shimmer Layout ----- */
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout rootFrame;

    /**
     * Spinner labels, where index 0 is the "Select" placeholder added by parseEmployeeList, so
     * each position is one ahead of the matching employeeMaps entry; lookups therefore go by name
     * and not by index.
     */
    ArrayList<String> employeeNames = new ArrayList<>();
    ArrayList<HashMap<String, String>> employeeMaps = new ArrayList<HashMap<String, String>>();

    /**
     * "0" when the server reports no TerfNo, otherwise the server's value; it is null until the
     * load task has parsed a record.
     */
    private String terfNo;
    /**
     * Server id of the existing TERF; only the update path sends it, and submit sends "0" instead.
     */
    private String terfId;
    /**
     * The literal string "NULL" marks that no attachment is present; it is the initial value, it
     * is restored when the attachment name is tapped, and it is sent unchanged as the Attachment
     * parameter.
     */
    private String attachmentPath = "NULL";
    private String domainUrl;
    /**
     * Built as DomainUrl plus the part of Attachment after its last "~", and opened by the
     * view-attachment click.
     */
    private String attachmentUrl;


    /**
     * Set by submit and update from the checkbox just before sending; true means the user entered
     * actual dates that differ from the planned ones.
     */
    boolean isDateDifferent;

    @SuppressLint("ValidFragment")
    public RaiseTravelRequestFragment(String travelId, String userId) {
        this.travelId = travelId;
        this.userId = userId;
    }

    /**
     * String.valueOf turns null into the four letters "null" before encoding, so an unset field,
     * such as raisedDate before the load returns, goes out as "null" rather than empty; for
     * example "a b&c" encodes to "a+b%26c".
     */
    private static String encodeFormValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8.name());
    }



    private void requestFilePermissions() {
        // Asks for both storage permissions together and opens the file picker only when every one
        // is granted; if any is denied, nothing further happens. onSameThread makes Dexter deliver
        // the callbacks on the calling thread.
        Dexter.withActivity(hostActivity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request instead of showing an explanation lets the system
                        // dialog appear straight away.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            openFilePicker();
                        }
                        report.isAnyPermissionPermanentlyDenied();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Dexter reports request errors here, for example a second permission
                        // request while one is still pending; the user sees a short toast and no
                        // picker opens.
                        Toast.makeText(hostActivity, "Some Error! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    private void setupCcSpinner() {
        // A new adapter is built over the shared employeeNames list each time the CC label is
        // tapped, so the dropdown holds only the placeholder and the entries that
        // parseEmployeeList has added so far.
        SpinnerArrayAdapter<String> ccAdapter = new SpinnerArrayAdapter<String>(hostActivity,
                R.layout.spinner_item_type, employeeNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(regularFont);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(regularFont);
                return view;
            }
        };
        // Uses a separate row layout for the open dropdown list, while the closed spinner keeps
        // spinner_item_type.
        ccAdapter.setDropDownLayout(R.layout.spinner_item_type_list);
        ccSpinner.setAdapter(ccAdapter);

        // Opens the dropdown at once, so one tap on the label both builds the list and shows it.
        ccSpinner.performClick();

        ccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Resolves the picked name to an id by scanning employeeMaps case-insensitively;
                // with duplicate names the last match wins, and with no match the item keeps no
                // EmpId.
                String employeeName = (String) ccSpinner.getSelectedItem();
                // Choosing the "Select" placeholder adds nothing.
                if (!employeeName.equalsIgnoreCase("Select")) {
                    selectedEmployee = new EmployeeItem();
                    selectedEmployee.setName(employeeName);
                    for (int i = 0; i < employeeMaps.size(); i++) {

                        if (employeeName.equalsIgnoreCase(employeeMaps.get(i).get("EmpName"))){
                            selectedEmployee.setEmpId(employeeMaps.get(i).get("EmpId"));
                        }
                    }

                    // Every pick appends a new EmployeeItem, so choosing the same name twice, with
                    // another name picked in between, lists it twice; nothing here removes
                    // duplicates.
                    selectedEmployees.add(selectedEmployee);
                    selectedEmployeeAdapter.notifyDataSetChanged();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    private void openFilePicker() {
        // Offers any MIME type through a chooser; request code 1 is the value onActivityResult
        // checks.
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), 1);
    }

    private void parseEmployeeList(String result) {
        // A null result leaves both lists unchanged. Each call appends a "Select" entry and the
        // employees without clearing first, so a second call would duplicate the placeholder and
        // every name.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray array = jsonObject.getJSONArray("EmpArrList");
                employeeNames.add("Select");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // Each map keeps both EmpName and EmpId, so later code can turn a spinner name
                    // or a stored id into the other value.
                    currentEmployeeMap = new HashMap<String, String>();
                    currentEmployeeMap.put("EmpName", object.getString("EmpName"));
                    currentEmployeeMap.put("EmpId", object.getString("EmpId"));
                    employeeMaps.add(currentEmployeeMap);
                    employeeNames.add(object.getString("EmpName"));

                }

            } catch (JSONException e) {
                // If parsing fails partway, the entries added before the bad element stay in both
                // lists.
                Log.d("RECKON_ ", "error :" + e);
            }
        }


    }

    @Override
    public void onPause() {
        // Stops the placeholder animation while the screen is not in the foreground; onResume
        // starts it again.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animation on every resume, whether or not a task has already hidden the
        // shimmer view.
        shimmerLayout.startShimmer();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        // Restores the action bar that onResume hid; both casts need an AppCompatActivity host
        // that has a support action bar.
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Handles the file picked for attachment upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 1 matches the request started by openFilePicker; a cancelled chooser fails the
            // RESULT_OK test and changes nothing.
            if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                Uri fileUrl = data.getData();
                // The last path segment of a content Uri is used only for
                // AppUtils.isDocumentFile's name check; the actual file is reached through
                // getFilePath.
                fileName = fileUrl.getLastPathSegment();
                Log.i(TAG, "File Name:" + fileName);
                // A plain file Uri has no type; it counts as no image
                String mimeType = String.valueOf(hostActivity.getContentResolver().getType(fileUrl));
                // Non-image documents upload as they are; images are first compressed in place by
                // AppUtils.compressImage on the resolved path and then uploaded; any other file
                // only shows a warning and keeps the current attachment.
                if (AppUtils.isDocumentFile(fileName) && !mimeType.contains("image")) {
                    filePath = FilePathUtils.getFilePath(hostActivity, fileUrl);
                    Log.i(TAG, "FilePath:" + filePath);
                    new UploadAttachmentTask().execute();
                } else if (mimeType.contains("image")) {
                    String path = FilePathUtils.getFilePath(hostActivity, fileUrl);
                    AppUtils.compressImage(path);
                    filePath = path;
                    Log.i(TAG, "FilePath:" + filePath);
                    new UploadAttachmentTask().execute();
                } else {
                    AppUtils.showSnackbar(rootFrame, "Select Valid File", 1000, getActivity().getResources().getColor(R.color.warning));
                }

            }

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host activity, which onCreateView and the tasks use for assets, dialogs and
        // resources; the lifecycle calls onAttach before onCreateView, so it is set by then.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        // Reads both date strings before the switch, so each date dialog takes its limit from the
        // values shown at the moment of the click.
        String getStartDateText = startDateText.getText().toString();
        String getEndDateText = endDateText.getText().toString();
        int getId = view.getId();
        switch (getId) {
            case R.id.backArrow:
                hostActivity.onBackPressed();
                break;
            case R.id.lblCC:
                setupCcSpinner();
                break;
            case R.id.edt_attachment:
                // Tapping the attachment name removes the attachment locally: the path returns to
                // the "NULL" marker and both attachment views are hidden, with no server call.
                attachmentPath = "NULL";
                attachmentNameText.setText("");
                attachmentNameText.setVisibility(View.GONE);
                viewAttachmentText.setVisibility(View.GONE);
                break;
            case R.id.txtAttachment:
                requestFilePermissions();
                break;
            case R.id.viewAttach:
                // Opens the URL built by the load task; it stays null when the loaded record had
                // no attachment and no load has set it.
                AppUtils.showImageDialog(hostActivity, attachmentUrl);
                break;
            case R.id.layoutStartDate:
                AppUtils.hideKeyboard(hostActivity);
                // Each date dialog opens on today's date; DatePicker months are zero-based, hence
                // monthOfYear + 1, so picking 5 March gives monthOfYear 2, which formatDate
                // receives as 3.
                Calendar newCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String pickedDate = AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year);
                        startDateText.setText(AppUtils.convertNumericDateToDisplay(pickedDate));
                    }
                };

                int  syear      = newCalendar.get(Calendar.YEAR);
                int  smonth     = newCalendar.get(Calendar.MONTH);
                int  sday       = newCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(hostActivity, startDate,
                        syear, smonth, sday);
                // When an actual end date exists, the start picker cannot go past it, which keeps
                // start on or before end.
                if (!getEndDateText.equalsIgnoreCase("")) {
                    long endDateMillis = AppUtils.parseDisplayDateMillis(getEndDateText);
                    startDatePickerDialog.getDatePicker().setMaxDate(endDateMillis);
                }
                // Not cancelable, so the dialog closes only through its own buttons.
                startDatePickerDialog.setCancelable(false);
                startDatePickerDialog.setTitle("Select the date");
                startDatePickerDialog.show();

                break;
            case R.id.layoutEndDate:
                AppUtils.hideKeyboard(hostActivity);
                Calendar endCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String pickedDate = AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year);
                        endDateText.setText(AppUtils.convertNumericDateToDisplay(pickedDate));
                    }
                };

                int  eyear      = endCalendar.get(Calendar.YEAR);
                int  emonth     = endCalendar.get(Calendar.MONTH);
                int  eday       = endCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(hostActivity, endDate,
                        eyear, emonth, eday);
                // The mirror of the start rule: once a start date is set, the end picker cannot go
                // earlier than it.
                if (!getStartDateText.equalsIgnoreCase("")) {
                    long startDateMillis = AppUtils.parseDisplayDateMillis(getStartDateText);
                    endDatePickerDialog.getDatePicker().setMinDate(startDateMillis);
                }
                endDatePickerDialog.setCancelable(false);
                endDatePickerDialog.setTitle("Select the date");
                endDatePickerDialog.show();
                break;
            case R.id.layoutTentativeDate:
                AppUtils.hideKeyboard(hostActivity);
                Calendar tentativeCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener endTentativeDate = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String pickedDate = AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year);
                        tentativeDateText.setText(AppUtils.convertNumericDateToDisplay(pickedDate));
                    }
                };

                int  tyear      = tentativeCalendar.get(Calendar.YEAR);
                int  tmonth     = tentativeCalendar.get(Calendar.MONTH);
                int  tday       = tentativeCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog endTentativeDatePickerDialog = new DatePickerDialog(hostActivity, endTentativeDate,
                        tyear, tmonth, tday);
                // The tentative next-move date is capped by the actual end date only; it has no
                // lower bound.
                if (!getEndDateText.equalsIgnoreCase("")) {
                    long tentativeEndDate = AppUtils.parseDisplayDateMillis(getEndDateText);
                    endTentativeDatePickerDialog.getDatePicker().setMaxDate(tentativeEndDate);
                }
                endTentativeDatePickerDialog.setCancelable(false);
                endTentativeDatePickerDialog.setTitle("Select the date");
                endTentativeDatePickerDialog.show();
                break;
            case R.id.btnSubmit:
                // Checked: both actual dates are required. Unchecked: the planned dates are copied
                // into the actual date fields. Remark and title are then required, and every
                // failed check ends with a snackbar and a break, without sending.
                if(dateCheckBox.isChecked()){
                    isDateDifferent = true;
                    if(startDateText.getText().toString().equals("")){
                        AppUtils.showSnackbar(rootFrame,"Select Actual Start Date",1000,getActivity().getResources().getColor(R.color.warning));
                        break;
                    }
                    if(endDateText.getText().toString().equals("")){
                        AppUtils.showSnackbar(rootFrame,"Select Actual End Date",1000,getActivity().getResources().getColor(R.color.warning));
                        break;
                    }
                }else{
                    isDateDifferent = false;
                    // Copying the planned departure and return dates here means the server
                    // receives them as the actual dates when the user has not marked them as
                    // different.
                    startDateText.setText(departureDateText.getText().toString());
                    endDateText.setText(returnDateText.getText().toString());
                }
                if(remarkInput.getText().toString().equals("")){
                    AppUtils.showSnackbar(rootFrame,"Please Enter Remark",1000,getActivity().getResources().getColor(R.color.warning));
                    break;
                }
                if(titleInput.getText().toString().equals("")){
                    AppUtils.showSnackbar(rootFrame,"Please Enter Valid Title",1000,getActivity().getResources().getColor(R.color.warning));
                    break;
                }
                if (AppUtils.isNetworkAvailable(hostActivity)) {
                    // Joins the marked ids with commas and drops the trailing one, so ids 12, 15
                    // and 20 give "12,15,20"; with no marked employees, "-1" is sent.
                    StringBuilder sb = new StringBuilder();
                    String empStrings = "-1";
                    if(selectedEmployees.size()>0) {
                        for (int i = 0; i < selectedEmployees.size(); i++) {
                            sb.append(selectedEmployees.get(i).getEmpId() + ",");
                        }
                        empStrings = sb.substring(0, sb.length() - 1);
                    }
                    // The order of these arguments must match the params indices in
                    // SubmitTravelRequestTask. "I" together with TerfId "0" requests an insert,
                    // the two remark strings and IsNextMove "1" are fixed, and userId goes out as
                    // both UserId and CreatedBy.
                    new SubmitTravelRequestTask(hostActivity).execute("I",
                            "0",
                            raisedDate,
                            terfNo,
                            travelId,
                            userId,
                            currentDate,
                            departureDateText.getText().toString(),
                            returnDateText.getText().toString(),
                            startDateText.getText().toString(),
                            endDateText.getText().toString(),
                            String.valueOf(isDateDifferent),
                            remarkInput.getText().toString(),
                            "Remark1",
                            "Remark2",
                            titleInput.getText().toString(),
                            tentativeDateText.getText().toString(),
                            empStrings,
                            meetingInput.getText().toString(),
                            userId,
                            "1",
                            attachmentPath);
                } else {
                    AppUtils.showSnackbar(rootFrame, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;
            case R.id.btnUpdate:
                // Runs the same validation and copying rules as submit, so a change to one branch
                // has to be made in the other as well.
                if(dateCheckBox.isChecked()){
                    isDateDifferent = true;
                    if(startDateText.getText().toString().equals("")){
                        AppUtils.showSnackbar(rootFrame,"Select Actual Start Date",1000,getActivity().getResources().getColor(R.color.warning));
                        break;
                    }
                    if(endDateText.getText().toString().equals("")){
                        AppUtils.showSnackbar(rootFrame,"Select Actual End Date",1000,getActivity().getResources().getColor(R.color.warning));
                        break;
                    }
                }else{
                    isDateDifferent = false;
                    startDateText.setText(departureDateText.getText().toString());
                    endDateText.setText(returnDateText.getText().toString());
                }
                if(remarkInput.getText().toString().equals("")){
                    AppUtils.showSnackbar(rootFrame,"Please Enter Remark",1000,getActivity().getResources().getColor(R.color.warning));
                    break;
                }
                if(titleInput.getText().toString().equals("")){
                    AppUtils.showSnackbar(rootFrame,"Please Enter Valid Title",1000,getActivity().getResources().getColor(R.color.warning));
                    break;
                }
                if (AppUtils.isNetworkAvailable(hostActivity)) {
                    StringBuilder sb = new StringBuilder();
                    String empStrings = "-1";
                    if(selectedEmployees.size()>0) {
                        for (int i = 0; i < selectedEmployees.size(); i++) {
                            sb.append(selectedEmployees.get(i).getEmpId() + ",");
                        }
                        empStrings = sb.substring(0, sb.length() - 1);
                    }
                    // The same positional list as submit, except for TransType "U" and the loaded
                    // terfId, which together point the server at the existing record.
                    new SubmitTravelRequestTask(hostActivity).execute("U",
                            terfId,
                            raisedDate,
                            terfNo,
                            travelId,
                            userId,
                            currentDate,
                            departureDateText.getText().toString(),
                            returnDateText.getText().toString(),
                            startDateText.getText().toString(),
                            endDateText.getText().toString(),
                            String.valueOf(isDateDifferent),
                            remarkInput.getText().toString(),
                            "Remark1",
                            "Remark2",
                            titleInput.getText().toString(),
                            tentativeDateText.getText().toString(),
                            empStrings,
                            meetingInput.getText().toString(),
                            userId,
                            "1",
                            attachmentPath);
                } else {
                    AppUtils.showSnackbar(rootFrame, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.fragment_raise_trf, container, false);
        // The root frame is the anchor for every snackbar on this screen.
        rootFrame = (FrameLayout) fragment.findViewById(R.id.rootLayout);
        shimmerLayout = (ShimmerFrameLayout) fragment.findViewById(R.id.shimmer_view);
        contentScroll = (ScrollView) fragment.findViewById(R.id.contentLayout);
        controlLayout = (LinearLayout) fragment.findViewById(R.id.controlLayout);


        errorLayout = (LinearLayout) fragment.findViewById(R.id.layoutError);
        errorTitleText = (TextView) fragment.findViewById(R.id.errorTitle);
        errorSubtitleText = (TextView) fragment.findViewById(R.id.errorSubTitle);


        LinearLayout headerLayout = (LinearLayout) fragment.findViewById(R.id.layoutHeader);


        dateLayout = (LinearLayout) fragment.findViewById(R.id.layoutDate);
        startDateLayout = (LinearLayout) fragment.findViewById(R.id.layoutStartDate);
        endDateLayout = (LinearLayout) fragment.findViewById(R.id.layoutEndDate);
        tentativeDateLayout = (LinearLayout) fragment.findViewById(R.id.layoutTentativeDate);
        dateCheckBox = (CheckBox) fragment.findViewById(R.id.chk_date);

        travelReqNoText = (TextView) fragment.findViewById(R.id.lblTravelReqNo);
        statusBadgeText = (TextView) fragment.findViewById(R.id.lblStatus);
        applyDateText = (TextView) fragment.findViewById(R.id.txtApplyDate);

        departureLabel = (TextView) fragment.findViewById(R.id.lblDepartureDate);
        departureDateText = (TextView) fragment.findViewById(R.id.txtDepartureDate);
        returnLabel = (TextView) fragment.findViewById(R.id.lblReturnDate);
        returnDateText = (TextView) fragment.findViewById(R.id.txtReturnDate);

        startDateLabel = (TextView) fragment.findViewById(R.id.lblStartDate);
        startDateText = (TextView) fragment.findViewById(R.id.txtStartDate);
        endDateLabel = (TextView) fragment.findViewById(R.id.lblEndDate);
        endDateText = (TextView) fragment.findViewById(R.id.txtEndDate);


        attachmentNameText = (TextView) fragment.findViewById(R.id.edt_attachment);
        attachButtonText = (TextView) fragment.findViewById(R.id.txtAttachment);
        viewAttachmentText = (TextView) fragment.findViewById(R.id.viewAttach);


        ccLabel = (TextView) fragment.findViewById(R.id.lblCC);
        nextMoveLabel = (TextView) fragment.findViewById(R.id.lblNxtMove);
        tentativeDateLabel = (TextView) fragment.findViewById(R.id.lblTentativeDate);
        tentativeDateText = (TextView) fragment.findViewById(R.id.txtTentativeDate);
        markEmployeeLabel = (TextView) fragment.findViewById(R.id.lblMarkEmployee);
        remarkInput = (EditText) fragment.findViewById(R.id.edtRemark);
        titleInput = (EditText) fragment.findViewById(R.id.edtTitle);
        meetingInput = (EditText) fragment.findViewById(R.id.edtMeeting);
        ccSpinner = (Spinner) fragment.findViewById(R.id.spinnerCC);

        submitButton = (Button)fragment.findViewById(R.id.btnSubmit);
        updateButton = (Button)fragment.findViewById(R.id.btnUpdate);

        // The fonts are loaded from assets on each view creation and depend on hostActivity, which
        // onAttach has already set.
        regularFont = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/os_bold.ttf");

        backArrowLayout = (LinearLayout) fragment.findViewById(R.id.backArrow);
        headerText = (TextView) fragment.findViewById(R.id.txtHeader);
        statusText = (TextView) fragment.findViewById(R.id.txtStatus);

        headerText.setTypeface(boldFont);
        statusText.setTypeface(regularFont);

        /*----- Back press ----*/
        backArrowLayout.setOnClickListener(this);

        /*------ Online / Offline indicator --------*/
        if (AppUtils.isNetworkAvailable(hostActivity)) {
            statusText.setText("Online");
            statusText.setTextColor(getActivity().getResources().getColor(R.color.success));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_online, 0, 0, 0);
        } else {
            statusText.setText("Offline");
            statusText.setTextColor(Color.parseColor("#FF9d9d9d"));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot, 0, 0, 0);
        }

        travelReqNoText.setTypeface(boldFont);
        applyDateText.setTypeface(regularFont);
        departureLabel.setTypeface(regularFont);
        departureDateText.setTypeface(mediumFont);
        returnLabel.setTypeface(regularFont);
        returnDateText.setTypeface(mediumFont);
        dateCheckBox.setTypeface(mediumFont);
        startDateLabel.setTypeface(regularFont);
        startDateText.setTypeface(mediumFont);
        endDateLabel.setTypeface(regularFont);
        endDateText.setTypeface(mediumFont);
        remarkInput.setTypeface(regularFont);
        titleInput.setTypeface(regularFont);
        attachmentNameText.setTypeface(regularFont);
        viewAttachmentText.setTypeface(mediumFont);

        nextMoveLabel.setTypeface(mediumFont);
        tentativeDateLabel.setTypeface(regularFont);
        tentativeDateText.setTypeface(mediumFont);
        markEmployeeLabel.setTypeface(mediumFont);
        meetingInput.setTypeface(regularFont);

        submitButton.setTypeface(mediumFont);
        updateButton.setTypeface(mediumFont);
        // Taken once per view creation, so a screen left open past midnight still sends the
        // earlier date as TerfRaiseDate.
        currentDate = AppUtils.getTodayDisplay();

        employeeRecycler = (RecyclerView) fragment.findViewById(R.id.recyclerEmployee);
        // A fresh list is created on each view creation; the adapter and the CC spinner handler
        // both work on this same instance.
        selectedEmployees = new ArrayList<>();
        // Assign Adapter
        selectedEmployeeAdapter = new EmployeeListAdapter(selectedEmployees, hostActivity, getParentFragmentManager());
        AppUtils.setupRecyclerView(hostActivity,employeeRecycler,selectedEmployeeAdapter);

        /*------- Load travel request details ----------*/
        if (AppUtils.isNetworkAvailable(hostActivity)) {
            new EmployeeListTask(hostActivity, new EmployeeListCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // The callback delivers the raw response text, and parseEmployeeList
                        // appends to the lists the spinner and the id restore read.
                        parseEmployeeList(result);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).execute("GET_EMPLOYEE_NAME_LIST");
            // Flag "0" together with the travel and user ids selects the record; the task's
            // onPreExecute starts the shimmer.
            new LoadTravelRequestTask(hostActivity).execute("0",
                    travelId,
                    userId);

        } else {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);

                }
            }, 3000);
        }
        // Registered before either task can post its result, so the load task's setChecked call
        // also shows or hides the actual-date layout.
        dateCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dateLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });

        // Every clickable view shares this fragment as its listener, and onClick dispatches on the
        // view id.
        ccLabel.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        tentativeDateLayout.setOnClickListener(this);
        attachmentNameText.setOnClickListener(this);
        attachButtonText.setOnClickListener(this);
        viewAttachmentText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        return fragment;
    }

    /**
     * Shows a blocking progress dialog, uploads filePath on a background thread, and on success
     * stores the server's file name as attachmentPath.
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadAttachmentTask extends AsyncTask<Void, Integer, String> {

        Dialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(hostActivity);
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.client.methods.HttpEntityEnclosingRequestBase httpPost = new org.apache.http.client.methods.HttpPost(AppUtils.resolveUrl("https://hr.example/hrapi/api/TravelFileUpload"));
            try {
                ProgressRequestBody entity = new ProgressRequestBody(new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long progress) {
                        // The progress percentage is bytes written divided by the entity size; for
                        // example, 512 of 2048 bytes gives 25.
                        publishProgress((int) ((progress / (float) fileSize) * 100));
                    }
                });

                File sourceFile = new File(filePath);
                entity.addPart("image", new org.apache.http.entity.mime.content.FileBody(sourceFile));
                // Read after the part is added and before execute, because the progress callback
                // divides by this value during the upload.
                fileSize = entity.getContentLength();
                httpPost.setEntity(entity);
                org.apache.http.HttpResponse response = httpClient.execute(httpPost);
                org.apache.http.HttpEntity responseEntity = response.getEntity();

                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    responseString = org.apache.http.util.EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (org.apache.http.client.ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            // The dialog is dismissed before the isAdded check, so it closes even when the user
            // has left the screen.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) return; // the user left the screen
            try {
                // The name row is made visible before parsing, so when an error string fails to
                // parse, the row stays visible with its earlier text and attachmentPath is left
                // unchanged.
                attachmentNameText.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(result);
                // The server-side name replaces attachmentPath and is sent as Attachment on the
                // next submit or update.
                attachmentPath = jsonObject.getString("FileName");
                // Only the part after the last "/" is displayed, so "Uploads/abc.pdf" shows as
                // "abc.pdf"; with no "/", the whole string is shown.
                String fileName = attachmentPath.substring(attachmentPath.lastIndexOf("/") + 1);
                attachmentNameText.setText(fileName);
                AppUtils.showSnackbar(rootFrame, "File Uploaded Successfully", 1000, getActivity().getResources().getColor(R.color.success));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }


    }

    @SuppressLint("StaticFieldLeak")
    private class SubmitTravelRequestTask extends AsyncTask<String,String,String> {

        public SubmitTravelRequestTask(Context context) {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String urlString = "https://hr.example/hrapi/api/ManageTerf";
                // Index i of params fills the i-th field, so the call sites in onClick must keep
                // this exact order; every value goes through encodeFormValue.
                String data    =   "TransType=" + encodeFormValue(params[0])
                        + "&TerfId=" + encodeFormValue(params[1])
                        + "&TvlDate=" + encodeFormValue(params[2])
                        + "&TerfNo=" + encodeFormValue(params[3])
                        + "&TvlId=" + encodeFormValue(params[4])
                        + "&UserId=" + encodeFormValue(params[5])
                        + "&TerfRaiseDate=" + encodeFormValue(params[6])
                        + "&DepartureDate=" + encodeFormValue(params[7])
                        + "&ReturnDate=" + encodeFormValue(params[8])
                        + "&ActDepartureDate=" + encodeFormValue(params[9])
                        + "&ActReturnDate=" + encodeFormValue(params[10])
                        + "&IsDateDifferent=" + encodeFormValue(params[11])
                        + "&Remarks=" + encodeFormValue(params[12])
                        + "&Remarks1=" + encodeFormValue(params[13])
                        + "&Remarks2=" + encodeFormValue(params[14])
                        + "&NextMoveTitle=" + encodeFormValue(params[15])
                        + "&NextMoveDate=" + encodeFormValue(params[16])
                        + "&MoveEmpId=" + encodeFormValue(params[17])
                        + "&MoveDescription=" + encodeFormValue(params[18])
                        + "&CreatedBy=" + encodeFormValue(params[19])
                        + "&IsNextMove=" + encodeFormValue(params[20])
                        + "&Attachment=" + encodeFormValue(params[21]);
                // Any exception while encoding or posting leaves result null, which onPostExecute
                // reports as "Server Not Responding".
                result = AppUtils.postBytes(urlString,data.getBytes(StandardCharsets.UTF_8));
                Log.e(TAG, "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Returns before touching views when the fragment is no longer attached.
            if (!isAdded()) return; // the user left the screen
            if (result!=null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("TerfItemList");


                    // Each item in the list is handled on its own: Status true schedules the done
                    // screen after 800 ms, and false shows the server's message; a list with
                    // several items repeats that for each one.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        if (object.getBoolean("Status")) {
                            final String message = object.getString("Message");
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment can be detached during
                                    // the 800 ms delay.
                                    if (!isAdded()) return; // the user left the screen
                                    Fragment doneFragment = new ActionDoneFragment();
                                    Bundle args = new Bundle();
                                    args.putString("message", message);
                                    // The message and the "TERF" key travel to ActionDoneFragment
                                    // as its arguments, which it receives before being added once
                                    // to layout_fragment.
                                    args.putString("KEY", "TERF");
                                    doneFragment.setArguments(args);
                                    AppUtils. addFragmentOnce(doneFragment, getParentFragmentManager(), R.id.layout_fragment);

                                }
                            }, 800);

                        } else {
                            AppUtils.showSnackbar(rootFrame, "" + object.getString("Message"), 2000, getActivity().getResources().getColor(R.color.warning));


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootFrame, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTravelRequestTask extends AsyncTask<String, String, String> {

        public LoadTravelRequestTask(Context context) {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String urlString = "https://hr.example/hrapi/api/BindTerfData";
                String data    =   "Flag=" + encodeFormValue(params[0])
                        + "&TvlId=" + encodeFormValue(params[1])
                        + "&UserId=" + encodeFormValue(params[2]);
                result = AppUtils.postBytes(urlString,data.getBytes(StandardCharsets.UTF_8));
                Log.e(TAG, "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // The content is shown before parsing, so a response that fails to parse still
                    // reveals the form, left as it was.
                    contentScroll.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("TerfDataList");


                    // Every element writes into the same views and fields, so when the list has
                    // several records, the last one wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        travelReqNoText.setText(object.getString("TravelNo"));
                        // An empty, "NA" or "null" TerfNo means no TERF exists yet: Submit is
                        // shown and terfNo becomes "0"; otherwise Update is shown and the server's
                        // number is kept.
                        if (object.getString("TerfNo").equals("") || object.getString("TerfNo").equals("NA") || object.getString("TerfNo").equalsIgnoreCase("null") || object.getString("TerfNo").isEmpty()) {
                            submitButton.setVisibility(View.VISIBLE);
                            updateButton.setVisibility(View.GONE);
                            terfNo = "0";
                        } else {
                            terfNo = object.getString("TerfNo");
                            submitButton.setVisibility(View.GONE);
                            updateButton.setVisibility(View.VISIBLE);
                        }
                        statusBadgeText.setText(object.getString("Status"));
                        // Approved and Rejected hide both buttons, which overrides the choice made
                        // just above, so those records are read-only. Pending keeps the buttons,
                        // and any other status hides the badge.
                        switch (object.getString("Status")) {
                            case "Pending":
                                statusBadgeText.setBackgroundResource(R.drawable.txt_bg_grey);
                                break;
                            case "Approved":
                                statusBadgeText.setBackgroundResource(R.drawable.txt_bg_green);
                                submitButton.setVisibility(View.GONE);
                                updateButton.setVisibility(View.GONE);

                                break;
                            case "Rejected":
                                statusBadgeText.setBackgroundResource(R.drawable.txt_bg_red);
                                submitButton.setVisibility(View.GONE);
                                updateButton.setVisibility(View.GONE);

                                break;
                            default:
                                statusBadgeText.setVisibility(View.GONE);
                                break;
                        }

                        terfId = object.getString("TerfId");
                        applyDateText.setText("Applied on: "+object.getString("TvlRaisedDate"));

                        raisedDate = object.getString("RaisedDate");
                        departureDateText.setText(object.getString("TravelStartDate"));
                        returnDateText.setText(object.getString("TravelEndDate"));
                        startDateText.setText(object.getString("ActualTravelStartDate"));
                        endDateText.setText(object.getString("ActualTravelEndDate"));
                        remarkInput.setText(object.getString("Remarks"));
                       // setChecked also fires the listener registered in onCreateView, so the
                       // actual-date layout follows the restored flag.
                       if (object.getBoolean("IsDateDifferent")) {
                            dateCheckBox.setChecked(true);
                        } else {
                            dateCheckBox.setChecked(false);
                        }
                        // Only a real attachment value sets the views and the URL; in the other
                        // case, attachmentPath keeps its current value, which starts as "NULL".
                        if (!object.getString("Attachment").equals("") && !object.getString("Attachment").equals("NA") && !object.getString("Attachment").equalsIgnoreCase("null") && !object.getString("Attachment").isEmpty()) {


                            // The displayed name is the text after the last "/"; a value that ends
                            // in "/" gives an empty name, which hides both views while the URL and
                            // path are still set.
                            String fileName = object.getString("Attachment").substring(object.getString("Attachment").lastIndexOf("/") + 1);
                            if (!fileName.isEmpty()) {
                                attachmentNameText.setText(fileName);
                                attachmentNameText.setVisibility(View.VISIBLE);
                                viewAttachmentText.setVisibility(View.VISIBLE);
                            } else {
                                viewAttachmentText.setVisibility(View.GONE);
                                attachmentNameText.setVisibility(View.GONE);
                            }
                            domainUrl = object.getString("DomainUrl");
                            // The text after the last "~" is appended to DomainUrl; for example
                            // "~/Uploads/a.pdf" with DomainUrl "D" gives "D/Uploads/a.pdf".
                            String filePath = object.getString("Attachment").substring(object.getString("Attachment").lastIndexOf("~") + 1);
                            attachmentUrl = domainUrl + filePath;
                            // Keeping the stored value lets an update send back the existing
                            // attachment unless the user clears or replaces it.
                            attachmentPath = object.getString("Attachment");
                        } else {

                            attachmentNameText.setVisibility(View.GONE);
                            viewAttachmentText.setVisibility(View.GONE);


                        }



                        titleInput.setText(object.getString("NextMoveTitle"));
                        meetingInput.setText(object.getString("MoveDescription"));
                        tentativeDateText.setText(object.getString("NextMoveDate"));

                        // Each comma-separated id is matched against employeeMaps, and only
                        // matches are restored; ids that are not yet in the map, for example
                        // because the employee list has not arrived, are dropped.
                        String employeeIds = object.getString("MoveEmpId");
                        if(!employeeIds.isEmpty()){
                            String[] moveEmpIds = employeeIds.split(",");

                            for (int k = 0; k < moveEmpIds.length; k++) {
                                for (int j = 0; j < employeeMaps.size(); j++) {

                                    if (moveEmpIds[k].equals(employeeMaps.get(j).get("EmpId"))) {
                                        String employeeName = employeeMaps.get(j).get("EmpName");
                                        selectedEmployee = new EmployeeItem();
                                        selectedEmployee.setName(employeeName);
                                        selectedEmployee.setEmpId(employeeMaps.get(j).get("EmpId"));
                                        selectedEmployees.add(selectedEmployee);
                                        selectedEmployeeAdapter.notifyDataSetChanged();

                                    }
                                }
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so the shimmer also stops when parsing fails.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);

            } else {

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitleText.setText("Server Error");
                        errorSubtitleText.setText("Something went wrong please try after sometime...");
                    }
                }, 3000);
            }
        }

        @Override
        protected void onPreExecute() {
            // The shimmer is shown before the request starts, and onPostExecute hides it on both
            // outcomes.
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            super.onPreExecute();

        }
    }
}
