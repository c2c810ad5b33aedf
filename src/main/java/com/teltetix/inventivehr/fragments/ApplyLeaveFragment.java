/*
 * Builds the leave form and loads the employee's leave balances into horizontal tiles with
 * LeaveBalanceTask. It recomputes the number of days whenever a date or the apply-for choice
 * changes. Apply runs updateDays, checks the fields in a fixed order and posts eight values
 * through ApplyLeaveTask, whose answer goes to AppUtils.showSaveResult. The action bar is hidden
 * while the fragment is resumed and shown again when it stops.
 */
package com.teltetix.inventivehr.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.LeaveTypeAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.LeaveType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies for leave: the leave types with their balances as tiles, apply-for, the date range with
 * its number of days, an alternate mobile number and the purpose. On success it shows
 * ActionDoneFragment("Leave").
 */
public class ApplyLeaveFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ApplyLeaveFragment.class.getSimpleName();
    // Apply-for texts and the codes GetLeaveList answers for them.
    private static final String[] APPLY_FOR = {"Full Day", "Half Day-AM (For Noon)", "Half Day-PM (After Noon)"};
    /**
     * Index-aligned with APPLY_FOR: the spinner position picks both, so position 1 sends HDAM.
     * Both arrays must keep the same order and length.
     */
    private static final String[] APPLY_FOR_CODES = {"FD", "HDAM", "HDPM"};
    private FragmentActivity activity;
    private FrameLayout rootLayout;
    private TextView txtFromDate, txtToDate, txtNoOfDays;
    private EditText edtAlternateMobile, edtPurpose;
    private Spinner applyForSpinner;
    /**
     * Shared by reference with LeaveTypeAdapter; LeaveBalanceTask appends to it and then notifies
     * the adapter.
     */
    private ArrayList<LeaveType> leaveTypes = new ArrayList<>();
    private LeaveTypeAdapter leaveTypeAdapter;
    /**
     * noOfDays is set only by updateDays and is sent as it is; it stays empty until both dates are
     * picked.
     */
    private String empId = "", noOfDays = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other context throws ClassCastException here.
        activity = (FragmentActivity) context;
    }

    /**
     * The layout carries its own header with a back arrow, so the bar is hidden here and onStop
     * brings it back; the host must have a support action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_leave, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        txtFromDate = view.findViewById(R.id.txtFromDate);
        txtToDate = view.findViewById(R.id.txtToDate);
        txtNoOfDays = view.findViewById(R.id.txtNoOfDays);
        edtAlternateMobile = view.findViewById(R.id.edtAlternateMobile);
        edtPurpose = view.findViewById(R.id.edtPurpose);
        applyForSpinner = view.findViewById(R.id.spinnerApplyFor);
        RecyclerView leaveTypeRecycler = view.findViewById(R.id.recyclerLeaveType);

        // The closed spinner uses spinner_item_type and the open list uses spinner_item_type_list.
        ArrayAdapter<String> applyForAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_type, APPLY_FOR);
        applyForAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
        applyForSpinner.setAdapter(applyForAdapter);
        // Switching between full and half day rescales the day count at once.
        applyForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDays();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        leaveTypeAdapter = new LeaveTypeAdapter(leaveTypes, activity, getParentFragmentManager());
        // Tiles scroll sideways; the adapter tracks which tile is selected.
        leaveTypeRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        leaveTypeRecycler.setAdapter(leaveTypeAdapter);

        empId = UserDao.getInstance().getUser(activity).getEmpId();
        // Fetched on every view creation, once empId is known.
        new LeaveBalanceTask().execute(empId);

        view.findViewById(R.id.backArrow).setOnClickListener(this);
        view.findViewById(R.id.layoutFromDate).setOnClickListener(this);
        view.findViewById(R.id.layoutToDate).setOnClickListener(this);
        view.findViewById(R.id.btnApply).setOnClickListener(this);
        return view;
    }

    // Shows the number of days once both dates are set; a half day counts 0.5 per day.
    private void updateDays() {
        // If either date is empty, nothing is computed and noOfDays keeps its last value.
        if (txtFromDate.getText().length() == 0 || txtToDate.getText().length() == 0) return;
        // Full Day (position 0) counts each day as 1, and both half-day choices count 0.5.
        // Example: if daysBetween gives 3 for the range, Half Day-PM makes 1.5.
        double days = AppUtils.daysBetween(txtFromDate.getText().toString(), txtToDate.getText().toString())
                * (applyForSpinner.getSelectedItemPosition() == 0 ? 1 : 0.5);
        // Whole results drop the decimal: 3.0 shows "3", while 1.5 stays "1.5".
        noOfDays = days == Math.floor(days) ? String.valueOf((int) days) : String.valueOf(days);
        txtNoOfDays.setText("No. of Days: " + noOfDays);
    }

    private void pickDate(final TextView target, String minDate) {
        AppUtils.hideKeyboard(activity);
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months run from 0 to 11, so 1 is added before formatting; the display
                // text is what later gets posted.
                target.setText(AppUtils.convertNumericDateToDisplay(AppUtils.formatDate(dayOfMonth, monthOfYear + 1, year)));
                updateDays();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The From picker has no minimum; the To picker cannot go earlier than the chosen From
        // date.
        if (!minDate.isEmpty()) {
            dialog.getDatePicker().setMinDate(AppUtils.parseDisplayDateMillis(minDate));
        }
        dialog.setTitle("Select the date");
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
                // Back pops this form off the host's back stack.
                activity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.layoutFromDate:
                pickDate(txtFromDate, "");
                break;
            case R.id.layoutToDate:
                pickDate(txtToDate, txtFromDate.getText().toString());
                break;
            case R.id.btnApply:
                // Recomputed first, so noOfDays matches the current spinner choice and dates.
                updateDays();
                // Null when no tile is selected.
                LeaveType leaveType = leaveTypeAdapter.getSelectedItem();
                String message = null;
                // Only the first failing check is reported, in this order: type, from date, to
                // date, mobile, purpose.
                if (leaveType == null) message = "Please Select Leave Type";
                else if (txtFromDate.getText().length() == 0) message = "Please Select From Date";
                else if (txtToDate.getText().length() == 0) message = "Please Select To Date";
                else if (edtAlternateMobile.getText().toString().trim().isEmpty()) message = "Please Enter Alternate Mobile No.";
                else if (edtPurpose.getText().toString().trim().isEmpty()) message = "Please Enter Purpose";
                if (message != null) {
                    AppUtils.showSnackbar(rootLayout, message, 1000, getResources().getColor(R.color.warning));
                } else {
                    // The argument order is fixed: doInBackground reads params 0 to 7 as EmpId,
                    // type code, apply-for code, from date, to date, days, mobile and purpose.
                    new ApplyLeaveTask().execute(empId, leaveType.getCode(), APPLY_FOR_CODES[applyForSpinner.getSelectedItemPosition()],
                            txtFromDate.getText().toString(), txtToDate.getText().toString(), noOfDays,
                            edtAlternateMobile.getText().toString().trim(), edtPurpose.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Posts EmpId to GetLeaveBalance and shows "leaveBalanceList" as tiles.
     */
    private class LeaveBalanceTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Sends a form-style body such as "EmpId=E7" as UTF-8 bytes.
            return AppUtils.postBytes("https://hr.example/hrapi/api/GetLeaveBalance", ("EmpId=" + strings[0]).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        protected void onPostExecute(String result) {
            // A null body means no answer came back; the tiles stay empty.
            if (result == null) {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getResources().getColor(R.color.warning));
                return;
            }
            try {
                // Expects an object with a leaveBalanceList array whose entries carry LeaveCode,
                // LeaveName, Balance and LeaveTypeImg as strings.
                JSONArray array = new JSONObject(result).getJSONArray("leaveBalanceList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    LeaveType leaveType = new LeaveType();
                    leaveType.setCode(obj.getString("LeaveCode"));
                    leaveType.setName(obj.getString("LeaveName"));
                    leaveType.setCount(obj.getString("Balance"));
                    leaveType.setImage(obj.getString("LeaveTypeImg"));
                    leaveTypes.add(leaveType);
                }
                leaveTypeAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A malformed entry stops the loop; entries parsed before it stay in the list, but
                // the adapter is not notified and no message is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the request to ApplyLeave. "Status" true opens ActionDoneFragment with the "Message",
     * which holds the leave id between its first two dots; otherwise the Message is shown.
     */
    private class ApplyLeaveTask extends AsyncTask<String, String, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and closed in onPostExecute, whatever the result.
            progressDialog = AppUtils.showProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // The field names map one-to-one to params 0 to 7, in the order onClick passed them.
            String data = "EmpId=" + params[0] + "&LeaveType=" + params[1] + "&LeaveApplyFor=" + params[2] + "&FromDate=" + params[3]
                    + "&ToDate=" + params[4] + "&NoOfDays=" + params[5] + "&AlternateMobile=" + params[6] + "&Purpose=" + params[7];
            String result = AppUtils.postBytes("https://hr.example/hrapi/api/ApplyLeave", data.getBytes(StandardCharsets.UTF_8));
            // The raw server answer goes to the error log under TAG.
            Log.e(TAG, "Result : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the result is handed to showSaveResult with the Leave label.
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showSaveResult(result, "Leave", rootLayout, getParentFragmentManager());
        }
    }
}
