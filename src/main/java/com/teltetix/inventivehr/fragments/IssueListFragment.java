/*
 * Shows the signed-in employee's raised issues as a list of tickets. When the view is created, it
 * reads the employee id from UserDao. If the network is up, it runs IssueFetchTask, which posts
 * that id to the HR API, parses the IssueArrList array into Issue objects and binds them to a
 * TicketAdapter on the recycler. Otherwise it plays the shimmer placeholder for three seconds and
 * then shows the error layout. The action bar is hidden while the fragment is resumed and shown
 * again on stop. The ticket button opens AddIssueFragment only when online.
 */
package com.teltetix.inventivehr.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.adapter.TicketAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.Issue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for both the ticket button and the back arrow; onClick
 * tells them apart by view id.
 */
public class IssueListFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onAttach and used as the Context for assets, UserDao, network checks and the
     * adapter, so it is only valid once the fragment is attached.
     */
    private FragmentActivity activity;
    private Button ticketButton;
    /**
     * Shared with the adapter as the same list instance; onPostExecute clears it first, so a
     * repeated fetch replaces entries rather than appending.
     */
    private ArrayList<Issue> issues = new ArrayList<>();
    /**
     * Filled in onCreateView before the fetch task starts, and read on the background thread to
     * build the request body.
     */
    private String empId = "";
    private TicketAdapter adapter;
    private RecyclerView ticketRecycler;
    private TextView headerText;
    /**
     * Reassigned to a fresh Issue on every loop pass, so each list entry is a distinct object.
     */
    private Issue currentIssue;
    private LinearLayout backArrow;
    private TextView errorTitle, errorSubTitle;
    private LinearLayout errorLayout;
    private ShimmerFrameLayout shimmerView;
    private FrameLayout rootLayout;

    @Override
    public void onPause() {
        // shimmerView is set in onCreateView, which runs before the first onResume or onPause.
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment draws its own header with a back arrow, so the activity's action bar is
        // hidden here and restored in onStop.
        shimmerView.startShimmer();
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
        // Assumes the host is a FragmentActivity; any other host makes this cast throw.
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issues_list, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        shimmerView = view.findViewById(R.id.shimmer_view);
        errorLayout = view.findViewById(R.id.layoutError);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorSubTitle = view.findViewById(R.id.errorSubTitle);
        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        PreferenceManager.getDefaultSharedPreferences(activity);
        ticketButton = view.findViewById(R.id.btn_ticket);
        ticketRecycler = view.findViewById(R.id.ticketRecycler);
        // The same medium font is applied to both the header and the ticket button.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/os_medium.ttf");
        headerText.setTypeface(typeface);
        ticketButton.setTypeface(typeface);
        ticketButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        issues = new ArrayList<>();

        // getEmpId is called directly on the result, so a stored user must exist when this view is
        // built.
        empId = UserDao.getInstance().getUser(activity).getEmpId();
        if (AppUtils.isNetworkAvailable(activity)) {
            new IssueFetchTask(activity).execute();
        } else {
            // Offline: show the shimmer briefly, then the error layout
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            // The runnable runs on the main thread after 3000 ms; errorTitle is not set on this
            // path, so the layout's own text is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }

        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ticket:
                if (AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.addFragmentOnce(new AddIssueFragment(""), getFragmentManager(), R.id.layout_fragment);
                } else {
                    // Offline taps only show a 1000 ms snackbar in the warning colour, and no
                    // fragment is added.
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;
            case R.id.backArrow:
                // Back starts HomeActivity afresh and finishes the host activity instead of
                // popping a back stack.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;
        }
    }

    /**
     * Inner, non-static class, so it reads and updates the fragment's views and fields directly.
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it.
     */
    private class IssueFetchTask extends AsyncTask<String, String, String> {

        /**
         * The context argument is ignored; the task uses the outer activity field instead.
         */
        public IssueFetchTask(Context context) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();

        }
        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // Form-encoded body with a single field; for example, empId "E102" becomes
                // "EmpId=E102", sent as UTF-8 bytes.
                String urlParameters = "EmpId="+ empId;
                Log.e("TAG", "#### urlParameters : " + urlParameters);
                result = AppUtils.postBytes("https://hr.example/hrapi/api/GetIssueTracking", urlParameters.getBytes(StandardCharsets.UTF_8));
                Log.e("TAG", "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            shimmerView.stopShimmer();
            issues.clear();
            if (s != null) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    Log.e("jobj&&&", jobj + "");
                    // A missing key throws JSONException and jumps to the catch; issues parsed
                    // before the failure stay in the list, but no adapter is attached.
                    JSONArray jArr = jobj.getJSONArray("IssueArrList");
                    if (jArr.length() > 0) {
                        for (int j = 0; j < jArr.length(); j++) {
                            JSONObject obj = jArr.getJSONObject(j);
                            currentIssue = new Issue();
                            // AutoId arrives as a string and is converted to int here.
                            currentIssue.setAutoId(Integer.parseInt(obj.getString("AutoId")));
                            currentIssue.setIssueName(obj.getString("Issue_Name"));
                            currentIssue.setApplicationName(obj.getString("Application_Name"));
                            currentIssue.setEmpNo(obj.getString("EmpNo"));
                            currentIssue.setEmpName(obj.getString("Raised_By_Name"));
                            currentIssue.setTitle(obj.getString("Title"));
                            currentIssue.setDetails(obj.getString("Details"));
                            currentIssue.setRemarks(obj.getString("Remarks"));
                            currentIssue.setRaisedOn(obj.getString("Raised_On"));
                            currentIssue.setStatus(obj.getString("StatusVal"));
                            currentIssue.setRaisedBy(obj.getString("Raised_By_Name"));
                            currentIssue.setPriorityName(obj.getString("Priority_Name"));
                            currentIssue.setAttachment(obj.getString("Attachment"));
                            currentIssue.setCreatedBy(obj.getString("Created_By"));
                            currentIssue.setCreatedOn(obj.getString("Created_On"));
                            currentIssue.setLastUpdatedBy(obj.getString("Last_Updated_By"));
                            // org.json's getString returns a JSON null as the text "null". So
                            // "null", "Null" and "NULL" all become "", and any other value is
                            // stored unchanged.
                            if (!obj.getString("Last_Updated_On").equals("null") && !obj.getString("Last_Updated_On").equals("Null") && !obj.getString("Last_Updated_On").equals("NULL") && obj.getString("Last_Updated_On") != null) {
                                currentIssue.setLastUpdatedOn(obj.getString("Last_Updated_On"));
                            } else {
                                currentIssue.setLastUpdatedOn("");
                            }
                            currentIssue.setTicketNo(obj.getString("TicketNo"));
                            issues.add(currentIssue);
                        }
                        // The adapter is built once after the loop with the complete list, then
                        // attached by setupRecyclerView.
                        adapter = new TicketAdapter(activity, rootLayout, issues);
                        AppUtils.setupRecyclerView(activity, ticketRecycler, adapter);
                    } else {
                        // An empty array replaces the list with a no-data message and hides the
                        // recycler.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("You haven't raised any Issue till now.");
                        ticketRecycler.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both a successful parse and a caught JSONException.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // A null result from a failed request shows the error layout with its default
                // text.
                errorLayout.setVisibility(View.VISIBLE);
            }

        }
    }
}
