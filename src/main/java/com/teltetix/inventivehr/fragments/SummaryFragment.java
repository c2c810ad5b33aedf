/*
 * Loads an employee's attendance records for a date range and shows them in a list. On creation it
 * reads the stored user's employee id and, if a network is available, starts AttendanceSummaryTask
 * for the range from ten days ago to today; otherwise it shows the shimmer placeholder and then
 * the error panel. onClick toggles the filter panel, opens the date pickers and checks the chosen
 * range before starting the same task. The task posts the request in the background, then parses
 * the reply on the UI thread into AttendanceSummary objects for a SummaryAdapter, switching
 * between the list, shimmer and error views.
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
import com.teltetix.inventivehr.adapter.SummaryAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.AttendanceSummary;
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

/**
 * Every click on the header, filter and date views is sent to onClick and told apart by view id;
 * the action bar is hidden from onResume until onStop.
 */
public class SummaryFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SummaryFragment.class.getSimpleName();
    private TextView fromDateText, toDateText, headerText, currentMonthText, errorTitleText, errorSubTitleText;
    private LinearLayout toDateLayout, fromDateLayout, backArrow, filterLayout, errorLayout;
    private FragmentActivity activity;
    private Date startDate;
    private RecyclerView recyclerView;
    private String employeeId;
    private SummaryAdapter adapter;
    private ImageView filterIcon;
    private Calendar calendar;
    private ArrayList<AttendanceSummary> summaryList;
    private ImageButton searchButton;
    private ShimmerFrameLayout shimmerLayout;

    /**
     * Both strings are parsed with the same pattern, and the month abbreviation follows the
     * default locale, so they must be in the display form the date pickers write. A null input, a
     * parse failure (caught) or an equal date gives false. For example, the 10th against the 9th
     * of the same month gives true; the same day twice gives false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd-MMM-yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);

            // true only when the start date lies after the end date
            if (startDate != null && endDate != null) {
                Date startingDate = df.parse(startDate);
                Date endingDate = df.parse(endDate);
                return startingDate.compareTo(endingDate) > 0;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    @Override
    public void onPause() {
        // Stops the placeholder animation while paused; onResume starts it again.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerLayout.startShimmer();

        // The cast requires the host to be an AppCompatActivity; the action bar stays hidden while
        // this fragment is resumed and onStop shows it again.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept as the Context for the task, the date dialogs and the navigation in
        // onClick; the cast requires a FragmentActivity host.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog dialog;
        Calendar calendar;
        switch (v.getId()) {
            case R.id.filter:
                // Only VISIBLE and GONE are switched; a panel that is INVISIBLE is left as it is.
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.GONE);
                } else if (filterLayout.getVisibility() == View.GONE) {
                    filterLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnSearch:
                // Checks run in order: empty From, empty To, then From after To. A request starts
                // only when all three pass, using the displayed date strings and "12" as the
                // fourth task argument.
                if (fromDateText.getText().toString().isEmpty()) {
                    AppUtils.showSnackbar(v, "Please enter From Date", 1000, this.getActivity().getResources().getColor(R.color.warning));
                } else if (toDateText.getText().toString().isEmpty()) {
                    AppUtils.showSnackbar(v, "Please enter To Date", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (SummaryFragment.isDateAfter(fromDateText.getText().toString(), toDateText.getText().toString())) {
                    AppUtils.showSnackbar(v, "From date can not be greater than To date", 1000, getActivity().getResources().getColor(R.color.warning));
                } else {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        new AttendanceSummaryTask(activity).execute(employeeId, fromDateText.getText().toString(), toDateText.getText().toString(), "12");
                    } else {
                        // When offline, no request is made; the shimmer runs for one second and
                        // then the error panel appears.
                        shimmerLayout.setVisibility(View.VISIBLE);
                        shimmerLayout.startShimmer();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    }
                }
                break;
            case R.id.layoutFromDate:
                AppUtils.hideKeyboard(activity);
                // A new local Calendar hides the field, so the dialog opens on today and not on
                // the date ten days back.
                calendar = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener fromDateCallBack = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months start at zero, so picking the first month gives 0 and
                        // it is passed on as 1.
                        String date = AppUtils.formatDate(dayOfMonth, month + 1, year);
                        fromDateText.setText(AppUtils.convertNumericDateToDisplay(date));
                    }
                };

                dialog = new DatePickerDialog(activity, fromDateCallBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The latest date the picker allows is today, so a future From date cannot be
                // picked.
                long latestFromDate = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
                dialog.getDatePicker().setMaxDate(latestFromDate);
                dialog.setCancelable(false);
                dialog.setTitle("Select the date");
                dialog.show();
                break;
            case R.id.layoutToDate:
                AppUtils.hideKeyboard(activity);
                calendar = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener toDateSetListner = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        String date = AppUtils.formatDate(dayOfMonth, month + 1, year);
                        toDateText.setText(AppUtils.convertNumericDateToDisplay(date));
                    }
                };

                dialog = new DatePickerDialog(activity, toDateSetListner, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The To date has the same limit of today as the From date.
                long maxLong = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
                dialog.getDatePicker().setMaxDate(maxLong);
                dialog.setCancelable(false);
                dialog.setTitle("Select the date");
                dialog.show();
                break;
            case R.id.backArrow:
                // Back starts HomeActivity and finishes the host activity instead of popping a
                // back stack.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        FrameLayout rootLayout = view.findViewById(R.id.rootLayout);
        shimmerLayout = view.findViewById(R.id.shimmer_view);
        errorLayout = view.findViewById(R.id.layoutError);
        errorTitleText = view.findViewById(R.id.errorTitle);
        errorSubTitleText = view.findViewById(R.id.errorSubTitle);
        currentMonthText = view.findViewById(R.id.txt_currentmonth);
        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        toDateText = view.findViewById(R.id.txtToDate);
        fromDateText = view.findViewById(R.id.txtFromDate);
        filterIcon = view.findViewById(R.id.filter);
        filterLayout = view.findViewById(R.id.layoutFilter);
        recyclerView = view.findViewById(R.id.summaryRecycler);
        fromDateLayout = view.findViewById(R.id.layoutFromDate);
        toDateLayout = view.findViewById(R.id.layoutToDate);
        searchButton = view.findViewById(R.id.btnSearch);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        headerText.setTypeface(typeface);

        // The calendar field is moved back ten days, and its time becomes the start of the first
        // range loaded.
        calendar = Calendar.getInstance(); // creates calendar
        calendar.add(Calendar.DAY_OF_YEAR, -10); // subtracts 10 days
        startDate = calendar.getTime(); // returns new date object, 10 days in the past

        UserSession user = UserDao.getInstance().getUser(activity);
        user.getName();
        // This employee id goes into every request the fragment makes; the user returned by
        // UserDao is used without a null check.
        employeeId = user.getEmpId();
        currentMonthText.setText(AppUtils.getMonthName(AppUtils.getMonthNumber(new Date()))  + " , " + AppUtils.getYear(new Date()));

        // The first load asks for startDate through today, with both dates turned into the display
        // form the date pickers also write.
        if (AppUtils.isNetworkAvailable(activity)) {
            new AttendanceSummaryTask(activity)
                    .execute(employeeId, AppUtils.convertNumericDateToDisplay(AppUtils.formatNumericDate(startDate)),
                            AppUtils.convertNumericDateToDisplay(AppUtils.getTodayNumeric()), "12");
        } else {
            // When offline at creation, the filter icon and month label are hidden too, so no
            // search can be started, and the error panel appears after three seconds.
            filterIcon.setVisibility(View.GONE);
            currentMonthText.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
        backArrow.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        return view;
    }

    /**
     * A non-static inner task that changes the fragment's views directly in onPreExecute and
     * onPostExecute. The execute arguments are, in order: employee id, start date, end date and
     * the LessHours value.
     */
    private class AttendanceSummaryTask extends AsyncTask<String, String, String> {
        public AttendanceSummaryTask(Context activity) {
            WeakReference<Context> context = new WeakReference<Context>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                String postUrl = "https://hr.example/hrapi/api/AttendaneSummary";
                // The values are joined into a form body as given, so the order of the execute
                // arguments must match these keys.
                String postData = "EmpId=" + strings[0] + "&StartDate=" + strings[1] + "&EndDate=" + strings[2] + "&LessHours=" + strings[3];

                byte[] postDataBytes = postData.getBytes(StandardCharsets.UTF_8);
                // Any exception leaves result null, which onPostExecute treats as a failed
                // request.
                result = AppUtils.postBytes(postUrl, postDataBytes);
                Log.e(TAG, "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            shimmerLayout.stopShimmer();
            // A non-null reply is parsed; a null reply is handled in the else branch below.
            if (s != null) {

                JSONObject attendanceObject;
                JSONArray attendanceList;
                try {
                    attendanceObject = new JSONObject(s.trim());
                    // A reply without "attendanceList" throws JSONException, caught below. Any
                    // list shown earlier stays, and only the shimmer is hidden.
                    attendanceList = attendanceObject.getJSONArray("attendanceList");
                    if (attendanceList.length() > 0) {
                        // A new list is made on each load, so a new search replaces the old rows
                        // instead of adding to them.
                        summaryList = new ArrayList<>();
                        errorLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < attendanceList.length(); i++) {
                            JSONObject summaryObject = attendanceList.getJSONObject(i);
                            AttendanceSummary summary = new AttendanceSummary();
                            // If any record lacks one of these four keys, getString throws and the
                            // whole parse stops, so no partial list is shown.
                            summary.setCheckInDate(summaryObject.getString("CheckInDate"));
                            summary.setCheckInTime(summaryObject.getString("CheckInTime"));
                            summary.setCheckOutTime(summaryObject.getString("CheckOutTime"));
                            summary.setWorkingHours(summaryObject.getString("WorkingHours"));
                            summaryList.add(summary);

                        }


                        // A new adapter is built and attached for each successful load.
                        adapter = new SummaryAdapter(summaryList, activity, getParentFragmentManager());
                        AppUtils.setupRecyclerView(activity, recyclerView, adapter);
                    } else {
                        // An empty array counts as a valid reply with no rows; the error panel
                        // shows a no-data message and the list is hidden.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitleText.setText("No Data Found!");
                        errorSubTitleText.setText("No record found between selected date.");
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The shimmer is hidden whether parsing succeeded or failed.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            } else {
                // After a failed request the shimmer runs for three seconds, but the error panel
                // is shown at once, with whatever title it already holds.
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }
                }, 3000);
                errorLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old list is hidden and the shimmer is started before the background request
            // begins.
            recyclerView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        }
    }
}
