/*
 * Collects task filter values in a bottom sheet and hands them to an OnFilterListener. The values
 * are a title, a due-date range, assignment type, recurrence, status and the employees for Assign
 * By and Assign To. onCreateView binds the views, fills both dates with a range around today,
 * wires the listeners, starts one network call for the option lists and restores earlier picks
 * from AppUtils preferences. The call's callback fills the spinners and the title suggestions,
 * each list headed by a "Select" entry with id 0, while employees are picked in a separate
 * full-screen dialog. The filterChanged flag, set by the listeners, gates Search, which also needs
 * both dates before it calls applyFilter, closes the sheet and saves the spinner names for the
 * next opening.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.utils.NetworkUtils;
import com.teltetix.inventivehr.model.FilterOption;
import com.teltetix.inventivehr.request.TaskDataRequest;
import com.teltetix.inventivehr.response.TaskDataResponse;
import com.teltetix.inventivehr.api.RetrofitClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picked ids live in int fields and picked names in preferences; the views are looked up once in
 * onCreateView and every listener reads them from the fields below.
 */
public class AssignmentFilterSheet extends BottomSheetDialogFragment {

    /**
     * Set in onAttach and again in onCreateView; it is the Context for the dialogs, toasts, the
     * network check and the Retrofit client.
     */
    private FragmentActivity activity;
    /**
     * Rebuilt on every call to showEmployeeDialog; the cross icon and the employee row click
     * dismiss the latest one.
     */
    private Dialog employeeDialog;

    EditText titleSearchEditText;
    RecyclerView titleAgendaRecycler;
    Spinner assignmentTypeSpinner, recurrenceSpinner, statusSpinner;
    TextView fromDateLabel, toDateLabel, fromDateText, toDateText, assignByText, assignToText;

    LinearLayout fromDateLayout, toDateLayout, assignByLayout, assignToLayout;

    ImageButton searchButton, resetButton;

    /**
     * These lists start empty in onCreateView and are then replaced by the response lists; in each
     * non-empty one, index 0 is the added "Select" entry, and spinner positions map straight onto
     * these indices.
     */
    ArrayList<FilterOption> employees;
    ArrayList<FilterOption> assignmentTypes;
    ArrayList<FilterOption> recurrences;
    /**
     * Suggestions for the title field; it stays the empty list when the response has no project
     * list.
     */
    ArrayList<FilterOption> titleAgendas;

    ArrayList<FilterOption> statuses;

    /**
     * Created only when suggestions arrive, which is why filterTitleAgendas checks it for null.
     */
    TitleAgendaAdapter titleAgendaAdapter;
    /**
     * Replaced on each dialog opening; filterEmployees updates whichever one is current.
     */
    EmployeeAdapter employeeAdapter;

    /**
     * Set to "AssignBy" or "AssignTo" just before the dialog opens; a row click fills Assign By
     * only for "AssignBy" and Assign To for any other value.
     */
    String searchTarget;//Assign by, assign to
    /**
     * Ids of the current picks, passed as they are to applyFilter; 0 stands for the "Select" entry
     * or for nothing picked yet.
     */
    int assignmentTypeId = 0;
    int recurrenceId, assignById, assignToId, statusId;

    /**
     * Stays null with the no-argument constructor, and then Search only shows the "Select Any
     * Filter" toast.
     */
    private OnFilterListener listener;

    /**
     * Stays false until the user changes a value, and while it is false Search only shows a toast;
     * the "Select" entries never set it.
     */
    Boolean filterChanged=Boolean.FALSE;

    public AssignmentFilterSheet() {
        // Required empty public constructor
    }

    /**
     * Takes the listener that receives the values when Search succeeds.
     */
    public AssignmentFilterSheet(OnFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host Context is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the theme is in place before the dialog is built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assignment_filter_bottom_sheet, container, false);

