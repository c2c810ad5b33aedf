/*
 * Shows an employee's payslip for a chosen year and month, gated behind a one-time PIN sent by the
 * payroll web service. onCreateView binds the views and starts YearLoadTask. Its result fills
 * yearList and calls setupYearSpinner. Picking a year runs MonthLoadTask, which rebuilds the month
 * spinner. Picking a month reveals the OTP input, and Send OTP runs OtpSendTask and starts a
 * resend countdown. The entered PIN goes to OtpVerifyTask, which on success chains
 * PayslipFetchTask to render earnings, deductions and employee details, and the PDF button runs
 * PdfDownloadTask. The tasks share userId, selectedYear, monthCodes, pin and the two item lists,
 * and each one checks isAdded before touching views.
 */
package com.teltetix.inventivehr.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.SalaryHeadAdapter;
import com.teltetix.inventivehr.adapter.SalaryInfoAdapter;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.PdfDownloader;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.SalaryHeadItem;
import com.teltetix.inventivehr.model.SalaryInfoItem;
import com.teltetix.inventivehr.model.UserSession;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mukesh.OtpView;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch serves the back arrow, PDF, send,
 * verify and resend views; onCreateView registers this fragment as their listener.
 */
public class PayslipFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag when each task logs the raw server response.
     */
    private static final String TAG = PayslipFragment.class.getSimpleName();
    View rootView;
    private LinearLayout filterLayout, pdfContentLayout, presentDaysLayout, leaveDetailsLayout, otpInputLayout, otpLayout, backArrowLayout, controlLayout, errorLayout;
    private Button sendOtpButton, pdfButton, verifyButton;
    private TextView headerText, errorTitle, errorSubTitle, downloadDataText,
            companyNameLabel, addressLabel, otpLabel, currentMonthLabel, empNoLabel,
            empNameLabel, designationLabel, departmentLabel, joiningDateLabel,
            uanLabel, esiLabel, accountLabel, panLabel, presentDayLabel, earningsLabel,
            leaveDetailsLabel, deductionsLabel, totalEarningsLabel, totalDeductionLabel,
            netPayLabel, workDaysLabel, offDaysLabel, leaveTakenLabel, totalDaysLabel, empNoValue, empNameValue,
            designationValue, departmentValue, joiningDateValue, uanValue, esiValue, accountValue, panValue,
            presentDaysValue, totalEarningsValue, totalDeductionValue, netPayValue, workDaysValue, offDaysValue,
            leaveTakenValue, totalDaysValue, noteText, resendOtpText;
    private OtpView otpView;
    private RecyclerView earningsRecycler, deductionsRecycler;
    private RelativeLayout rootLayout;
    /**
     * userId and companyId are copied from the stored UserSession in onCreateView and stay empty
     * strings when no user is stored; userId is the identity sent with every OTP, payslip and PDF
     * request.
     */
    String userId = "";
    /**
     * Holds the year spinner's current text, set in its listener and sent as the Year value by the
     * payslip and PDF requests.
     */
    String selectedYear = "";
    String companyId = "";
    /**
     * payslipPath and folderPath hold the values from the last PDF response and are passed on to
     * PdfDownloader.
     */
    String payslipPath = "";
    /**
     * Set in onAttach and used as the context for the adapters, the async tasks, the permission
     * request and keyboard hiding.
     */
    private androidx.fragment.app.FragmentActivity activity;
    private SalaryInfoAdapter earningsAdapter;
    private SalaryHeadAdapter deductionsAdapter;
    private Spinner monthSpinner, yearSpinner;
    private ArrayList<String> yearList;
    /**
     * earningsList and deductionsList are created once in onCreateView and handed to the adapters;
     * PayslipFetchTask clears and refills these same instances, so they must not be reassigned or
     * the adapters would keep showing the old lists.
     */
    private ArrayList<SalaryInfoItem> earningsList;
    private ArrayList<SalaryHeadItem> deductionsList;
    /**
     * monthList is the month spinner's data: a "Select" placeholder at index 0 followed by month
     * names from the server, so the i-th server month sits at index i + 1.
     */
    private List<String> monthList = new ArrayList<>();
    /**
     * Maps each month name shown in the spinner to the numeric Month the server expects; entries
     * are put by name, so a name loaded again for another year replaces its earlier code, and the
     * "Select" placeholder has no entry.
     */
    private LinkedHashMap<String, Integer> monthCodes = new LinkedHashMap<>();
    /**
     * Set only by the OTP completion listener and read by the verify click; it stays null until
     * the OTP view reports a completed entry.
     */
    private String pin;
    String folderPath = "";
    private ImageView logoImage;
    /**
     * Loaded from assets in onCreateView; the spinner adapters read mediumFont when they render,
     * so the fonts must exist before either spinner is set up.
     */
    Typeface regularFont, mediumFont, boldFont;

    /**
     * Builds a fresh month adapter over monthList each time MonthLoadTask completes, replacing the
     * previous one; both view overrides cast the row view to TextView, so spinner_item_type and
     * spinner_item_type_list must have a TextView root.
     */
    private void setupMonthSpinner() {
        SpinnerArrayAdapter<String> monthAdapter = new SpinnerArrayAdapter<String>(activity, R.layout.spinner_item_type, monthList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(mediumFont);
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(mediumFont);
                return v;
            }
        };
        monthAdapter.setDropDownLayout(R.layout.spinner_item_type_list);
        monthSpinner.setAdapter(monthAdapter);
        // Index 0 is the "Select" placeholder, so a freshly loaded month list starts with no real
        // month chosen and the OTP input hidden.
        monthSpinner.setSelection(0);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder hides the OTP input while any real month shows it; both branches
                // reset the button text because the OTP countdown changes it to "Submit".
                if (((String) monthSpinner.getSelectedItem()).equalsIgnoreCase("Select")) {
                    sendOtpButton.setText("Send OTP");
                    otpInputLayout.setVisibility(View.GONE);
                } else {
                    sendOtpButton.setText("Send OTP");
                    otpInputLayout.setVisibility(View.VISIBLE);
                }
                // A month change hides the previous payslip, its controls and any error, so data
                // for one month is never shown beside another month's selection.
                errorLayout.setVisibility(View.GONE);
                pdfContentLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same styled adapter as the month spinner but over yearList, which has no placeholder; the
     * listener stores the chosen year and reloads the months for it.
     */
    private void setupYearSpinner() {
        SpinnerArrayAdapter<String> yearAdapter = new SpinnerArrayAdapter<String>(activity, R.layout.spinner_item_type, yearList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(mediumFont);
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(mediumFont);
                return v;
            }
        };
        yearAdapter.setDropDownLayout(R.layout.spinner_item_type_list);
        yearSpinner.setAdapter(yearAdapter);
        // Index 0 makes the first year from the server the default; its months are loaded when the
        // spinner reports that selection to the listener below.
        yearSpinner.setSelection(0);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedYear = yearSpinner.getSelectedItem().toString();
                // Every year change refetches the month list, and MonthLoadTask then rebuilds the
                // month spinner and returns it to "Select".
                new MonthLoadTask(activity).execute(new String[]{selectedYear});
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The fragment draws its own header and back arrow, so the host's action bar is hidden while
     * it is resumed; the cast requires the host to be an AppCompatActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Restores the action bar hidden in onResume, so the pair stays balanced whenever the fragment
     * leaves the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Keeps the host as a FragmentActivity for the tasks and adapters; attaching to another kind
     * of context throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (androidx.fragment.app.FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each case matches one of the views given this listener in
        // onCreateView.
        switch (v.getId()) {
            case R.id.backArrow:
                activity.onBackPressed();
                break;
            case R.id.generate_pdf:
                // The storage permission is requested through Dexter before any download; only the
                // granted callback starts PdfDownloadTask, with the month name translated through
                // monthCodes, so if monthCodes holds March mapped to 3 the request carries
                // Month=3.
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                new PdfDownloadTask(activity).execute(new String[]{userId, String.valueOf(monthCodes.get(monthSpinner.getSelectedItem().toString())), selectedYear});
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(activity, "You have denied permission", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the request without a custom rationale lets the
                                // system permission dialog appear again.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.btnSendOTP:

                // The send button is hidden before validation so it cannot be tapped twice while a
                // request runs; it reappears on validation failure here, or in OtpSendTask when
                // sending fails.
                sendOtpButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                pdfContentLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                // Compares the spinner texts with the placeholder strings; only when neither is a
                // placeholder is an OTP requested for userId.
                if (monthSpinner.getSelectedItem().equals("Select") || yearSpinner.getSelectedItem().equals("Select Year")) {
                    sendOtpButton.setVisibility(View.VISIBLE);
                    AppUtils.showSnackbar(rootLayout, "Please Select Month and Year", 1000, getActivity().getResources().getColor(R.color.warning));
                } else {
                    new OtpSendTask(activity).execute(new String[]{userId});
                }

                break;
            case R.id.btnVerify:
                // Verification needs a PIN reported by the OTP completion listener; an entry
                // shorter than six characters is rejected locally without contacting the server.
                if (pin == null || pin.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Please Enter Pin", 1000, getActivity().getResources().getColor(R.color.warning));
                } else {
                    if (pin.length() < 6 && pin != null) {
                        AppUtils.showSnackbar(rootLayout, "You have entered wrong Pin", 1000, getActivity().getResources().getColor(R.color.warning));
                        AppUtils.hideKeyboard(activity);
                    } else {
                        new OtpVerifyTask(activity).execute(new String[]{userId, pin});
                    }
                }
                break;
            // Resending disables the verify button and greys it; it is enabled again only when the
            // OTP view reports a new completed entry. Unlike btnSendOTP, this path does not show
            // the send button again when validation fails.
            case R.id.txtTimer:
                verifyButton.setEnabled(false);
                verifyButton.setBackgroundResource(R.drawable.btn_dark_gray);
                sendOtpButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                pdfContentLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                if (monthSpinner.getSelectedItem().equals("Select") || yearSpinner.getSelectedItem().equals("Select Year")) {
                    AppUtils.showSnackbar(rootLayout, "Please Select Month and Year", 1000, getActivity().getResources().getColor(R.color.warning));
                } else {
                    new OtpSendTask(activity).execute(new String[]{userId});
                }

                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with AppTheme3 so this layout is styled by that theme whatever
        // theme the host activity uses.
        LayoutInflater localInflater = inflater.cloneInContext(new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.AppTheme3));
        rootView = localInflater.inflate(R.layout.fragment_salary, container, false);
        errorLayout = rootView.findViewById(R.id.layoutError);
        logoImage = rootView.findViewById(R.id.img_logo);
        otpView = rootView.findViewById(R.id.otp_view);
        earningsRecycler = rootView.findViewById(R.id.recyclerEarning);
        deductionsRecycler = rootView.findViewById(R.id.recyclerDeduction);
        errorTitle = rootView.findViewById(R.id.errorTitle);
        errorSubTitle = rootView.findViewById(R.id.errorSubTitle);
        resendOtpText = rootView.findViewById(R.id.txtTimer);
        companyNameLabel = rootView.findViewById(R.id.lblCompanyName);
        addressLabel = rootView.findViewById(R.id.lblAddress);
        currentMonthLabel = rootView.findViewById(R.id.lblCurrentMonth);
        empNoLabel = rootView.findViewById(R.id.lblEmpNo);
        empNameLabel = rootView.findViewById(R.id.lblEmpName);
        designationLabel = rootView.findViewById(R.id.lblDesignation);
        departmentLabel = rootView.findViewById(R.id.lblDepartment);
        joiningDateLabel = rootView.findViewById(R.id.lblDateOfJoining);
        uanLabel = rootView.findViewById(R.id.lblUANNo);
        esiLabel = rootView.findViewById(R.id.lblESINo);
        accountLabel = rootView.findViewById(R.id.lblAccountNo);
        panLabel = rootView.findViewById(R.id.lblPANNo);
        presentDayLabel = rootView.findViewById(R.id.lblPresentDay);
        earningsLabel = rootView.findViewById(R.id.lblEarnings);
        leaveDetailsLabel = rootView.findViewById(R.id.lblLeaveDetails);
        deductionsLabel = rootView.findViewById(R.id.lblDeductions);
        totalEarningsLabel = rootView.findViewById(R.id.lblTotalEarnings);
        totalDeductionLabel = rootView.findViewById(R.id.lblTotalDeduction);
        netPayLabel = rootView.findViewById(R.id.lblNetPay);
        workDaysLabel = rootView.findViewById(R.id.lblworkdays);
        offDaysLabel = rootView.findViewById(R.id.lbloffdays);
        leaveTakenLabel = rootView.findViewById(R.id.lblLeaveTaken);
        totalDaysLabel = rootView.findViewById(R.id.lblTotaldays);
        workDaysValue = rootView.findViewById(R.id.txtWorkDays);
        offDaysValue = rootView.findViewById(R.id.txtOffDays);
        leaveTakenValue = rootView.findViewById(R.id.txtLeaveTaken);
        totalDaysValue = rootView.findViewById(R.id.txtTotalDays);
        empNoValue = rootView.findViewById(R.id.txtEmpNo);
        empNameValue = rootView.findViewById(R.id.txtEmpName);
        designationValue = rootView.findViewById(R.id.txtDesignation);
        departmentValue = rootView.findViewById(R.id.txtDepartment);
        joiningDateValue = rootView.findViewById(R.id.txtDateOfJoining);
        uanValue = rootView.findViewById(R.id.txtUANNo);
        esiValue = rootView.findViewById(R.id.txtESINo);
        accountValue = rootView.findViewById(R.id.txtAccountNo);
        panValue = rootView.findViewById(R.id.txtPANNo);
        presentDaysValue = rootView.findViewById(R.id.txtPresentDays);
        totalEarningsValue = rootView.findViewById(R.id.txtTotalEarnings);
        totalDeductionValue = rootView.findViewById(R.id.txtTotalDeduction);
        netPayValue = rootView.findViewById(R.id.txtNetPay);
        noteText = rootView.findViewById(R.id.note_system);
        downloadDataText = rootView.findViewById(R.id.txt_download_data);
        pdfContentLayout = rootView.findViewById(R.id.pdf_content);

        controlLayout = rootView.findViewById(R.id.controlLayout);

        otpLayout = rootView.findViewById(R.id.layout_otp);
        filterLayout = rootView.findViewById(R.id.layoutFilter);
        presentDaysLayout = rootView.findViewById(R.id.lout_presentdays);
        leaveDetailsLayout = rootView.findViewById(R.id.lout_leavedetails);
        sendOtpButton = rootView.findViewById(R.id.btnSendOTP);
        pdfButton = rootView.findViewById(R.id.generate_pdf);
        verifyButton = rootView.findViewById(R.id.btnVerify);
        monthSpinner = rootView.findViewById(R.id.spinnerMonth);
        yearSpinner = rootView.findViewById(R.id.spinnerYear);
        // The three weights are loaded once per view creation and applied below: bold for the
        // header and section titles, medium for labels and buttons, regular for most values.
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        backArrowLayout = rootView.findViewById(R.id.backArrow);
        headerText = rootView.findViewById(R.id.txtHeader);
        headerText.setTypeface(boldFont);
        backArrowLayout.setOnClickListener(this);

        resendOtpText.setTypeface(regularFont);
        companyNameLabel.setTypeface(boldFont);
        addressLabel.setTypeface(mediumFont);
        currentMonthLabel.setTypeface(mediumFont);
        empNoLabel.setTypeface(mediumFont);
        empNameLabel.setTypeface(mediumFont);
        designationLabel.setTypeface(mediumFont);
        departmentLabel.setTypeface(mediumFont);
        joiningDateLabel.setTypeface(mediumFont);
        uanLabel.setTypeface(mediumFont);
        esiLabel.setTypeface(mediumFont);
        accountLabel.setTypeface(mediumFont);
        panLabel.setTypeface(mediumFont);
        presentDayLabel.setTypeface(mediumFont);
        leaveDetailsLabel.setTypeface(boldFont);
        earningsLabel.setTypeface(boldFont);
        deductionsLabel.setTypeface(boldFont);
        totalEarningsLabel.setTypeface(mediumFont);
        totalDeductionLabel.setTypeface(mediumFont);
        netPayLabel.setTypeface(mediumFont);
        workDaysLabel.setTypeface(mediumFont);
        offDaysLabel.setTypeface(mediumFont);
        leaveTakenLabel.setTypeface(mediumFont);
        totalDaysLabel.setTypeface(mediumFont);
        empNoValue.setTypeface(regularFont);
        empNameValue.setTypeface(regularFont);
        designationValue.setTypeface(regularFont);
        departmentValue.setTypeface(regularFont);
        joiningDateValue.setTypeface(regularFont);
        uanValue.setTypeface(regularFont);
        esiValue.setTypeface(regularFont);
        accountValue.setTypeface(regularFont);
        panValue.setTypeface(regularFont);
        presentDaysValue.setTypeface(regularFont);
        totalEarningsValue.setTypeface(regularFont);
        totalDeductionValue.setTypeface(mediumFont);
        netPayValue.setTypeface(mediumFont);
        noteText.setTypeface(regularFont);
        workDaysValue.setTypeface(regularFont);
        offDaysValue.setTypeface(regularFont);
        leaveTakenValue.setTypeface(regularFont);
        totalDaysValue.setTypeface(regularFont);

        rootLayout = rootView.findViewById(R.id.rootLayout);
        otpInputLayout = rootView.findViewById(R.id.lytOTP);
        otpLabel = rootView.findViewById(R.id.lblOTP);
        otpLabel.setTypeface(mediumFont);
        sendOtpButton.setTypeface(mediumFont);
        verifyButton.setTypeface(mediumFont);

        earningsList = new ArrayList<>();
        // Each adapter gets the list instance it will display plus the parent fragment manager;
        // AppUtils.setupRecyclerView attaches it to its RecyclerView.
        earningsAdapter = new SalaryInfoAdapter(earningsList, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, earningsRecycler, earningsAdapter);

        deductionsList = new ArrayList<>();
        deductionsAdapter = new SalaryHeadAdapter(deductionsList, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, deductionsRecycler, deductionsAdapter);

        // Starts empty and is filled only by YearLoadTask; the year spinner is not set up until
        // that task succeeds.
        yearList = new ArrayList<>();

        // With a network the year list is requested; offline, the filter, download hint and logo
        // are hidden and the error layout is shown, and nothing here retries later.
        if (AppUtils.isNetworkAvailable(activity)) {
            new YearLoadTask(activity).execute(new String[]{companyId});
        } else {
            filterLayout.setVisibility(View.GONE);
            downloadDataText.setVisibility(View.GONE);
            logoImage.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // The stored user supplies the ids for later requests; a null session leaves userId and
        // companyId as empty strings.
        UserSession user = UserDao.getInstance().getUser(activity);
        if (user != null) {
            userId = user.getUserId();
            companyId = user.getCompanyId();
        }

        // The back arrow was registered above, and these four complete the set of views handled by
        // onClick.
        pdfButton.setOnClickListener(this);
        sendOtpButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);

        // When the OTP view reports a completed entry the keyboard is hidden, the text is kept as
        // pin and verify is enabled. The background depends on otpView.length(): under six
        // characters gets the gray style, otherwise the normal style. The send button is hidden
        // because an OTP is already entered.
        otpView.setOtpCompletionListener(new com.mukesh.OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                AppUtils.hideKeyboard(activity);

                if (otpView.length() < 6) {
                    pin = otp;
                    verifyButton.setEnabled(true);
                    verifyButton.setBackgroundResource(R.drawable.sb_btn_gray_layout);
                } else {
                    pin = otp;
                    verifyButton.setEnabled(true);
                    verifyButton.setBackgroundResource(R.drawable.sb_btn_layout);
                }
                sendOtpButton.setVisibility(View.GONE);
            }
        });


        return rootView;
    }


    /**
     * Requests a generated payslip PDF for (userId, month code, year) and hands the returned path
     * to PdfDownloader; unlike the other tasks it shows a progress dialog from onPreExecute until
     * onPostExecute.
     */
    private class PdfDownloadTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;
        Context context;

        public PdfDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                byte[] postData;
                // The three arguments are joined into a form body in the order userId, month code,
                // year; for example ("7", "3", year text) gives UserId=7&Month=3&Year= followed by
                // the year text.
                postData = ("UserId=" + strings[0] + "&Month=" + strings[1] + "&Year=" + strings[2]).getBytes(StandardCharsets.UTF_8);
                // Any exception from building or posting the request is logged and leaves result
                // null, which onPostExecute reports as "Server Not Responding".
                result = AppUtils.postBytes("https://payroll.example/webapi/api/GetPayslipdata_generatePDF", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it is closed even when the
            // fragment has already gone.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) return; // the user left the screen
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    // A blank Path means no slip exists for that month; a missing Path or
                    // FolderPath key throws JSONException, which is only logged, so the user sees
                    // no message in that case.
                    if (!AppUtils.isBlank(response.getString("Path"))) {
                        AppUtils.showSnackbar(rootLayout, "Downloading Payslip...", 1000, getActivity().getResources().getColor(R.color.success));
                        payslipPath = response.getString("Path");
                        folderPath = response.getString("FolderPath");

                        // The file name is guessed from the URL and its last extension removed, so
                        // "slip_03.pdf" becomes "slip_03"; requiring dotIndex > 0 leaves a name
                        // that starts with its only dot, such as ".pdf", unchanged.
                        String fileName = URLUtil.guessFileName(payslipPath, null, null);
                        int dotIndex = fileName.lastIndexOf(".");
                        if (dotIndex > 0) {
                            fileName = fileName.substring(0, dotIndex);
                        }

                        PdfDownloader.downloadPdf(activity, payslipPath, fileName, folderPath);
                    } else {
                        AppUtils.showSnackbar(rootLayout, "Salary Slip not found", 3000, getActivity().getResources().getColor(R.color.warning));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 3000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }
    }

    /**
     * Posts the same (userId, month code, year) triple and renders the payslip from the JSON
     * reply; it runs only after OtpVerifyTask reports a verified OTP.
     */
    private class PayslipFetchTask extends AsyncTask<String, String, String> {
        public PayslipFetchTask(Context activity) {
            final WeakReference<Context> target = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                byte[] postData;
                postData = ("UserId=" + strings[0] + "&Month=" + strings[1] + "&Year=" + strings[2]).getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://payroll.example/webapi/api/GetPaySlipData", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return; // the user left the screen
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Both lists are emptied before parsing so fetching again for another month
                    // replaces the rows instead of appending to them.
                    earningsList.clear();
                    deductionsList.clear();
                    // An EmpNo holding JSON null reads as the text "null" through getString, which
                    // the server uses to mean there is no payslip for that month.
                    if (!response.getString("EmpNo").equalsIgnoreCase("null")) {
                        // Visibility switches happen before the fields are parsed, so a
                        // JSONException from a missing key leaves the payslip layout shown with
                        // only the rows and fields filled up to that point.
                        pdfContentLayout.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        logoImage.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        // Each earnings and deductions entry carries SalaryHeadName and Amount as
                        // strings; the adapter is notified after every row is added.
                        JSONArray earningArray = response.getJSONArray("EarringDetail");
                        for (int i = 0; i < earningArray.length(); i++) {
                            JSONObject jsonObj = earningArray.getJSONObject(i);
                            SalaryInfoItem item = new SalaryInfoItem();
                            item.setSalaryHeadName(jsonObj.getString("SalaryHeadName"));
                            item.setAmount(jsonObj.getString("Amount"));
                            earningsList.add(item);
                            earningsAdapter.notifyDataSetChanged();
                        }
                        JSONArray deductionArray = response.getJSONArray("DeductionDetail");
                        for (int i = 0; i < deductionArray.length(); i++) {
                            JSONObject jsonObj = deductionArray.getJSONObject(i);
                            SalaryHeadItem item = new SalaryHeadItem();
                            item.setSalaryHeadName(jsonObj.getString("SalaryHeadName"));
                            item.setAmount(jsonObj.getString("Amount"));
                            deductionsList.add(item);
                            deductionsAdapter.notifyDataSetChanged();
                        }
                        // All header and total values are shown as the server sends them, with no
                        // number formatting on this side.
                        empNoValue.setText(response.getString("EmpNo"));
                        empNameValue.setText(response.getString("EmpName"));
                        designationValue.setText(response.getString("DesignName"));
                        departmentValue.setText(response.getString("DeptName"));
                        joiningDateValue.setText(response.getString("DateOfJoining"));
                        presentDaysValue.setText(response.getString("PresentDays"));
                        uanValue.setText(response.getString("UANNo"));
                        accountValue.setText(response.getString("AccountNo"));
                        esiValue.setText(response.getString("ESINo"));
                        totalEarningsValue.setText(response.getString("TotalEarnings"));
                        totalDeductionValue.setText(response.getString("TotalDeductions"));
                        netPayValue.setText(response.getString("NetPay"));
                        noteText.setText(response.getString("Note"));
                        addressLabel.setText(response.getString("CompanyAddress"));
                        currentMonthLabel.setText(response.getString("PayMonth"));

                        // Only Is_Shows equal to "1" swaps the present-days row for the leave
                        // breakdown; any other value changes nothing, so a swap made by an earlier
                        // fetch stays in place.
                        if (!AppUtils.isBlank(response.getString("Is_Shows")) && response.getString("Is_Shows").equalsIgnoreCase("1")) {
                            leaveDetailsLayout.setVisibility(View.VISIBLE);
                            presentDaysLayout.setVisibility(View.GONE);
                            workDaysValue.setText(response.getString("WORKED_DAYS"));
                            offDaysValue.setText(response.getString("OFF_DAYS"));
                            leaveTakenValue.setText(response.getString("LEAVETAKEN"));
                            totalDaysValue.setText(response.getString("TOTALDAYS"));
                        }


                    } else {
                        // Without an employee number the error layout explains that no salary data
                        // exists for the month and hides the payslip and its controls.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("Data Not Found!!");
                        errorSubTitle.setText("Please check if your salary details are available for selected month");
                        pdfContentLayout.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 3000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends userId and the entered PIN; the reply's ManageOtpList holds one object whose Status 1
     * means verified, and only then is the payslip fetched.
     */
    private class OtpVerifyTask extends AsyncTask<String, String, String> {
        public OtpVerifyTask(Context activity) {
            final WeakReference<Context> target = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                byte[] postData;
                postData = ("UserId=" + strings[0] + "&Otp=" + strings[1]).getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://payroll.example/webapi/api/ManageOtp", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return; // the user left the screen
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray otpList = response.getJSONArray("ManageOtpList");
                    // An empty ManageOtpList makes getJSONObject(0) throw JSONException, which is
                    // logged, so the user gets no feedback for that reply.
                    final JSONObject obj = otpList.getJSONObject(0);
                    int status = obj.getInt("Status");
                    if (status == 1) {
                        // On success the OTP and filter areas are hidden, and the payslip request
                        // reads the month from the spinner at this moment, translated through
                        // monthCodes.
                        otpLayout.setVisibility(View.GONE);
                        otpInputLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        logoImage.setVisibility(View.GONE);
                        downloadDataText.setVisibility(View.GONE);
                        new PayslipFetchTask(activity).execute(new String[]{userId, String.valueOf(monthCodes.get(monthSpinner.getSelectedItem().toString())), selectedYear});
                    } else {
                        // On failure the OTP input stays visible and the server's Message is
                        // shown, so the user can enter the PIN again.
                        otpLayout.setVisibility(View.VISIBLE);
                        otpInputLayout.setVisibility(View.VISIBLE);
                        AppUtils.showSnackbar(rootLayout, obj.getString("Message"), 3000, getActivity().getResources().getColor(R.color.warning));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 3000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Asks the server to send an OTP to userId; Status 1 in the first SendOtpList entry reveals
     * the OTP input and starts a 40 second countdown that gates the resend link.
     */
    private class OtpSendTask extends AsyncTask<String, String, String> {
        public OtpSendTask(Context activity) {
            final WeakReference<Context> target = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                byte[] postData;
                postData = ("UserId=" + strings[0]).getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://payroll.example/webapi/api/SendOtp", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return; // the user left the screen
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray sendOtpList = response.getJSONArray("SendOtpList");
                    final JSONObject obj = sendOtpList.getJSONObject(0);
                    int status = obj.getInt("Status");
                    if (status == 1) {
                        otpLayout.setVisibility(View.VISIBLE);
                        otpInputLayout.setVisibility(View.VISIBLE);
                        // While counting down the resend text uses the dark colour; onFinish
                        // switches it to the primary colour when it becomes clickable.
                        resendOtpText.setTextColor(getActivity().getResources().getColor(R.color.color_272F38));

                        // Runs 40000 ms with a tick every 1000 ms; a new timer is created on each
                        // successful send, and nothing here cancels an earlier one.
                        new CountDownTimer(40000, 1000) {
                            @Override
                            public void onFinish() {
                                // When the countdown ends the resend text becomes enabled, and a
                                // tap on it reaches the txtTimer case of onClick.
                                resendOtpText.setEnabled(true);
                                resendOtpText.setVisibility(View.VISIBLE);
                                resendOtpText.setText("Resend OTP");
                                resendOtpText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            }

                            @Override
                            @SuppressLint({"SetTextI18n", "DefaultLocale"})
                            public void onTick(long millisUntilFinished) {
                                // millisUntilFinished    The amount of time until finished.
                                resendOtpText.setVisibility(View.VISIBLE);
                                // Keeping the text disabled during the countdown blocks resend
                                // taps until onFinish.
                                resendOtpText.setEnabled(false);
                                sendOtpButton.setText("Submit");
                                // Minutes are whole minutes left and seconds the remainder: at
                                // 40000 ms toMinutes gives 0 and toSeconds gives 40, so the text
                                // reads "Resend OTP in (0 : 40 sec)", and at 65000 ms it would
                                // read "1 : 5".
                                resendOtpText.setText("Resend OTP in (" + String.format("%d : %d sec)",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES
                                                .toSeconds(TimeUnit.MILLISECONDS
                                                        .toMinutes(millisUntilFinished))));
                            }
                        }.start();
                    } else {
                        // A non-1 status brings back the hidden send button and reports that no
                        // salary slip data is available.
                        sendOtpButton.setVisibility(View.VISIBLE);
                        AppUtils.showSnackbar(rootLayout, "Salary slip data not available", 3000, getActivity().getResources().getColor(R.color.warning));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result (no reply or an exception while posting) also restores the send
                // button so the user can try again.
                sendOtpButton.setVisibility(View.VISIBLE);
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 3000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the months with salary data for the given year, rebuilds monthList with the "Select"
     * placeholder first, records each name's numeric code in monthCodes and then rebuilds the
     * month spinner.
     */
    private class MonthLoadTask extends AsyncTask<String, String, String> {
        public MonthLoadTask(Context activity) {
            final WeakReference<Context> target = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                byte[] postData;
                postData = ("Year=" + strings[0]).getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://payroll.example/webapi/api/GetMonth", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return; // the user left the screen
            if (result != null) {
                // The list is cleared before parsing; if parsing then fails, setupMonthSpinner is
                // skipped and the spinner keeps its old adapter over this now emptied or partly
                // filled list.
                monthList.clear();
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray monthArray = response.getJSONArray("SalaryMonthList");
                    // The placeholder is added first so the new spinner opens on "Select" with the
                    // OTP input hidden.
                    monthList.add("Select");
                    for (int i = 0; i < monthArray.length(); i++) {
                        JSONObject jsonObj = monthArray.getJSONObject(i);
                        monthList.add(jsonObj.getString("MonthName"));
                        // The same MonthName string is both the spinner text and the monthCodes
                        // key, so the later lookups by selected item depend on these two staying
                        // identical.
                        monthCodes.put(jsonObj.getString("MonthName"), jsonObj.getInt("Month"));
                    }

                    setupMonthSpinner();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 3000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the selectable salary years; it ignores its argument and always posts Year=0.
     */
    private class YearLoadTask extends AsyncTask<String, String, String> {
        public YearLoadTask(Context activity) {
            final WeakReference<Context> target = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                byte[] postData;
                postData = ("Year=" + "0").getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://payroll.example/webapi/api/GetSalaryYear", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) return; // the user left the screen
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray yearArray = response.getJSONArray("SalaryYearList");
                    // Years are appended to yearList, which is created once in onCreateView and
                    // not cleared here, so each entry's YEAR text becomes one spinner row in
                    // server order.
                    for (int i = 0; i < yearArray.length(); i++) {
                        JSONObject jsonObj = yearArray.getJSONObject(i);
                        yearList.add(jsonObj.getString("YEAR"));
                    }

                    // The year spinner is set up only after this list is filled; with no years
                    // returned it is built over an empty list.
                    setupYearSpinner();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 3000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
