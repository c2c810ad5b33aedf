/*
 * Shows the signed-in employee's assigned items in a scrolling list. onCreateView wires the views,
 * builds an adapter over the assets list and reads the employee number from the user session
 * returned by UserDao. With a network it starts LoadAssetsTask; offline it plays the shimmer for
 * three seconds and then shows the error layout. LoadAssetsTask posts the employee number in the
 * background and, back on the main thread, turns each SelfAssignList entry into an AssignedItem
 * appended to the list the adapter already holds. The host's action bar is hidden while the
 * fragment is resumed and shown again once it stops.
 */
package com.teltetix.inventivehr.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.teltetix.inventivehr.adapter.AssignedItemAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.models.AssignedItem;
import com.teltetix.inventivehr.model.UserSession;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsListFragment extends Fragment implements View.OnClickListener {

    // Debugging
    private static final String TAG = HomeActivity.class.getSimpleName();

    private LinearLayout backArrow, errorLayout;
    private TextView headerText, errorTitle, errorSubTitle;
    private RecyclerView assetsRecycler;
    /**
     * Backing list shared with assetsAdapter. Items are appended to this same instance and never
     * replaced, so the adapter sees them after notifyDataSetChanged.
     */
    private ArrayList<AssignedItem> assets;
    private AssignedItemAdapter assetsAdapter;
    private String employeeNo;

    private ShimmerFrameLayout shimmerView;
    private FragmentActivity activity;

    public AssetsListFragment() {
        // Required empty public constructor
    }

    /**
     * Pauses the shimmer animation, and onResume restarts it. shimmerView is assigned in
     * onCreateView, which the fragment lifecycle runs before both callbacks.
     */
    @Override
    public void onPause() {
        shimmerView.stopShimmer();
        super.onPause();
    }

    /**
     * Restarts the shimmer and hides the host's support action bar while this screen is in front;
     * onStop shows the bar again. The host must be an AppCompatActivity that has a support action
     * bar.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // The host serves as adapter context, network-check context and back-press target, so it
        // must be a FragmentActivity or this cast fails.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assets_list, container, false);

        assetsRecycler = view.findViewById(R.id.assetsRecycler);
        FrameLayout rootLayout = view.findViewById(R.id.rootLayout);
        errorLayout = view.findViewById(R.id.layoutError);
        shimmerView = view.findViewById(R.id.shimmer_view);
        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorSubTitle = view.findViewById(R.id.errorSubTitle);

        Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(boldTypeface);

        assets = new ArrayList<>();
        assetsAdapter = new AssignedItemAdapter(assets, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, assetsRecycler, assetsAdapter);

        // The session is dereferenced at once, so this screen needs a stored user. Its employee
        // number is the only request parameter.
        UserSession currentUser = UserDao.getInstance().getUser(activity);
        employeeNo = currentUser.getEmployeeNo();

        // Offline path: the shimmer plays for 3000 ms, then the error layout appears with whatever
        // title and subtitle the layout already holds.
        if (AppUtils.isNetworkAvailable(activity)) {
            new LoadAssetsTask(activity).execute(employeeNo);
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }

        backArrow.setOnClickListener(this);

        return view;
    }

    private class LoadAssetsTask extends AsyncTask<String, String, String> {

        public LoadAssetsTask(Context context) {
            new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String url = "https://hr.company.example/hrapi/api/GetSelfAssignItem";
                // POST body: for example, employee number E12 gives "&PEmpNo=E12", which is sent
                // as UTF-8 bytes.
                String param = "&PEmpNo=" + params[0];
                byte[] data = param.getBytes(StandardCharsets.UTF_8);

                response = AppUtils.postBytes(url, data);
                Log.e(TAG, "Result : " + response);
            } catch (Exception ex) {
                // Any exception leaves response null, and onPostExecute treats null as a failed
                // request.
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A body that is not valid JSON or lacks SelfAssignList goes to the JSONException
            // handler, which does not make the error layout visible.
            if (result != null) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONArray assetsArray = responseObject.getJSONArray("SelfAssignList");

                    // An empty array shows the error layout with a no-items message instead of an
                    // empty list.
                    if (assetsArray.length() > 0) {
                        for (int i = 0; i < assetsArray.length(); i++) {
                            JSONObject object = assetsArray.getJSONObject(i);
                            AssignedItem item = new AssignedItem();
                            // getString throws for a missing key. That ends the loop, and the
                            // items added before it stay in the list.
                            item.setItemNo(object.getString("ITEMNO"));
                            item.setItemName(object.getString("ITEMNAME"));
                            item.setQty(object.getString("QTY"));
                            item.setFromDate(object.getString("PfromDate"));
                            item.setToDate(object.getString("PtoDate"));
                            item.setDepartment(object.getString("Pdepartment"));
                            item.setSubDept(object.getString("PsubDept"));
                            item.setProject(object.getString("Pproject"));
                            item.setSubInv(object.getString("PSubInv"));
                            item.setLocator(object.getString("PLocator"));
                            item.setLocName(object.getString("LOCNAME"));

                            assets.add(item);
                            assetsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Item found");
                        errorSubTitle.setText("You don't have any assigned Item otherwise please contact with concern department...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both normal parsing and a JSONException, so the placeholder is
                // removed whenever a body arrived.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // Failed request: the shimmer is replaced by the error layout, whose texts are
                // left as they are.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