        activity = getActivity();
        titleSearchEditText = view.findViewById(R.id.EtTitleAgenda);
        titleAgendaRecycler = view.findViewById(R.id.RvTitleAgenda);
        assignmentTypeSpinner = view.findViewById(R.id.spinnerAssignmentType);
        recurrenceSpinner = view.findViewById(R.id.spinnerRecurrence);

        fromDateLabel = view.findViewById(R.id.lblFromDate);
        toDateLabel = view.findViewById(R.id.lblToDate);

        fromDateText = view.findViewById(R.id.txtFromDate);
        toDateText = view.findViewById(R.id.txtToDate);
        assignByText = view.findViewById(R.id.TvAssignBy);
        assignToText = view.findViewById(R.id.TvAssignTo);

        fromDateLayout = view.findViewById(R.id.layoutFromDateAssigne);
        toDateLayout = view.findViewById(R.id.layoutToDateAssigne);
        assignByLayout = view.findViewById(R.id.LinearAssignBy);
        assignToLayout = view.findViewById(R.id.LinearAssignTo);

        searchButton = view.findViewById(R.id.btnSearch);
        resetButton = view.findViewById(R.id.btnReset);
        statusSpinner = view.findViewById(R.id.spinnerStatus);
        TextView selectStatusText=view.findViewById(R.id.selectStatus);

        // Until the response arrives these empty lists mean the filters and listeners see no
        // options.
        employees = new ArrayList<>();
        assignmentTypes = new ArrayList<>();
        recurrences = new ArrayList<>();
        titleAgendas = new ArrayList<>();
        statuses = new ArrayList<>();

        //Date formatting
        SimpleDateFormat input = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        // Today's date is formatted and parsed back through the same pattern, which drops the time
        // of day, so the calendar below starts at midnight today.
        Date curDate = Calendar.getInstance().getTime();


        String currentDate=null, toDate;

        System.out.println("Current time => " + curDate);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        currentDate = df.format(curDate);

        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(input.parse(currentDate)); // sets calendar time/date
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The calendar moves +7, then -7, then -7 days: the to date becomes today plus 7 days and
        // the from date today minus 7 days, a 14-day range around today.
        calendar.add(Calendar.DAY_OF_MONTH, 7); // adds seven days

        toDate = df.format(calendar.getTime());

        calendar.add(Calendar.DAY_OF_MONTH, -7);

         df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        // This second step back leaves the calendar seven days before today, the value used for
        // the from date.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        String fromdate = df.format(calendar.getTime());

        Log.d("CurrentDate",fromdate+"-"+toDate);

        // Both dates are shown as dd-MMM-yyyy, the form Search passes on and the to picker hands
        // to parseDisplayDateMillis for its minimum.
        fromDateText.setText(fromdate);
        toDateText.setText(toDate);
        //End date formatting

        setDateLabels(); //Adds asterisks signs with date labels

        // Listeners go on before loadFilterData, so the spinner listeners are in place when the
        // callback sets adapters and restored selections.
        setListeners();

        // Returns at once; the spinners and the suggestion list are filled later, in the callback.
        loadFilterData();

        // This runs after setListeners, so restoring the saved search text fires the title
        // watcher, which tries to filter the title list. A restored title is not a change.
        titleSearchEditText.setText(AppUtils.getStringPref("SaveEtTitleAgenda"));
        filterChanged=Boolean.FALSE;

        // A saved Assign By name brings back its saved id too, so Search sends the same id without
        // the dialog being reopened.
        if (!AppUtils.isBlank(AppUtils.getStringPref("assignby"))) {
            assignByText.setText(AppUtils.getStringPref("assignby"));
            assignById = AppUtils.getIntPref("ASSIGNBYID");
        } else {
            assignByText.setText("Select");
        }

        // Same restore for Assign To: its name and id come back as a pair, or the field shows
        // "Select" with id 0.
        if (!AppUtils.isBlank(AppUtils.getStringPref("assignto"))) {
            assignToText.setText(AppUtils.getStringPref("assignto"));
            assignToId = AppUtils.getIntPref("ASSIGNTOID");
        } else {
            assignToText.setText("Select");
        }


