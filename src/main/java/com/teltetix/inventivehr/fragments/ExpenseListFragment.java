/*
 * Shows the signed-in employee's expense claims in a list loaded from the server. It shows a
 * shimmer placeholder while loading and an error panel when nothing usable arrives. onCreateView
 * binds the views, builds an adapter over the shared expenses list, reads the employee ID from the
 * stored session and, when the network is up, starts ExpenseLoadTask. That task posts the request
 * off the main thread, then parses the JSON reply into Expense objects and appends them to the
 * same list the adapter holds. The back arrow returns to HomeActivity, and the add button opens
 * ExpenseFragment in the parent's layout_fragment container.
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
import com.teltetix.inventivehr.adapter.ExpenseAdapter2;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.Expense;
import com.teltetix.inventivehr.model.UserSession;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; onClick tells the back arrow and the add button apart by
 * view ID.
 */
public class ExpenseListFragment extends Fragment implements View.OnClickListener {

    private LinearLayout backArrow;
    private TextView headerText, errorTitle, errorSubTitle;
    private FragmentActivity activity;
    private Button addExpenseButton;
    /**
     * Filled in onCreateView from the stored session and passed to the load task as its second
     * parameter.
     */
    private String employeeId = null;

    private ShimmerFrameLayout shimmerView;
    private LinearLayout errorLayout;
    private FrameLayout rootLayout;
    private RecyclerView expenseRecycler;
    private ExpenseAdapter2 adapter;
    /**
     * The adapter is built over this exact instance, so the task must append to it rather than
     * replace it, or the list on screen would never change.
     */
    private ArrayList<Expense> expenses;


    @Override
    public void onPause() {
        // Stops the animation while the fragment is paused; onResume starts it again.
        shimmerView.stopShimmer();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden while this screen is in front, and onStop shows it again. The
        // host must be an AppCompatActivity with a support action bar for these casts and calls to
        // work.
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
        // Keeps the host for intents, network checks and the adapter; a host that is not a
        // FragmentActivity throws ClassCastException here.
        activity = (FragmentActivity) context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                // Starts HomeActivity and then finishes the host, so pressing back from home does
                // not return to this list.
                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
                break;

            case R.id.btnAddExpense:
                // Adding an expense needs the network; when offline, a warning-coloured snackbar
                // is shown for 1000 ms and no fragment is added.
                if (AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.addFragmentOnce(new ExpenseFragment(), getParentFragmentManager(), R.id.layout_fragment);
                } else {
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_expense_list, container, false);
        backArrow = v.findViewById(R.id.backArrow);
        headerText = v.findViewById(R.id.txtHeader);
        addExpenseButton = v.findViewById(R.id.btnAddExpense);
        expenseRecycler = v.findViewById(R.id.expRecycler);
        shimmerView = v.findViewById(R.id.shimmer_view);
        errorLayout = v.findViewById(R.id.layoutError);
        rootLayout = v.findViewById(R.id.rootLayout);
        errorTitle = v.findViewById(R.id.errorTitle);
        errorSubTitle = v.findViewById(R.id.errorSubTitle);
        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        // Only the header and the add button get custom faces; the header is bold and the button
        // medium.
        headerText.setTypeface(boldFont);
        addExpenseButton.setTypeface(mediumFont);

        // The list must exist before the adapter is built, because the adapter keeps this
        // reference.
        expenses = new ArrayList<>();
        adapter = new ExpenseAdapter2(expenses, activity, getParentFragmentManager());
        AppUtils.setupRecyclerView(activity, expenseRecycler, adapter);

        UserSession user = UserDao.getInstance().getUser(activity);
        user.getUserName();

        employeeId = user.getEmployeeId();
        // Order matters: doInBackground reads params[0] as the flag and params[1] as the employee
        // ID.
        String[] params = {"GET_EXPENSES_LIST", employeeId};

        if (AppUtils.isNetworkAvailable(activity)) {
            new ExpenseLoadTask(activity).execute(params);
        } else {
            // When offline, the shimmer plays for 3000 ms and then gives way to the error panel,
            // so the user sees the same loading phase as when online.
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


        addExpenseButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        return v;
    }


    /**
     * The context passed in is not kept. Views are reached through the enclosing fragment's
     * fields.
     */
    private class ExpenseLoadTask extends AsyncTask<String, String, String> {

        public ExpenseLoadTask(Context context) {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Builds a form body, e.g. employee ID E12 gives Flag=GET_EXPENSES_LIST&EmpId=E12,
                // sent as UTF-8 bytes.
                String postContent = "Flag=" + params[0] + "&EmpId=" + params[1];
                result = AppUtils.postBytes("https://hr.example/hrapi/api/GetExpenseList", postContent.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            shimmerView.stopShimmer();
            // A null reply means the request failed; any non-null text is parsed as JSON.
            if (data != null) {

                try {
                    JSONObject root = new JSONObject(data);
                    // A missing expenseArrList key throws JSONException; the catch below only logs
                    // it, and the panels keep their current state.
                    JSONArray jsonArray = root.getJSONArray("expenseArrList");
                    // An empty array is not an error from the server, but it shows the error panel
                    // with a no-data message instead of the list.
                    if (jsonArray.length() > 0) {
                        errorLayout.setVisibility(View.GONE);
                        expenseRecycler.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject expenseJson = jsonArray.getJSONObject(i);
                            Expense expense = new Expense();
                            expense.setExpenseId(expenseJson.getString("ExpId"));
                            expense.setExpenseNo(expenseJson.getString("ExpNo"));

                            // Approval status codes from the server
                            switch (expenseJson.getString("ApprovalStatus")) {
                                case "P":
                                    expense.setStatus("Pending");
                                    break;
                                case "A":
                                    expense.setStatus("Approved");
                                    break;
                                case "R":
                                    expense.setStatus("Rejected");
                                    break;
                                case "H":
                                    expense.setStatus("Partial");
                                    break;
                            }


                            // An approval code other than P, A, R or H matches no case, so the
                            // status is left unset while the other fields are still copied.
                            expense.setTotalAmount(expenseJson.getString("TotalAmt"));
                            expense.setTitle(expenseJson.getString("ExpTitle"));
                            expense.setRequestDate(expenseJson.getString("RequestDate"));

                            // Each parsed expense is appended to the shared list, and the adapter
                            // is told after every item.
                            expenses.add(expense);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("You haven't claim any expense till now.");
                        expenseRecycler.setVisibility(View.GONE);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Reached after success, an empty list or a parse error, so the placeholder is
                // always removed once a reply arrives.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // On failure the error panel appears at once, while the shimmer keeps running
                // above it for 3000 ms before hiding.
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                new Handler().postDelayed(new Runnable() {
                    @Override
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

            // Runs on the main thread before doInBackground, so the placeholder is visible for the
            // whole request.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            super.onPreExecute();
        }
    }
}
