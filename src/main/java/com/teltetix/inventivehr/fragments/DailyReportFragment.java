/*
 * Lets the signed-in employee enter task rows for one date and post them to the server as a daily
 * report. onCreateView reads the user session, shows today's date, seeds the list with one empty
 * ReportRow and routes the add, submit, back and date taps to onClick. On submit, every row with a
 * project and a total time becomes a JSON object, and SubmitReportTask posts them off the main
 * thread as form fields. On a true Status it clears the back stack and shows the report list. The
 * activity saved in onAttach is used everywhere, so the view must be built after attach.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.TaskEntryAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.ReportRow;
import com.teltetix.inventivehr.model.UserSession;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class DailyReportFragment extends Fragment implements View.OnClickListener {

    private Button addButton, submitButton;
    private TextView dateText, dateLabel, empNameText, empNameLabel, headerText, statusText;
    /**
     * Public and static, so it holds the view of whichever instance last ran onCreateView, which
     * reassigns it.
     */
    public static TextView totalTimeText;
    private TextView totalTimeLabel;
    private RecyclerView reportRecycler;
    private TaskEntryAdapter adapter;
    private ArrayList<ReportRow> reports;
    private FrameLayout rootLayout;
    private Typeface mediumFont;
    private Typeface regularFont;
    private Typeface boldFont;
    private LinearLayout backArrow, dateLayout;
    private String userId;
    private String empId;
    private String empName;
    /**
     * Starts null and is overwritten from the session in onCreateView.
     */
    private String empCode = null;
    private FragmentActivity activity;

    /**
     * Hides the host's action bar while this screen is visible; onStop shows it again, so the two
     * calls must stay paired. The cast requires an AppCompatActivity host.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        //finding count of backstack
        FragmentManager manager = activity.getSupportFragmentManager();
        // Read before the switch but used only by the back-arrow case.
        int count = manager.getBackStackEntryCount();

        switch (v.getId()) {
            case R.id.btnAdd:
                // Appends an empty row to the list the adapter shares, then rebinds the whole
                // list.
                reports.add(new ReportRow());
                adapter.notifyDataSetChanged();
                break;

            case R.id.btnSubmit:
                // Becomes true once any row is accepted, so a submit goes ahead even when other
                // rows were rejected. With three rows (project 0, no time, complete), two warnings
                // show and one object is sent.
                boolean anyRowValid = false;
               JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < reports.size(); i++) {
                    // A project id of 0 counts as no project, and it is checked before the time.
                    if (reports.get(i).getProjectId() == 0) {
                        AppUtils.showSnackbar(rootLayout, "You haven't select any project", 1000, getActivity().getResources().getColor(R.color.warning));
                    } else if (reports.get(i).getTotalTime() != null) {
                            JSONObject jsonObject = AppUtils.buildTimesheetJson(activity, reports.get(i));
                            //add json
                            try {
                                // Putting at index length() appends to the end of the array.
                                jsonArray.put(jsonArray.length(), jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        anyRowValid = true;
                    } else {
                        AppUtils.showSnackbar(rootLayout, "Please Set Total hour", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                }

                if (anyRowValid) {
                    // The element order must match data[0] to data[4] in doInBackground: a literal
                    // flag, employee id, the displayed date text, user id and the rows' JSON
                    // string.
                    String[] submitData = {"I", empId, dateText.getText().toString(), userId, jsonArray.toString()};

                    // The task keeps this activity only weakly, and only for its progress dialog.
                    new SubmitReportTask(activity).execute(submitData);
                }
                break;

            case R.id.backArrow:
                //pop the whole back stack
                for (int i = 0; i < count; i++) {
                    // Each call queues one pop, so count calls clear every entry present at the
                    // tap before the list fragment is added.
                    manager.popBackStack();
                }
                //show the report list
                AppUtils.addFragmentOnce(new DailyReportFragment2(), getParentFragmentManager(), R.id.layout_fragment);
                break;

            case R.id.layoutDate:
                // The picker opens on the current date. Calendar months are zero-based, hence the
                // +1 below: the third month arrives as 2 and is formatted as 3.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                    String selectedDate = AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year);
                    dateText.setText(AppUtils.convertNumericDateToDisplay(selectedDate));

                };

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, year, month, day);
                // The upper limit is today's millis, so no future date can be chosen.
                dialog.getDatePicker().setMaxDate(AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric()));
                // Back presses and outside taps will not close the picker.
                dialog.setCancelable(false);
                dialog.setTitle("Select the date");
                dialog.show();
                break;
        }
    }

    /**
     * As an inner class it reads the fragment's rootLayout, activity and isAdded state in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitReportTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;
        WeakReference<Context> contextRef;

        public SubmitReportTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... data) {
            // Stays null on any exception, which onPostExecute reports as "Server Not Responding".
            String result = null;
            try {
                // Each value is URL-encoded so an '&' or '=' inside the JSON cannot split the form
                // body. The body is sent as UTF-8 bytes.
                result = AppUtils.postBytes("https://hr.company.example/hrapi/api/ManageEmployeeDailyReport",
                        ("Flag=" + URLEncoder.encode(data[0], "UTF-8")
                                + "&EmpId=" + URLEncoder.encode(data[1], "UTF-8")
                                + "&ReportDate=" + URLEncoder.encode(data[2], "UTF-8")
                                + "&User_Id=" + URLEncoder.encode(data[3], "UTF-8")
                                + "&EmpDailyRptDetails=" + URLEncoder.encode(data[4], "UTF-8")).getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            //hide progress dialog
            AppUtils.dismissSafely(progressDialog);
            // The dialog is dismissed before this check, so it closes even if the fragment has
            // been detached.
            if (!isAdded()) return;
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);

                    // Only a true Status acts; false shows nothing. A missing key or a non-JSON
                    // body throws JSONException, which is only printed.
                    if (object.getBoolean("Status")) {
                        AppUtils.showSnackbar(rootLayout, "Daily Report Submitted Successfully", 1000, getActivity().getResources().getColor(R.color.success));

                        //back
                        new Handler().postDelayed(() -> {
                            // Checked again because the fragment may be detached during the 1200
                            // ms wait after the success message.
                            if (!isAdded()) return;
                            //pop the whole back stack
                            FragmentManager manager = activity.getSupportFragmentManager();
                            int count = manager.getBackStackEntryCount();
                            // Same back-stack clearing as the back arrow, so a successful submit
                            // also ends on the report list.
                            for (int i = 0; i < count; i++) {
                                manager.popBackStack();
                            }
                            //show the report list
                            AppUtils.addFragmentOnce(new DailyReportFragment2(), getParentFragmentManager(), R.id.layout_fragment);
                        }, 1200);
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
            // Runs on the main thread before doInBackground. The context can be null here if the
            // weak reference has been cleared.
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_report, container, false);

        rootLayout = v.findViewById(R.id.rootLayout);


        reportRecycler = v.findViewById(R.id.reportRecycler);
        addButton = v.findViewById(R.id.btnAdd);
        submitButton = v.findViewById(R.id.btnSubmit);
        dateLayout = v.findViewById(R.id.layoutDate);
        dateLabel = v.findViewById(R.id.lblDate);
        dateText = v.findViewById(R.id.txtDate);
        empNameLabel = v.findViewById(R.id.lblEmpName);
        empNameText = v.findViewById(R.id.txtEmpName);
        totalTimeLabel = v.findViewById(R.id.lblTotalTime);
        totalTimeText = v.findViewById(R.id.txtTotalTime);

        // Seeded with one blank row so the form opens with an entry ready.
        reports = new ArrayList<>();
        reports.add(new ReportRow());

        // The adapter gets the same list instance that onClick extends and reads at submit.
        adapter = new TaskEntryAdapter(activity, rootLayout, reports);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        reportRecycler.setLayoutManager(layoutManager);
        // Item changes do not resize the RecyclerView, so its own size is not recomputed.
        reportRecycler.setHasFixedSize(true);
        reportRecycler.setAdapter(adapter);

        // Fonts are loaded from assets on every view creation.
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        backArrow = v.findViewById(R.id.backArrow);
        headerText = v.findViewById(R.id.txtHeader);
        statusText = v.findViewById(R.id.txtStatus);

        headerText.setTypeface(boldFont);
        statusText.setTypeface(mediumFont);
        empNameLabel.setTypeface(regularFont);
        empNameText.setTypeface(mediumFont);
        dateLabel.setTypeface(regularFont);
        dateText.setTypeface(mediumFont);
        totalTimeLabel.setTypeface(regularFont);
        totalTimeText.setTypeface(mediumFont);


        //check weather the network is available or not
        if (AppUtils.isNetworkAvailable(activity)) {
            // Connectivity is checked once here and never refreshed while the screen is open.
            statusText.setText("Online");
            statusText.setTextColor(getActivity().getResources().getColor(R.color.success));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_online, 0, 0, 0);
        } else {
            statusText.setText("Offline");
            statusText.setTextColor(Color.parseColor("#FF9d9d9d"));
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot, 0, 0, 0);
        }

        //on click
        backArrow.setOnClickListener(this);
        UserSession user = UserDao.getInstance().getUser(activity);
        // These session values are kept in fields because the submit case sends userId and empId.
        userId = user.getUserId();
        empId = user.getEmpId();
        empName = user.getEmpName();
        empCode = user.getEmpCode();
        // Shows the name followed by the code in parentheses, for example "Name (Code)".
        empNameText.setText(empName + " (" + empCode + ")");
        // This display-form text is what submit later sends as ReportDate, and the date picker
        // overwrites it.
        dateText.setText(AppUtils.convertNumericDateToDisplay(AppUtils.getTodayNumeric()));


        addButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        return v;
    }

}
