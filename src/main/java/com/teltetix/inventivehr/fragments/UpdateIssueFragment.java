/*
 * Edits an existing issue entry: the constructor receives its current values, and onCreateView
 * fills the title and details fields, shows the attachment controls only when the path ends in a
 * file name, and starts IssueDdlTask to load priorities and applications. Filling the application
 * spinner triggers onItemSelected, which stores the application id and runs IssueListTask to
 * reload that application's issue types into the type spinner. The spinner handlers keep the
 * chosen names and ids in shared fields, and the update button posts those ids with the edited
 * text through UpdateIssueTask. On success the back stack is cleared and the issue list is shown.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.SpinnerArrayAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UpdateIssueFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        View.OnFocusChangeListener {


    /**
     * Key of the issue being edited; it is sent as AutoId so the server updates this record.
     */
    private int autoId;
    /**
     * Current values of the issue; issueType, priority and application hold display names, which
     * preselect the spinners and are overwritten by onItemSelected when the user picks another
     * entry.
     */
    private String title, details, issueType, attachment, priority, application, status;

    /**
     * Only stores the values; the views do not exist yet, so onCreateView applies them, and status
     * there decides whether the update button is shown.
     */
    @SuppressLint("ValidFragment")
    public UpdateIssueFragment(int autoId, String title, String details, String issueType, String
            attachment, String priority, String application, String status) {
        this.autoId = autoId;
        this.title = title;
        this.details = details;
        this.issueType = issueType;
        this.attachment = attachment;
        this.priority = priority;
        this.application = application;
        this.status = status;
    }

    EditText titleEdit, descriptionEdit;
    private Spinner applicationSpinner, issueTypeSpinner, prioritySpinner;

    private LinearLayout applicationLayout, issueTypeLayout, priorityLayout, titleLayout, descriptionLayout;
    private TextView applicationLabel, issueTypeLabel, priorityLabel, attachmentLabel;
    private ImageView attachImage;
    private FrameLayout rootLayout;
    private Button updateButton;
    /**
     * Map keys of the current spinner choices, sent by UpdateIssueTask; they stay 0 until
     * onItemSelected sets them.
     */
    private int applicationId, issueTypeId, priorityId;
    /**
     * Filled in onCreateView from the stored user and sent as EmpNo, Created_By and Raised_By.
     */
    private String empNo = null;
    /**
     * Set only when the update button is pressed, just before UpdateIssueTask reads it.
     */
    private String attachmentValue = null;

    private FragmentActivity activity;

    private LinearLayout backArrow;
    private TextView headerText;

    /**
     * Id-to-name maps behind the spinners; each spinner list is built from values(), so position i
     * in a spinner is the i-th value in that map's iteration order, which onItemSelected relies
     * on. IssueListTask replaces issueTypes, and IssueDdlTask replaces the other two.
     */
    HashMap<Integer, String> issueTypes = new HashMap<>();
    HashMap<Integer, String> priorities = new HashMap<>();
    HashMap<Integer, String> applications = new HashMap<>();

    /**
     * Rebuilds the issue type spinner from the given map and reselects the remembered type name,
     * so a type still present after an application change keeps its place.
     */
    private void setupIssueTypeSpinner(HashMap<Integer, String> map) {

        ArrayList<String> issueTypeName = new ArrayList<>(map.values());
        SpinnerArrayAdapter issueTypeAdapter = new SpinnerArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, issueTypeName);
        issueTypeSpinner.setAdapter(issueTypeAdapter);
        // A type the new application lacks falls to its first type, so no id of the previous application stays.
        int spinnerPosition = Math.max(issueTypeAdapter.getPositionOf(issueType), 0);
        issueTypeSpinner.setSelection(spinnerPosition);

    }

    /**
     * Builds the priority and application spinners from the map values and preselects the names
     * given to the constructor. Setting the application adapter leads to an onItemSelected call,
     * which is what starts the first issue type load.
     */
    private void setupSpinners(HashMap<Integer, String> priorities, HashMap<Integer, String> applications) {
        ArrayList<String> priorityName = new ArrayList<>(priorities.values());
        SpinnerArrayAdapter priorityAdapter = new SpinnerArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, priorityName);
        prioritySpinner.setAdapter(priorityAdapter);
        int spinnerPosition = priorityAdapter.getPositionOf(priority);
        prioritySpinner.setSelection(spinnerPosition);

        ArrayList<String> applicationName = new ArrayList<>(applications.values());
        SpinnerArrayAdapter applicationAdapter = new SpinnerArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, applicationName);
        applicationSpinner.setAdapter(applicationAdapter);
        int spinnerPosition1 = applicationAdapter.getPositionOf(application);
        applicationSpinner.setSelection(spinnerPosition1);
    }

    @Override
    public void onResume() {
        // Hides the action bar while this screen is shown; onStop shows it again, so the two calls
        // must stay paired.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();


    }

    /**
     * Linear scan returning the first key whose value equals the given one, or null if none does.
     * Example: {1="High", 2="Low"} with "Low" returns 2. With duplicate names, the earlier key in
     * iteration order wins. The value must not be null, because equals is called on it.
     */
    public <K, V> K findKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached host activity, used by the adapters, dialogs and tasks; onCreateView relies on
        // this running first, as the fragment lifecycle guarantees.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backArrow:
                activity.onBackPressed();
                break;

            case R.id.fileAttach:
            case R.id.txtAttachment:
                // The image icon and the attachment label both open the stored attachment path in
                // a dialog.
                AppUtils.showImageDialog(activity, attachment);
                break;

            case R.id.btn_update:
                // Null, empty or the literal text "null" (any case) is sent as "N/A";
                // URLEncoder.encode in UpdateIssueTask needs a non-null value, so this must run
                // before the task starts.
                if (attachment == null || attachment.isEmpty() || attachment.equalsIgnoreCase("null"))
                    attachmentValue = "N/A";
                else
                    attachmentValue = attachment;

                // The task reads the edit fields and the selected ids at send time, so the latest
                // values are posted.
                new UpdateIssueTask(activity).execute();
                break;

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Swaps the background of the field's container to show which text field has focus.
        switch (v.getId()) {
            case R.id.edtTitle:
                if (hasFocus)
                    titleLayout.setBackgroundResource(R.drawable.layout_selected);
                else
                    titleLayout.setBackgroundResource(R.drawable.layout_nonselected);


                break;
            case R.id.edtDescription:
                if (hasFocus)
                    descriptionLayout.setBackgroundResource(R.drawable.layout_selected);
                else
                    descriptionLayout.setBackgroundResource(R.drawable.layout_nonselected);

                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinner_application) {

            // The position indexes a fresh values() list of the same map the adapter was built
            // from, so both lists share one order. The id is then found by name; if two
            // applications share a name, the first key is taken.
            application = new ArrayList<>(applications.values()).get(position);
            applicationId = findKeyByValue(applications, applicationSpinner.getSelectedItem().toString());
            Log.e("***", "application_name " + application + "And Id " + applicationId);
            // Every application change reloads the issue types, because types belong to an
            // application.
            new IssueListTask(activity).execute();
        }

        if (parent.getId() == R.id.spinner_issuetype) {

            issueType = new ArrayList<>(issueTypes.values()).get(position);
            issueTypeId = findKeyByValue(issueTypes, issueTypeSpinner.getSelectedItem().toString());
        }

        if (parent.getId() == R.id.spinner_issuepriority) {

            priority = new ArrayList<>(priorities.values()).get(position);
            // The stored priority name is trimmed, while the id lookup uses the untrimmed spinner
            // text, which matches the map value exactly.
            priority = priority.trim();
            priorityId = findKeyByValue(priorities, prioritySpinner.getSelectedItem().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_issue, container, false);
        PreferenceManager.getDefaultSharedPreferences(activity);

        rootLayout = view.findViewById(R.id.rootLayout);
        titleEdit = view.findViewById(R.id.edtTitle);
        descriptionEdit = view.findViewById(R.id.edtDescription);
        applicationLabel = view.findViewById(R.id.txtApp);
        issueTypeLabel = view.findViewById(R.id.txtIssueType);
        priorityLabel = view.findViewById(R.id.txtIssuePriority);
        attachmentLabel = view.findViewById(R.id.txtAttachment);
        applicationSpinner = view.findViewById(R.id.spinner_application);
        issueTypeSpinner = view.findViewById(R.id.spinner_issuetype);
        prioritySpinner = view.findViewById(R.id.spinner_issuepriority);
        applicationLayout = view.findViewById(R.id.layoutApp);
        issueTypeLayout = view.findViewById(R.id.layoutIssueType);
        priorityLayout = view.findViewById(R.id.layoutIssuePriority);
        titleLayout = view.findViewById(R.id.layoutTitle);
        descriptionLayout = view.findViewById(R.id.layoutDesc);
        attachImage = view.findViewById(R.id.fileAttach);
        updateButton = view.findViewById(R.id.btn_update);

        Typeface regularFont;
        Typeface mediumFont;
        // Fonts are loaded from the app assets each time the view is created.
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_medium.ttf");

        applicationLabel.setTypeface(regularFont);
        issueTypeLabel.setTypeface(regularFont);
        priorityLabel.setTypeface(regularFont);
        updateButton.setTypeface(regularFont);
        titleEdit.setTypeface(regularFont);
        descriptionEdit.setTypeface(regularFont);
        attachmentLabel.setTypeface(regularFont);

        applicationSpinner.setOnItemSelectedListener(this);
        prioritySpinner.setOnItemSelectedListener(this);
        issueTypeSpinner.setOnItemSelectedListener(this);
        // Closed issues show no update button, so they cannot be resubmitted from this screen;
        // status must be non-null here.
        if (status.equals("Closed"))
            updateButton.setVisibility(View.GONE);
        else
            updateButton.setVisibility(View.VISIBLE);

        updateButton.setOnClickListener(this);
        attachImage.setOnClickListener(this);

        applicationLayout.setBackgroundResource(R.drawable.gradient_spinner);
        issueTypeLayout.setBackgroundResource(R.drawable.gradient_spinner);
        priorityLayout.setBackgroundResource(R.drawable.gradient_spinner);
        titleLayout.setBackgroundResource(R.drawable.layout_nonselected);
        descriptionLayout.setBackgroundResource(R.drawable.layout_nonselected);

        titleEdit.setOnFocusChangeListener(this);
        descriptionEdit.setOnFocusChangeListener(this);

        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        headerText.setTypeface(mediumFont);
        backArrow.setOnClickListener(this);
        attachmentLabel.setOnClickListener(this);
        titleEdit.setText(title);
        descriptionEdit.setText(details);
        // Reads the text back from the fields, so a null title or details becomes an empty string.
        title = titleEdit.getText().toString();
        details = descriptionEdit.getText().toString();

        // The employee number comes from the stored user record and identifies who is making the
        // update.
        empNo = UserDao.getInstance().getUser(activity).getEmpNo();


        // The attachment is hidden when there is no path or nothing follows the last "/". Example:
        // "docs/a.jpg" leaves "a.jpg" and is shown; "docs/" leaves "" and is hidden. With no
        // slash, lastIndexOf gives -1, so the whole string is tested.
        if (attachment == null || attachment.isEmpty() || attachment.equalsIgnoreCase("null") || attachment.substring(attachment.lastIndexOf("/") + 1).isEmpty()) {
            attachImage.setVisibility(View.GONE);
            attachmentLabel.setVisibility(View.GONE);
        } else {
            attachImage.setVisibility(View.VISIBLE);
            attachmentLabel.setVisibility(View.VISIBLE);
        }

        // Starts the load chain: priorities and applications first, then issue types through the
        // application selection.
        new IssueDdlTask(activity).execute();

        return view;
    }

    /**
     * Posts the edited issue and, on success, returns to the issue list.
     */
    private class UpdateIssueTask extends AsyncTask<String, String, String> {
        Context context;
        Dialog progressDialog;

        public UpdateIssueTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... arg0) {

            String result = null;
            try {
                String url = "https://api.company.example/hrapi/api/SaveIssueTracking";
                // Form-encoded body; the free-text fields are URL-encoded, while ids and empNo are
                // numbers or codes inserted as they are. Flag=UPDATE together with AutoId selects
                // the existing record.
                String urlParameters = "Flag=UPDATE" +
                        "&AutoId=" + autoId + "&IssueType=" + issueTypeId +
                        "&ApplicationType=" + applicationId +
                        "&Title=" + URLEncoder.encode(titleEdit.getText().toString(), "UTF-8") + "&EmpNo=" +
                        empNo + "&Details=" + URLEncoder.encode(descriptionEdit.getText().toString(), "UTF-8") +
                        "&Remarks=adfdg&Attachment=" + URLEncoder.encode(attachmentValue, "UTF-8")
                        + "&Status=P&Created_By=" + empNo +
                        "&Raised_By=" + empNo + "&IssuePriority=" + priorityId +
                        "&ConsumerID=-1&AssignBy=-1&AssignTo=-1";

                // Any exception during the post leaves result null, which onPostExecute reports as
                // "Server Not Responding".
                byte[] bytes = urlParameters.getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes(url, bytes);

                Log.e("TAG", "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String responseStatus) {
            super.onPostExecute(responseStatus);
            // The dialog is dismissed before the isAdded check so it does not stay on screen when
            // the fragment has gone; the code after the check uses views and resources that need
            // an attached fragment.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }

            try {
                if (responseStatus != null && !responseStatus.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(responseStatus);
                    // The response is JSON with a boolean Status and a Message text shown in a
                    // success or warning snackbar.
                    if (jsonObject.getBoolean("Status")) {
                        AppUtils.showSnackbar(rootLayout, "" + jsonObject.getString("Message"), 1000, getActivity().getResources().getColor(R.color.success));
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();

                        // The count is read once, and that many pops are queued to clear the back
                        // stack before the list fragment is added in layout_fragment.
                        int count = fragmentManager.getBackStackEntryCount();
                        for (int i = 0; i < count; i++)
                            fragmentManager.popBackStack();
                        AppUtils.addFragmentOnce(new IssueListFragment(), getParentFragmentManager(), R.id.layout_fragment);

                    } else {
                        AppUtils.showSnackbar(rootLayout, "" + jsonObject.getString("Message"), 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }
    }


    /**
     * Loads the issue types of the application held in applicationId.
     */
    private class IssueListTask extends AsyncTask<String, String, String> {
        Context context;
        Dialog progressDialog;

        public IssueListTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... arg0) {

            String result = null;
            try {

                String url = "https://api.company.example/hrapi/api/GetIssueList";
                // applicationId is read when the task runs, so it reflects the latest application
                // selection.
                String urlParameters = "ApplicationType=" + applicationId;
                Log.e("TAG", "####urlParameters : " + urlParameters);
                byte[] bytes = urlParameters.getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes(url, bytes);
                Log.e("TAG", "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppUtils.dismissSafely(progressDialog);
            try {
                if (result != null && !result.isEmpty())  {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("IssueList");
                    // A fresh map drops the previous application's types; on an empty response the
                    // old map is kept.
                    issueTypes = new HashMap<>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        issueTypes.put(obj.getInt("IssueId"), obj.getString("IssueName"));
                    }
                } else  {
                    AppUtils.showSimpleDialog(activity, "Server Error", "Server Not Responding");
                }

                // Runs in both branches, so after a failed request the spinner is rebuilt from the
                // old types.
                setupIssueTypeSpinner(issueTypes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }
    }

    /**
     * Loads the priority and application lists; unlike the other tasks it shows no progress dialog
     * and ignores the context.
     */
    private class IssueDdlTask extends AsyncTask<String, String, String> {

        public IssueDdlTask(Context context) {
        }

        @Override
        protected String doInBackground(String... arg0) {

            String result = null;
            try {
                String url = "https://api.company.example/hrapi/api/IssueDdl";
                String urlParameters = "Flag=a";

                Log.e("TAG", "####urlParameters : " + urlParameters);
                byte[] bytes = urlParameters.getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes(url, bytes);
                Log.e("TAG", "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null && !result.isEmpty())  {
                    JSONObject jsonObject = new JSONObject(result);
                    // Each array holds objects with ID and Name; a missing key throws
                    // JSONException, which skips setupSpinners.
                    JSONArray jsonArray = jsonObject.getJSONArray("Priority");
                    priorities = new HashMap<>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        priorities.put(obj.getInt("ID"), obj.getString("Name"));
                    }

                    // The same response text is parsed again to read the Application array.
                    jsonObject = new JSONObject(result);
                    jsonArray = jsonObject.getJSONArray("Application");
                    applications = new HashMap<>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        applications.put(obj.getInt("ID"), obj.getString("Name"));
                    }
                } else {
                    AppUtils.showSimpleDialog(activity, "Server Error", "Server Not Responding");
                }
                // Also runs after a server error, then with the maps as they were (empty on first
                // load).
                setupSpinners(priorities, applications);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
