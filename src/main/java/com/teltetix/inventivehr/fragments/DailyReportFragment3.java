/*
 * Screen for reviewing and resubmitting one employee's daily report. onCreateView wires the views,
 * fills the list with one blank DailyReport and reads the report Id and Date from the arguments
 * and the employee from the session. It then starts LoadReportTask, which replaces that list with
 * the server's rows and sums their hours into totalTimeText. Submit turns every row into JSON and
 * UpdateReportTask posts it with flag "U"; on success it waits 800 ms, pops the whole back stack
 * and shows DailyReportFragment2, as the back arrow does at once. reportList is shared by the
 * fragment, the adapter and both tasks' onPostExecute, and activity is set in onAttach before any
 * of them run.
 */
package com.teltetix.inventivehr.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.TaskEntryAdapter2;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.DailyReport;
import com.teltetix.inventivehr.model.UserSession;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyReportFragment3 extends Fragment implements View.OnClickListener {
    private FragmentActivity activity;
    private LinearLayout backArrow;

    private RecyclerView reportRecycler;
    private TextView dateLabel, empNameLabel, totalTimeLabel, empNameText, dateText;
    /**
     * Static, so it always points at the view created by the most recent onCreateView of any
     * instance.
     */
    public static TextView totalTimeText;
    private TaskEntryAdapter2 adapter;
    private ArrayList<DailyReport> reportList;
    /**
     * reportId starts empty so the load request still has an Id value when no arguments are
     * passed; reportDate has no default and stays null then.
     */
    private String reportId = "", empId, userId, empName, empDesignation = null;
    private FrameLayout rootLayout;
    //FONT
    private Typeface regularFont, mediumFont, boldFont;
    //STATUS
    private TextView header, statusText;
    private Bundle bundleArgs = null;
    private String reportDate;

    @Override
    public void onResume() {
        // The action bar is hidden while this screen is resumed and shown again in onStop, so the
        // two calls must stay paired.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity; every later
        // use of activity relies on this assignment.
        activity = (FragmentActivity) context;

    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The count is read once before popping: popBackStack is asynchronous, so the loop queues
        // one pop per entry that exists now, emptying the stack before the report list is added.
        int count = fm.getBackStackEntryCount();

        switch (v.getId()) {
            case R.id.backArrow:
                for (int i = 0; i < count; ++i) {
                    fm.popBackStack();
                }
                AppUtils.addFragmentOnce(new DailyReportFragment2(), getParentFragmentManager(), R.id.layout_fragment);

                break;
            case R.id.btnSubmit:
                JSONArray arr = new JSONArray();
                // Entries go into the array at the same index they have in reportList, so the
                // server receives rows in on-screen order; a failed put is only logged and leaves
                // that slot out.
                for (int i = 0; i < reportList.size(); i++) {
                    JSONObject obj = AppUtils.buildDailyReportJson(activity, reportList.get(i));
                    try {
                        arr.put(i, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Send the report once, after all entries have been collected
                if (!reportList.isEmpty()) {
                    // Positions match what UpdateReportTask.doInBackground reads: flag, user id,
                    // display-format date, employee id, then the JSON array text.
                    String[] args = {"U", userId, AppUtils.convertNumericDateToDisplay(reportDate), empId, arr.toString()};
                    new UpdateReportTask(activity).execute(args);
                }
                break;
            case R.id.txtDate:
                final Calendar cal = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based, so picking 5 March gives selectedMonth
                        // 2 and formatDate receives (5, 3, year).
                        String selectedDate = AppUtils.formatDate(selectedDay, selectedMonth + 1, selectedYear);
                        selectedDate = AppUtils.convertNumericDateToDisplay(selectedDate);
                        // Only the shown text changes here; the date sent on submit still comes
                        // from reportDate.
                        dateText.setText(selectedDate);

                    }
                };

                // Creating DatePickerDialog opened at the current date.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is also zero-based, so it is passed to the dialog without
                // adjustment.
                DatePickerDialog dpDialog = new DatePickerDialog(activity, datePickerListener, year, month, day);
                // Not cancelable, so the dialog closes only through its own buttons.
                dpDialog.setCancelable(false);
                dpDialog.setTitle("Select the date");
                dpDialog.show();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_daily_report, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        reportRecycler = view.findViewById(R.id.reportRecycler);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        dateLabel = view.findViewById(R.id.lblDate);
        dateText = view.findViewById(R.id.txtDate);
        empNameLabel = view.findViewById(R.id.lblEmpName);
        empNameText = view.findViewById(R.id.txtEmpName);
        totalTimeLabel = view.findViewById(R.id.lblTotalTime);
        totalTimeText = view.findViewById(R.id.txtTotalTime);

        // Fonts are read from assets again each time the view is created.
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        backArrow = view.findViewById(R.id.backArrow);
        header = view.findViewById(R.id.txtHeader);
        statusText = view.findViewById(R.id.txtStatus);
        header.setTypeface(boldFont);
        statusText.setTypeface(mediumFont);
        empNameLabel.setTypeface(regularFont);
        empNameText.setTypeface(mediumFont);
        dateLabel.setTypeface(regularFont);
        dateText.setTypeface(mediumFont);
        totalTimeLabel.setTypeface(regularFont);
        totalTimeText.setTypeface(mediumFont);


        // Connectivity is checked once, when the view is built; the label does not change later.
        if (AppUtils.isNetworkAvailable(activity)) {
            statusText.setText("Online");
            statusText.setTextColor(getActivity().getResources().getColor(R.color.success));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_online, 0, 0, 0);
        } else {
            statusText.setText("Offline");
            statusText.setTextColor(Color.parseColor("#FF9d9d9d"));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot, 0, 0, 0);
        }

        backArrow.setOnClickListener(this);
        dateText.setOnClickListener(this);

        reportList = new ArrayList<>();
        // A single blank entry gives the list one editable row before the load finishes;
        // LoadReportTask clears it when its result arrives.
        reportList.add(new DailyReport());
        adapter = new TaskEntryAdapter2(activity, rootLayout, reportList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        reportRecycler.setLayoutManager(mLayoutManager);
        // onDraw is overridden with an empty body, so no divider line is painted.
        reportRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        reportRecycler.setItemAnimator(new DefaultItemAnimator());
        reportRecycler.setHasFixedSize(true);
        reportRecycler.setAdapter(adapter);

        bundleArgs = getArguments();
        if (bundleArgs != null) {
            // With arguments present but a key missing, getString returns null and overwrites the
            // defaults.
            reportId = bundleArgs.getString("Id");
            reportDate = bundleArgs.getString("Date");
        }

        UserSession userSession = UserDao.getInstance().getUser(activity);
        empId = userSession.getEmpId();
        userId = userSession.getUserId();
        empName = userSession.getEmpName();
        empDesignation = userSession.getDesignation();
        // Shown as "Name (Designation)"; a null designation prints as "null" through string
        // concatenation.
        empNameText.setText(empName + " (" + empDesignation + ")");

        // The same date is sent as FromDate and ToDate so the query covers exactly one day;
        // positions match LoadReportTask.doInBackground.
        String[] args = {reportId, empId, AppUtils.convertNumericDateToDisplay(reportDate), AppUtils.convertNumericDateToDisplay(reportDate)};
        new LoadReportTask(activity).execute(args);

        btnSubmit.setOnClickListener(this);
        return view;
    }

    private class UpdateReportTask extends AsyncTask<String, String, String> {
        /**
         * Held weakly so the pending task does not keep the activity alive; it is only read in
         * onPreExecute to build the progress dialog.
         */
        WeakReference<Context> contextRef;
        Dialog progressDialog;

        public UpdateReportTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Indexes follow the args array built in onClick.
            String flag = params[0];
            String userId = params[1];
            String date = params[2];
            String empId = params[3];
            String empReport = params[4];
            String result = null;
            try {
                String enc = StandardCharsets.UTF_8.name();
                // Builds a form-encoded body; each value is percent-encoded as UTF-8 so the JSON's
                // quotes, braces and ampersands cannot break the field boundaries.
                String data = "Flag=" + URLEncoder.encode(flag, enc) + "&EmpId=" + URLEncoder.encode(empId, enc) + "&ReportDate=" + URLEncoder.encode(date, enc) +
                        "&User_Id=" + URLEncoder.encode(userId, enc) + "&EmpDailyRptDetails=" + URLEncoder.encode(empReport, enc);

                result = AppUtils.postBytes("https://hr.example/hrapi/api/ManageEmployeeDailyReport", data.getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check so it closes even when the fragment
            // has already left its activity.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) return;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws when "Status" is missing, landing in the JSONException
                    // catch; a false status shows nothing.
                    boolean isSuccess = jsonObject.getBoolean("Status");
                    if (isSuccess) {
                        AppUtils.showSnackbar(rootLayout, "Daily Report Updated Successfully", 1000, getActivity().getResources().getColor(R.color.success));
                        // The Handler is created on the main thread here, so run() executes there;
                        // 800 ms lets the 1000 ms snackbar be seen before navigating.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment can be removed during the
                                // delay, and getParentFragmentManager would then throw.
                                if (!isAdded()) return;
                                FragmentManager fm = activity.getSupportFragmentManager();
                                int count = fm.getBackStackEntryCount();
                                for (int i = 0; i < count; ++i) {
                                    fm.popBackStack();
                                }
                                AppUtils.addFragmentOnce(new DailyReportFragment2(), getParentFragmentManager(), R.id.layout_fragment);
                            }
                        }, 800);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so progressDialog exists before
            // onPostExecute dismisses it.
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }
    }

    private class LoadReportTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        Dialog progressDialog;

        public LoadReportTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String reportId = params[0];
            String empId = params[1];
            String fromDate = params[2];
            // fromDate and toDate are the same value, built in onCreateView.
            String toDate = params[3];
            String result = null;
            try {
                String enc = StandardCharsets.UTF_8.name();
                String data =
                        "Id=" + URLEncoder.encode(reportId, enc) + "&EmpId=" + URLEncoder.encode(empId, enc) +
                                "&FromDate=" + URLEncoder.encode(fromDate, enc) +
                                "&ToDate=" + URLEncoder.encode(toDate, enc);

                result = AppUtils.postBytes("https://hr.example/hrapi/api/GetEmployeeDailyReport", data.getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the isAdded check, as in UpdateReportTask.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) return;
            // The list is emptied before the result is checked, so a null result or a parse error
            // still removes the seeded blank row from the data.
            reportList.clear();
            double totalTime = 0;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws if "EmpArrList" is absent; an empty array leaves the
                    // list empty and totalTimeText unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("EmpArrList");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            DailyReport report = new DailyReport();
                            report.setProject(jsonObj.getString("Project"));
                            report.setId(jsonObj.getString("Id"));
                            // Set on every row, so the last row's date is what remains displayed.
                            dateText.setText(jsonObj.getString("Date"));
                            report.setTask(jsonObj.getString("Task"));
                            // Hours are converted once and added to the running total; the raw
                            // Time string is kept on the report for editing.
                            double rowHours = AppUtils.timeToHours(jsonObj.getString("Time"));
                            report.setTime(jsonObj.getString("Time"));
                            totalTime += rowHours;
                            // "#.##" keeps at most two decimals and drops trailing zeros: a total
                            // of 2.0 shows "2", 3.75 shows "3.75", and 1.333 shows "1.33".
                            totalTimeText.setText(new DecimalFormat("#.##").format(totalTime));
                            // A missing key makes getString throw, which ends the loop; rows added
                            // before it stay in the list.
                            report.setRemarks(jsonObj.getString("Remarks"));
                            reportList.add(report);
                            // The adapter is notified after every added row, so the list is
                            // refreshed once per row.
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // contextRef may already be cleared here; what showProgressDialog does with a null
            // context is decided in AppUtils.
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }
    }

}
