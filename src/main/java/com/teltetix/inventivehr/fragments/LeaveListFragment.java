/*
 * Shows an employee's leave requests in a RecyclerView and filters them on screen by leave type,
 * status and date range. When the network is available it loads them from the server; otherwise it
 * loads them from local storage. onCreateView wires the views, fonts and the two filter spinners,
 * then starts either FetchLeavesTask or loadLocalLeaves. Both append into the shared leaveList
 * behind leaveAdapter, and the fetch also saves each parsed item through LeaveDao. The spinner
 * listeners and the two date pickers fill selectedLeaveType, selectedLeaveStatus and the date text
 * views, which the search button reads to build filteredLeaveList and install a new adapter on it.
 * A shimmer placeholder runs while data loads and follows the fragment's pause and resume, which
 * also hide the host's action bar while resumed and show it again on stop.
 */
package com.teltetix.inventivehr.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.adapter.LeaveAdapter;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.DatabaseHelper;
import com.teltetix.inventivehr.database.LeaveDao;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.LeaveItem;
import com.teltetix.inventivehr.model.UserSession;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view here: the add button, search, reset, back arrow, filter
 * icon and both date rows. It dispatches on the view id, so each new button needs its own case
 * there.
 */
public class LeaveListFragment extends Fragment implements View.OnClickListener {
    /**
     * The log tag comes from HomeActivity's simple name, so this fragment's log lines appear under
     * that tag rather than under its own class name.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    private FrameLayout rootLayout;
    private LinearLayout backArrow;
    private LinearLayout layoutError;
    private LinearLayout layoutFilter;
    private LinearLayout layoutFromDate;
    private LinearLayout layoutToDate;
    /**
     * Set in onAttach before onCreateView runs, and used as the Context for the database helpers,
     * adapters, pickers and intents throughout the fragment.
     */
    private FragmentActivity activity;
    private ShimmerFrameLayout shimmerView;
    private ImageView filterIcon;
    private RecyclerView leaveRecycler;
    private Button addLeaveButton;
    private ImageButton searchButton, resetButton;
    private TextView headerText, txtFromDate, txtToDate,
            lblFromDate, lblToDate, lblLeaveStatus, lblLeaveType, errorTitle, errorSubTitle;
    private Spinner leaveStatusSpinner,leaveTypeSpinner;

