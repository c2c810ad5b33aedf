/*
 * Runs the travel-request form: it fills its pickers from a chain of form-encoded POST lookups,
 * records the user's choices, uploads one optional image attachment, and then posts the whole
 * request. onCreateView binds views, sets defaults and starts the first lookups. Each lookup task
 * shows a progress dialog, parses JSON on the main thread and rebuilds one adapter. Picking a
 * state, city or project starts the next lookup in the chain (state to cities to offices, project
 * to tenders). Spinners and autocomplete fields hold display names only, so at submit time every
 * id is recovered by looking that name up in the matching map. Gallery picks and camera results
 * both go through ImageCompressTask and FileUploadTask, and the file name the server returns is
 * what the submit sends.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.example.cameraxbasic.fragments.CameraFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.adapter.TravelRequirementAdapter;
import com.teltetix.inventivehr.callback.EmployeeListCallback;
import com.teltetix.inventivehr.listeners.FileUploadCallback;
import com.teltetix.inventivehr.callback.UploadCallback;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.ProgressRequestBody;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.LovItem;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.task.EmployeeListTask;
import com.teltetix.inventivehr.task.GradeListTask;
import com.teltetix.inventivehr.task.ImageCompressTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks, toggle changes and focus changes for many views, so each handler
 * switches on the view id. As FileUploadCallback it also receives camera images through
 * onFileEncoded.
 */
