/*
 * Shows one expense claim in detail. It reads an expense id and status from the fragment arguments
 * and, when a network is available, posts the id on a background task. The JSON reply has three
 * arrays: a header that fills the summary text views, item details that feed a horizontal paged
 * list, and approver responses that feed a vertical list. A shimmer placeholder covers the screen
 * while loading. If there is no network or no reply, the error layout appears after three seconds.
 * The back arrow and claim button clear the back stack and open the expense list or the expense
 * form.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.ExpenseDetailsAdapter;
import com.teltetix.inventivehr.adapter.ResponseAdapter2;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.PageIndicatorDecoration;
import com.teltetix.inventivehr.model.ExpenseDetailItem;
import com.teltetix.inventivehr.model.ExpenseResponseItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back arrow and claim button, which onClick tells apart
 * by view id.
 */
public class ExpenseDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Placeholder animation shown while data loads. onResume starts it and onPause stops it, so it
     * only animates while the fragment is in the foreground.
     */
    private ShimmerFrameLayout shimmerView;
    private ScrollView contentLayout;
    private LinearLayout errorLayout, backArrow;
    private TextView errorTitle, errorSubTitle, expenseNoText, statusText, expenseTypeLabel, expenseTypeText, suggestedByLabel, suggestedByText;
    private TextView titleLabel, titleText, totalAmtLabel, totalAmtText, claimAmtLabel, claimAmtText, contributionLabel, contributionText, requestDateText;
    private TextView responseLabel, detailsLabel, projectNameLabel, projectNameText, headerText;
    private View responseView;
    private Button claimButton;
    /**
     * Set in onAttach and used as the context for the adapters, the network check, the loader and
     * colour lookups, so it is valid only after attachment.
     */
    private FragmentActivity hostActivity;
    private Bundle arguments = null;
    /**
     * Both start empty and are replaced from the arguments. expenseId is sent to the server, while
     * expenseStatus is displayed and styled as given, not taken from the reply.
     */
    private String expenseId = "", expenseStatus = "";
    private RecyclerView summaryRecycler, responseRecycler;
    private Typeface regularFont, mediumFont, boldFont;
    private ExpenseDetailsAdapter summaryAdapter;
    private ResponseAdapter2 responseAdapter;
    /**
     * The same list instances are handed to the adapters below, so onPostExecute only has to add
     * to these lists and notify the adapter.
     */
    private ArrayList<ExpenseDetailItem> summaryItems;
    private ArrayList<ExpenseResponseItem> responseItems;

    @Override
    public void onPause() {
        // Paired with startShimmer in onResume, so each return to the foreground restarts the
        // animation that was stopped here.
        shimmerView.stopShimmer();
        super.onPause();
    }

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
        // The cast assumes the host is a FragmentActivity; any other Context throws
        // ClassCastException here.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_expense_detail, container, false);
        shimmerView = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        errorLayout = rootView.findViewById(R.id.layoutError);
        LinearLayout attachmentLayout = rootView.findViewById(R.id.layoutAttachment);
        LinearLayout suggestByLayout = rootView.findViewById(R.id.layoutSuggestBy);
        errorTitle = rootView.findViewById(R.id.errorTitle);
        errorSubTitle = rootView.findViewById(R.id.errorSubTitle);
        expenseNoText = rootView.findViewById(R.id.lblExpenseNo);
        statusText = rootView.findViewById(R.id.lblStatus);
        expenseTypeLabel = rootView.findViewById(R.id.lblExpenseType);
        expenseTypeText = rootView.findViewById(R.id.txtExpenseType);
        suggestedByLabel = rootView.findViewById(R.id.lblSuggestedBy);
        suggestedByText = rootView.findViewById(R.id.txtSuggestedBy);
        titleLabel = rootView.findViewById(R.id.lblTitle);
        titleText = rootView.findViewById(R.id.txtTitle);
        totalAmtLabel = rootView.findViewById(R.id.lblTotalAmt);
        totalAmtText = rootView.findViewById(R.id.txtTotalAmt);
        claimAmtLabel = rootView.findViewById(R.id.lblClaimAmt);
        claimAmtText = rootView.findViewById(R.id.txtClaimAmt);
        contributionLabel = rootView.findViewById(R.id.lblContributionAmt);
        contributionText = rootView.findViewById(R.id.txtContributionAmt);
        requestDateText = rootView.findViewById(R.id.txtRequestDate);
        responseLabel = rootView.findViewById(R.id.lblResponse);
        detailsLabel = rootView.findViewById(R.id.lblExpenseDetails);
        projectNameLabel = rootView.findViewById(R.id.lblProjectname);
        projectNameText = rootView.findViewById(R.id.txtProjectName);
        responseView = rootView.findViewById(R.id.responseView);
        claimButton = rootView.findViewById(R.id.btnClaim);
        summaryRecycler = rootView.findViewById(R.id.recyclerExpenseSummary);
        responseRecycler = rootView.findViewById(R.id.recyclerExpenseResponse);
        // The three typefaces are loaded from assets on every view creation and then applied to
        // labels (regular), values (medium) and amounts and headings (bold).
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        backArrow = rootView.findViewById(R.id.backArrow);
        headerText = rootView.findViewById(R.id.txtHeader);
        headerText.setTypeface(boldFont);
        claimButton.setTypeface(mediumFont);
        backArrow.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        expenseNoText.setTypeface(boldFont);
        statusText.setTypeface(regularFont);
        expenseTypeLabel.setTypeface(regularFont);
        expenseTypeText.setTypeface(mediumFont);
        projectNameLabel.setTypeface(regularFont);
        projectNameText.setTypeface(mediumFont);
        titleLabel.setTypeface(regularFont);
        titleText.setTypeface(mediumFont);
        suggestedByLabel.setTypeface(regularFont);
        suggestedByText.setTypeface(mediumFont);
        requestDateText.setTypeface(regularFont);
        totalAmtLabel.setTypeface(regularFont);
        claimAmtLabel.setTypeface(regularFont);
        contributionLabel.setTypeface(regularFont);
        totalAmtText.setTypeface(boldFont);
        contributionText.setTypeface(boldFont);
        claimAmtText.setTypeface(boldFont);
        responseLabel.setTypeface(regularFont);
        detailsLabel.setTypeface(regularFont);
        summaryItems = new ArrayList<>();
        // Both adapters start over empty lists, so the recyclers render nothing until the loader
        // adds items.
        summaryAdapter = new ExpenseDetailsAdapter(summaryItems, hostActivity, getParentFragmentManager());
        responseItems = new ArrayList<>();
        responseAdapter = new ResponseAdapter2(responseItems, hostActivity, getParentFragmentManager());

        // Horizontal, snapping list of expense items with a page indicator
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        // The snap helper makes each swipe settle on exactly one item, so the horizontal list
        // behaves like pages that the indicator decoration sits under.
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(summaryRecycler);
        summaryRecycler.addItemDecoration(new PageIndicatorDecoration());
        summaryRecycler.setLayoutManager(mLayoutManager);
        summaryRecycler.setHasFixedSize(true);
        summaryRecycler.setAdapter(summaryAdapter);

        // The response list uses the default vertical orientation, unlike the paged summary list
        // above.
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(hostActivity);
        responseRecycler.setLayoutManager(mLayoutManager2);
        responseRecycler.setHasFixedSize(true);
        responseRecycler.setAdapter(responseAdapter);

        // Without arguments, expenseId stays empty and the request body becomes "Exp_Id=" with no
        // value.
        arguments = getArguments();
        if (arguments != null) {
            expenseId = arguments.getString("Exp_Id");
            expenseStatus = arguments.getString("Exp_Status");
        }
        // The loader is started only when AppUtils reports a network; otherwise no request is made
        // at all.
        if (AppUtils.isNetworkAvailable(hostActivity)) {
            new ExpenseDetailLoader(hostActivity).execute(expenseId);
        } else {
            // No connection: show the placeholder briefly, then the error layout
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            // The Handler is created on the main thread here, so the delayed runnable can safely
            // touch views; after 3000 ms it swaps the placeholder for the error layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The entry count is read once before popping, so the loop queues exactly that many pops;
        // with 3 entries, three popBackStack calls are made. Those pops are asynchronous and run
        // after this method returns.
        final FragmentManager fm = hostActivity.getSupportFragmentManager();
        int indexCount = fm.getBackStackEntryCount();
        switch (v.getId()) {
            case R.id.backArrow:
                for (int i = 0; i < indexCount; ++i)
                    fm.popBackStack();
                // After the stack is cleared, the expense list is added to the same container
                // through the parent fragment manager.
                AppUtils.addFragmentOnce(new ExpenseListFragment(), getParentFragmentManager(), R.id.layout_fragment);
                break;
            case R.id.btnClaim:
                for (int i = 0; i < indexCount; ++i)
                    fm.popBackStack();
                // Same clearing as the back arrow, but it opens the expense form instead of the
                // list.
                AppUtils.addFragmentOnce(new ExpenseFragment(), getParentFragmentManager(), R.id.layout_fragment);
                break;
        }
    }

    // Loads the expense header, its items and its responses and fills the views
    private class ExpenseDetailLoader extends AsyncTask<String, String, String> {

        /**
         * The context argument is ignored; the task reaches the views and hostActivity through the
         * enclosing fragment.
         */
        public ExpenseDetailLoader(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the placeholder is visible for the
            // whole request.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null if the post throws, and onPostExecute treats null as a server error.
            String jsonObj = null;
            final String url = "https://hr-portal.example/hrapi/api/ExpenseInfo";
            try {
                // The id is concatenated into a form-style body as given; for an id of 42 the body
                // is "Exp_Id=42", sent as UTF-8 bytes.
                String param = "Exp_Id=" + args[0];

                byte[] postData = param.getBytes(StandardCharsets.UTF_8);
                jsonObj = AppUtils.postBytes(url, postData);
                Log.e("Constraints", "Result : " + jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObj;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String jsonObj) {
            super.onPostExecute(jsonObj);
            // Any non-null reply is treated as success and parsed; only a null reply leads to the
            // delayed error layout.
            if (jsonObj != null) {
                try {
                    Log.e("jsonObj ", "" + jsonObj);
                    // Content is shown before parsing, so if a key is missing partway through, the
                    // views filled so far stay visible.
                    contentLayout.setVisibility(View.VISIBLE);
                    JSONObject expenseInfo = new JSONObject(jsonObj);
                    JSONArray headerArray = expenseInfo.getJSONArray("ExpenseInfoHdr");
                    // Every header entry writes to the same views, so when the array has several
                    // entries the last one wins.
                    for (int i = 0; i < headerArray.length(); i++) {
                        JSONObject jsonObject = headerArray.getJSONObject(i);
                        expenseNoText.setText(jsonObject.getString("ExpenseNumber"));
                        expenseTypeText.setText(jsonObject.getString("ExpenseType"));
                        // The project name is set only when it is non-empty; otherwise the view
                        // keeps its text from the layout.
                        if (jsonObject.getString("ProjectName") != null && !jsonObject.getString("ProjectName").equals("")) {
                            projectNameText.setText(jsonObject.getString("ProjectName"));
                        }
                        // The suggested-by value is skipped when it is exactly "()" or " ()",
                        // leaving the layout's default text.
                        if (jsonObject.getString("SuggestedBy") != null && !jsonObject.getString("SuggestedBy").equals(" ()") && !jsonObject.getString("SuggestedBy").equals("()")) {
                            suggestedByText.setText(jsonObject.getString("SuggestedBy"));
                        }
                        titleText.setText(jsonObject.getString("ExpenseTitle"));
                        totalAmtText.setText(jsonObject.getString("TotalAmount"));
                        claimAmtText.setText(jsonObject.getString("ClaimedAmount"));
                        contributionText.setText(jsonObject.getString("ContributionAmount"));
                        // The status text and its colours come from the arguments, not from the
                        // reply.
                        statusText.setText(expenseStatus);
                        // A status other than these four keeps the background and colour from the
                        // layout.
                        switch (expenseStatus) {
                            case "Pending":
                                statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                                statusText.setTextColor(hostActivity.getResources().getColor(R.color.status_pending));
                                break;
                            case "Approved":
                                statusText.setBackgroundResource(R.drawable.txt_bg_green);
                                statusText.setTextColor(hostActivity.getResources().getColor(R.color.status_approved));
                                break;
                            case "Partial":
                                statusText.setBackgroundResource(R.drawable.txt_bg_yellow);
                                statusText.setTextColor(hostActivity.getResources().getColor(R.color.status_partial_approved));
                                break;
                            case "Rejected":
                                statusText.setBackgroundResource(R.drawable.txt_bg_red);
                                statusText.setTextColor(hostActivity.getResources().getColor(R.color.status_rejected));
                                break;
                        }
                        requestDateText.setText("Request at: " + jsonObject.getString("ExpenseApplyDate"));
                    }
                    // Each detail record becomes one page of the horizontal list. The Details text
                    // is title-cased by AppUtils before it is stored.
                    JSONArray detailArray = expenseInfo.getJSONArray("ExpenseInfoDet");
                    for (int i = 0; i < detailArray.length(); i++) {
                        JSONObject jsonObject = detailArray.getJSONObject(i);
                        ExpenseDetailItem detailItem = new ExpenseDetailItem();
                        detailItem.setClaimDate(jsonObject.getString("Date"));
                        detailItem.setBillNo(jsonObject.getString("BillNo"));
                        detailItem.setDetails(AppUtils.toTitleCase(jsonObject.getString("Details")));
                        detailItem.setTotalAmount(jsonObject.getString("TotalDetAmount"));
                        detailItem.setClaimAmount(jsonObject.getString("ClaimedDetAmount"));
                        detailItem.setContributionAmount(jsonObject.getString("ContributionDetAmount"));
                        detailItem.setGst(jsonObject.getString("GstApplicable"));
                        detailItem.setRemarks(jsonObject.getString("Remarks"));
                        detailItem.setAttachment(jsonObject.getString("BillAttachment"));
                        detailItem.setExpenseType(jsonObject.getString("ParticularName"));
                        summaryItems.add(detailItem);
                        // Notifying inside the loop rebinds the whole list after every add; with N
                        // items the adapter is refreshed N times.
                        summaryAdapter.notifyDataSetChanged();
                    }
                    JSONArray responseArray = expenseInfo.getJSONArray("ExpenseInfoResp");
                    // The response heading and list stay hidden unless the reply holds at least
                    // one response.
                    if (responseArray.length() != 0) {
                        responseLabel.setVisibility(View.VISIBLE);
                        responseView.setVisibility(View.VISIBLE);
                        for (int k = 0; k < responseArray.length(); k++) {
                            JSONObject responseRecord = responseArray.getJSONObject(k);
                            ExpenseResponseItem responseItem = new ExpenseResponseItem();
                            responseItem.setStatus(responseRecord.getString("Response"));
                            responseItem.setResponseBy(responseRecord.getString("ResponseBy"));
                            responseItem.setImageUrl(responseRecord.getString("ResponseByPhoto"));
                            responseItem.setResponseOn(responseRecord.getString("ResponseOn"));
                            // org.json's getString returns the text "null" for a JSON null, so
                            // that case is stored as an empty remark instead of the word null.
                            if (responseRecord.getString("ResponseByRemark") != null && !responseRecord.getString("ResponseByRemark").equalsIgnoreCase("null")) {
                                responseItem.setRemark(responseRecord.getString("ResponseByRemark"));
                            } else {
                                responseItem.setRemark("");
                            }
                            responseItems.add(responseItem);
                            responseAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached whether or not parsing threw, so the placeholder is always removed after
                // a non-null reply.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // The three-second delay matches the offline path. After it, the placeholder is
                // replaced by the error layout with a server-error title and message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("Server Error");
                        errorSubTitle.setText("Something went wrong please try after sometime...");
                    }
                }, 3000);
            }
        }
    }
}