    Typeface regularTypeface, mediumTypeface, boldTypeface;
    /**
     * The full list shown at first. FetchLeavesTask and loadLocalLeaves append to it and never
     * clear it, and the search loop reads it as its source.
     */
    private ArrayList<LeaveItem> leaveList;
    /**
     * Rebuilt by each search. After a search that finds something, the adapter installed on the
     * recycler holds this same list object, so the next search's clear() also empties what that
     * adapter shows until the new results are installed.
     */
    private ArrayList<LeaveItem> filteredLeaveList = new ArrayList<>();
    /**
     * First backed by leaveList. A search with results replaces it with an adapter on
     * filteredLeaveList, after which the fetch and local-load paths still notify whichever adapter
     * this field holds.
     */
    private LeaveAdapter leaveAdapter;
    /**
     * Read from the stored user session in onCreateView and sent as the EmpId form value of the
     * leave list request.
     */
    private String employeeId = null;
    /**
     * Written only by the spinner listeners. The search branches call equalsIgnoreCase on them, so
     * a listener must have reported a selection before the search button is used.
     */
    String selectedLeaveStatus, selectedLeaveType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave_list, container, false);
        new DatabaseHelper(activity);
        rootLayout = (FrameLayout) view.findViewById(R.id.rootLayout);
        backArrow = (LinearLayout) view.findViewById(R.id.backArrow);
        headerText = (TextView) view.findViewById(R.id.txtHeader);

        layoutError = view.findViewById(R.id.layoutError);
        shimmerView = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view);

        layoutFilter = view.findViewById(R.id.layoutFilter);
        addLeaveButton = (Button) view.findViewById(R.id.btnAddLeaveReq);
        filterIcon = (ImageView) view.findViewById(R.id.filter);
        resetButton = (ImageButton) view.findViewById(R.id.btnReset);
        searchButton = (ImageButton) view.findViewById(R.id.btnSearch);
        leaveRecycler = view.findViewById(R.id.leaveRecycler);
        lblLeaveType = view.findViewById(R.id.lblLeaveType);
        lblLeaveStatus = view.findViewById(R.id.lblLeaveStatus);
        lblFromDate = view.findViewById(R.id.lblFromDate);
        txtFromDate = view.findViewById(R.id.txtFromDate);
        lblToDate = view.findViewById(R.id.lblToDate);
        txtToDate = view.findViewById(R.id.txtToDate);
        errorTitle = (TextView) view.findViewById(R.id.errorTitle);
        errorSubTitle = (TextView) view.findViewById(R.id.errorSubTitle);
        leaveStatusSpinner = view.findViewById(R.id.spinnerleaveStatus);
        leaveTypeSpinner = view.findViewById(R.id.spinnerleaveType);

        LinearLayout layoutSpLvTyp = view.findViewById(R.id.layoutSpLvTyp);
        LinearLayout layoutSpLvStatus = view.findViewById(R.id.layoutSpLvStatus);
        layoutFromDate = view.findViewById(R.id.layoutFromDate);
        layoutToDate = view.findViewById(R.id.layoutToDate);

        // The three fonts are loaded from assets each time the view is created. They must exist
        // before the spinner adapters are built below, because those adapters read mediumTypeface
        // whenever they render a row.
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(boldTypeface);
        addLeaveButton.setTypeface(mediumTypeface);

        lblLeaveType.setTypeface(regularTypeface);
        lblLeaveStatus.setTypeface(regularTypeface);
        lblFromDate.setTypeface(regularTypeface);
        txtFromDate.setTypeface(mediumTypeface);
        lblToDate.setTypeface(regularTypeface);
        txtToDate.setTypeface(mediumTypeface);
        errorTitle.setTypeface(regularTypeface);
        errorSubTitle.setTypeface(regularTypeface);

        // The spinners are configured before any data loads, so their listeners can fill
        // selectedLeaveStatus and selectedLeaveType independently of the list.
        setupStatusSpinner();
        setupTypeSpinner();

        // The list and adapter must exist before the fetch or local load starts, because both
        // append to leaveList and call notifyDataSetChanged on leaveAdapter.
        leaveList = new ArrayList<>();
        leaveAdapter = new LeaveAdapter(leaveList, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, leaveRecycler, leaveAdapter);

        // The session user supplies employeeId, which the server request needs.
        UserSession user = UserDao.getInstance().getUser(activity);
        user.getUserName();
        employeeId = user.getEmpId();

        // Online, the task shows its own shimmer and loads from the server. Offline, the stored
        // leaves are shown straight away.
        if (AppUtils.isNetworkAvailable(activity)) {
            String[] params = new String[]{"SEARCH_LEAVE_FOR_APPROVAR", employeeId};
            new FetchLeavesTask(activity).execute(params);
        } else {
            // Offline, the shimmer runs for a fixed 3000 ms. loadLocalLeaves runs synchronously on
            // the next lines, so the stored list is filled while the shimmer is still showing.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            // A Handler built with no arguments uses the current thread's Looper, here the main
            // thread, so the Runnable touches the shimmer view on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                }
            }, 3000);
            loadLocalLeaves();
        }

        // The click listeners are registered last, after every view they use has been looked up.
        addLeaveButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        layoutFromDate.setOnClickListener(this);
        layoutToDate.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        return view;
    }

    /**
     * Index 0, "Select", means "no status filter". The other labels are compared
     * case-insensitively with each item's status, which is the raw IsApproved string from the
     * server or the stored isApproved field.
     */
    private void setupStatusSpinner() {
        String arraySpinner[] = new String[]{"Select", "Approved", "Pending", "Rejected"};
        SpinnerArrayAdapter<String> spinnerStatusAdapter = new SpinnerArrayAdapter<String>(activity,
                R.layout.spinner_item_type, arraySpinner) {
            // The row returned by the superclass is cast to TextView in both overrides, so the row
            // layouts used by this adapter must produce a TextView.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(mediumTypeface);
                return view;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(mediumTypeface);
                return view;
            }
        };
        // Closed rows use spinner_item_type and open drop-down rows use spinner_item_type_list,
        // and both get the medium font through the overrides above.
        spinnerStatusAdapter.setDropDownLayout(R.layout.spinner_item_type_list);
        leaveStatusSpinner.setAdapter(spinnerStatusAdapter);
        // Selection 0 is set before the listener is attached, so the field is written only when
        // the spinner reports a selection to the listener.
        leaveStatusSpinner.setSelection(0);
        leaveStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the label text, not the position, because the search compares these
                // strings directly with item fields.
                selectedLeaveStatus = leaveStatusSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupTypeSpinner() {
        // The codes are compared with each item's leave type code. onPostExecute maps only the
        // Casual, Sick, Earned and Without Pay names to codes. For any other name the code stays
        // equal to the raw LeaveType text, so "FL" matches only items whose raw type text equals
        // FL, ignoring case.
        String arraySpinner[] = new String[]{"Select", "CL", "EL", "SL", "LWP", "FL"};
        SpinnerArrayAdapter<String> spinnerTypeAdapter = new SpinnerArrayAdapter<String>(activity,
                R.layout.spinner_item_type, arraySpinner) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(mediumTypeface);
                return view;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(mediumTypeface);
                return view;
            }
        };
        spinnerTypeAdapter.setDropDownLayout(R.layout.spinner_item_type_list);
        leaveTypeSpinner.setAdapter(spinnerTypeAdapter);
        // As with the status spinner, index 0, "Select", means "no type filter".
        leaveTypeSpinner.setSelection(0);
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Holds the code text, such as "EL", which the search matches against
                // getLeaveTypeCode().
                selectedLeaveType = leaveTypeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Takes two string params, a flag and an employee id. AsyncTask runs onPreExecute on the UI
     * thread, then doInBackground on a worker thread, then onPostExecute on the UI thread with the
     * response text or null. The constructor ignores its Context argument.
     */
    private class FetchLeavesTask extends AsyncTask<String, String, String> {

        public FetchLeavesTask(Context context) {
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseText = null;
            try {
                // Builds a form-style body from the two params, for example
                // "Flag=SEARCH_LEAVE_FOR_APPROVAR&EmpId=42" for employee id 42.
                String data = "Flag=" + strings[0] + "&EmpId=" + strings[1];
                // Any exception from the post is caught below and leaves responseText null.
                // onPostExecute treats null as "no reply" and falls back to local data.
                responseText = AppUtils.postBytes("https://hr.example/hrapi/api/GetLeaveList", data.getBytes(StandardCharsets.UTF_8));
                Log.e(TAG, "Result : " + responseText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shimmer animation stops on every outcome. It is hidden again after parsing, or
            // in the no-reply branch.
            shimmerView.stopShimmer();
            if (s != null) {
                try {
                    // The reply must be a JSON object whose leaveArrList key holds an array. If
                    // the key is missing or the text is not JSON, a JSONException is thrown and
                    // the list is left unchanged.
                    JSONObject jsonObj = new JSONObject(s);
                    // Getting JSON Array node
                    JSONArray leaves = jsonObj.getJSONArray("leaveArrList");

                    // An empty array shows the "No Data Found!" error panel and hides the
                    // recycler, without touching local storage.
                    if (leaves.length() > 0) {
                        layoutError.setVisibility(View.GONE);
                        leaveRecycler.setVisibility(View.VISIBLE);
                        // looping through All Objects
                        for (int i = 0; i < leaves.length(); i++) {
                            JSONObject obj = leaves.getJSONObject(i);
                            LeaveItem item = new LeaveItem();
                            // getString throws when a key is absent. If one element lacks a field,
                            // the loop stops at that element, but items already added stay in
                            // leaveList and have already been saved.
                            item.setLeaveNo(obj.getString("LeaveNo"));
                            item.setLeaveId(obj.getString("LeaveId"));
                            item.setEmployeeName(obj.getString("EmpName"));
                            item.setDepartment(obj.getString("Dept_Name"));
                            // The type code first takes the raw type name, then four known names
                            // are replaced by short codes. For example, "Sick Leave" becomes "SL",
                            // while any other name keeps its raw text as the code.
                            item.setLeaveTypeCode(obj.getString("LeaveType"));
                            item.setLeaveType(obj.getString("LeaveType"));
                            if (obj.getString("LeaveType").equalsIgnoreCase("Casual Leave")) {
                                item.setLeaveTypeCode("CL");
                            } else if (obj.getString("LeaveType").equalsIgnoreCase("Sick Leave")) {
                                item.setLeaveTypeCode("SL");
                            } else if (obj.getString("LeaveType").equalsIgnoreCase("Earned Leave")) {
                                item.setLeaveTypeCode("EL");
                            } else if (obj.getString("LeaveType").equalsIgnoreCase("Leave Without Pay")) {
                                item.setLeaveTypeCode("LWP");
                            }
                            // The FD, HDAM and HDPM codes are turned into display text. Any other
                            // value leaves the item's apply-for field unset.
                            if (obj.getString("LeaveApplyFor").equalsIgnoreCase("FD")) {
                                item.setLeaveApplyFor("Full Day");
                            } else if (obj.getString("LeaveApplyFor").equalsIgnoreCase("HDAM")) {
                                item.setLeaveApplyFor("Half Day-AM (For Noon)");
                            } else if (obj.getString("LeaveApplyFor").equalsIgnoreCase("HDPM")) {
                                item.setLeaveApplyFor("Half Day-PM (After Noon)");
                            }
                            item.setLeaveFromDate(obj.getString("LeaveFromDate"));
                            item.setLeaveToDate(obj.getString("LeaveToDate"));
                            item.setNoDays(obj.getString("NoDays"));
                            item.setAlternateMobile(obj.getString("EmrContactNo"));
                            item.setLeavePurpose(obj.getString("LeavePurpose"));
                            item.setLeaveApplyDate(obj.getString("LeaveApplyDate"));
                            // The status is kept as the server's raw IsApproved text. The status
                            // filter later compares it with Approved, Pending or Rejected,
                            // ignoring case.
                            item.setStatus(obj.getString("IsApproved"));
                            item.setRemarkByDepartment(obj.getString("ApprovedRemarks_Dept"));
                            leaveList.add(item);
                            // The adapter is notified after each item, so rows appear one by one
                            // as the loop runs.
                            leaveAdapter.notifyDataSetChanged();
                            // Each parsed item is saved to local storage. Offline launches read
                            // these stored rows back through loadLocalLeaves.
                            LeaveDao.getInstance().saveLeave(item, activity);
                        }
                    } else {
                        layoutError.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("You haven't applied any leave till now.");
                        leaveRecycler.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both successful parsing and a caught JSONException, so the
                // placeholder never stays on screen once a reply has arrived.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // With no reply, the stored leaves are shown and a warning snackbar appears for
                // 1000 ms, unless the user has left the screen meanwhile.
                if (!isAdded()) return;
                shimmerView.setVisibility(View.GONE);
                loadLocalLeaves();
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            // The shimmer is shown before the background post starts, so the placeholder covers
            // the whole request.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            super.onPreExecute();
        }
    }

    @Override
    public void onPause() {
        // The animation stops while the fragment is paused. onResume starts it again.
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animation even when the shimmer view is already GONE after loading. The
        // action bar is hidden here and shown again in onStop, so the two calls stay paired across
        // lifecycle changes.
        shimmerView.startShimmer();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Appends every stored leave to leaveList without clearing it first, so each call adds all
     * stored rows again. If the store returns nothing, the error panel is shown. Any exception is
     * caught and printed, leaving the list as far as it got.
     */
    public void loadLocalLeaves() {
        try {
            ArrayList<LeaveItem> itemArrayList = LeaveDao.getInstance().getAllLeaves(activity);
            if (itemArrayList.size() > 0) {
                layoutError.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.VISIBLE);
                for (int i = 0; i < itemArrayList.size(); i++) {
                    // Only these fields are copied from each stored row. The ID and detail
                    // fields stay unset on the copies.
                    LeaveItem item = new LeaveItem();
                    item.setLeaveNo(itemArrayList.get(i).getLeaveNo());
                    // Status, type, dates and day count are read from the stored item's fields
                    // directly. The leave number, apply-for value and type code come through
                    // getters.
                    item.setStatus(itemArrayList.get(i).isApproved);
                    item.setLeaveType(itemArrayList.get(i).leaveType);
                    item.setLeaveFromDate(itemArrayList.get(i).leaveFromDate);
                    item.setLeaveApplyDate(itemArrayList.get(i).leaveApplyDate);
                    item.setLeaveToDate(itemArrayList.get(i).leaveToDate);
                    item.setNoDays(itemArrayList.get(i).noDays);
                    item.setLeaveApplyFor(itemArrayList.get(i).getLeaveApplyFor());
                    item.setLeaveTypeCode(itemArrayList.get(i).getLeaveTypeCode());
                    leaveList.add(item);
                    // As in the fetch, the adapter is notified per appended row.
                    leaveAdapter.notifyDataSetChanged();
                }
            } else {
                layoutError.setVisibility(View.VISIBLE);
                errorTitle.setText("No Data Found!");
                errorSubTitle.setText("You haven't applied any leave till now.");
                leaveRecycler.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the filter inputs: both date texts are emptied and both spinners return to index
     * 0, "Select". The recycler keeps whatever adapter the last search installed until another
     * search runs.
     */
    public void resetFilters() {
        txtFromDate.setText("");
        txtToDate.setText("");
        leaveTypeSpinner.setSelection(0);
        leaveStatusSpinner.setSelection(0);
    }

    @Override
    public void onClick(View view) {
        // The calendar gives today's date as the pickers' starting day. Both date texts are
        // captured once here, before the switch, and each case reads these captured values.
        final Calendar calendar = Calendar.getInstance();
        String fromDate = txtFromDate.getText().toString();
        String toDate = txtToDate.getText().toString();
        switch (view.getId()) {
            case R.id.backArrow:
                // Opens a new HomeActivity and finishes the host activity, rather than popping the
                // fragment back stack.
                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
                activity.finish();
                break;
            case R.id.layoutFromDate:
                AppUtils.hideKeyboard(activity);
                DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are 0-based, so one is added before formatting. For
                        // example, monthOfYear 0 for January is passed as 1.
                        String selectedDate = AppUtils.formatDate(dayOfMonth, (monthOfYear + 1), year);
                        txtFromDate.setText(AppUtils.convertNumericDateToDisplay(selectedDate));
                    }
                };
                // The picker opens on today's date, whatever the text field currently shows.
                DatePickerDialog fromDatePicker = new DatePickerDialog(activity,
                        fromDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // When a to date is already chosen, it becomes the picker's maximum, so the from
                // date cannot be later than the to date.
                if (!toDate.equalsIgnoreCase("")) {
                    long toDateTimeStamp = AppUtils.parseDisplayDateMillis(toDate);
                    fromDatePicker.getDatePicker().setMaxDate(toDateTimeStamp);
                }
                // Not cancelable, so the dialog closes only through its own buttons, not by a back
                // press or an outside tap.
                fromDatePicker.setCancelable(false);
                fromDatePicker.setTitle("Select the date");
                fromDatePicker.show();
                break;
            case R.id.layoutToDate:
                AppUtils.hideKeyboard(activity);
                DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The same month adjustment as the from-date listener, written into
                        // txtToDate instead.
                        String selectedDate = AppUtils.formatDate(dayOfMonth, (monthOfYear + 1), year);
                        txtToDate.setText(AppUtils.convertNumericDateToDisplay(selectedDate));
                    }
                };
                DatePickerDialog toDatePicker = new DatePickerDialog(activity,
                        toDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // When a from date is chosen, it becomes this picker's minimum, mirroring the from
                // picker's maximum, so the chosen range cannot be reversed.
                if (!fromDate.equalsIgnoreCase("")) {
                    long fromDateTimeStamp = AppUtils.parseDisplayDateMillis(fromDate);
                    toDatePicker.getDatePicker().setMinDate(fromDateTimeStamp);
                }
                toDatePicker.setCancelable(false);
                toDatePicker.setTitle("Select the date");
                toDatePicker.show();
                break;
            case R.id.filter:
                // Toggles the panel only between VISIBLE and GONE. If the panel is INVISIBLE, a
                // click leaves it unchanged.
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    layoutFilter.setVisibility(View.GONE);
                } else if (layoutFilter.getVisibility() == View.GONE) {
                    layoutFilter.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnReset:
                resetFilters();
                break;
            case R.id.btnSearch:
                // The filter panel closes before the results are computed, so the list area is
                // visible when they appear.
                layoutFilter.setVisibility(View.GONE);
                try {
                    long fromDateTimeStamp, toDateTimeStamp;
                    // An empty date field becomes 0L. For from dates, 0 <= any post-1970 millis is
                    // true, so an empty from date passes every from-date test. For to dates, 0 >=
                    // such millis is false, so every branch that compares a to date fails until a
                    // to date is chosen.
                    fromDateTimeStamp = (!fromDate.isEmpty()) ? AppUtils.parseDisplayDateMillis(txtFromDate.getText().toString()) : 0L;
                    toDateTimeStamp = (!toDate.isEmpty()) ? AppUtils.parseDisplayDateMillis(txtToDate.getText().toString()) : 0L;
                    filteredLeaveList.clear();
                    // Each item runs through one else-if chain, and only the first branch that
                    // matches adds a copy, so an item appears at most once in filteredLeaveList.
                    for (int i = 0; i < leaveList.size(); i++) {
                        // Leave Type Search Start
                        LeaveItem leaveItem;
                        // Type only: for example, type "SL" with status "Select" and both dates
                        // empty keeps every item whose type code is SL, ignoring case.
                        if (selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode()) && selectedLeaveStatus.equalsIgnoreCase("Select") && txtFromDate.getText().toString().isEmpty() && txtToDate.getText().toString().isEmpty()) {
                            // Each copy gets the number, status, type name, dates, apply date, day
                            // count, apply-for and id, but not the type code or the detail fields.
                            // The same copy is built in every branch below.
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // Leave Status Search Start
                        else if (selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus()) && selectedLeaveType.equalsIgnoreCase("Select") && txtFromDate.getText().toString().isEmpty() && txtToDate.getText().toString().isEmpty()) {
                            // Status only: reached when the type is "Select" and both dates are
                            // empty. For example, "Pending" keeps the items whose status text is
                            // pending in any case.
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // Both Leave Type and Leave Status Search Start
                        else if (selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode()) && selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus()) && txtFromDate.getText().toString().isEmpty() && txtToDate.getText().toString().isEmpty()) {
                            // Type and status together: both must match and both dates must be
                            // empty.
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // From Date Search Start
                        else if ((fromDateTimeStamp <= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveFromDate())) && txtToDate.getText().toString().isEmpty() && selectedLeaveType.equalsIgnoreCase("Select") && selectedLeaveStatus.equalsIgnoreCase("Select")) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // Leave Type and From Date
                        else if (selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode()) && fromDateTimeStamp <= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveFromDate()) && txtToDate.getText().toString().isEmpty() && selectedLeaveStatus.equalsIgnoreCase("Select")) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // Leave Type and To Date
                        else if (selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode()) && txtFromDate.getText().toString().isEmpty() && toDateTimeStamp >= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveToDate()) && selectedLeaveStatus.equalsIgnoreCase("Select")) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // From Date and Leave Status Search Start
                        else if (selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus()) && selectedLeaveType.equalsIgnoreCase("Select") && fromDateTimeStamp <= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveFromDate()) && txtToDate.getText().toString().isEmpty()) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // To Date and Leave Status Search Start
                        else if (selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus()) && selectedLeaveType.equalsIgnoreCase("Select") && txtFromDate.getText().toString().isEmpty() && toDateTimeStamp >= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveToDate())) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // To Date and Both Default Setting of Spinner Select
                        else if ((toDateTimeStamp >= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveToDate())) && txtFromDate.getText().toString().isEmpty() && selectedLeaveType.equalsIgnoreCase("Select") && selectedLeaveStatus.equalsIgnoreCase("Select")) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // To Date and From Date with Both Default Setting of Spinner
                        else if ((toDateTimeStamp >= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveToDate()) && fromDateTimeStamp <= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveFromDate())) && (selectedLeaveType.equalsIgnoreCase("Select") && selectedLeaveStatus.equalsIgnoreCase("Select"))) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // To Date is Empty and from date, leave status, leave type selected
                        else if (txtToDate.getText().toString().isEmpty() && fromDateTimeStamp <= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveFromDate()) && selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode()) && selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus())) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // Both dates, with the type and the status each matched unless left at Select
                        else if ((toDateTimeStamp >= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveToDate()) && fromDateTimeStamp <= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveFromDate())) && ((selectedLeaveType.equalsIgnoreCase("Select") || selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode())) && (selectedLeaveStatus.equalsIgnoreCase("Select") || selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus())))) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                        // To Date and LeaveType and Status
                        else if ((toDateTimeStamp >= AppUtils.parseDisplayDateMillis(leaveList.get(i).getLeaveToDate())) && txtFromDate.getText().toString().isEmpty() && selectedLeaveType.equalsIgnoreCase(leaveList.get(i).getLeaveTypeCode()) && selectedLeaveStatus.equalsIgnoreCase(leaveList.get(i).getStatus())) {
                            leaveItem = new LeaveItem();
                            leaveItem.setLeaveNo(leaveList.get(i).getLeaveNo());
                            leaveItem.setStatus(leaveList.get(i).getStatus());
                            leaveItem.setLeaveType(leaveList.get(i).getLeaveType());
                            leaveItem.setLeaveFromDate(leaveList.get(i).getLeaveFromDate());
                            leaveItem.setLeaveToDate(leaveList.get(i).getLeaveToDate());
                            leaveItem.setLeaveApplyDate(leaveList.get(i).getLeaveApplyDate());
                            leaveItem.setNoDays(leaveList.get(i).getNoDays());
                            leaveItem.setLeaveApplyFor(leaveList.get(i).getLeaveApplyFor());
                            leaveItem.setLeaveId(leaveList.get(i).getLeaveId());
                            filteredLeaveList.add(leaveItem);
                        }
                    }
                    // With results, a new adapter on filteredLeaveList replaces the one on the
                    // recycler, and the leaveAdapter field now points to it. Later notifications
                    // from the fetch or local load go to this filtered adapter.
                    if (filteredLeaveList.size() > 0) {
                        leaveAdapter.notifyDataSetChanged();
                        leaveAdapter = new LeaveAdapter(filteredLeaveList, activity, getParentFragmentManager());
                        leaveRecycler.setAdapter(leaveAdapter);
                        layoutError.setVisibility(View.GONE);
                        leaveRecycler.setVisibility(View.VISIBLE);
                    } else {
                        // With no results, the recycler is hidden but keeps its previous adapter,
                        // and the error panel explains that nothing matched.
                        layoutError.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("You haven't any leave between these date & type.");
                        leaveRecycler.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // If parsing either date field or any item date throws, control jumps here
                    // before the results are shown, leaving the recycler and error panel as they
                    // were.
                    e.printStackTrace();
                }
                break;
            case R.id.btnAddLeaveReq:
                // Adding a leave needs the network. ApplyLeaveFragment is added to the
                // layout_fragment container through the parent fragment manager, and
                // addFragmentOnce is given that fragment and container.
                if (AppUtils.isNetworkAvailable(activity)) {
                    Fragment applyLeaveFragment = new ApplyLeaveFragment();
                    AppUtils.addFragmentOnce(applyLeaveFragment, getParentFragmentManager(), R.id.layout_fragment);
                } else {
                    // Offline, a warning snackbar shows the no-internet string for 1000 ms instead
                    // of opening the form.
                    AppUtils.showSnackbar(rootLayout, getResources().getString(R.string.no_internet), 1000, getResources().getColor(R.color.warning));
                }
                break;
        }
    }
}
