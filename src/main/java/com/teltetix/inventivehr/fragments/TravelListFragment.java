/*
 * Lists the signed-in employee's travel requests. onCreateView reads the employee id from the
 * stored UserSession and, with a network, runs TravelListTask. That task posts a MyTravelRequest
 * query off the main thread and appends each entry of the response's travelArrList to travelList,
 * the same list TravelListAdapter shows. Offline, the shimmer placeholder runs for three seconds
 * and the error layout appears. onClick handles the back arrow, which returns to HomeActivity, and
 * the add button, which opens TravelRequestFragment only when a network is available.
 */
package com.teltetix.inventivehr.fragments;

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
import com.teltetix.inventivehr.adapter.TravelListAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.TravelRequest;
import com.teltetix.inventivehr.model.UserSession;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private FragmentActivity activity;
    private LinearLayout backArrow;
    private LinearLayout errorLayout;
    private Button addTravelButton;
    private TextView headerText, errorTitle, errorSubTitle;
    private TravelListAdapter adapter;
    /**
     * Holds the session's employee id, which is sent as the UserId form parameter.
     */
    private String userId;
    private RecyclerView travelRecycler;
    /**
     * Shared with TravelListAdapter and filled in place by TravelListTask. A fresh empty list is
     * created in each onCreateView, so a rebuilt view does not repeat earlier rows.
     */
    private ArrayList<TravelRequest> travelList;
    private FrameLayout rootLayout;
    private ShimmerFrameLayout shimmerView;

    public TravelListFragment() {
    }

    @Override
    public void onPause() {
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the shimmer stopped in onPause and hides the action bar while this screen is
        // shown; the cast needs an AppCompatActivity host.
        shimmerView.startShimmer();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        // Shows the action bar again once the fragment stops, undoing the hide in onResume.
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks and navigation; the cast throws ClassCastException if the host
        // is not a FragmentActivity.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backArrow:
                // Goes back by starting a new HomeActivity and finishing the host, not by popping
                // the back stack.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;

            case R.id.txtAddTvlRequest:
                if (AppUtils.isNetworkAvailable(activity)) {
                    TravelRequestFragment fragment = new TravelRequestFragment();
                    // Offline, the screen stays as it is and a warning snackbar shows on
                    // rootLayout for 1000 ms.
                    AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
                } else {
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet),
                            1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_travel_list, container, false);

        backArrow = v.findViewById(R.id.backArrow);
        headerText = v.findViewById(R.id.txtHeader);
        addTravelButton = v.findViewById(R.id.txtAddTvlRequest);
        rootLayout = v.findViewById(R.id.rootLayout);
        shimmerView = v.findViewById(R.id.shimmer_view);
        errorLayout = v.findViewById(R.id.layoutError);
        errorTitle = v.findViewById(R.id.errorTitle);
        errorSubTitle = v.findViewById(R.id.errorSubTitle);
        travelRecycler = v.findViewById(R.id.travelRecycler);

        Typeface typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        addTravelButton.setTypeface(typeFaceRegular);
        headerText.setTypeface(typeFaceBold);

        travelList = new ArrayList<>();
        // The adapter holds this same list, so rows added by TravelListTask appear after
        // notifyDataSetChanged.
        adapter = new TravelListAdapter(travelList, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, travelRecycler, adapter);

        UserDao userDao = UserDao.getInstance();
        UserSession userSession = userDao.getUser(activity);
        userId = userSession.getEmployeeId();

        if (AppUtils.isNetworkAvailable(activity)) {
            TravelListTask travelListTask = new TravelListTask(activity);
            // Two parameters, in the order doInBackground reads them: the Type value, then the
            // employee id as UserId.
            travelListTask.execute("MyTravelRequest", userId);
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            // Offline, the error layout is shown at once while the shimmer runs for 3000 ms and is
            // then hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                }
            }, 3000);
            errorLayout.setVisibility(View.VISIBLE);
        }

        backArrow.setOnClickListener(this);
        addTravelButton.setOnClickListener(this);

        return v;
    }

    /**
     * As an inner class, it reads the fragment's views, list and adapter directly; the constructor
     * keeps nothing from its context.
     */
    private class TravelListTask extends AsyncTask<String, String, String> {

        public TravelListTask(Context context) {
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {
                String URL = "https://hr.example/hrapi/api/GetTravelList";

                // Form-style body built from the two strings in order, with the values joined as
                // given.
                String data = "Type=" + params[0] + "&UserId=" + params[1];

                byte[] byteData = data.getBytes(StandardCharsets.UTF_8);

                // Any exception leaves response null, which onPostExecute treats as a failed
                // fetch.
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

            if (result != null) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The response must be a JSON object holding a travelArrList array; a missing
                    // key raises JSONException, caught below, and rows already added stay in the
                    // list.
                    JSONArray dataArray = resultObj.getJSONArray("travelArrList");
                    if (dataArray.length() > 0) {
                        errorLayout.setVisibility(View.GONE);
                        travelRecycler.setVisibility(View.VISIBLE);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject travelObject = dataArray.getJSONObject(i);
                            // Each element needs all nine string fields, including the two TERF
                            // flags; a missing one stops the loop at that element.
                            TravelRequest travelRequest = new TravelRequest();
                            travelRequest.setTravelNo(travelObject.getString("Travel_No"));
                            travelRequest.setTravelId(travelObject.getString("TVL_Id"));
                            travelRequest.setStatus(travelObject.getString("Approval_Status"));
                            travelRequest.setRequestDate(travelObject.getString("RequestDate"));
                            travelRequest.setPurpose(travelObject.getString("PurposeOfTravel"));
                            travelRequest.setDepartDate(travelObject.getString("Departure_Date"));
                            travelRequest.setDestCity(travelObject.getString("Dest_City"));
                            travelRequest.setTerfRequired(travelObject.getString("IsRaisedTerf"));
                            travelRequest.setTerfSubmitted(travelObject.getString("IsTerfFill"));
                            travelList.add(travelRequest);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty array hides the list and replaces the error titles with the
                        // no-travel message.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("You haven't apply any travel till now.");
                        travelRecycler.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // A null result shows the error layout with its current titles.
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the animation before the request runs; shimmerView's visibility is left as it
            // already was.
            shimmerView.startShimmer();
        }
    }
}