        return view;
    }

    /**
     * Search calls this with the trimmed search text, both dates as shown ("dd-MMM-yyyy") and the
     * selected ids. An id of 0 is the "Select" entry.
     */
    public interface OnFilterListener{
        void applyFilter(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId);

    }



    /**
     * Builds a new full-screen dialog over the sheet each time, listing every employee including
     * the "Select" entry; searchTarget, set by the caller, decides which field a tap fills.
     */
    private void showEmployeeDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        employeeDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        employeeDialog.setCanceledOnTouchOutside(false);
        employeeDialog.getWindow().setLayout (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        employeeDialog.getWindow().setGravity(Gravity.CENTER);

        employeeDialog.getWindow().getAttributes().dimAmount = 0.75f;
        employeeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        employeeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        employeeDialog.getWindow();
        View dialogView = null;

        dialogView = layoutInflater.inflate(R.layout.pop_up_employee, null);
        employeeDialog.setContentView(dialogView);

        // Views are looked up on the dialog, which finds them only after setContentView above.
        RecyclerView employeeListView=employeeDialog.findViewById(R.id.RvEmplouyee);

        EditText emplySearch=employeeDialog.findViewById(R.id.EtSearchEmply);

        LinearLayout crossIcon= employeeDialog.findViewById(R.id.LinearCross);

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                employeeDialog.dismiss();

            }
        });

        employeeListView.setHasFixedSize(true);
        employeeListView.setLayoutManager(new GridLayoutManager(activity, 1));

        // A new adapter gets the full employees list, so text typed during an earlier opening does
        // not carry over.
        employeeAdapter=new EmployeeAdapter(activity, employees);

        employeeListView.setAdapter(employeeAdapter);

        emplySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Each edit rebuilds the result from the full employees list, so deleting
                // characters widens the result again.
                filterEmployees(editable.toString());
            }
        });


        employeeDialog.show();

    }

    /**
     * Keeps, in their order, the entries whose name contains the query, ignoring case, and leaves
     * employees itself whole. An empty query keeps every entry, and "sel" keeps the "Select"
     * entry.
     */
    private void filterEmployees(String query) {
        ArrayList<FilterOption> filteredList = new ArrayList<>();

        for (FilterOption item : employees) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // Update the adapter with filtered data
        employeeAdapter.updateItems(filteredList);
    }

    /**
     * The same case-insensitive substring match over titleAgendas, feeding the suggestion list
     * under the title field; before suggestions arrive the adapter is null and nothing is updated.
     */
    private void filterTitleAgendas(String query) {
        ArrayList<FilterOption> filteredList = new ArrayList<>();

        for (FilterOption item : titleAgendas) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // Update the adapter with filtered data
        if (titleAgendaAdapter != null) {
            titleAgendaAdapter.updateItems(filteredList);
        }
    }

    /**
     * Fetches every option list in one call and fills the views in the Retrofit callback on the
     * main thread; without a network it only shows a message, and the lists stay empty.
     */
    private void loadFilterData() {

        if (NetworkUtils.isNetworkAvailable(activity)) {

            // The progress dialog covers the sheet until the call responds or fails, and both
            // paths dismiss it.
            ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
            TaskDataRequest taskDataRequest = new TaskDataRequest();
            taskDataRequest.setCompanyId(0);
            taskDataRequest.setUserName("GET_TASK_DATA");

            Call<TaskDataResponse> call = RetrofitClient.getTaskApi(activity).getTaskData(taskDataRequest);

            System.out.println("API url ---" + call.request().url());
            System.out.println("API request  ---" + new Gson().toJson(taskDataRequest));

            call.enqueue(new Callback<TaskDataResponse>() {
                @Override
                public void onResponse(Call<TaskDataResponse> call, Response<TaskDataResponse> response) {

                    Log.d("ManageTaskDataRes", new Gson().toJson(response.body()));

                    // Dismissed first, so it closes on every response, successful or not.
                    progressDialog.dismiss();

                    if (response.isSuccessful()) {

                        TaskDataResponse taskDataResponse = response.body();

                        // A body whose status is false leaves the lists empty and shows nothing.
                        if (taskDataResponse != null && taskDataResponse.isStatus()) {

                            // The fields now hold the response lists themselves, so the "Select"
                            // entries below are inserted into those lists.
                            employees=response.body().getEmployeeList();
                            assignmentTypes=response.body().getAssignmentTypeList();
                            recurrences=response.body().getRecurrenceList();
                            // An absent project list keeps the empty one, so the title field gets no
                            // suggestions.
                            if (response.body().getProjectList() != null) titleAgendas=response.body().getProjectList();
                            statuses=response.body().getTaskStatusList();

                            // Kept hidden until the user types into the title field.
                            titleAgendaRecycler.setVisibility(View.GONE);

                            // Name lists are built in the same order as the option lists, so
                            // spinner position pos names the entry at index pos of
                            // assignmentTypes, recurrences or statuses, which the selection
                            // listeners rely on.
                            ArrayList<String > assignments=new ArrayList<>();
                            ArrayList<String > recurrenceList=new ArrayList<>();
                            ArrayList<String > statusList=new ArrayList<>();

                            // "Select" goes in only when a list has entries; a null or empty list
                            // gets no placeholder and its spinner stays empty. Example: three
                            // assignment types become four rows, and the second real type sits at
                            // position 2.
                            if (employees != null && employees.size() > 0) {
                                FilterOption employeeOption = new FilterOption();
                                employeeOption.setId(0);
                                employeeOption.setName("Select");
                                employees.add(0, employeeOption);
                            }

                            if (assignmentTypes != null && assignmentTypes.size() > 0) {
                                FilterOption assignment = new FilterOption();
                                assignment.setId(0);
                                assignment.setName("Select");
                                assignmentTypes.add(0, assignment);
                                for(FilterOption filterOption:assignmentTypes) {
                                    assignments.add(filterOption.getName());
                                }
                            }

                            if (recurrences != null && recurrences.size() > 0) {
                                FilterOption recurrence = new FilterOption();
                                // Recurrence entries carry their key in recurrenceId, which the
                                // recurrence listener reads, rather than in id.
                                recurrence.setRecurrenceId(0);
                                recurrence.setName("Select");
                                recurrences.add(0, recurrence);
                                for (FilterOption filterOption : recurrences) {
                                    recurrenceList.add(filterOption.getName());
                                }
                            }

                            if (statuses != null && statuses.size() > 0) {
                                FilterOption statusOption = new FilterOption();
                                statusOption.setId(0);
                                statusOption.setName("Select");
                                statuses.add(0, statusOption);
                                for (FilterOption filterOption : statuses) {
                                    statusList.add(filterOption.getName());
                                }
                            }

                            // A list with entries gets the adapter; with none, the title field
                            // shows no suggestions and titleAgendaAdapter stays null.
                            if(titleAgendas.size()>0)
                            {
                                titleAgendaRecycler.setHasFixedSize(true);
                                titleAgendaRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                                titleAgendaAdapter=new TitleAgendaAdapter(activity,titleAgendas);
                                titleAgendaRecycler.setAdapter(titleAgendaAdapter);

                            }else{
                                titleAgendaRecycler.setVisibility(View.GONE);
                            }

                            //Assignment type spinner
                            SpinnerArrayAdapter assignmentAdapter = new SpinnerArrayAdapter<>(activity, R.layout.spinner_item_type_list, assignments);
                            assignmentAdapter.setDropDownLayout(R.layout.spinner_item_type_list);

                            // Setting the adapter selects position 0, which can fire the selection
                            // listener with the "Select" entry; that entry leaves filterChanged
                            // false.
                            assignmentTypeSpinner.setAdapter(assignmentAdapter);

                            // The name saved by the last Search selects its entry again; the
                            // selection listener then sets the id, and sets filterChanged when the
                            // entry is not "Select".
                            if(!AppUtils.isBlank(AppUtils.getStringPref("ASSIGNMENTTYPENAME")))
                            {
                                int selectedPosition=assignmentAdapter.getPositionOf(AppUtils.getStringPref("ASSIGNMENTTYPENAME"));
                                assignmentTypeSpinner.setSelection(selectedPosition);
                            }


                            //Recurrence spinner
                            SpinnerArrayAdapter recurrenceAdapter = new SpinnerArrayAdapter<>(activity, R.layout.spinner_item_type_list, recurrenceList);
                            recurrenceAdapter.setDropDownLayout(R.layout.spinner_item_type_list);

                            recurrenceSpinner.setAdapter(recurrenceAdapter);

                            if(!AppUtils.isBlank(AppUtils.getStringPref("recurrence")))
                            {
                                int selectedPosition=recurrenceAdapter.getPositionOf(AppUtils.getStringPref("recurrence"));
                                // Only a position above 0 is applied, so a saved name that maps to
                                // "Select" or to no position leaves the default.
                                if (selectedPosition > 0) {
                                    recurrenceSpinner.setSelection(selectedPosition);
                                }
                            }

                            //spinner status
                            SpinnerArrayAdapter statusAdapter = new SpinnerArrayAdapter<>(activity, R.layout.spinner_item_type_list, statusList);
                            statusAdapter.setDropDownLayout(R.layout.spinner_item_type_list);

                            statusSpinner.setAdapter(statusAdapter);

                            if(!AppUtils.isBlank(AppUtils.getStringPref("status")))
                            {
                                int selectedPosition=statusAdapter.getPositionOf(AppUtils.getStringPref("status"));
                                if (selectedPosition > 0) {
                                    statusSpinner.setSelection(selectedPosition);
                                }

                            }


                        }

                    } else {
                        progressDialog.dismiss();
                        // On an unsuccessful HTTP response the toast is shown, plus the body's
                        // message when a body was parsed.
                        Toast.makeText(activity, "Not Data Found", Toast.LENGTH_SHORT).show();
                        if (response.body() != null) {
                            NetworkUtils.showMessage(activity, response.body().getMessage());
                        }

                    }


                }


                @Override
                public void onFailure(Call<TaskDataResponse> call, Throwable t) {

                    // On a failure the lists stay empty and only the printed line records the
                    // error.
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();

                    }

                    System.out.println("API Data Error : " + t.getMessage());

                }
            });


        } else {

            NetworkUtils.showMessage(activity, getString(R.string.please_check_network));

        }


    }

    /**
     * Clears the saved preferences and the shown values. Emptying the title through setText fires
     * its watcher, which sets filterChanged, and both dates end up blank, so Search asks for dates
     * until both are picked again. When a spinner selection changes back to "Select", its listener
     * resets that id to 0.
     */
    private void resetFilters() {

        AppUtils.clearAssignmentPrefs();
        AppUtils.clearSavedFilters();
        titleSearchEditText.setText("");
        fromDateText.setText("");
        toDateText.setText("");
        assignByText.setText("Select");
        assignToText.setText("Select");
        assignById = 0;
        assignToId = 0;
        assignmentTypeSpinner.setSelection(0);
        recurrenceSpinner.setSelection(0);
        statusSpinner.setSelection(0);

    }

    /**
     * Labels are built as HTML with a red asterisk after each, marking the dates that Search
     * requires.
     */
    private void setDateLabels() {

        fromDateLabel.setText(Html.fromHtml(
                "<font color=+2131099725+>Due From</font>" +
                        " <font color=#cc0029>*</font>"));
        toDateLabel.setText(Html.fromHtml(
                "<font color=+2131099725+>Due To</font>" +
                        " <font color=#cc0029>*</font>"));

    }


    /**
     * Wires every control; each change of value sets filterChanged, except picks of a "Select"
     * entry.
     */
    private void setListeners() {

        titleSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Any edit counts as a change, including clearing the field.
                    filterChanged=Boolean.TRUE;
                    String searchText = charSequence.toString();
                    // An empty field hides the suggestions and is not saved; any other text shows
                    // them and is saved under SaveEtTitleAgenda for the next opening.
                    if (searchText.equals("")) {
                        titleAgendaRecycler.setVisibility(View.GONE);
                    } else {
                        Log.d("data", searchText);
                        AppUtils.setStringPref("SaveEtTitleAgenda",searchText);
                        titleAgendaRecycler.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Log.i("error_in_searching", e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Filtering runs after onTextChanged has set the visibility, so the shown list
                // matches the final text.
                filterTitleAgendas(editable.toString());
            }
        });

        // Each date picker reads the other date when it opens, so it follows later picks and a
        // reset.
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String toDate = toDateText.getText().toString();
                AppUtils.hideKeyboard(activity);
                // The picker opens on today's date, not on the date shown in the field.
                final Calendar c = Calendar.getInstance();

                // on Date Set listener
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        filterChanged=Boolean.TRUE;
                        // DatePicker months run 0 to 11, hence month + 1; the numeric result is
                        // converted to dd-MMM-yyyy for the field and for the saved preference.
                        String date = AppUtils.formatDate(dayOfMonth, month + 1, year);
                        Log.d("date", "date is  " + date);

                        // This compares against the to date shown when the picker opened.
                        if(!toDate.equals(""))
                            AppUtils.daysBetween(AppUtils.convertNumericDateToDisplay(date), toDate);

                        fromDateText.setText(AppUtils.convertNumericDateToDisplay(date));
                        AppUtils.setStringPref("Savefromdate",AppUtils.convertNumericDateToDisplay(date));

                    }
                };
                int currentYear = c.get(Calendar.YEAR);
                int currentMonth = c.get(Calendar.MONTH);
                int currentDayOfMonth = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, currentYear, currentMonth, currentDayOfMonth);
                // Not cancelable, so it closes only through its buttons.
                datePickerDialog.setCancelable(false);
                datePickerDialog.setTitle("Select the date");
                datePickerDialog.show();

            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read when the picker opens; it feeds both the comparison and the minimum date
                // below.
                String fromDate = fromDateText.getText().toString();
                AppUtils.hideKeyboard(activity);
                final Calendar c = Calendar.getInstance();

                // on Date Set listener
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        filterChanged=Boolean.TRUE;
                        String date = AppUtils.formatDate(dayOfMonth, month + 1, year);
                        Log.d("date", "due date is  " + date);

                        if (!fromDate.equals(""))
                            AppUtils.daysBetween(fromDate, AppUtils.convertNumericDateToDisplay(date));

                        toDateText.setText(AppUtils.convertNumericDateToDisplay(date));
                        AppUtils.setStringPref("Saveduedate",AppUtils.convertNumericDateToDisplay(date));

                    }
                };
                int currentYear = c.get(Calendar.YEAR);
                int currentMonth = c.get(Calendar.MONTH);
                int currentDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, currentYear, currentMonth, currentDayOfMonth);

                // The to date cannot be picked earlier than the shown from date.
                if (!fromDate.equals("")) {
                    // Converts the shown dd-MMM-yyyy text to epoch milliseconds, the unit
                    // setMinDate takes.
                    long fDate = AppUtils.parseDisplayDateMillis(fromDate);

                    datePickerDialog.getDatePicker().setMinDate(fDate);
                }

                datePickerDialog.setCancelable(false);
                datePickerDialog.setTitle("Select the date");
                datePickerDialog.show();
            }
        });

        // Maps the spinner position straight onto assignmentTypes, so the spinner and the list
        // must keep the same order.
        assignmentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                try {

                    // The id is stored for "Select" as well, which puts it back to 0.
                    assignmentTypeId=assignmentTypes.get(pos).getId();

                    String assignmentType=assignmentTypes.get(pos).getName();

                    if ((assignmentType != null ||  !assignmentType.isEmpty()) && !assignmentType.equalsIgnoreCase("Select")) {
                        filterChanged=Boolean.TRUE;
                    }

                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#000000"));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(10);


                } catch (Exception e) {
                    // Any exception in the lookup or the styling is printed and swallowed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        recurrenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                try {

                    // Reads recurrenceId, which the "Select" entry also carries as 0, and saves it
                    // as RECURRENCEID.
                    recurrenceId=recurrences.get(pos).getRecurrenceId();
                    AppUtils.setIntPref("RECURRENCEID",recurrenceId);
                    String recurrenceType=recurrences.get(pos).getName();

                    if (!AppUtils.isBlank(recurrenceType) && !recurrenceType.equalsIgnoreCase("Select")) {
                        filterChanged=Boolean.TRUE;
                    }

                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#000000"));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(10);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                try {

                    // The status id goes both to the field and to the STATUSID preference.
                    statusId=statuses.get(pos).getId();
                    AppUtils.setIntPref("STATUSID",statusId);
                    String statusName=statuses.get(pos).getName();

                    if ((statusName != null ||  !statusName.isEmpty()) && !statusName.equalsIgnoreCase("Select")) {
                        filterChanged=Boolean.TRUE;
                    }

                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#000000"));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(10);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both employee fields share one dialog; searchTarget tells the row click which field to
        // fill.
        assignByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchTarget="AssignBy";
                showEmployeeDialog();

            }
        });

        assignToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTarget="AssignTo";
                showEmployeeDialog();

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search acts only with a listener and a change; otherwise the toast is shown and
                // the sheet stays open.
                if (listener != null && filterChanged) {
                    String searchString = titleSearchEditText.getText().toString().trim();
                    String fromDate = fromDateText.getText().toString().trim();
                    String toDate = toDateText.getText().toString().trim();

                    // Both dates are required. If either is blank, only the snackbar is shown and
                    // the sheet stays open.
                    if (!AppUtils.isBlank(fromDate) && !AppUtils.isBlank(toDate)) {
                        // Values go out trimmed, with the dates in the shown dd-MMM-yyyy form.
                        listener.applyFilter(searchString, fromDate, toDate, assignmentTypeId, recurrenceId, assignById, assignToId, statusId);
                    } else {

                        AppUtils.showSnackbar(view, "Please Select Date", 1200, activity.getResources().getColor(R.color.warning));
                        return;
                    }



                    // Dismiss the dialog
                    dismiss();

                    // Runs after dismiss and saves names rather than ids, so the next opening
                    // restores each spinner by matching that text in the freshly loaded list.
                    saveSpinnerSelections();

                }else
                {
                    Toast.makeText(activity,"Select Any Filter",Toast.LENGTH_SHORT).show();
                }
            }
        });

       resetButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               resetFilters();
           }
       });
    }


    // Save the selected values from spinner as Latest values
    private void saveSpinnerSelections() {
        // Save the selected name of each spinner, or an empty value for "Select"
        if(assignmentTypeSpinner.getSelectedItem()!=null)
        {
           // A "Select" pick saves an empty value instead of the name; getSelectedItem is null,
           // and nothing is saved, when a spinner has no entries.
           String assignmentName=assignmentTypeSpinner.getSelectedItem().toString();
           if(!assignmentName.equalsIgnoreCase("Select"))
           {
               AppUtils.setStringPref("ASSIGNMENTTYPENAME",assignmentTypeSpinner.getSelectedItem().toString());
           }else{
               AppUtils.setStringPref("ASSIGNMENTTYPENAME","");
           }
        }

        if(recurrenceSpinner.getSelectedItem()!=null)
        {
            String recurrence=recurrenceSpinner.getSelectedItem().toString();
            if(!recurrence.equalsIgnoreCase("Select"))
            {
                AppUtils.setStringPref("recurrence" ,recurrenceSpinner.getSelectedItem().toString());
            }else{
                AppUtils.setStringPref("recurrence","");
            }

        }

        if(statusSpinner.getSelectedItem()!=null)
        {
            String status=statusSpinner.getSelectedItem().toString();

            if(!status.equalsIgnoreCase("Select"))
            {
                AppUtils.setStringPref("status",statusSpinner.getSelectedItem().toString());

            }else{
                AppUtils.setStringPref("status","");
            }

        }
    }


    /**
     * Lists employees in the dialog; a tap writes the name and id to the field chosen by
     * searchTarget, both on screen and in preferences, then closes the dialog.
     */
    public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {
        ArrayList<FilterOption> items;

        public EmployeeAdapter(Context ctx, ArrayList<FilterOption> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Swaps in a new list rather than editing the old one, so filtering never changes the full
         * employees list.
         */
        public void updateItems(ArrayList<FilterOption> newItems) {
            this.items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(EmployeeViewHolder holder, int position) {
            holder.nameText.setText(items.get(position).getName());

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(searchTarget.equalsIgnoreCase("AssignBy"))
                    {
                        // getAdapterPosition is read at tap time, so it indexes the list shown
                        // now, which may be a filtered one.
                        assignByText.setText(items.get(holder.getAdapterPosition()).getName());
                        AppUtils.setStringPref("assignby",items.get(holder.getAdapterPosition()).getName());
                        assignById=items.get(holder.getAdapterPosition()).getId();
                        AppUtils.setIntPref("ASSIGNBYID",assignById);
                        employeeDialog.dismiss();
                        // Picking the "Select" entry (id 0) is no change.
                        if(!assignByText.getText().toString().equals("Select"))
                        {
                            filterChanged=Boolean.TRUE;
                        }

                    }else
                    {
                        assignToText.setText(items.get(holder.getAdapterPosition()).getName());
                        assignToId=items.get(holder.getAdapterPosition()).getId();
                        AppUtils.setIntPref("ASSIGNTOID",assignToId);
                        AppUtils.setStringPref("assignto",items.get(holder.getAdapterPosition()).getName());
                        employeeDialog.dismiss();

                        if(!assignToText.getText().toString().equalsIgnoreCase("Select"))
                        {
                            filterChanged=Boolean.TRUE;

                        }
                    }

                }
            });

        }

        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Employee and title rows share the row_employee_list layout and its name TextView.
            View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_employee_list, viewGroup, false);
            return new EmployeeViewHolder(row);
        }

        public class EmployeeViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            public EmployeeViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.TvNameEmployeeLIst);

            }
        }
    }




    /**
     * Shows title suggestions under the title field; a tap copies the name into the field.
     */
    public  class TitleAgendaAdapter extends RecyclerView.Adapter<TitleAgendaAdapter.TitleViewHolder> {
        ArrayList<FilterOption> items;

        public TitleAgendaAdapter(Context ctx, ArrayList<FilterOption> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The same swap as in the employee adapter; titleAgendas keeps every suggestion.
         */
        public void updateItems(ArrayList<FilterOption> newItems) {
            this.items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            holder.titleText.setText(items.get(holder.getAdapterPosition()).getName());

            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the text fires the title watcher, which shows the list again, so
                    // hiding it must come after this line.
                    titleSearchEditText.setText(items.get(holder.getAdapterPosition()).getName());
                    titleAgendaRecycler.setVisibility(View.GONE);
                    // Puts the cursor at the end of the inserted name.
                    titleSearchEditText.setSelection(titleSearchEditText.getText().length());

                }
            });

        }

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_employee_list, viewGroup, false);
            return new TitleViewHolder(row);
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.TvNameEmployeeLIst);

            }
        }
    }

}
