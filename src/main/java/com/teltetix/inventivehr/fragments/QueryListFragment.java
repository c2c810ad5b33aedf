/*
 * Lists the queries the signed-in user has raised, loaded from a server endpoint. onCreateView
 * binds the views, builds an adapter over a shared list and reads the user id from the stored
 * session. If the device is online it starts QueryFetchTask; if not, it shows the shimmer for
 * three seconds and then the error layout. The task posts form-encoded fields in the background,
 * parses the JSON reply into QueryItem objects on the UI thread and appends them to the shared
 * list. The back arrow goes to HomeActivity, and the query button opens QueryFragment in the same
 * container. The action bar is hidden while the screen is resumed.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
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
import com.teltetix.inventivehr.adapter.QueryAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.QueryItem;
import com.teltetix.inventivehr.model.UserSession;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryListFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = QueryListFragment.class.getSimpleName();
    private Bundle savedArguments;
    private LinearLayout backArrow;
    private TextView headerText;
    private FragmentActivity activity;
    private ShimmerFrameLayout shimmerView;
    private FrameLayout rootLayout;
    /**
     * Shared between the adapter and QueryFetchTask: the task appends to this list and then
     * notifies the adapter. The list is only ever created empty, in onCreateView.
     */
    private ArrayList<QueryItem> queryList;
    private RecyclerView queryRecycler;
    private QueryAdapter queryAdapter;
    private String userId;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private TextView errorSubTitle;

    @Override
    public void onPause() {
        // The shimmer is stopped while paused, and onResume starts it again.
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden here and shown again in onStop, so leaving this screen brings
        // the action bar back.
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
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                // Rather than popping the back stack, this starts a new HomeActivity and finishes
                // the current activity.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;

            case R.id.btnQuery:
                if (AppUtils.isNetworkAvailable(activity)) {

                    // QueryFragment gets this fragment's own arguments unchanged and is added
                    // through the parent manager into R.id.layout_fragment. When offline, a 1000
                    // ms warning snackbar is shown instead.
                    Fragment queryFragment = new QueryFragment();
                    queryFragment.setArguments(getArguments());
                    AppUtils.addFragmentOnce(queryFragment, getParentFragmentManager(), R.id.layout_fragment);
                } else {
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_query_list, container, false);

        Button btnQuery = rootView.findViewById(R.id.btnQuery);
        rootLayout = rootView.findViewById(R.id.rootLayout);
        queryRecycler = rootView.findViewById(R.id.questRecycler);
        shimmerView = rootView.findViewById(R.id.shimmer_view);
        errorLayout = rootView.findViewById(R.id.layoutError);
        errorTitle = rootView.findViewById(R.id.errorTitle);
        errorSubTitle = rootView.findViewById(R.id.errorSubTitle);

        final Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        final Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        final Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        btnQuery.setTypeface(regularFont);
        errorTitle.setTypeface(mediumFont);
        errorSubTitle.setTypeface(mediumFont);

        queryList = new ArrayList<>();
        // The adapter gets the parent fragment manager, so any fragments it opens share the
        // container level used for QueryFragment.
        queryAdapter = new QueryAdapter(queryList, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, queryRecycler, queryAdapter);
        errorLayout.setVisibility(View.GONE);
        // getUser must return a session here; a null result would throw on the next line.
        UserSession user = UserDao.getInstance().getUser(activity);
        userId = user.getUserId();

        if (AppUtils.isNetworkAvailable(activity)) {
            // The order of the arguments matters: doInBackground reads them by index as QueryType,
            // UserId, QueryNumber, Status and Title. The last three are left empty, so no filter
            // is applied.
            new QueryFetchTask(activity).execute("MYQUERY", userId, "", "", "");
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();

            // With no network the shimmer plays for 3000 ms and then gives way to the error
            // layout. Nothing retries the fetch afterwards.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
        if (savedArguments != null) {
            String title = savedArguments.getString("title");
            String message = savedArguments.getString("message");
        }

        backArrow = rootView.findViewById(R.id.backArrow);
        headerText = rootView.findViewById(R.id.txtHeader);
        headerText.setTypeface(boldFont);

        backArrow.setOnClickListener(this);
        btnQuery.setOnClickListener(this);

        return rootView;
    }

    /**
     * Runs the request off the main thread and updates this fragment's views in onPreExecute and
     * onPostExecute, which run on the UI thread.
     */
    private class QueryFetchTask extends AsyncTask<String, String, String> {

        private WeakReference<Context> contextWeakReference;

        public QueryFetchTask(Context context) {
            contextWeakReference = new WeakReference<Context>(context);
        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;

            try {
                // Raw Data
                String charset = StandardCharsets.UTF_8.name();
                // Builds a form body. For example, ("MYQUERY", "42", "", "", "") gives
                // "QueryType=MYQUERY&UserId=42&QueryNumber=&Status=&Title=". Each value is
                // URL-encoded as UTF-8, so an & or = inside a value cannot split a field.
                String reqData = ("QueryType" + "=" + URLEncoder.encode(params[0], charset) + "&" +
                        "UserId" + "=" + URLEncoder.encode(params[1], charset) + "&" +
                        "QueryNumber" + "=" + URLEncoder.encode(params[2], charset) + "&" +
                        "Status" + "=" + URLEncoder.encode(params[3], charset) + "&" +
                        "Title" + "=" + URLEncoder.encode(params[4], charset));

                // Any exception, including a null user id passed to URLEncoder, leaves
                // responseString null, and onPostExecute treats null as a failure.
                responseString = AppUtils.postBytes("https://hr.example/hrapi/api/GetQueryList", reqData.getBytes(StandardCharsets.UTF_8));

                Log.e(TAG, "Result : " + responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            shimmerView.stopShimmer();

            // A non-null result is parsed as JSON. A null result takes the failure branch.
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "queryList" key or malformed JSON throws a JSONException, which is
                    // caught below. The shimmer is then hidden and the list stays as it was.
                    JSONArray array = object.getJSONArray("queryList");

                    if (array.length() > 0) {
                        errorLayout.setVisibility(View.GONE);
                        queryRecycler.setVisibility(View.VISIBLE);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject queryObject = array.getJSONObject(i);

                            QueryItem queryItem = new QueryItem();
                            queryItem.setQueryId(queryObject.getString("QueryId"));
                            queryItem.setQueryNumber(queryObject.getString("QueryNumber"));
                            queryItem.setQueryType(queryObject.getString("QueryType"));
                            queryItem.setRaiseQueryOn(queryObject.getString("RaiseQueryOn"));
                            // Maps status codes to labels: P becomes Pending, V becomes Viewed and
                            // L becomes Closed. Any other code is kept as sent, so "X" stays "X".
                            queryItem.setStatus(queryObject.getString("Status").equals("P") ? "Pending" :
                                    queryObject.getString("Status").equals("V") ? "Viewed" :
                                            queryObject.getString("Status").equals("L") ? "Closed" :
                                                    queryObject.getString("Status"));
                            queryItem.setTitle(queryObject.getString("Title"));
                            // Only the message is trimmed. If any field is missing, getString
                            // throws and the remaining items are skipped, while items already
                            // added stay in the list.
                            queryItem.setMessage(queryObject.getString("Message").trim());
                            queryList.add(queryItem);
                            queryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty array is treated as "no queries raised", so the error layout
                        // shows that message in place of the list.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("You haven't raised any query till now.");
                        queryRecycler.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // On failure the error layout appears at once, while the shimmer keeps running on
                // top of it for 3000 ms before it is hidden.
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                    }
                }, 3000);

                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // This runs before doInBackground, so the shimmer is visible for the whole request.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            super.onPreExecute();
        }
    }
}
