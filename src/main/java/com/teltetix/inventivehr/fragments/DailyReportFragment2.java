/*
 * Shows the signed-in employee's daily reports for a date range. onCreateView reads the employee
 * id from the stored UserSession. If AppUtils reports a network, it runs ReportFetchTask for the
 * range from seven days back through today; offline, it shows the shimmer placeholder and then the
 * error layout. onClick handles the rest: the two date pickers fill the from and to fields and
 * bound each other, search checks both fields before starting another fetch, and the new-report
 * button opens DailyReportFragment. ReportFetchTask posts its form parameters off the main thread,
 * then empties the shared reports list and refills it for DailyReportAdapter.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.adapter.DailyReportAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.DailyReport;
import com.teltetix.inventivehr.model.UserSession;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyReportFragment2 extends Fragment implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private FragmentActivity activity;
    private LinearLayout backArrow;
    private LinearLayout errorLayout, filterLayout;
    private ImageButton searchButton;
    private Button addNewReportButton;
    private TextView headerText, errorTitle, errorSubTitle;
    private DailyReportAdapter adapter;
    private RecyclerView dailyReportRecycler;
    /**
     * The same list instance is handed to DailyReportAdapter in onCreateView, and ReportFetchTask
     * clears and refills it in place, so it must not be replaced once the adapter holds it.
     */
    private ArrayList<DailyReport> reports;
    private FrameLayout rootLayout;
    /**
     * Employee id from the stored session, sent as the EmpId parameter of every fetch; it stays
     * null until onCreateView runs.
     */
    private String employeeId = null;
    private TextView fromDateText, toDateText;
    private LinearLayout fromDateLayout, toDateLayout;
    private Calendar calendar;
    /**
     * Start of the default range, seven days before the moment onCreateView ran.
     */
    private Date fromDate;
    private ShimmerFrameLayout shimmerView;
    private ImageView filterIcon;

    public DailyReportFragment2() {
    }

    /**
     * Returns true only when both strings parse in dd-MMM-yyyy form and the from date is strictly
     * later than the to date. A null argument, or a parse failure caught below, gives false. Equal
     * dates compare as 0 and also give false: from and to both on the 5th of a month gives false,
     * while from on the 10th and to on the 5th gives true.
     */
    public static boolean isFromDateAfter(String strFromDate, String strToDate) {

        boolean result = false;

        try {
            // The month is a text abbreviation (MMM), which SimpleDateFormat matches against the
            // device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

            if (strFromDate != null && strToDate != null) {

                Date fromDate = sdf.parse(strFromDate);
                Date toDate = sdf.parse(strToDate);

                if (fromDate.compareTo(toDate) > 0) {
                    // toDate is earlier than fromDate
                    result = true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return result;
    }

    @Override
    public void onPause() {
        // Stops the placeholder animation while the fragment is out of the foreground; onResume
        // starts it again.
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the shimmer stopped in onPause and hides the host's action bar while this
        // screen is shown; the cast needs an AppCompatActivity host with a support action bar.
        shimmerView.startShimmer();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        // Gives the action bar back to the host once the fragment is no longer visible, undoing
        // the hide in onResume.
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks, dialogs and navigation; the cast throws ClassCastException if
        // the host is not a FragmentActivity.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {

        // Both dates are read before the switch so that each picker case can bound its dialog by
        // the other field's current text.
        String newFromDate = fromDateText.getText().toString();
        String newToDate = toDateText.getText().toString();

        switch (v.getId()) {
            case R.id.backArrow:
                // Goes back by starting a new HomeActivity and finishing the host, rather than by
                // popping the fragment back stack.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;

            case R.id.btnNewReport:
                if (AppUtils.isNetworkAvailable(activity)) {
                    DailyReportFragment fragment = new DailyReportFragment();
                    Bundle bundle = getArguments();
                    // Passes this fragment's own arguments bundle, possibly null, on unchanged to
                    // the new report form.
                    fragment.setArguments(bundle);
                    AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
                } else {
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet),
                            1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;

            case R.id.filter:
                // Toggles the filter panel; a panel in the INVISIBLE state matches neither branch
                // and stays as it is.
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.GONE);
                } else if (filterLayout.getVisibility() == View.GONE) {
                    filterLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btnSearch:
                // The checks run in order: empty from date, empty to date, then from date after to
                // date. Only the first one that fails shows a snackbar, and a fetch starts only
                // when all three pass.
                if (fromDateText.getText().toString().isEmpty()) {
                    AppUtils.showSnackbar(v, "Please enter From Date", 1000,
                            getActivity().getResources().getColor(R.color.warning));
                } else if (toDateText.getText().toString().isEmpty()) {
                    AppUtils.showSnackbar(v, "Please enter To Date", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (isFromDateAfter(fromDateText.getText().toString(), toDateText.getText().toString())) {
                    AppUtils.showSnackbar(v, "From date can not be greater than To date", 1000,
                            getActivity().getResources().getColor(R.color.warning));
                } else {

                    if (AppUtils.isNetworkAvailable(activity)) {
                        ReportFetchTask reportFetchTask = new ReportFetchTask(activity);
                        // Parameters are in the order doInBackground reads them: EmpId, FromDate,
                        // ToDate and Id, with "0" as the Id.
                        String[] arrayString = {employeeId, fromDateText.getText().toString(),
                                toDateText.getText().toString(), "0"};
                        reportFetchTask.execute(arrayString);
                    } else {
                        // Offline, the placeholder shimmers for 1000 ms and is then hidden, while
                        // the error layout is made visible at once.
                        shimmerView.setVisibility(View.VISIBLE);
                        shimmerView.startShimmer();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shimmerView.stopShimmer();
                                shimmerView.setVisibility(View.GONE);
                            }
                        }, 1000);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.layoutFromDate:
                AppUtils.hideKeyboard(activity);

                // The dialog always opens on today's date, not on the date already in the field.
                final Calendar fromCalendar = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added: a pick in January
                        // arrives as 0 and is formatted as month 1.
                        String selectedDate = AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year);
                        String dailyReportDate = AppUtils.convertNumericDateToDisplay(selectedDate);
                        fromDateText.setText(dailyReportDate);
                    }
                };

                int fromYear = fromCalendar.get(Calendar.YEAR);
                int fromMonth = fromCalendar.get(Calendar.MONTH);
                int fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                        fromDateListener, fromYear, fromMonth, fromDay);

                // Once a to date is chosen, the picker blocks days after it, so the from date
                // cannot pass the to date.
                if (!newToDate.equalsIgnoreCase("")) {
                    long maxDate = AppUtils.parseDisplayDateMillis(newToDate);
                    datePickerDialog.getDatePicker().setMaxDate(maxDate);
                }

                // A back press or an outside touch does not dismiss the dialog; it closes only
                // through its own buttons.
                datePickerDialog.setCancelable(false);
                datePickerDialog.setTitle("Select the date");
                datePickerDialog.show();

                break;

            case R.id.layoutToDate:

                AppUtils.hideKeyboard(activity);

                final Calendar toCalendar = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String selectedDate = AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year);
                        String dailyReportDate = AppUtils.convertNumericDateToDisplay(selectedDate);
                        toDateText.setText(dailyReportDate);
                    }
                };

                int toYear = toCalendar.get(Calendar.YEAR);
                int toMonth = toCalendar.get(Calendar.MONTH);
                int toDay = toCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog toDatePickerDialog = new DatePickerDialog(activity,
                        toDateListener, toYear, toMonth, toDay);

                // Once a from date is chosen, days before it are blocked, mirroring the max-date
                // bound in the from-date case.
                if (!newFromDate.equalsIgnoreCase("")) {
                    long minDate = AppUtils.parseDisplayDateMillis(newFromDate);
                    toDatePickerDialog.getDatePicker().setMinDate(minDate);
                }

                toDatePickerDialog.setCancelable(false);
                toDatePickerDialog.setTitle("Select the date");
                toDatePickerDialog.show();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_daily_report, container, false);

        shimmerView = v.findViewById(R.id.shimmer_view);
        errorLayout = v.findViewById(R.id.layoutError);
        filterLayout = v.findViewById(R.id.layoutFilter);
        rootLayout = v.findViewById(R.id.rootLayout);

        errorTitle = v.findViewById(R.id.errorTitle);
        errorSubTitle = v.findViewById(R.id.errorSubTitle);
        TextView fromDateLabel = v.findViewById(R.id.lblFromDate);
        fromDateText = v.findViewById(R.id.txtFromDate);
        TextView toDateLabel = v.findViewById(R.id.lblToDate);
        toDateText = v.findViewById(R.id.txtToDate);
        dailyReportRecycler = v.findViewById(R.id.dailyReportRecycler);
        filterIcon = v.findViewById(R.id.filter);
        addNewReportButton = v.findViewById(R.id.btnNewReport);
        backArrow = v.findViewById(R.id.backArrow);
        headerText = v.findViewById(R.id.txtHeader);
        searchButton = v.findViewById(R.id.btnSearch);
        toDateLayout = v.findViewById(R.id.layoutToDate);
        fromDateLayout = v.findViewById(R.id.layoutFromDate);

        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(boldFont);
        addNewReportButton.setTypeface(regularFont);

        // The adapter receives this list itself, so later clear and add calls on reports are what
        // the RecyclerView shows after notifyDataSetChanged.
        reports = new ArrayList<>();
        adapter = new DailyReportAdapter(reports, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, dailyReportRecycler, adapter);

        UserDao userDao = UserDao.getInstance();
        UserSession session = userDao.getUser(activity);
        session.getUserId();
        // Only the employee id is kept from the session; it becomes the EmpId of every fetch,
        // including later searches.
        employeeId = session.getEmployeeId();

        // Default report range starts seven days back
        calendar = Calendar.getInstance();
        // For example, on the 15th of a month the default range runs from the 8th through today.
        calendar.add(Calendar.DAY_OF_YEAR, -7);

        fromDate = calendar.getTime();

        if (AppUtils.isNetworkAvailable(activity)) {
            ReportFetchTask fetchTask = new ReportFetchTask(activity);
            // Both dates go through the same numeric-to-display conversion as the picker results,
            // so the request carries one date format whether it starts here or from search.
            fetchTask.execute(employeeId, AppUtils.convertNumericDateToDisplay(AppUtils.formatNumericDate(fromDate)),
                    AppUtils.convertNumericDateToDisplay(AppUtils.getTodayNumeric()), "0");
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            // Offline at startup, the placeholder runs for 3000 ms before the error layout
            // replaces it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }

        // Every click lands in onClick, which branches on the view id.
        addNewReportButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        fromDateLayout.setOnClickListener(this);

        return v;
    }

    /**
     * As an inner class, it reads and writes the fragment's views, reports list and adapter
     * directly; each instance runs once through execute.
     */
    private class ReportFetchTask extends AsyncTask<String, String, String> {

        public ReportFetchTask(Context context) {
            WeakReference<Context> contextWeakRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... arrayString) {

            String response = null;

            try {
                String URL = "https://hr.example/hrapi/api/GetEmployeeDailyReport";

                // Builds a form-style body from the four strings in order, joining the values as
                // given, so callers must pass them already formatted.
                String data = "EmpId=" + arrayString[0] + "&FromDate=" + arrayString[1] + "&ToDate="
                        + arrayString[2] + "&Id=" + arrayString[3];

                byte[] byteData = data.getBytes(StandardCharsets.UTF_8);

                // Any exception while building or posting leaves response null, which
                // onPostExecute treats as a failed fetch.
                response = AppUtils.postBytes(URL, byteData);
                Log.e(TAG, "Result : " + response);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            shimmerView.stopShimmer();

            // Old rows are cleared before parsing, so a new search never mixes with the previous
            // range, and an empty or failed response leaves the list empty.
            reports.clear();
            adapter.notifyDataSetChanged();

            if (result != null) {
                try {
                    // The response must be a JSON object holding an EmpArrList array; a missing
                    // key raises JSONException, which is caught below, and any rows added so far
                    // are kept.
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray dataArray = resultObj.getJSONArray("EmpArrList");
                    if (dataArray.length() > 0) {
                        errorLayout.setVisibility(View.GONE);
                        dailyReportRecycler.setVisibility(View.VISIBLE);
                        filterIcon.setVisibility(View.VISIBLE);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject reportObject = dataArray.getJSONObject(i);
                            // Each element needs all six string fields; a missing one stops the
                            // loop at that element through the JSONException path.
                            DailyReport report = new DailyReport();
                            report.setId(reportObject.getString("Id"));
                            report.setDate(reportObject.getString("Date"));
                            report.setProject(reportObject.getString("Project"));
                            report.setTask(reportObject.getString("Task"));
                            report.setTime(reportObject.getString("Time"));
                            report.setRemarks(reportObject.getString("Remarks"));
                            reports.add(report);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty array shows the no-data message and hides the list, but leaves
                        // the filter icon as it was.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("No record found between selected date.");
                        dailyReportRecycler.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, an empty array or a JSONException, so the placeholder is
                // hidden in all three cases.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // A null result shows the error layout with whatever titles it currently has.
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, showing the placeholder while the
            // request is in progress.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            super.onPreExecute();
        }
    }
}
