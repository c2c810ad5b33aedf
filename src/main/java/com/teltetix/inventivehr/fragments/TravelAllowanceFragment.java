/*
 * Lets a user pick one of the employees who report to them, choose a recent date, enter a distance
 * and a remark, and post that as a travel allowance entry. onCreateView binds the views, fills in
 * today's date and starts EmployeeListTask. That task's result fills the two parallel lists behind
 * the spinner, and the spinner listener keeps selectedEmployeeId in step with the chosen row. On
 * submit, onClick checks the form and passes the spinner id, date, distance, remark and the
 * session's empId to TravelAllowanceSaveTask. On success that task shows ActionDoneFragment after
 * a short delay; without a network at creation, the error layout replaces the form.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelAllowanceFragment extends Fragment implements View.OnClickListener {
    private LinearLayout backArrow;
    private TextView headerText;
    private TextView dateText, totalTimeLabel, employeeNameLabel, dateLabel;
    private EditText remarkField;
    private Button submitButton;
    private TextView messageText, messageText2;
    private Typeface regularFont, boldFont;
    private String empId;
    private FragmentActivity activity;
    private LinearLayout dateLayout;
    /**
     * Bound in onCreateView; its text is checked for emptiness on submit and sent as TA_DISTANCE.
     */
    public static EditText totalTimeField;
    private List<String> employeeNames = new ArrayList<>();
    private List<Integer> employeeIds = new ArrayList<>(); // by spinner position: names may repeat
    private Spinner employeeSpinner;
    /**
     * Sent as TA_EMP_ID; stays "0" until the spinner listener reports a row, for example when the
     * employee list never loaded.
     */
    private String selectedEmployeeId = "0";
    private LinearLayout controlLayout, errorLayout, contentLayout;
    private FrameLayout rootLayout;


    /**
     * Hides the host activity's action bar while this screen is resumed; onStop shows it again, so
     * the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Restores the action bar hidden in onResume once the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Builds the spinner adapter over employeeNames; it is called only after EmployeeListTask has
     * filled both lists, so every position has a matching entry in employeeIds.
     */
    void setupEmployeeSpinner(Typeface typeface) {
        SpinnerArrayAdapter<String> arrayAdapter = new SpinnerArrayAdapter<String>(activity,
                R.layout.spinner_item_type, employeeNames) {
            // Both overrides restyle the row the base adapter produced, so the open dropdown and
            // the closed spinner both show boldFont.
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // Style the dropdown item
                TextView textView = (TextView) view;
                textView.setTypeface(boldFont);
                return view;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Style the selected (shown) item
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTypeface(boldFont);
                return view;
            }
        };


        // The dropdown rows use a different layout from the item shown in the closed spinner.
        arrayAdapter.setDropDownLayout(R.layout.spinner_item_type_list);
        employeeSpinner.setAdapter(arrayAdapter);
        employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes both lists, which were appended together row by row; with
                // names [A, A] and ids [7, 9], position 1 yields "9" even though the names match.
                selectedEmployeeId = String.valueOf(employeeIds.get(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast to FragmentActivity because onClick uses its support fragment manager and finish,
        // and the tasks, dialogs and adapter need it as a Context.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        activity.getSupportFragmentManager().getBackStackEntryCount();
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Checks run in the order network, date, distance; the first one that fails shows
                // a warning snackbar and nothing is sent.
                if (AppUtils.isNetworkAvailable(activity)) {
                    if (!dateText.getText().toString().isEmpty()) {

                        if (!totalTimeField.getText().toString().isEmpty()) {
                            String date = dateText.getText().toString();
                            String totalTime = totalTimeField.getText().toString();
                            String remark = remarkField.getText().toString();
                            // Argument order must match the strings[] indexes read in
                            // TravelAllowanceSaveTask.doInBackground: employee, date, distance,
                            // remark, creator.
                            new TravelAllowanceSaveTask(activity).execute(selectedEmployeeId, date, totalTime, remark, empId);
                        } else {
                            AppUtils.showSnackbar(rootLayout, "please enter km covered", 1000, getActivity().getResources().getColor(R.color.warning));
                        }


                    } else {
                        AppUtils.showSnackbar(rootLayout, "Date field can not be blank", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }

                break;
            case R.id.backArrow:
                // Starts HomeActivity and finishes the host activity instead of popping the back
                // stack.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;


            case R.id.layoutDate:
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so month + 1 gives the calendar month;
                        // picking March yields 3.
                        String date = AppUtils.formatDate(day, month + 1, year);
                        dateText.setText(AppUtils.convertNumericDateToDisplay(date));
                    }
                };

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // The picker opens on the current date held in c, read before c is moved back for
                // the minimum below.
                DatePickerDialog dpd = new DatePickerDialog(activity, dateSetListener, year, month, day);

                // The latest selectable date is today, so future dates cannot be picked.
                long today = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
                dpd.getDatePicker().setMaxDate(today);


                // Earliest selectable date: up to four days back, but not before the 1st of the month
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                // Moves c back by dayOfMonth - 1 days, capped at four. On the 10th the minimum is
                // the 6th, on the 3rd it is the 1st, and on the 1st it stays the 1st, so the range
                // never reaches into the previous month.
                switch (dayOfMonth) {
                    case 1:
                        c.add(Calendar.DATE, -0);
                        break;
                    case 2:
                        c.add(Calendar.DATE, -1);
                        break;
                    case 3:
                        c.add(Calendar.DATE, -2);
                        break;
                    case 4:
                        c.add(Calendar.DATE, -3);
                        break;
                    default:
                        c.add(Calendar.DATE, -4);
                        break;
                }
                // c still carries the current time of day, so the minimum is that moment on the
                // earliest allowed day.
                dpd.getDatePicker().setMinDate(c.getTimeInMillis());

                // Back presses and taps outside do not close the dialog; it closes only through
                // its own buttons.
                dpd.setCancelable(false);


                dpd.setTitle("Select the date");
                dpd.show();

                break;

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_ta_entry, container, false);

        rootLayout = view.findViewById(R.id.rootLayout);
        submitButton = view.findViewById(R.id.btnSubmit);
        dateLayout = view.findViewById(R.id.layoutDate);
        dateLabel = view.findViewById(R.id.lblDate);
        dateText = view.findViewById(R.id.txtDate);
        employeeNameLabel = view.findViewById(R.id.lblEmpName);
        messageText = view.findViewById(R.id.lblmessage);
        messageText2 = view.findViewById(R.id.lblmessage2);
        employeeSpinner = view.findViewById(R.id.spinnerEmployee);
        controlLayout = view.findViewById(R.id.controlLayout);
        errorLayout = view.findViewById(R.id.layoutError);
        contentLayout = view.findViewById(R.id.lout_content);

        totalTimeLabel = view.findViewById(R.id.lblTotalTime);
        totalTimeField = view.findViewById(R.id.txtTotalTime);
        remarkField = view.findViewById(R.id.edtRemark);
        // Shows a Done action on the keyboard for the last field of the form.
        remarkField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        remarkField.setRawInputType(InputType.TYPE_CLASS_TEXT);


        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        headerText.setTypeface(boldFont);


        employeeNameLabel.setTypeface(regularFont);
        dateLabel.setTypeface(regularFont);
        dateText.setTypeface(boldFont);

        totalTimeLabel.setTypeface(regularFont);
        totalTimeField.setTypeface(boldFont);

        backArrow.setOnClickListener(this);
        // Reads the logged-in session; empId is both the ID for the employee list query and
        // CREATED_BY on save.
        UserSession user = UserDao.getInstance().getUser(activity);
        empId = user.getEmpId();
        user.getName();
        user.getDesignation();

        // Prefills today's date so the form can be submitted without opening the picker.
        dateText.setText(AppUtils.convertNumericDateToDisplay(AppUtils.getTodayNumeric()));


        submitButton.setOnClickListener(this);

        dateLayout.setOnClickListener(this);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        cal.getTime();

        // The employee list is requested only here. If the network is down at this point, the form
        // stays hidden for the life of this view.
        if (AppUtils.isNetworkAvailable(activity)) {
            new EmployeeListTask(activity, regularFont).execute(empId, "GET_EMP_LIST_BY_REPORTING_PERSON");
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Fetches the reporting employees on a background thread; back on the main thread it either
     * fills the spinner lists or swaps the form for an error message.
     */
    private class EmployeeListTask extends AsyncTask<String, String, String> {
        Dialog progressDialog;
        WeakReference<Context> contextRef;

        public EmployeeListTask(Context context, Typeface regularFont) {

            // Only a weak reference to the context is held; it is used to show the progress dialog
            // in onPreExecute.
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays null when the request throws, which onPostExecute treats as no response.
            String json = null;
            try {

                // Form body of two fields: the requesting empId and the list flag passed in from
                // onCreateView.
                String postdata = ("ID=" + strings[0]
                        + "&FLAG=" + strings[1]);


                json = AppUtils.postBytes("https://staffdesk.example/pms/api/Common/List", postdata.getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed first, on every path including errors.
            AppUtils.dismissSafely(progressDialog);

            // A non-null body is expected to be a JSON object with Status, plus ddllist on success
            // or Message on failure.
            if (s != null) {
                try {
                    JSONObject result = new JSONObject(s);
                    boolean status = result.getBoolean("Status");
                    if (status) {

                        // Each row adds its NAME and ID in the same iteration, keeping both lists
                        // in the same order. A row missing either key throws JSONException, which
                        // skips the spinner setup below.
                        JSONArray jsonArray = result.getJSONArray("ddllist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            employeeNames.add(jsonObject.getString("NAME"));
                            employeeIds.add(jsonObject.getInt("ID"));

                        }

                        // The form is made visible only after the spinner has data, so submit
                        // cannot be reached from an empty list through this path.
                        setupEmployeeSpinner(regularFont);
                        controlLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        // A false Status hides the form and shows the server's Message in the
                        // error layout.
                        contentLayout.setVisibility(View.GONE);
                        messageText2.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        messageText.setText(result.getString("Message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request threw or returned nothing.
                controlLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                messageText.setText("Service Not Responding");

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class TravelAllowanceSaveTask extends AsyncTask<String, String, String> {
        Dialog progressDialog;
        WeakReference<Context> contextRef;

        /**
         * Holds only a weak reference to the context, used for the progress dialog.
         */
        public TravelAllowanceSaveTask(Context context) {

            contextRef = new WeakReference<>(context);
        }

        // Form-encodes a value so user input cannot add or alter fields
        private String encode(String value) throws UnsupportedEncodingException {
            // String.valueOf turns a null argument into the text "null" rather than throwing.
            // UTF-8 form encoding turns spaces into + and an & or = into percent escapes, so a
            // remark like "a&b" stays one value.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected String doInBackground(String... strings) {
            String json = null;
            try {

                // Field order mirrors the arguments passed in onClick: index 0 is the employee, 1
                // the date, 2 the distance, 3 the remark and 4 the creator.
                String postdata = ("TA_EMP_ID=" + encode(strings[0])
                        + "&TA_DATE=" + encode(strings[1])
                        + "&TA_DISTANCE=" + encode(strings[2])
                        + "&TA_REMARKS=" + encode(strings[3])
                        + "&CREATED_BY=" + encode(strings[4]));

                // Any exception from encoding or posting is caught below and leaves json null.
                json = AppUtils.postBytes("https://staffdesk.example/pms/api/DailyBasisTA/Save", postdata.getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.dismissSafely(progressDialog);
            // Nothing below runs if the fragment was detached while the request was in flight,
            // because it uses rootLayout, getActivity and the parent fragment manager.
            if (!isAdded()) return; // the user left the screen

            if (s != null) {
                try {
                    JSONObject result = new JSONObject(s);
                    boolean status = result.getBoolean("Status");
                    if (status) {
                        // Read before the delay so the runnable captures the server's confirmation
                        // text.
                        final String message = result.getString("Message");
                        // Waits 800 ms on the main thread before showing the confirmation screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment may be removed during the
                                // delay.
                                if (!isAdded()) return; // the user left the screen
                                Fragment frag = new ActionDoneFragment();
                                Bundle args = new Bundle();
                                args.putString("message", message);
                                // The message and KEY reach ActionDoneFragment as its arguments.
                                args.putString("KEY", "TAEntry");
                                frag.setArguments(args);
                                AppUtils.addFragmentOnce(frag, getParentFragmentManager(), R.id.layout_fragment);

                            }
                        }, 800);
                    } else {
                        // A false Status keeps the form filled in and shows the server's Message,
                        // so the user can correct it and resubmit.
                        AppUtils.showSnackbar(rootLayout, result.getString("Message"), 1000, getActivity().getResources().getColor(R.color.warning));


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no response the form is left as it was, so the same entry can be sent
                // again.
                AppUtils.showSnackbar(rootLayout, "Service Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts and dismissed at the top of onPostExecute.
            progressDialog = AppUtils.showProgressDialog(contextRef.get());
        }
    }


}