public class TravelRequestFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, FileUploadCallback {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Names offered by the "on behalf" employee autocomplete, in server order. loadEmployeeNames
     * fills this list and employeeIds together.
     */
    ArrayList<String> employeeNames = new ArrayList<>();
    ArrayList<String> suggestByNames = new ArrayList<>();
    /**
     * The same employee names with a leading "Select" entry. The CC spinner uses this list, and
     * picking "Select" hides the CC text.
     */
    ArrayList<String> ccEmployeeNames = new ArrayList<>();
    /**
     * State name to state id. Both state spinners share one adapter over stateNames, so this
     * single map resolves either selection.
     */
    private LinkedHashMap<String, Integer> stateIdMap = new LinkedHashMap<>();
    /**
     * City name to city id for both the source and the destination lists. Either loader can
     * therefore add a name that resolves in both fields. When a name repeats, the id loaded last
     * wins.
     */
    private LinkedHashMap<String, Integer> cityIds = new LinkedHashMap<>();
    /**
     * Office name to office id. The office task adds to this map and never clears it, so entries
     * from cities loaded earlier stay resolvable.
     */
    private LinkedHashMap<String, Integer> sourceOfficeIds = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> destOfficeIds = new LinkedHashMap<>();
    /**
     * Requirement label to LOV id, filled by LovListTask. buildRequirementsJson reads each row's
     * hint and looks its id up here.
     */
    private LinkedHashMap<String, Integer> reqIds = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> employeeIds = new LinkedHashMap<>();
    /**
     * Names from the grade list with the current user removed, mapped to ids. At submit the typed
     * suggester name is looked up here, and a name that is not found is sent as -1.
     */
    private LinkedHashMap<String, Integer> suggestByIds = new LinkedHashMap<>();
    private List<String> stateNames = new ArrayList<>();
    private List<String> sourceCityNames = new ArrayList<>();
    private List<String> destCityNames = new ArrayList<>();
    private List<String> sourceOfficeNames = new ArrayList<>();
    private List<String> destOfficeNames = new ArrayList<>();
    /**
     * Location values sent with the request. An office id is "0" and a typed location is the
     * user's text when the side is external. An internal side sends the office id and the literal
     * "NULL". attachmentName stays the literal "NULL" until an upload succeeds, and the delete
     * icon resets it to "NULL".
     */
    private String meetingType = "", sourceOfficeId = "", sourceLocation = "", destOfficeId = "", destLocation = "", attachmentName = "NULL";
    /**
     * Total size of the multipart body of the current upload. FileUploadTask sets it before
     * sending, and the progress listener divides by it.
     */
    long uploadedBytes = 0;
    boolean cityErrorPending;
    private List<String> projectNames = new ArrayList<>();
    private LinkedHashMap<String, Integer> projectIds = new LinkedHashMap<>();
    private List<String> tenderNames = new ArrayList<>();
    private LinkedHashMap<String, Integer> tenderIds = new LinkedHashMap<>();
    /**
     * 0 means no project or no tender is selected. A project pick, a tender pick or the plus
     * button changes these values, and submit sends them. suggestById is set to -1 just before
     * submit when the typed suggester is not a known name.
     */
    private int projectId = 0, tenderId = 0,suggestById;
    /**
     * Tracks which project list is shown. False loads the list with flag "0", true loads it with
     * flag "All". The plus button flips it.
     */
    private boolean projectExpanded = false;
    /**
     * Hold the selected spinner text, or the placeholder "Select Project" or "Select Tender".
     * Submit validation compares against these placeholder strings.
     */
    private String projectType = "",tenderType = "";
    /**
     * Backing list of the requirements RecyclerView. LovListTask appends to it and notifies
     * requestAdapter.
     */
    private ArrayList<LovItem> lovItems;
    private RecyclerView requestList;
    private TravelRequirementAdapter requestAdapter;
    private FrameLayout rootLayout;
    private AutoCompleteTextView suggestBy, employeeNo, sourceCity, destCity;
    private TextView departDateLabel, returnDateLabel, requirementsLabel, attachmentLabel, placeLabel, stateLabel, stateLabelDest, ccText, ccLabel, departDate, returnDate, destTypeLabel, destPlaceLabel, cityLabel, cityLabelDest,	businessLabel;
    private Spinner businessSpinner, sourceOfficeSpinner, stateSpinner, projectSpinner,  ccSpinner, destOfficeSpinner, destStateSpinner;
    TextInputLayout contactInputLayout, emgInputLayout, purposeInputLayout;
    private TextView employeeNoLabel, suggestByLabel, sourceTypeLabel;
    private EditText contactNo, emergencyNo, purpose, advanceAmount, estimatedAmount, sourcePlace, destPlace;
    /**
     * suggestedStatus is "S" for self and "H" for on behalf, and it is sent as Req_For.
     * sourceLocType and destLocType are "I" for internal or "E" for external. onBehalfId is the
     * user's own id in self mode and the looked-up employee id in behalf mode.
     */
    private String imagePath, advanceFlag, advanceAmountValue, estimatedAmountValue, markEmployee, employeeName, employeeGrade, empId, userId, suggestedStatus, onBehalfId, sourceLocType, destLocType,fileName,filePathResolved;
    private LinearLayout businessLayout, advanceLayout, contactLayout, emgContactLayout, purposeLayout, advanceAmountLayout, estimatedAmountLayout, placeLayout, destPlaceLayout, departDateLayout, returnDateLayout, stateLayout, destStateLayout, sourceCityLayout, destCityLayout;
    private ArrayList<String> projectLabels;
    private CardView attachmentCard;
    private Typeface mediumFont, regularFont, boldFont;
    private ToggleButton inHouseToggle, externalToggle, selfToggle, behalfToggle, srcInternalToggle, srcExternalToggle, destInternalToggle, destExternalToggle;
    private CheckBox advanceCheck;
    ImagePickerBottomSheet.SelectionCallback selectionCallback;
    private ImageView attachmentImage, deleteImage;
    private TextView headerText, statusText;
    private ImageView plusButton;
    /**
     * Host activity cached in onAttach. The tasks and adapters use it as their Context.
     */
    private FragmentActivity activity;
    private LinearLayout backArrow;
    View focusedView;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        activity = (FragmentActivity) context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_travel, container, false);

        rootLayout =  view.findViewById(R.id.rootLayout);
        requestList = view.findViewById(R.id.travelRequestList);
        lovItems = new ArrayList<>();
        // The adapter shares lovItems, which is still empty here. Rows appear only when
        // LovListTask appends to the list and notifies.
        requestAdapter = new TravelRequirementAdapter(lovItems, activity);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        requestList.setLayoutManager(layoutManager);
        requestList.setHasFixedSize(true);
        requestList.setAdapter(requestAdapter);
        departDate = view.findViewById(R.id.edtDepartDate);
        returnDate = view.findViewById(R.id.edtReturnDate);
        employeeNoLabel = view.findViewById(R.id.lblEmployeeNo);
        suggestByLabel = view.findViewById(R.id.lblSuggestBy);
        sourceTypeLabel = view.findViewById(R.id.lblSourceType);
        stateLabel = view.findViewById(R.id.lblState);
        stateLabelDest =  view.findViewById(R.id.lblStateDest);
        placeLabel = view.findViewById(R.id.lblPlace);
        destTypeLabel = view.findViewById(R.id.lblDestinationType);
        destPlaceLabel = view.findViewById(R.id.lblPlaceDestination);
        departDateLabel = view.findViewById(R.id.lblDepartDate);
        returnDateLabel = view.findViewById(R.id.lblReturnDate);
        requirementsLabel = view.findViewById(R.id.lblRequirements);
        purpose = view.findViewById(R.id.edtPurpose);
        attachmentLabel = view.findViewById(R.id.txtAttachment);
        ccText = view.findViewById(R.id.txtCC);
        ccLabel = view.findViewById(R.id.lblCC);
        advanceCheck = view.findViewById(R.id.adv_chk);
        contactLayout = view.findViewById(R.id.layoutContact);
        emgContactLayout = view.findViewById(R.id.layoutEmgContact);
        purposeLayout = view.findViewById(R.id.layoutPurpose);
        advanceLayout = view.findViewById(R.id.advance_layout);
        advanceAmountLayout = view.findViewById(R.id.layoutAdvanceAmount);
        estimatedAmountLayout = view.findViewById(R.id.layoutEstimatedAmount);
        placeLayout = view.findViewById(R.id.layoutPlace);
        destPlaceLayout = view.findViewById(R.id.layoutPlaceDest);
        departDateLayout = view.findViewById(R.id.layoutDepartDate);
        returnDateLayout = view.findViewById(R.id.layoutReturnDate);
        stateLayout = view.findViewById(R.id.lytState);
        destStateLayout = view.findViewById(R.id.lytStateDest);
        sourceCityLayout = view.findViewById(R.id.layoutCity);
        destCityLayout = view.findViewById(R.id.layoutCityDest);
        cityLabel = view.findViewById(R.id.lblCityName);
        cityLabelDest = view.findViewById(R.id.lblCityNameDest);
        sourceCity = view.findViewById(R.id.edtCityName);
        destCity = view.findViewById(R.id.edtCityNameDest);
        employeeNo = view.findViewById(R.id.edtEmployeeNo);
        suggestBy = view.findViewById(R.id.edtSuggestBy);
        stateSpinner = view.findViewById(R.id.spinnerState);
        sourceOfficeSpinner =  view.findViewById(R.id.spinnerOffices);
        ccSpinner =  view.findViewById(R.id.spinnerCC);
        destOfficeSpinner = view.findViewById(R.id.spinnerOfficesDestination);
        destStateSpinner = view.findViewById(R.id.spinnerStateDestination);
        projectSpinner =  view.findViewById(R.id.spinnerProject);
        businessSpinner =  view.findViewById(R.id.spinnerbusiness);
        businessLabel = view.findViewById(R.id.lbllbusiness);


        Button btnRaise = view.findViewById(R.id.btnSubmit);
        contactNo = view.findViewById(R.id.edtContactNo);
        emergencyNo = view.findViewById(R.id.edtEmergencyContact);
        purpose = view.findViewById(R.id.edtPurpose);
        sourcePlace = view.findViewById(R.id.edtPlace);
        destPlace = view.findViewById(R.id.edtPlaceDestination);
        advanceAmount = view.findViewById(R.id.edtAdvanceAmount);
        estimatedAmount = view.findViewById(R.id.edtEstimatedAmount);
        inHouseToggle = view.findViewById(R.id.tbInHouse);
        externalToggle = view.findViewById(R.id.tbExternal);
        selfToggle = view.findViewById(R.id.tbSelf);
        behalfToggle = view.findViewById(R.id.tbBehalf);
        srcInternalToggle = view.findViewById(R.id.tbSrcInternal);
        srcExternalToggle = view.findViewById(R.id.tbSrcExternal);
        destInternalToggle = view.findViewById(R.id.tbDestInternal);
        destExternalToggle = view.findViewById(R.id.tbDestExternal);
        contactInputLayout = view.findViewById(R.id.lytContactNo);
        emgInputLayout = view.findViewById(R.id.lytEmgContact);
        purposeInputLayout = view.findViewById(R.id.lytPurpose);
        attachmentImage = view.findViewById(R.id.img_attachment);
        deleteImage = view.findViewById(R.id.img_delete);
        attachmentCard = view.findViewById(R.id.cardview_image);
        // Three typefaces are created from the assets on every view creation. The spinner adapters
        // capture these fields, so they must be set before any lookup returns.
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        // Registers this fragment as the FileUploadCallback, so camera captures reach
        // onFileEncoded, which compresses and uploads the image the same way a gallery pick is
        // handled.
        CameraFragment.Companion.setFileUploadCallback(TravelRequestFragment.this);
        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        statusText = view.findViewById(R.id.txtStatus);
        plusButton = view.findViewById(R.id.img_plus);
        businessLayout = view.findViewById(R.id.lout_business);

        headerText.setTypeface(boldFont);
        statusText.setTypeface(mediumFont);

        // Each hint or label is rewritten through AppUtils.makeRequiredLabel from its current
        // text. These are the same fields that the submit checks as non-empty.
        contactInputLayout.setHint(AppUtils.makeRequiredLabel(contactInputLayout.getHint().toString()));
        emgInputLayout.setHint(AppUtils.makeRequiredLabel(emgInputLayout.getHint().toString()));
        purposeInputLayout.setHint(AppUtils.makeRequiredLabel(purposeInputLayout.getHint().toString()));
        cityLabel.setText(AppUtils.makeRequiredLabel(cityLabel.getText().toString()));
        cityLabelDest.setText(AppUtils.makeRequiredLabel(cityLabelDest.getText().toString()));
        placeLabel.setText(AppUtils.makeRequiredLabel(placeLabel.getText().toString()));
        destPlaceLabel.setText(AppUtils.makeRequiredLabel(destPlaceLabel.getText().toString()));
        departDateLabel.setText(AppUtils.makeRequiredLabel(departDateLabel.getText().toString()));
        returnDateLabel.setText(AppUtils.makeRequiredLabel(returnDateLabel.getText().toString()));
        advanceCheck.setTypeface(regularFont);
        employeeNoLabel.setTypeface(regularFont);
        suggestByLabel.setTypeface(regularFont);
        sourceTypeLabel.setTypeface(mediumFont);
        placeLabel.setTypeface(regularFont);
        stateLabel.setTypeface(regularFont);
        stateLabelDest.setTypeface(regularFont);
        departDate.setTypeface(mediumFont);
        returnDate.setTypeface(mediumFont);
        destTypeLabel.setTypeface(mediumFont);
        destPlaceLabel.setTypeface(regularFont);
        cityLabel.setTypeface(regularFont);
        cityLabelDest.setTypeface(regularFont);
        sourceCity.setTypeface(mediumFont);
        destCity.setTypeface(mediumFont);
        departDateLabel.setTypeface(regularFont);
        returnDateLabel.setTypeface(regularFont);
        requirementsLabel.setTypeface(regularFont);
        purpose.setTypeface(mediumFont);
        contactNo.setTypeface(mediumFont);
        emergencyNo.setTypeface(mediumFont);
        sourcePlace.setTypeface(mediumFont);
        destPlace.setTypeface(mediumFont);
        attachmentLabel.setTypeface(regularFont);
        ccText.setTypeface(regularFont);
        ccLabel.setTypeface(mediumFont);
        // TYPE_NULL stops the keyboard from opening for the CC text. It only shows the chosen
        // name, and tapping it clears it through the txtCC branch of onClick.
        ccText.setInputType(InputType.TYPE_NULL);
        employeeNo.setTypeface(mediumFont);
        suggestBy.setTypeface(mediumFont);
        inHouseToggle.setTypeface(mediumFont);
        externalToggle.setTypeface(mediumFont);
        selfToggle.setTypeface(mediumFont);
        behalfToggle.setTypeface(mediumFont);
        srcInternalToggle.setTypeface(mediumFont);
        srcExternalToggle.setTypeface(mediumFont);
        destInternalToggle.setTypeface(mediumFont);
        destExternalToggle.setTypeface(mediumFont);
        btnRaise.setTypeface(regularFont);
        // The date fields take no typing. Their text is set only by the date pickers, which keeps
        // it in the display format that parseDisplayDateMillis and normalizeDate read later.
        departDate.setInputType(InputType.TYPE_NULL);
        returnDate.setInputType(InputType.TYPE_NULL);

        // empId and userId are both set from the session's employee id. empId filters the current
        // user out of the suggester list, and userId is sent as UserId and CreatedBy.
        UserSession userSession = UserDao.getInstance().getUser(activity);

        empId = userSession.getEmployeeId();
        userId = userSession.getEmployeeId();
        employeeGrade = userSession.getGrade();
        employeeName = userSession.getName();

        departDateLayout.setOnClickListener(this);
        returnDateLayout.setOnClickListener(this);
        ccLabel.setOnClickListener(this);
        ccText.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        attachmentLabel.setOnClickListener(this);

        boolean isConnected = AppUtils.isNetworkAvailable(activity);

        // Online status is shown from a single connectivity check. When online, the project list
        // starts with flag "0", the collapsed list.
        if(isConnected)
        {
            new ProjectListTask(activity).execute(new String[]{userId, "0", "0"});
            statusText.setText("Online");
            statusText.setTextColor(getActivity().getResources().getColor(R.color.success));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_online, 0, 0, 0);
        }
        else{
            statusText.setText("Offline");
            statusText.setTextColor(Color.parseColor("#FF9d9d9d"));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot, 0, 0, 0);
            // The offline snackbar can show twice, because the lookup block below runs the same
            // check and warns again.
            AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));

        }

        backArrow.setOnClickListener(this);
        // The advance amount and estimated amount fields are shown only while the checkbox is
        // ticked. Submit sends "0" for both when it is unticked.
        advanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                advanceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // All reference lists load only when a network is present. Offline, the state and city
        // maps stay empty, so the city checks in submit cannot pass.
        if(AppUtils.isNetworkAvailable(activity)) {
            new StateListTask(activity, regularFont).execute(new String[]{"101"});
            new EmployeeListTask(activity, new EmployeeListCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        // Any parsing failure, including a non-numeric empId in
                        // loadSuggestByNames, is caught here and printed, so the autocomplete just
                        // stays empty.
                        loadEmployeeNames(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).execute(new String[]{"GET_EMPLOYEE_NAME_LIST"});
            new GradeListTask(activity, new EmployeeListCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        loadSuggestByNames(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).execute(new String[]{empId, "NA"});
            // Loads the requirement types that fill the requirements list and reqIds.
            new LovListTask(activity).execute(new String[]{"TVL_REQUEST"});
        }
        else{
            AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
        }

        // Each new source state clears the typed city and reloads the city list for that state's
        // id. populateStates fires this for the default selection too.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sourceCity.setText("");
                // Looks up the selected state name in stateIdMap. An unknown name turns into the
                // text "null" through String.valueOf.
                new SourceCityListTask(activity).execute(new String[]{String.valueOf(stateIdMap.get(stateSpinner.getSelectedItem().toString()))});

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        destStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                destCity.setText("");
                // Same as the source side, but the cities go to destCityNames and the destination
                // autocomplete. Both loaders write to the shared cityIds map.
                new DestCityListTask(activity).execute(new String[]{String.valueOf(stateIdMap.get(destStateSpinner.getSelectedItem().toString()))});

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // The defaults are set before the toggle listeners are registered at the end of this
        // method, so onCheckedChanged does not run for them. The blocks below apply the needed
        // side effects by hand.
        inHouseToggle.setChecked(true);
        selfToggle.setChecked(true);
        srcExternalToggle.setChecked(true);
        destExternalToggle.setChecked(true);

        if(inHouseToggle.isChecked()) meetingType = "I";

        // Self mode fills the employee field with "name (grade)", locks it, and uses the user's
        // own id as onBehalfId.
        if(selfToggle.isChecked()){
            employeeNo.setText(employeeName + " (" + employeeGrade + ")");
            onBehalfId = String.valueOf(userId);
            employeeNo.setEnabled(false);
            suggestedStatus = "S";//Self
        }

        // Starts with an external source, so the free-text place is visible and the office spinner
        // is hidden. The office id is "0". Submit recomputes these values from the toggles anyway.
        if(srcExternalToggle.isChecked()){
            sourcePlace.setVisibility(View.VISIBLE);
            sourceOfficeSpinner.setVisibility(View.GONE);
            srcExternalToggle.setBackgroundResource(R.drawable.tb_selected);
            placeLayout.setBackgroundResource(R.drawable.layout_selected);
            sourceLocType = "E";
            sourceLocation = sourcePlace.getText().toString();
            sourceOfficeId = "0";
        }

        if(destExternalToggle.isChecked()){
            destPlace.setVisibility(View.VISIBLE);
            destOfficeSpinner.setVisibility(View.GONE);
            destExternalToggle.setBackgroundResource(R.drawable.tb_selected);
            destPlaceLayout.setBackgroundResource(R.drawable.layout_selected);
            destLocType = "E";
            destLocation = destPlace.getText().toString();
            destOfficeId = "0";
        }

        // The listeners are registered only now, after the defaults above, so setting a default
        // does not clear fields or start office lookups.
        inHouseToggle.setOnCheckedChangeListener(this);
        externalToggle.setOnCheckedChangeListener(this);
        selfToggle.setOnCheckedChangeListener(this);
        behalfToggle.setOnCheckedChangeListener(this);
        srcInternalToggle.setOnCheckedChangeListener(this);
        srcExternalToggle.setOnCheckedChangeListener(this);
        destInternalToggle.setOnCheckedChangeListener(this);
        destExternalToggle.setOnCheckedChangeListener(this);
        btnRaise.setOnClickListener(this);
        attachmentLabel.setOnClickListener(this);

        // Every input frame starts in the unselected style. onFocusChange switches a frame to the
        // selected style while its field has focus.
        contactLayout.setBackgroundResource(R.drawable.layout_nonselected);
        emgContactLayout.setBackgroundResource(R.drawable.layout_nonselected);
        purposeLayout.setBackgroundResource(R.drawable.layout_nonselected);
        advanceAmountLayout.setBackgroundResource(R.drawable.layout_nonselected);
        estimatedAmountLayout.setBackgroundResource(R.drawable.layout_nonselected);
        stateLayout.setBackgroundResource(R.drawable.gradient_spinner);
        destStateLayout.setBackgroundResource(R.drawable.gradient_spinner);

        contactNo.setOnFocusChangeListener(this);
        emergencyNo.setOnFocusChangeListener(this);
        purpose.setOnFocusChangeListener(this);
        advanceAmount.setOnFocusChangeListener(this);
        estimatedAmount.setOnFocusChangeListener(this);
        sourceCity.setOnFocusChangeListener(this);
        destCity.setOnFocusChangeListener(this);

        // On Done, an invalid emergency number is cleared. Returning false lets the keyboard's
        // normal Done handling still run.
        emergencyNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(!AppUtils.validateMobileNumber(rootLayout,emergencyNo.getText().toString().trim())){
                        emergencyNo.setText("");
                    }
                    handled = false;

                }
                return handled;
            }
        });

        // On Next, an invalid contact number is cleared. The handler returns false, so focus still
        // moves to the next field.
        contactNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(!AppUtils.validateMobileNumber(rootLayout,contactNo.getText().toString().trim())){
                        contactNo.setText("");
                    }

                }
                return handled;
            }
        });

        // Choosing a suggestion loads the offices for that city, looking the id up in the shared
        // cityIds map.
        sourceCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new SourceOfficeListTask(activity).execute(new String[]{String.valueOf(cityIds.get(sourceCity.getText().toString()))});

            }
        });

        destCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new DestOfficeListTask(activity).execute(new String[]{String.valueOf(cityIds.get(destCity.getText().toString()))});

            }
        });

        // On Next, typed text that matches no loaded city shows a warning. A matching name loads
        // its offices. Returning true consumes the action, so focus stays in the city field either
        // way.
        sourceCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(cityIds.get(sourceCity.getText().toString()) == null)
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Valid Source City Name", 1000, getActivity().getResources().getColor(R.color.warning));
                        focusedView = sourceCity;
                        cityErrorPending = true;
                    }
                    else{
                        new SourceOfficeListTask(activity).execute(new String[]{String.valueOf(cityIds.get(sourceCity.getText().toString()))});
                    }
                    handled = true;

                }
                return handled;
            }
        });

        // Destination twin of the source-city Next handler, but the offices go to destOfficeNames
        // and the destination spinner.
        destCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(cityIds.get(destCity.getText().toString()) == null)
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Valid Destination City Name", 1000, getActivity().getResources().getColor(R.color.warning));
                        focusedView = destCity;
                        cityErrorPending = true;
                    }
                    else{
                        new DestOfficeListTask(activity).execute(new String[]{String.valueOf(cityIds.get(destCity.getText().toString()))});
                    }
                    handled = true;

                }
                return handled;
            }
        });

        return view;
    }

    /**
     * Parses the "EmpArrList" array of EmpName and EmpId pairs into employeeIds, employeeNames and
     * ccEmployeeNames, then attaches the behalf autocomplete. A null response does nothing, and a
     * JSON error only logs. Each call appends to the lists and does not replace them.
     */
    public void loadEmployeeNames(String lovResult) {
        if (lovResult != null) {
            try {
                JSONObject jObj = new JSONObject(lovResult);
                JSONArray employees = jObj.getJSONArray("EmpArrList");
                // The "Select" head goes in before any names, so CC position 0 is always the
                // placeholder the CC listener checks for.
                ccEmployeeNames.add("Select");
                for (int i = 0; i < employees.length(); i++) {
                    JSONObject employee = employees.getJSONObject(i);
                    // When names repeat, the map keeps the id of the last one while the lists show
                    // every copy. A threshold of 1 makes suggestions appear after one typed
                    // character.
                    employeeIds.put(employee.getString("EmpName"), employee.getInt("EmpId"));
                    employeeNames.add(employee.getString("EmpName"));
                    ccEmployeeNames.add(employee.getString("EmpName"));
                }
                final SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(
                        activity, R.layout.spinner_item_type, employeeNames);
                employeeNo.setThreshold(1);
                employeeNo.setAdapter(adapter);
            } catch (JSONException error) {
                Log.d("RECKON_ ", "error :" + error);
            }
        }
    }

    /**
     * Builds a new adapter over ccEmployeeNames on every tap, with the regular font on both the
     * closed view and the dropdown rows, and opens the spinner popup at once through performClick.
     */
    private void openCcDropdown() {
        final SpinnerArrayAdapter<String> adapter= new SpinnerArrayAdapter<String>(
                activity,
                R.layout.spinner_item_type,ccEmployeeNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(regularFont);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTypeface(regularFont);
                return view;
            }
        };
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        ccSpinner.setAdapter(adapter);
        ccSpinner.performClick();

        // The listener is set after the adapter, so choosing "Select" (or the spinner's first
        // report of position 0) hides the CC text. Any other name is shown in ccText. Submit then
        // sends that name's id as MarkEmployee.
        ccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String item = (String) ccSpinner.getSelectedItem();
                if(item.equalsIgnoreCase("Select")){
                    ccText.setVisibility(View.GONE);
                }else {
                    ccText.setVisibility(View.VISIBLE);
                    ccText.setText(item);
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Asks for storage read and write through Dexter, then opens an image picker limited to JPEG
     * and PNG. Request code 1 is what onActivityResult waits for.
     */
    private void requestGalleryPermission(){
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        String[] mimeTypes = {"image/jpeg", "image/png"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the permission request without showing a rationale of its own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Computed once when the instance is built. It gates the document-URI branch of
     * handlePickedImage.
     */
    boolean kitkatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            if (data == null) {
                //Activity for result is null
                return;
            }

            fileName = data.getData().getLastPathSegment();
            Log.i(TAG,"File Name:"+fileName);
            handlePickedImage(resultCode,data);
        }

    }

    /**
     * Turns the picked Uri into a file path, then compresses and uploads that file. Document URIs
     * are resolved per provider, other content URIs through their "_data" column, and file URIs
     * directly. If no branch resolves a path, filePathResolved stays null, and new File(null)
     * throws into the catch below, which shows "Select Valid File".
     */
    private void handlePickedImage(int resultCode, Intent data) {

        if (data == null || data.getData() == null || resultCode != Activity.RESULT_OK)
            return;

        Uri photoUri = data.getData();
        filePathResolved = null; // not the previous pick's path when this one cannot be resolved

        // A document id has the form "type:rest". For example, "primary:DCIM/a.jpg" splits into
        // type "primary" and the relative path "DCIM/a.jpg".
        if ( kitkatOrLater && DocumentsContract.isDocumentUri(activity,photoUri)){
            String wholeID = DocumentsContract.getDocumentId(photoUri);
            // image:58 || primary:xxx etc...
            if ("com.android.externalstorage.documents".equals(photoUri.getAuthority())) {
                String[] id = wholeID.split(":");
                String type = id[0];
                if ("primary".equalsIgnoreCase(type)) {
                    // A primary-volume id maps straight onto the external storage directory. With
                    // the example above, the path becomes that directory followed by
                    // "/DCIM/a.jpg".
                    filePathResolved = Environment.getExternalStorageDirectory() + "/" + id[1];

                } else {
                    // For other volumes, a set of candidate storage roots is built from the
                    // EXTERNAL_STORAGE, SECONDARY_STORAGE and EMULATED_STORAGE_TARGET environment
                    // variables. Each root is then probed for the relative path.
                    final Pattern DIR_SEPARATOR = Pattern.compile("/");
                    Set<String> rv = new HashSet<>();
                    String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
                    String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
                    String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
                    if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                        if (TextUtils.isEmpty(rawExternalStorage)) {
                            rv.add("/storage/sdcard0");
                        } else {
                            rv.add(rawExternalStorage);
                        }
                    } else {
                        final String rawUserId;
                        // On an emulated target, a numeric last folder of the external storage
                        // path is taken as a per-user suffix. For example, a path ending in "/0"
                        // gives the root target + "/0". A non-numeric folder, or an SDK older than
                        // JELLY_BEAN_MR1, uses the target alone.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            rawUserId = "";
                        } else {
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String[] folders = DIR_SEPARATOR.split(path);
                            String lastFolder = folders[folders.length - 1];
                            boolean isDigit = false;
                            try {
                                Integer.valueOf(lastFolder);
                                isDigit = true;
                            } catch (NumberFormatException ignored) {
                            }
                            rawUserId = isDigit ? lastFolder : "";
                        }
                        if (TextUtils.isEmpty(rawUserId)) {
                            rv.add(rawEmulatedStorageTarget);
                        } else {
                            rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
                        }
                    }
                    if (!TextUtils.isEmpty(rawSecondaryStorage)) {
                        // SECONDARY_STORAGE can list several roots, separated by the platform path
                        // separator, and each one is added.
                        Collections.addAll(rv, rawSecondaryStorage.split(File.pathSeparator));
                    }
                    String[] temp = rv.toArray(new String[rv.size()]);
                    // Every candidate is checked and the loop does not stop early, so when more
                    // than one root holds the file, the last one in the set's iteration order
                    // wins.
                    for (int i=0; i<temp.length ;i++) {
                        File tempfile = new File(temp[i] + "/" + id[1]);
                        if (tempfile.exists()) {
                            filePathResolved = temp[i] + "/" + id[1];
                        }
                    }
                }
            }

            else if ("com.android.providers.downloads.documents".equals(photoUri.getAuthority())) {
                // A downloads document id is numeric, so it is parsed with Long.valueOf and
                // appended to the public downloads content URI. The "_data" column of that row is
                // read as the path. A non-numeric id throws NumberFormatException, which the catch
                // below does not cover, because this call sits before its try.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
                Cursor cursor = null;
                final String column = "_data";
                final String[] projection = {
                        column
                };
                try {
                    cursor = activity.getContentResolver().query(contentUri, projection, null,
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(column);
                        filePathResolved = cursor.getString(column_index);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

            }

            else if ("com.android.providers.media.documents".equals(photoUri.getAuthority())) {
                String[] id = wholeID.split(":");
                String type = id[0];
                Uri uri = null;
                // The type part selects the MediaStore table (image, video or audio). The row is
                // then found by matching _ID to the part after the colon, for example id "42" for
                // "image:42".
                if ("image".equals(type)){
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }else if ("video".equals(type)){
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }else if ("audio".equals(type)){
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                Cursor cursor = null;
                final String column = "_data";
                final String[] projection = {
                        column
                };
                final String sel = BaseColumns._ID + "=?";
                try {
                    cursor = activity.getContentResolver().query(uri, projection, sel, new String[]{ id[1] }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(column);
                        filePathResolved = cursor.getString(column_index);
                    }
                } finally {
                    // The cursor is closed in finally on every path, including when
                    // getColumnIndexOrThrow throws.
                    if (cursor != null) cursor.close();
                }

            }
            else if ("com.google.android.apps.docs.storage".equals(photoUri.getAuthority())){

            }
        }

        else if ("content".equalsIgnoreCase(photoUri.getScheme())) {

            // A plain content URI is queried directly for its "_data" column. If the provider has
            // no such column, getColumnIndexOrThrow throws, and the outer catch does not wrap this
            // call.
            Cursor cursor = null;
            final String column = "_data";
            final String[] projection = {
                    column
            };
            try {
                cursor = activity.getContentResolver().query(photoUri, projection, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(column);
                    filePathResolved = cursor.getString(column_index);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        else if ("file".equalsIgnoreCase(photoUri.getScheme())) {
            filePathResolved = photoUri.getPath();

        }

        try {
            // Only a file that exists is processed. A resolved path that does not exist leaves the
            // form as it was, with no message.
            File newFile = new File(filePathResolved);
            if(newFile.exists()) {
                // Compression runs first, and its callback starts the upload with the compressed
                // path. A blank result from the compressor stops here without uploading.
                new ImageCompressTask(newFile, new UploadCallback() {
                    @Override
                    public void onResult(String compressedPath) {
                        if (!AppUtils.isBlank(compressedPath)) {
                            imagePath = compressedPath;
                            // This subclass supplies the result handling that FileUploadTask
                            // lacks. It dismisses the dialog created in
                            // FileUploadTask.onPreExecute, then reads FileName from the JSON
                            // reply.
                            new FileUploadTask(){

                                @Override
                                protected void onPostExecute(String result) {
                                    Log.e(TAG, "Response from server: " + result);

                                    AppUtils.dismissSafely(progressDialog);
                                    // The dialog is dismissed before this check, so it closes even
                                    // when the fragment has already left the screen.
                                    if (!isAdded()) return; // the user left the screen

                                    try {
                                        JSONObject jObj = new JSONObject(result);
                                        // Any reply that is not JSON, such as the "Error occurred!
                                        // Http Status Code" text FileUploadTask returns for a
                                        // non-200 status, throws here. attachmentName then keeps
                                        // its earlier value.
                                        attachmentName = jObj.getString("FileName");

                                        // The regex removes every "~" together with the character
                                        // after it. For example, "~/files/a.jpg" becomes
                                        // "files/a.jpg" before it is appended to the base path and
                                        // loaded into the preview with Glide.
                                        String attachURL = "https://portal.example/"+ attachmentName.replaceAll("~.{" + Integer.valueOf(1) + "}", "");
                                        com.bumptech.glide.Glide.with(activity)
                                                .load(AppUtils.resolveUrl(attachURL))
                                                .into(attachmentImage);
                                        attachmentCard.setVisibility(View.VISIBLE);

                                        AppUtils.showSnackbar(rootLayout, "File Uploaded Successfully", 1000, getActivity().getResources().getColor(R.color.success));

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
            AppUtils.showSnackbar(rootLayout, "Select Valid File", 1000, getActivity().getResources().getColor(R.color.warning));
        }
    }

    /**
     * Asks for camera and storage permissions, then starts CameraActivity with pageAction true
     * once the check completes. The captured image comes back through onFileEncoded.
     */
    private void requestCameraPermission(){
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token)
                    {
                        token.continuePermissionRequest();
                    }
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        intent.putExtra("pageAction", true);
                        startActivity(intent);
                    }
                }).check();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Parses "EmpGradeArrList" into suggestByIds and suggestByNames and attaches the suggester
     * autocomplete. A null response does nothing.
     */
    public void loadSuggestByNames(String lovResult) {
        if (lovResult != null) {
            try {
                JSONObject jObj = new JSONObject(lovResult);
                JSONArray employees = jObj.getJSONArray("EmpGradeArrList");
                for (int i = 0; i < employees.length(); i++) {
                    JSONObject employee = employees.getJSONObject(i);
                    // Leaves out the current user, so the user cannot pick themselves as
                    // suggester. Integer.parseInt throws for a non-numeric empId, and the caller's
                    // catch handles it.
                    if(Integer.parseInt(empId) != employee.getInt("EmpId")) {
                        suggestByIds.put(employee.getString("EmpName"), employee.getInt("EmpId"));
                        suggestByNames.add(employee.getString("EmpName"));
                    }
                }
                final SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(
                        activity, R.layout.spinner_item_type, suggestByNames);
                suggestBy.setThreshold(1);
                suggestBy.setAdapter(adapter);
            } catch (JSONException error) {
                Log.d("RECKON_ ", "error :" + error);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Replaces the destination city suggestions with the "cityList" array and adds every name to
     * the shared cityIds map. The list is cleared even when the response is null, but in that case
     * the old adapter is kept. A JSON error only logs.
     */
    public void loadDestCities(String lovResult) {
        try {
            destCityNames.clear();
            if (lovResult != null) {
                JSONObject jObj = new JSONObject(lovResult);
                JSONArray cityList = jObj.getJSONArray("cityList");

                for (int i = 0; i < cityList.length(); i++) {
                    JSONObject cityObject = cityList.getJSONObject(i);
                    destCityNames.add(cityObject.getString("CityName"));
                    cityIds.put(cityObject.getString("CityName"),cityObject.getInt("CityId"));
                }

                final SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(
                        activity, R.layout.spinner_item_type, destCityNames);
                destCity.setThreshold(1);
                destCity.setAdapter(adapter);
            }
        } catch (JSONException error) {
            Log.d("RECKON_ ", "error :" + error);
        }
    }

    /**
     * Builds the source office spinner from sourceOfficeNames. Dropdown rows use the given font
     * and the closed view uses mediumFont. The selection listener is empty, because submit reads
     * getSelectedItem directly and looks it up in sourceOfficeIds.
     */
    void populateSourceOffices(final Typeface font){
        final SpinnerArrayAdapter<String> adapter= new SpinnerArrayAdapter<String>(
                activity,
                R.layout.spinner_item_type,sourceOfficeNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(font);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTypeface(mediumFont);
                return view;
            }
        };
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        sourceOfficeSpinner .setAdapter(adapter);
        sourceOfficeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Destination twin of populateSourceOffices, over destOfficeNames and destOfficeSpinner.
     * Submit resolves the selection through destOfficeIds.
     */
    void populateDestOffices(final Typeface font){
        final SpinnerArrayAdapter<String> adapter= new SpinnerArrayAdapter<String>(
                activity,
                R.layout.spinner_item_type,destOfficeNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(font);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTypeface(mediumFont);
                return view;
            }
        };
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        destOfficeSpinner.setAdapter(adapter);
        destOfficeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Builds the project spinner from projectNames, whose first entry is always "Select Project".
     * The selection listener keeps projectId and projectType current, and for a project named
     * "Business Development" it shows the tender picker and loads tenders.
     */
    void populateProjects(final Typeface font, final Context context){
        final SpinnerArrayAdapter<String> adapter= new SpinnerArrayAdapter<String>(
                context,
                R.layout.spinner_item_type,projectNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(font);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTypeface(font);
                return view;
            }
        };
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        projectSpinner .setAdapter(adapter);
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Any real project resolves its id by name from projectIds. The placeholder sets
                // projectType back to "Select Project", which submit rejects, and sets projectId
                // to 0.
                if (!projectSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Project")) {
                    projectId = Integer.valueOf(projectIds.get(projectSpinner.getSelectedItem()));
                    projectType = projectSpinner.getSelectedItem().toString();
                    if (projectType.equalsIgnoreCase("Business Development")) {
                        // projectLabels has no placeholder, so spinner position pos matches label
                        // pos - 1. For example, position 3 shows projectLabels[2] as the tender
                        // section label.
                        String projectLabel = projectLabels.get(pos - 1);

                        businessLayout.setVisibility(View.VISIBLE);
                        businessLabel.setText(projectLabel);
                        // Each selection of this project fetches the tender list again, which
                        // rebuilds the tender spinner and resets its selection to "Select Tender".
                        new TenderListTask(activity).execute(new String[]{"TENDER_DETAILS"});

                    } else {
                        businessLayout.setVisibility(View.GONE);
                    }
                } else {
                    projectType = "Select Project";
                    projectId = 0;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Source twin of loadDestCities: it fills sourceCityNames, adds the names to the shared
     * cityIds map, and attaches the source autocomplete.
     */
    public void loadSourceCities(String lovResult) {
        try {
            sourceCityNames.clear();
            if (lovResult != null) {
                JSONObject jObj = new JSONObject(lovResult);
                JSONArray cityList = jObj.getJSONArray("cityList");
                for (int i = 0; i < cityList.length(); i++) {
                    JSONObject cityObject = cityList.getJSONObject(i);
                    sourceCityNames.add(cityObject.getString("CityName"));
                    cityIds.put(cityObject.getString("CityName"),cityObject.getInt("CityId"));
                }

                final SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(
                        activity, R.layout.spinner_item_type, sourceCityNames);
                sourceCity.setThreshold(1);
                sourceCity.setAdapter(adapter);
            }
        } catch (JSONException error) {
            Log.d("RECKON_ ", "error :" + error);
        }
    }

    /**
     * One adapter over stateNames serves both state spinners, so both show the same list. Dropdown
     * rows use the given font and the closed view uses mediumFont.
     */
    void populateStates(final Typeface font){
        final SpinnerArrayAdapter<String> adapter= new SpinnerArrayAdapter<String>(
                activity,
                R.layout.spinner_item_type,stateNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(font);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTypeface(mediumFont);
                return view;
            }
        };
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        stateSpinner.setAdapter(adapter);
        destStateSpinner.setAdapter(adapter);
        // Preselects the state with the name given here on both sides. If getPositionOf cannot
        // find it, the result depends on SpinnerArrayAdapter. Each selection fires that spinner's
        // listener, which loads its city list.
        stateSpinner.setSelection(adapter.getPositionOf("Uttar Pradesh"));
        destStateSpinner.setSelection(adapter.getPositionOf("Uttar Pradesh"));
    }

    /**
     * Builds the tender spinner from tenderNames with "Select Tender" first. The selection
     * listener sets tenderId and tenderType, and submit requires a real tender only when the
     * project is Business Development.
     */
    void populateTenders(final Typeface font, final Context context){
        final SpinnerArrayAdapter<String> adapter= new SpinnerArrayAdapter<String>(
                context,
                R.layout.spinner_item_type,tenderNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(font);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTypeface(font);
                return view;
            }
        };
        adapter.setDropDownLayout(R.layout.spinner_item_type_list);
        businessSpinner.setAdapter(adapter);
        businessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if(!businessSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Tender")) {
                    tenderId = Integer.valueOf(tenderIds.get(businessSpinner.getSelectedItem()));
                    tenderType = businessSpinner.getSelectedItem().toString();
                }
                else{
                    tenderType = "Select Tender";
                    tenderId = 0;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch(compoundButton.getId()) {
            case R.id.tbInHouse: {
                if (isChecked) {
                    inHouseToggle.setBackgroundResource(R.drawable.tb_selected);
                    externalToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    // Setting the pressed toggle checked again does nothing, because it is already
                    // checked. Only the partner's change reaches this method again.
                    inHouseToggle.setChecked(isChecked);
                    externalToggle.setChecked(!isChecked);
                    meetingType = "I";
                }
                break;

            }
            case R.id.tbExternal: {
                if (isChecked) {
                    externalToggle.setBackgroundResource(R.drawable.tb_selected);
                    inHouseToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    externalToggle.setChecked(isChecked);
                    inHouseToggle.setChecked(!isChecked);
                    meetingType = "E";
                }
                break;

            }
            case R.id.tbSelf: {
                if (isChecked) {
                    selfToggle.setBackgroundResource(R.drawable.tb_selected);
                    behalfToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    selfToggle.setChecked(isChecked);
                    behalfToggle.setChecked(!isChecked);
                    // Switching to self refills the employee field with the user's name and grade,
                    // locks it, and clears the suggester and both phone fields, so nothing entered
                    // for another employee is carried over.
                    employeeNo.setText(employeeName + " (" + employeeGrade + ")");
                    suggestBy.setText("");
                    contactNo.setText("");
                    emergencyNo.setText("");
                    suggestBy.setEnabled(true);
                    employeeNo.setEnabled(false);
                    suggestedStatus = "S";//Self
                }
                break;

            }
            case R.id.tbBehalf: {
                if (isChecked) {
                    behalfToggle.setBackgroundResource(R.drawable.tb_selected);
                    selfToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    behalfToggle.setChecked(isChecked);
                    selfToggle.setChecked(!isChecked);
                    // Switching to behalf empties and unlocks the employee field. Submit later
                    // accepts it only when the text matches a name in employeeIds.
                    employeeNo.setText("");
                    suggestBy.setText("");
                    contactNo.setText("");
                    emergencyNo.setText("");
                    employeeNo.setEnabled(true);
                    suggestedStatus = "H";
                }
                break;

            }
            case R.id.tbSrcInternal: {
                if (isChecked) {
                    srcInternalToggle.setBackgroundResource(R.drawable.tb_selected);
                    srcExternalToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    srcInternalToggle.setChecked(isChecked);
                    srcExternalToggle.setChecked(!isChecked);
                    placeLayout.setBackgroundResource(R.drawable.gradient_spinner_selected);
                    sourceOfficeSpinner.setVisibility(View.VISIBLE);
                    sourcePlace.setVisibility(View.GONE);
                    // Going internal clears the typed place and shows the office spinner. Offices
                    // are loaded only when the typed city is a known name, and otherwise they load
                    // once a city is picked.
                    sourcePlace.setText("");
                    if (cityIds.get(sourceCity.getText().toString()) != null)
                        new SourceOfficeListTask(activity).execute(new String[]{String.valueOf(cityIds.get(sourceCity.getText().toString()))});
                }
                break;

            }
            case R.id.tbSrcExternal: {
                if (isChecked) {
                    // Going external swaps the spinner for the free-text place. The office spinner
                    // keeps its adapter, but submit ignores it because it sends office id "0" for
                    // an external side.
                    srcExternalToggle.setChecked(isChecked);
                    srcInternalToggle.setChecked(!isChecked);
                    srcExternalToggle.setBackgroundResource(R.drawable.tb_selected);
                    srcInternalToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    placeLayout.setBackgroundResource(R.drawable.layout_selected);
                    sourcePlace.setVisibility(View.VISIBLE);
                    sourceOfficeSpinner.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.tbDestInternal: {
                if (isChecked) {
                    destInternalToggle.setChecked(isChecked);
                    destExternalToggle.setChecked(!isChecked);
                    destInternalToggle.setBackgroundResource(R.drawable.tb_selected);
                    destExternalToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    destPlaceLayout.setBackgroundResource(R.drawable.gradient_spinner_selected);
                    destOfficeSpinner.setVisibility(View.VISIBLE);
                    destPlace.setVisibility(View.GONE);
                    // Destination twin of the source internal case. It clears the typed place and
                    // loads offices only for a known destination city.
                    destPlace.setText("");
                    if (cityIds.get(destCity.getText().toString()) != null)
                        new DestOfficeListTask(activity).execute(new String[]{String.valueOf(cityIds.get(destCity.getText().toString()))});
                }
                break;

            }
            case R.id.tbDestExternal: {
                if (isChecked) {
                    destExternalToggle.setChecked(isChecked);
                    destInternalToggle.setChecked(!isChecked);
                    destExternalToggle.setBackgroundResource(R.drawable.tb_selected);
                    destInternalToggle.setBackgroundResource(R.drawable.tb_nonselected);
                    destPlaceLayout.setBackgroundResource(R.drawable.layout_selected);
                    destPlace.setVisibility(View.VISIBLE);
                    destOfficeSpinner.setVisibility(View.GONE);
                }
                break;
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.edtContactNo:{
                if(hasFocus){
                    contactLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    contactLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
            case R.id.edtEmergencyContact:{
                if(hasFocus){
                    emgContactLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    emgContactLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
            case R.id.edtPurpose:{
                if(hasFocus){
                    purposeLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    purposeLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
            case R.id.edtAdvanceAmount:{
                if(hasFocus){
                    advanceAmountLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    advanceAmountLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
            case R.id.edtEstimatedAmount:{
                if(hasFocus){
                    estimatedAmountLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    estimatedAmountLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
            case R.id.edtCityName:{
                if(hasFocus){
                    sourceCityLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    sourceCityLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
            case R.id.edtCityNameDest:{
                if(hasFocus){
                    destCityLayout.setBackgroundResource(R.drawable.layout_selected);
                }else {
                    destCityLayout.setBackgroundResource(R.drawable.layout_nonselected);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean isFormValid = false;
        String date1 = departDate.getText().toString();
        String date2 = returnDate.getText().toString();
        FragmentManager fm = activity.getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();

        switch(v.getId()){
            case R.id.backArrow:
                // popBackStack schedules one pop per call, so calling it count times removes every
                // entry. Then the list screen is given to AppUtils.addFragmentOnce for the
                // R.id.layout_fragment container.
                for (int i = 0; i < backStackCount; i++) {
                    fm.popBackStack();
                }

                Fragment travelListFragment = new TravelListFragment();
                AppUtils.addFragmentOnce(travelListFragment, getParentFragmentManager(), R.id.layout_fragment);
                break;
            case R.id.layoutDepartDate:

                AppUtils.hideKeyboard(activity);

                Calendar cal = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener departDateListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at zero, hence the + 1. For example, picking
                        // March gives monthOfYear 2, and 3 is passed to formatDate.
                        String pickedDate = AppUtils.formatDate(dayOfMonth, (monthOfYear + 1), year);
                        departDate.setText(AppUtils.convertNumericDateToDisplay(pickedDate));
                    }
                };

                int startYear = cal.get(Calendar.YEAR);
                int startMonth = cal.get(Calendar.MONTH);
                int startDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dateDialog = new DatePickerDialog(activity, departDateListener, startYear, startMonth, startDay);

                // Once a return date exists, departure dates after it cannot be picked. The return
                // picker below applies the opposite limit, so the two dates cannot be picked in
                // reverse order.
                if(!date2.equalsIgnoreCase("")) {
                    long maxDay = AppUtils.parseDisplayDateMillis(date2);
                    dateDialog.getDatePicker().setMaxDate(maxDay);
                }

                dateDialog.setCancelable(false);
                dateDialog.setTitle("Select the date");
                dateDialog.show();

                break;
            case R.id.layoutReturnDate:

                AppUtils.hideKeyboard(activity);

                Calendar calendar = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener returnDateListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String pickedDate = AppUtils.formatDate(dayOfMonth, (monthOfYear + 1), year);
                        returnDate.setText(AppUtils.convertNumericDateToDisplay(pickedDate));
                    }
                };

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog returnDateDialog = new DatePickerDialog(activity, returnDateListener, year, month, day);


                // Once a departure date exists, the return picker cannot go before it. With no
                // departure date it starts on today with no minimum.
                if(!date1.equalsIgnoreCase("")) {
                    long minDay = AppUtils.parseDisplayDateMillis(date1);
                    returnDateDialog.getDatePicker().setMinDate(minDay);
                }

                returnDateDialog.setCancelable(false);
                returnDateDialog.setTitle("Select the date");
                returnDateDialog.show();

                break;
            case R.id.btnSubmit:

                AppUtils.hideKeyboard(activity);

                String contactNumber = contactNo.getText().toString().trim();
                String emgContactNo = emergencyNo.getText().toString().trim();

                // Recomputes the mode values from the toggles at submit time, so what is sent
                // always matches the current toggles, whatever the handlers last stored.
                if(inHouseToggle.isChecked()) meetingType = "I";
                if(externalToggle.isChecked()) meetingType = "E";
                if(selfToggle.isChecked()) onBehalfId = String.valueOf(userId);
                // In behalf mode the typed employee name is resolved through employeeIds. An
                // unknown name gives the text "null", but the validation below rejects that case
                // before anything is sent.
                if(behalfToggle.isChecked()) onBehalfId = String.valueOf(employeeIds.get(employeeNo.getText().toString()));

                if(srcInternalToggle.isChecked()) {
                    sourceLocType = "I";
                    // An internal side sends the literal "NULL" as its location and the selected
                    // office's id. The office is looked up by the spinner's selected name.
                    sourceLocation = "NULL";
                    sourceOfficeId = String.valueOf(sourceOfficeIds.get(sourceOfficeSpinner.getSelectedItem()));
                }

                if(srcExternalToggle.isChecked()) {
                    sourceLocType = "E";
                    sourceLocation = sourcePlace.getText().toString();
                    sourceOfficeId = "0";
                }

                if(destInternalToggle.isChecked()) {
                    destLocType = "I";
                    destLocation = "NULL";
                    destOfficeId = String.valueOf(destOfficeIds.get(destOfficeSpinner.getSelectedItem()));
                }

                if(destExternalToggle.isChecked()) {
                    destLocType = "E";
                    destLocation = destPlace.getText().toString();
                    destOfficeId = "0";
                }

                // Without an advance, both amounts are sent as "0". With one, the raw field text
                // is sent, even if it is empty.
                if(advanceCheck.isChecked()){
                    advanceFlag = "1";
                    advanceAmountValue = advanceAmount.getText().toString();
                    estimatedAmountValue = estimatedAmount.getText().toString();
                }else{
                    advanceFlag = "0";
                    advanceAmountValue = "0";
                    estimatedAmountValue = "0";
                }

                // Checks run in a fixed order and stop at the first failure. The second chain
                // further down repeats the same order to choose the warning, so any new check must
                // be added to both chains in the same position.
                if(employeeNo.getText().toString().equals("")) isFormValid = false;
                else if(behalfToggle.isChecked() && employeeIds.get(employeeNo.getText().toString()) == null) isFormValid = false;
                else if(projectType.equalsIgnoreCase("Select Project")) isFormValid = false;
                else if(projectType.equalsIgnoreCase("Business Development")&&(tenderType.equalsIgnoreCase("Select Tender"))) isFormValid = false;
                else if(contactNo.getText().toString().equals("")) isFormValid = false;
                else if(!AppUtils.validateMobileNumber(rootLayout,contactNumber)){
                    // An invalid phone number is cleared and the method returns at once, because
                    // the warning chain below has no message for this case.
                    contactNo.setText("");
                    return;
                }
                else if(emergencyNo.getText().toString().equals("")) isFormValid = false;
                else if(!AppUtils.validateMobileNumber(rootLayout,emgContactNo)){
                    emergencyNo.setText("");
                    return;
                }
                else if(purpose.getText().toString().equals("")) isFormValid = false;
                else if(cityIds.get(sourceCity.getText().toString()) == null) isFormValid = false;
                else if(cityIds.get(destCity.getText().toString()) == null) isFormValid = false;
                else if(srcExternalToggle.isChecked() && sourceLocation.equals("")) isFormValid = false;
                else if(srcInternalToggle.isChecked() && (sourceOfficeIds.get(sourceOfficeSpinner.getSelectedItem()) == null)) isFormValid = false;
                else if(destExternalToggle.isChecked() && destLocation.equals("")) isFormValid = false;
                else if(destInternalToggle.isChecked() && (destOfficeIds.get(destOfficeSpinner.getSelectedItem()) == null)) isFormValid = false;
                else if(departDate.getText().toString().equals("")) isFormValid = false;
                else if(returnDate.getText().toString().equals("")) isFormValid = false;
                else{
                    // Only here can isFormValid become true, and only when online. Offline, the
                    // no-internet snackbar shows and the warning chain finds nothing to report.
                    if (AppUtils.isNetworkAvailable(activity)){
                        isFormValid = true;

                        // An empty CC is sent as "-1". Otherwise the CC name is looked up in
                        // employeeIds.
                        if(ccText.getText().toString().isEmpty()) markEmployee = "-1";
                        else markEmployee = String.valueOf(employeeIds.get(ccText.getText().toString()));
						
						// String.valueOf of a missing Integer is "null", so a suggester that is
						// empty or unknown becomes -1 and a known one sends its id.
						if(String.valueOf(suggestByIds.get(suggestBy.getText().toString())).equalsIgnoreCase("null"))
							suggestById = -1;
						else
							suggestById = suggestByIds.get(suggestBy.getText().toString());

                        // Exactly 39 values, whose positions match params[0] to params[38] in
                        // RaiseTravelTask. For example, index 7 is Suggested_by, 33 is Req_For
                        // (the self or behalf status), 36 is PRJ_ID and 38 is the requirements
                        // text. Inserting or moving a value shifts every field after it.
                        String[] params = new String[]{"I", "0", meetingType, userId, contactNo.getText().toString(), emergencyNo.getText().toString(), purpose.getText().toString(), String.valueOf(suggestById), "P", "101",
                                String.valueOf(stateIdMap.get(stateSpinner.getSelectedItem().toString())), String.valueOf(cityIds.get(sourceCity.getText().toString())), sourceLocType, sourceOfficeId, sourceLocation,
                                "101", String.valueOf(stateIdMap.get(destStateSpinner.getSelectedItem().toString())),
                                String.valueOf(cityIds.get(destCity.getText().toString())), destLocType, destOfficeId, destLocation,
								AppUtils.normalizeDate(departDate.getText().toString()),
								AppUtils.normalizeDate(returnDate.getText().toString()),
                                advanceFlag, advanceAmountValue, estimatedAmountValue, attachmentName, "NA",
                                "P", "Remarks", userId, markEmployee, onBehalfId, suggestedStatus, attachmentName, "-1", String.valueOf(projectId), String.valueOf(tenderId), buildRequirementsJson()};

                        // The constant values are sent as they stand: "I" as TransType, "101" as
                        // both country ids, "P" as both statuses, and attachmentName again as
                        // Attribute1.
                        new RaiseTravelTask(activity).execute(params);

                    } else{
                        AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                }

                // Runs only when a check failed. It repeats the validation order to show one
                // warning for the first failing field.
                if(isFormValid == false){
                    if(employeeNo.getText().toString().equals(""))
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Employee Name", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(behalfToggle.isChecked() && employeeIds.get(employeeNo.getText().toString()) == null)
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Select Valid Employee", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(projectType.equalsIgnoreCase("Select Project")){
                        AppUtils.showSnackbar(rootLayout, "Please Select Project", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(projectType.equalsIgnoreCase("Business Development")&&(tenderType.equalsIgnoreCase("Select Tender"))){
                        AppUtils.showSnackbar(rootLayout, "Please Select Tender", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(contactNo.getText().toString().equals("")) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Contact No", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(emergencyNo.getText().toString().equals("")) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Emergency Contact No", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(purpose.getText().toString().equals("")) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Purpose of Travel", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(cityIds.get(sourceCity.getText().toString()) == null) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Valid Source City Name", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(cityIds.get(destCity.getText().toString()) == null) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Valid Destination City Name", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(srcExternalToggle.isChecked() && sourceLocation.equals(""))
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Source Office", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(srcInternalToggle.isChecked() && (sourceOfficeIds.get(sourceOfficeSpinner.getSelectedItem()) == null))
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Select Source Office", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(destExternalToggle.isChecked() && destLocation.equals("")){
                        AppUtils.showSnackbar(rootLayout, "Please Enter Destination Office", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(destInternalToggle.isChecked() && (destOfficeIds.get(destOfficeSpinner.getSelectedItem()) == null)){
                        AppUtils.showSnackbar(rootLayout, "Please Select Destination Office", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(departDate.getText().toString().equals(""))
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Departure Date", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                    else if(returnDate.getText().toString().equals(""))
                    {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Return Date", 1000, getActivity().getResources().getColor(R.color.warning));
                    }

                }
                break;
            // Both ids are reset, and the project list reloads with flag "All" when expanding or
            // "0" when collapsing. The rebuilt spinner starts on "Select Project", so a project
            // must be picked again before submit.
            case R.id.img_plus:
                tenderId = 0;
                projectId = 0;
                if (projectExpanded == false) {
                    plusButton.setImageResource(R.drawable.ic_minus);
                    projectExpanded = true;
                    new ProjectListTask(activity).execute(new String[]{userId, "0", "All"});
                } else {
                    plusButton.setImageResource(R.drawable.ic_plus);
                    projectExpanded = false;
                    businessLayout.setVisibility(View.GONE);
                    new ProjectListTask(activity).execute(new String[]{userId, "0", "0"});
                }
                break;
            case R.id.lblCC:
                openCcDropdown();
                break;
            case R.id.txtAttachment:
                if(AppUtils.isNetworkAvailable(activity)){
                    // Online only. The bottom sheet reports option 0 for the camera and 1 for the
                    // gallery, and each option runs its permission request before launching.
                    final ImagePickerBottomSheet.OptionCallback listener = new ImagePickerBottomSheet.OptionCallback() {
                        @Override
                        public void onOptionSelected(int position) {

                            if (position == 0) {
                                requestCameraPermission();
                            } else if (position == 1) {
                                requestGalleryPermission();
                            }
                        }
                    };

                    final ImagePickerBottomSheet dialog = new ImagePickerBottomSheet(listener, selectionCallback);
                    dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                    break;
                } else{
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }
				break;
            // Tapping the shown CC name clears it. Submit then sends MarkEmployee as "-1".
            case R.id.txtCC:
                ccText.setText("");
                ccText.setVisibility(View.GONE);
                break;
            // Removes the attachment by resetting attachmentName to the "NULL" literal that submit
            // sends when there is no file, and hides the preview card.
            case R.id.img_delete:
                attachmentName = "NULL";
                attachmentCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the body of the requirements JSON array: one object per row, with ReqId, IsRequests
     * (the checkbox as "true" or "false") and SpecialReq, joined by commas without the brackets.
     * RaiseTravelTask adds the brackets. With two rows the result looks like {..},{..}, and with
     * no rows it is the empty string.
     */
    public String buildRequirementsJson(){
        String requirements = "";
        try {

            int count = requestAdapter.getItemCount();
            for(int i=0; i<count; i++){
                // Rows are read through the RecyclerView's child views at index i, up to the
                // adapter's item count. Any exception stops the loop, and the objects built so far
                // are returned.
                View vg = requestList.getChildAt(i);

                EditText txtDesc = vg.findViewById(R.id.txtRequirements);
                CheckBox txtStatus = vg.findViewById(R.id.txtStatus);

                TextInputLayout textInputLayout = vg.findViewById(R.id.lytReq);
                // A row's id comes from its hint text looked up in reqIds. A label missing from
                // that map puts the text null inside the quotes.
                String labelName = textInputLayout.getHint().toString();
                String requiredInfo = txtDesc.getText().toString();
                boolean requiredChkInfo = txtStatus.isChecked();
                // Both branches build the same object, so an empty description is still sent with
                // SpecialReq "" and its checkbox state. JSONObject.quote escapes quotes and
                // newlines in the typed text.
                if(!requiredInfo.isEmpty()){
                    requirements = requirements + (requirements.isEmpty() ? "" : ",") + "{\n" +
                            "\"ReqId\": \"" + reqIds.get(labelName)  + "\",\n" +
                            "\"IsRequests\": \"" + requiredChkInfo + "\",\n" +
                            "\"SpecialReq\": " + JSONObject.quote(requiredInfo) + "\n" +
                            "}" ;

                }else{
                    requirements = requirements + (requirements.isEmpty() ? "" : ",") + "{\n" +
                            "\"ReqId\": \"" + reqIds.get(labelName)  + "\",\n" +
                            "\"IsRequests\": \"" + requiredChkInfo + "\",\n" +
                            "\"SpecialReq\": " + JSONObject.quote(requiredInfo) + "\n" +
                            "}" ;
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return requirements;
    }



    @SuppressLint("StaticFieldLeak")
    private class LovListTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public LovListTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetLovList";
                String urlParameters =
                                "Flag=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                // AppUtils.postBytes returns the body used as result. Any exception leaves result
                // null, which onPostExecute reports as "Server Not Responding".
                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray lovList = jObj.getJSONArray("LovArrList");

                    for (int i = 0; i < lovList.length(); i++) {
                        JSONObject lov = lovList.getJSONObject(i);
                        LovItem lovItem = new LovItem();

                        lovItem.setId(lov.getInt("Id"));
                        lovItem.setName(lov.getString("Value"));

                        reqIds.put(lov.getString("Value"), lov.getInt("Id"));
                        lovItems.add(lovItem);
                        // The adapter is notified inside the loop, once per item added. A JSON
                        // error part way through keeps the items already added.
                        requestAdapter.notifyDataSetChanged();
                    }

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class RaiseTravelTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public RaiseTravelTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        // Form-encodes a value so user input cannot add or alter fields
        private String encode(String value) throws UnsupportedEncodingException {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/RaiseTravel";
                // Field names are fixed to params positions, so this list and the array built in
                // onClick must stay in the same order. The requirements text is wrapped as "[\n" +
                // text + "\n]" before it is encoded, which turns the comma-joined objects into one
                // JSON array.
                String urlParameters =
                        "TransType=" + encode(params[0]) + "&TVL_Id=" + encode(params[1]) + "&MeetingType=" + encode(params[2]) + "&UserId=" + encode(params[3])
                                + "&ContactNo=" + encode(params[4]) + "&EmergencyNo=" + encode(params[5])  + "&PurposeOfTravel=" + encode(params[6]) +
                                "&Suggested_by=" + encode(params[7]) + "&Suggested_Status=" + encode(params[8]) + "&Source_Country=" + encode(params[9])
                                + "&Source_State=" + encode(params[10]) + "&Source_City=" + encode(params[11])  + "&Source_LocationType=" + encode(params[12])
                                + "&Source_OfficeId=" + encode(params[13]) + "&Source_Location=" + encode(params[14]) + "&Dest_Country=" + encode(params[15])
                                + "&Dest_State=" + encode(params[16]) + "&Dest_City=" + encode(params[17]) + "&Dest_LocationType=" + encode(params[18])
                                + "&Dest_OfficeId=" + encode(params[19]) + "&Dest_Location=" + encode(params[20]) + "&Departure_Date=" + encode(params[21])
                                + "&Return_Date=" + encode(params[22]) + "&IsNeed_AdvAmount=" + encode(params[23]) + "&AdvAmount=" + encode(params[24])
                                + "&EstAmount=" + encode(params[25]) + "&Attachment=" + encode(params[26]) + "&Attachment_Type=" + encode(params[27])
                                + "&Approval_Status=" + encode(params[28]) + "&Remarks=" + encode(params[29]) + "&CreatedBy=" + encode(params[30])
                                + "&MarkEmployee=" + encode(params[31]) + "&OnBehalf=" + encode(params[32]) + "&Req_For=" + encode(params[33]) + "&Attribute1=" + encode(params[34]) + "&Admin=" + encode(params[35])
                                + "&PRJ_ID=" + encode(params[36]) + "&TenderId=" + encode(params[37]) + "&requests=" + encode("[\n" + params[38] +
                                "\n]");

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);
            // The dialog is dismissed first, so it never stays on screen. Nothing after this check
            // runs once the fragment is detached, because those steps use views and
            // getParentFragmentManager.
            if (!isAdded()) return; // the user left the screen

            if (result != null)
            {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // getBoolean throws when "Status" is missing. The catch only prints, so the
                    // user sees no message in that case.
                    boolean status =  jObj.getBoolean("Status");
                    if(status){
                        final String message = jObj.getString("Message");
                        // Waits 800 ms before showing ActionDoneFragment with the server's message
                        // and KEY "Travel". The second isAdded check covers the user leaving
                        // during that delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return; // the user left the screen
                                Fragment fragment = new ActionDoneFragment();
                                Bundle args = new Bundle();
                                args.putString("message", message);
                                args.putString("KEY", "Travel");
                                fragment.setArguments(args);
                                AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
                            }
                        }, 800);                    }
                    else{
                        // A false status shows the server's own Message for 2 seconds, and the
                        // form stays filled so it can be corrected.
                        AppUtils.showSnackbar(rootLayout, "" + jObj.getString("Message"), 2000, getActivity().getResources().getColor(R.color.warning));

                    }

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 2000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }


    @SuppressLint("StaticFieldLeak")
    private class DestOfficeListTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public DestOfficeListTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetOfficesList";
                String urlParameters =
                                "CityId=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                // The list is replaced only for a non-null reply. If "locationList" is missing,
                // the catch leaves the new list empty and the spinner keeps its old adapter.
                destOfficeNames = new ArrayList<>();
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray offices = jObj.getJSONArray("locationList");

                    for (int i = 0; i < offices.length(); i++) {
                        JSONObject office = offices.getJSONObject(i);
                        destOfficeNames.add(office.getString("LocName"));
                        destOfficeIds.put(office.getString("LocName"),office.getInt("LocId"));
                    }


                    populateDestOffices(regularFont);

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }

    /**
     * Loads projects for an employee with flag "0" or "All". It keeps a direct Context, passed on
     * to populateProjects. It always leaves "Select Project" at position 0, so the project
     * listener's pos - 1 lookup into projectLabels stays aligned.
     */
    private class ProjectListTask extends AsyncTask<String, String, String> {
        Context context;
        Dialog progressDialog;


        public ProjectListTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetProjectName";
                String urlParameters =
                                "Emp_Id=" + params[0] + "&Prj_Id=" + params[1] + "&Flag=" + params[2];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                // Names are cleared for each load, and projectIds accumulates. projectLabels is
                // rebuilt in step with the names, in server order.
                projectNames.clear();
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray projects = jObj.getJSONArray("ProjectNameList");
                    projectLabels = new ArrayList<String>();
                    for (int i = 0; i < projects.length(); i++) {
                        JSONObject project = projects.getJSONObject(i);
                        projectNames.add(project.getString("Name"));
                        projectIds.put(project.getString("Name"), project.getInt("ID"));
                        projectLabels.add(project.getString("PROJECT_LABEL"));
                    }
                    // The placeholder is inserted after the loop, so server entry i ends up at
                    // spinner position i + 1.
                    projectNames.add(0, "Select Project");

                    populateProjects(mediumFont,context);

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                // A failed request still yields a spinner that holds only "Select Project".
                // projectType then stays on the placeholder and submit asks for a project.
                projectNames.add(0, "Select Project");

                populateProjects(mediumFont,context);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

    }


    @SuppressLint("StaticFieldLeak")
    private class SourceOfficeListTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public SourceOfficeListTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetOfficesList";
                String urlParameters =
                                "CityId=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                sourceOfficeNames = new ArrayList<>();
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray offices = jObj.getJSONArray("locationList");

                    for (int i = 0; i < offices.length(); i++) {
                        JSONObject office = offices.getJSONObject(i);
                        sourceOfficeNames.add(office.getString("LocName"));
                        sourceOfficeIds.put(office.getString("LocName"),office.getInt("LocId"));
                    }

                    populateSourceOffices(regularFont);

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class DestCityListTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public DestCityListTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetCity";
                String urlParameters =
                                "StateId=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                loadDestCities(result);
            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }


    @SuppressLint("StaticFieldLeak")
    private class SourceCityListTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public SourceCityListTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetCity";
                String urlParameters =
                                "StateId=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                loadSourceCities(result);
            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }

    /**
     * Loads the tender list with flag "TENDER_DETAILS". tenderNames is cleared for each load,
     * tenderIds accumulates, and "Select Tender" is put first before the spinner is built.
     */
    private class TenderListTask extends AsyncTask<String, String, String> {
        Context context;
        Dialog progressDialog;


        public TenderListTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/BindList";
                String urlParameters =
                                "Flag=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                tenderNames.clear();
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray tenders = jObj.getJSONArray("ComList");

                    for (int i = 0; i < tenders.length(); i++) {
                        JSONObject tender = tenders.getJSONObject(i);
                        tenderNames.add(tender.getString("Name"));
                        tenderIds.put(tender.getString("Name"), tender.getInt("Id"));
                    }
                    tenderNames.add(0, "Select Tender");

                    populateTenders(mediumFont,context);

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class StateListTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;


        public StateListTask(Context context, final Typeface font) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                String REQUEST_URL = "https://portal.example/webapi/api/GetState";
                String urlParameters =
                                "CountryId=" + params[0];

                byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);

                result = AppUtils.postBytes(REQUEST_URL, postData);

                Log.e(TAG, "Result : " + result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissSafely(progressDialog);

            if (result != null)
            {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray states = jObj.getJSONArray("stateList");

                    for (int i = 0; i < states.length(); i++) {
                        JSONObject state = states.getJSONObject(i);
                        stateNames.add(state.getString("StateName"));
                        stateIdMap.put(state.getString("StateName"),state.getInt("StateId"));
                    }

                    populateStates(regularFont);

                }catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else
            {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }

    }

    @Override
    public void onFileEncoded(File image) {
        if(image.exists()) {
            new ImageCompressTask(image, new UploadCallback() {
                @Override
                public void onResult(String compressedPath) {
                    if (!AppUtils.isBlank(compressedPath)) {
                        imagePath = compressedPath;
                        new FileUploadTask(){

                            @Override
                            protected void onPostExecute(String result) {
                                Log.e(TAG, "Response from server: " + result);

                                AppUtils.dismissSafely(progressDialog);
                                // As in the gallery path, the dialog closes first, and nothing
                                // touches views once the fragment is detached.
                                if (!isAdded()) return; // the user left the screen

                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    attachmentName = jObj.getString("FileName");

                                    String attachURL = "https://portal.example/"+ attachmentName.replaceAll("~.{" + Integer.valueOf(1) + "}", "");
                                    com.bumptech.glide.Glide.with(activity)
                                            .load(AppUtils.resolveUrl(attachURL))
                                            .into(attachmentImage);
                                    attachmentCard.setVisibility(View.VISIBLE);

                                    AppUtils.showSnackbar(rootLayout, "File Uploaded Successfully", 1000, getActivity().getResources().getColor(R.color.success));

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
    }

    /**
     * Uploads the file at imagePath as one multipart part named "image". Its result is the
     * response body for status 200, otherwise an error text. Callers subclass it to handle that
     * result and must dismiss progressDialog themselves.
     */
    private class FileUploadTask extends AsyncTask<Void, Integer, String> {
        Dialog progressDialog;
        String uploadImage(){
            String responseString = null;

            org.apache.http.client.HttpClient httpclient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.client.methods.HttpEntityEnclosingRequestBase httppost = new org.apache.http.client.methods.HttpPost(AppUtils.resolveUrl("https://portal.example/webapi/api/TravelFileUpload"));

            try {
                // The listener turns bytes written into a percentage of uploadedBytes. For
                // example, 512 of 2048 bytes gives 25. uploadedBytes is set from the entity's
                // length before the request is executed.
                ProgressRequestBody entity = new ProgressRequestBody(new ProgressRequestBody.ProgressListener() {

                    @Override
                    public void onProgress(long p) {
                        // percentage of the total request size written so far
                        publishProgress((int) ((float) p / uploadedBytes * 100.0F));
                    }
                });

                File sourceFile = new File(imagePath);

                entity.addPart("image", new org.apache.http.entity.mime.content.FileBody(sourceFile));
                // The length is read after the file part is added, so it covers the whole body.
                uploadedBytes = entity.getContentLength();

                httppost.setEntity(entity);

                org.apache.http.HttpResponse response = httpclient.execute(httppost);
                org.apache.http.HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 returns the body. Any other status returns a plain text message,
                // which the callers' JSON parsing rejects.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    responseString = org.apache.http.util.EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (org.apache.http.client.ClientProtocolException e) {
                // Protocol and I/O failures are also returned as text and not thrown, so
                // onPostExecute always runs with a non-null string.
                responseString = e.toString();

            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }
        @Override
        protected String doInBackground(Void... params) {
            return uploadImage();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog uses the cached activity, and the overriding onPostExecute in the callers
            // dismisses it.
            progressDialog = AppUtils.showProgressDialog(activity);
        }
    }

}
