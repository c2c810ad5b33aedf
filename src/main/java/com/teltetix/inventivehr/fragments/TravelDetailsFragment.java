/*
 * Shows one travel request in full: its header fields, a horizontal pager of requested items, and
 * a vertical list of approver responses. When the view is built, the fragment reads the travel id
 * from its arguments and the user id from UserDao, then starts TravelInfoTask, which posts both
 * ids and parses the JSON reply into the views and the two adapter-backed lists. A shimmer
 * placeholder runs from task start until parsing ends; the error layout replaces it when offline
 * or when no reply arrives. Clicks clear the whole back stack before opening the travel list or
 * the TERF screen, or open the attachment image in a dialog.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.ResponseAdapter2;
import com.teltetix.inventivehr.adapter.TravelRequestAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.PageIndicatorDecoration;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.ExpenseResponseItem;
import com.teltetix.inventivehr.model.LovItem;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by onCreateView and onClick, so those rely on onAttach having run
     * first.
     */
    private FragmentActivity hostActivity;

    private LinearLayout backArrowLayout;
    private TextView headerText;
    private TextView errorTitle;
    private TextView errorSubTitle;
    private TextView travelReqNumber;
    private TextView statusText;
    private TextView applyDateText;
    private TextView lblOnBehalf;
    private TextView onBehalfText;
    private TextView lblSuggestedBy;
    private TextView suggestedByText;
    private TextView lblDepartureDate;
    private TextView txtDepartureDate;
    private TextView lblReturnDate;
    private TextView txtReturnDate;
    private TextView lblEmergencyNo;
    private TextView txtEmergencyNo;
    private TextView lblSource;
    private TextView sourceType;
    private TextView sourceLocation;
    private TextView lblDestination;
    private TextView destinationType;
    private TextView destinationLocation;
    private TextView lblPurpose;
    private TextView purposeText;
    private TextView lblEstimateAmount;
    private TextView estimateAmount;
    private TextView lblAdvanceAmount;
    private TextView advanceAmount;
    private TextView lblAttachment;
    private TextView attachmentText;
    private TextView responseLabel;
    private TextView projectName;
    private TextView lblProjectName;

    private ImageButton fileAttachButton;

    private View behalfView;
    private View suggestByView;

    private LinearLayout behalfLayout;
    private LinearLayout suggestByLayout;
    private LinearLayout errorLayout;

    private NestedScrollView contentLayout;

    private ShimmerFrameLayout shimmerView;

    private Typeface regularFont;
    private Typeface mediumFont;
    private Typeface boldFont;

    /**
     * Backing list owned by travelRequestAdapter; onPostExecute appends one LovItem per
     * TravelInfoDet entry and never clears it.
     */
    private ArrayList<LovItem> travelRequestItems;
    /**
     * Backing list owned by travelResponseAdapter; filled from TravelInfoResp the same way as
     * travelRequestItems.
     */
    private ArrayList<ExpenseResponseItem> travelResponseItems;

    private TravelRequestAdapter travelRequestAdapter;
    private ResponseAdapter2 travelResponseAdapter;

    private RecyclerView travelRequestList;
    private RecyclerView travelResponseList;

    /**
     * Kept from getArguments(); only its Travel_Id value affects what is loaded.
     */
    private Bundle travelArgs = null;
    /**
     * Stays null until a reply carries a non-empty, non-"null" Attachement value; onClick passes
     * it as is to AppUtils.showImageDialog.
     */
    private String attachmentUrl;
    /**
     * Empty until onCreateView reads Travel_Id; it is sent to the server and handed to
     * RaiseTravelRequestFragment.
     */
    private String travelId = "";
    /**
     * The logged-in user's id from UserDao, sent with travelId and passed to
     * RaiseTravelRequestFragment.
     */
    private String userId = "";

    /**
     * Its label, background and visibility are set in onPostExecute from IsRaisedTerf and
     * IsTerfFill.
     */
    private Button raiseTerfButton;

    @Override
    public void onPause() {
        // Pairs with the startShimmer in onResume, so the placeholder animates only while the
        // fragment is in the foreground.
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animation whenever the screen returns. The action bar is hidden here and
        // shown again in onStop, because this layout draws its own header with a back arrow.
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
        // The cast needs the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;

        // Read once before popping so the loop knows how many entries to pop. With 3 entries,
        // popBackStack is called 3 times and the stack is empty before the new fragment is added.
        int backStackCount = hostActivity.getSupportFragmentManager().getBackStackEntryCount();

        switch (v.getId()) {
            case R.id.backArrow:
                // Popping every entry makes TravelListFragment the only screen, not a new copy
                // stacked on top of this one.
                for (int i = 0; i < backStackCount; i++) {
                    hostActivity.getSupportFragmentManager().popBackStack();
                }
                fragment = new TravelListFragment();
                break;
            case R.id.btnTERF:
                for (int i = 0; i < backStackCount; i++) {
                    hostActivity.getSupportFragmentManager().popBackStack();
                }
                // The same fragment handles both the "Raise TERF" and "View TERF" labels; it gets
                // the travel id and user id and works out the mode itself.
                fragment = new RaiseTravelRequestFragment(travelId, userId);
                break;
            case R.id.txtAttachment:
            case R.id.fileAttach:
                // Both the "View Image" text and the attach icon open the same dialog, then return
                // early because no fragment change follows.
                AppUtils.showImageDialog(hostActivity, attachmentUrl);
                return;
            default:
                return;
        }

        // Reached only from the two navigation cases, so fragment is never null here; it goes into
        // R.id.layout_fragment of the parent manager.
        AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel_details, container, false);

        // Uses hostActivity, so this depends on onAttach having already run, which the fragment
        // lifecycle guarantees.
        userId = UserDao.getInstance().getUser(hostActivity).getUserId();

        shimmerView = view.findViewById(R.id.shimmer_view);

        contentLayout = view.findViewById(R.id.contentLayout);
        errorLayout = view.findViewById(R.id.layoutError);

        errorTitle = view.findViewById(R.id.errorTitle);
        errorSubTitle = view.findViewById(R.id.errorSubTitle);

        travelReqNumber = view.findViewById(R.id.lblTravelReqNo);
        statusText = view.findViewById(R.id.lblStatus);
        applyDateText = view.findViewById(R.id.txtApplyDate);
        lblOnBehalf = view.findViewById(R.id.lblOnBehalf);
        onBehalfText = view.findViewById(R.id.txtOnBehalf);
        lblSuggestedBy = view.findViewById(R.id.lblSuggestedBy);
        suggestedByText = view.findViewById(R.id.txtSuggestedBy);
        lblDepartureDate = view.findViewById(R.id.lblDepartureDate);
        txtDepartureDate = view.findViewById(R.id.txtDepartureDate);
        lblReturnDate = view.findViewById(R.id.lblReturnDate);
        txtReturnDate = view.findViewById(R.id.txtReturnDate);
        lblEmergencyNo = view.findViewById(R.id.lblEmergencyNo);
        txtEmergencyNo = view.findViewById(R.id.txtEmergencyNo);
        lblSource = view.findViewById(R.id.lblSource);
        sourceType = view.findViewById(R.id.lblSourceType);
        sourceLocation = view.findViewById(R.id.lblSourceLocation);
        lblDestination = view.findViewById(R.id.lblDestination);
        destinationType = view.findViewById(R.id.lblDestinationType);
        destinationLocation = view.findViewById(R.id.lblDestinationLocation);
        behalfLayout = view.findViewById(R.id.layoutBehalf);
        suggestByLayout = view.findViewById(R.id.layoutSuggestBy);
        lblPurpose = view.findViewById(R.id.lblPurpose);
        purposeText = view.findViewById(R.id.txtPurpose);
        lblAdvanceAmount = view.findViewById(R.id.lblAdvanceAmount);
        advanceAmount = view.findViewById(R.id.txtAdvanceAmount);
        lblEstimateAmount = view.findViewById(R.id.lblEstimateAmount);
        estimateAmount = view.findViewById(R.id.txtEstimateAmount);
        attachmentText = view.findViewById(R.id.txtAttachment);
        lblAttachment = view.findViewById(R.id.lblAttachment);
        TextView lblRequirements = view.findViewById(R.id.lblRequirements);
        behalfView = view.findViewById(R.id.viewBehalf);
        suggestByView = view.findViewById(R.id.viewSuggestBy);
        responseLabel = view.findViewById(R.id.lblResponse);
        fileAttachButton = view.findViewById(R.id.fileAttach);
        lblProjectName = view.findViewById(R.id.lblProjectname);
        projectName = view.findViewById(R.id.txtProjectName);

        travelRequestList = view.findViewById(R.id.recyclerTravelRequest);
        travelResponseList = view.findViewById(R.id.recyclerTravelResponse);

        // Three weights of one font family are loaded from assets. Labels get the regular weight,
        // values the medium one, and the header and request number the bold one.
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        backArrowLayout = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        raiseTerfButton = view.findViewById(R.id.btnTERF);

        headerText.setTypeface(boldFont);
        raiseTerfButton.setTypeface(mediumFont);

        backArrowLayout.setOnClickListener(this);
        raiseTerfButton.setOnClickListener(this);

        travelReqNumber.setTypeface(boldFont);
        statusText.setTypeface(regularFont);
        applyDateText.setTypeface(regularFont);
        lblOnBehalf.setTypeface(regularFont);
        onBehalfText.setTypeface(mediumFont);
        lblSuggestedBy.setTypeface(regularFont);
        suggestedByText.setTypeface(mediumFont);
        lblDepartureDate.setTypeface(regularFont);
        lblReturnDate.setTypeface(regularFont);
        txtDepartureDate.setTypeface(mediumFont);
        txtReturnDate.setTypeface(mediumFont);
        lblEmergencyNo.setTypeface(regularFont);
        txtEmergencyNo.setTypeface(mediumFont);
        lblSource.setTypeface(regularFont);
        sourceType.setTypeface(mediumFont);
        sourceLocation.setTypeface(mediumFont);
        lblDestination.setTypeface(regularFont);
        destinationType.setTypeface(mediumFont);
        destinationLocation.setTypeface(mediumFont);
        lblAttachment.setTypeface(regularFont);
        attachmentText.setTypeface(mediumFont);
        lblPurpose.setTypeface(regularFont);
        lblEstimateAmount.setTypeface(regularFont);
        estimateAmount.setTypeface(mediumFont);
        lblAdvanceAmount.setTypeface(regularFont);
        advanceAmount.setTypeface(mediumFont);
        responseLabel.setTypeface(regularFont);
        lblProjectName.setTypeface(regularFont);
        projectName.setTypeface(mediumFont);

        travelResponseItems = new ArrayList<>();
        // Gets the same list instance that onPostExecute later appends to, so notifyDataSetChanged
        // is enough to show new rows.
        travelResponseAdapter = new ResponseAdapter2(travelResponseItems, hostActivity, getParentFragmentManager());
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        // Makes the horizontal request list stop on one item per swipe, so it behaves like a
        // pager; PageIndicatorDecoration below draws the dots for it.
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(travelRequestList);

        //Travel Request Related
        travelRequestItems = new ArrayList<>();
        travelRequestAdapter = new TravelRequestAdapter(travelRequestItems, hostActivity, getParentFragmentManager());
        travelRequestList.addItemDecoration(new PageIndicatorDecoration());
        travelRequestList.setLayoutManager(horizontalLayoutManager);
        travelRequestList.setHasFixedSize(true);
        travelRequestList.setAdapter(travelRequestAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity);
        travelResponseList.setLayoutManager(linearLayoutManager);
        travelResponseList.setHasFixedSize(true);
        travelResponseList.setAdapter(travelResponseAdapter);

        // Without arguments, travelId stays "" and that empty value is what the task posts.
        travelArgs = getArguments();
        if (travelArgs != null) {
            travelId = travelArgs.getString("Travel_Id");
            travelArgs.getString("Request_Date");
        }

        // Only when a network is available is the request sent. Otherwise the shimmer shows for
        // 3000 ms and then the error layout appears with whatever title text the layout already
        // holds, because the offline branch sets no text.
        if (AppUtils.isNetworkAvailable(hostActivity)) {
            new TravelInfoTask(hostActivity).execute(travelId, userId);
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();

            // Delays on the main thread, so the three view changes in run() happen on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }

        // Registered after the task starts, but onClick reads attachmentUrl only when clicked, so
        // there is no ordering issue.
        fileAttachButton.setOnClickListener(this);
        attachmentText.setOnClickListener(this);

        return view;
    }

    /**
     * Does the request off the main thread and updates the screen on it. As an inner class it
     * reads and writes the fragment's views and lists directly, so it must not touch them after
     * the fragment is detached.
     */
    private class TravelInfoTask extends AsyncTask<String, String, String> {
        public TravelInfoTask(Context context) {
            new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(final String... args) {
            String result = null;

            try {
                // Sends a form-style body, for example "Travel_Id=12&User_Id=7", encoded as UTF-8.
                // The values are joined in as they are, with no escaping.
                result = AppUtils.postBytes("https://hr.example/hrapi/api/TravelInfo", ("Travel_Id=" + args[0] + "&User_Id=" + args[1]).getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Without this check, a reply arriving after the user left would touch views and
            // getActivity() on a detached fragment.
            if (!isAdded()) return; // the user left the screen

            if (result != null) {
                try {
                    // Shown before parsing, so if a key is missing partway through, the fields
                    // already filled stay visible. org.json's getString throws JSONException for a
                    // missing key and the catch below ends parsing there.
                    contentLayout.setVisibility(View.VISIBLE);

                    JSONObject jsonObj = new JSONObject(result);

                    // Each header element writes into the same single set of views, so if the
                    // array holds more than one, the last element's values are the ones shown.
                    JSONArray travelInfoHdr = jsonObj.getJSONArray("TravelInfoHdr");
                    for (int i = 0; i < travelInfoHdr.length(); i++) {
                        JSONObject travelHeader = travelInfoHdr.getJSONObject(i);

                        travelReqNumber.setText(travelHeader.getString("TravelRequestNumber"));
                        statusText.setText(travelHeader.getString("ApprovalStatus"));

                        // Only these four exact, case-sensitive values change the badge style; any
                        // other status keeps its text but keeps the layout's default colours.
                        // Rejected and Cancel share the red style.
                        if (travelHeader.getString("ApprovalStatus").equals("Pending")) {
                            statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_pending));
                        } else if (travelHeader.getString("ApprovalStatus").equals("Approved")) {
                            statusText.setBackgroundResource(R.drawable.txt_bg_green);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_approved));
                        } else if (travelHeader.getString("ApprovalStatus").equals("Rejected")) {
                            statusText.setBackgroundResource(R.drawable.txt_bg_red);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_rejected));
                        } else if (travelHeader.getString("ApprovalStatus").equals("Cancel")) {
                            statusText.setBackgroundResource(R.drawable.txt_bg_red);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_rejected));
                        }

                        // For example, a TravelApplyDate of "01-02-2024" is shown as "Request on:
                        // 01-02-2024".
                        applyDateText.setText("Request on: " + travelHeader.getString("TravelApplyDate"));

                        // IsRaisedTerf "1" with IsTerfFill false shows "Raise TERF". IsTerfFill
                        // true shows "View TERF" in green, whatever IsRaisedTerf says. Any other
                        // mix, such as "0" with false, hides the button.
                        if (travelHeader.getString("IsRaisedTerf").equals("1") && travelHeader.getBoolean("IsTerfFill") == false) {
                            raiseTerfButton.setVisibility(View.VISIBLE);
                            raiseTerfButton.setText("Raise TERF");
                            raiseTerfButton.setBackgroundResource(R.drawable.btn_layout);
                        } else if (travelHeader.getBoolean("IsTerfFill") == true) {
                            raiseTerfButton.setVisibility(View.VISIBLE);
                            raiseTerfButton.setText("View TERF");
                            raiseTerfButton.setBackgroundResource(R.drawable.btn_layout_green);
                        } else {
                            raiseTerfButton.setVisibility(View.GONE);
                        }


                        // Only the exact value "Self" hides the on-behalf row and its divider; any
                        // other request type shows EmployeeName there.
                        if (travelHeader.getString("RequestType").equals("Self")) {
                            behalfView.setVisibility(View.GONE);
                            behalfLayout.setVisibility(View.GONE);
                        } else {
                            behalfView.setVisibility(View.VISIBLE);
                            behalfLayout.setVisibility(View.VISIBLE);
                            onBehalfText.setText(travelHeader.getString("EmployeeName"));
                        }

                        // Android's org.json returns the text "null" for a JSON null, which is why
                        // that string is checked besides the empty case. Both hide the
                        // suggested-by row and its divider.
                        if (travelHeader.getString("SuggestedBy") != null && !travelHeader.getString("SuggestedBy").equalsIgnoreCase("null") && !travelHeader.getString("SuggestedBy").isEmpty()) {
                            suggestByView.setVisibility(View.VISIBLE);
                            suggestByLayout.setVisibility(View.VISIBLE);
                            suggestedByText.setText(travelHeader.getString("SuggestedBy"));
                        } else {
                            suggestByView.setVisibility(View.GONE);
                            suggestByLayout.setVisibility(View.GONE);
                        }

                        txtDepartureDate.setText(travelHeader.getString("DepartureDate"));
                        txtReturnDate.setText(travelHeader.getString("ReturnDate"));
                        txtEmergencyNo.setText(travelHeader.getString("EmergencyNo"));

                        // If SourceType is "External" in any letter case, it is paired with
                        // SourceOfficeExternal, otherwise with SourceOffice. For example,
                        // SourceType "Internal" and SourceOffice "A" show "Internal - A".
                        if (travelHeader.getString("SourceType").equalsIgnoreCase("External")) {
                            sourceType.setText(travelHeader.getString("SourceType") + " - " + travelHeader.getString("SourceOfficeExternal"));
                        } else {
                            sourceType.setText(travelHeader.getString("SourceType") + " - " + travelHeader.getString("SourceOffice"));
                        }

                        // Shown as "city, state"; a JSON null in either key shows up as the text
                        // "null".
                        sourceLocation.setText(travelHeader.getString("SourceCity") + ", " + travelHeader.getString("SourceState"));

                        // Same rule as the source: DestinationType "External" in any case picks
                        // DestinationOfficeExternal, otherwise DestinationOffice.
                        if (travelHeader.getString("DestinationType").equalsIgnoreCase("External")) {
                            destinationType.setText(travelHeader.getString("DestinationType") + " - " + travelHeader.getString("DestinationOfficeExternal"));
                        } else {
                            destinationType.setText(travelHeader.getString("DestinationType") + " - " + travelHeader.getString("DestinationOffice"));
                        }

                        destinationLocation.setText(travelHeader.getString("DestinationCity") + ", " + travelHeader.getString("DestinationState"));

                        // An empty value or a JSON null shows "--" and hides the attach icon;
                        // attachmentUrl then keeps its earlier value.
                        if (travelHeader.getString("Attachement").equals("") || travelHeader.getString("Attachement").equalsIgnoreCase("null") || travelHeader.getString("Attachement").isEmpty()) {
                            attachmentText.setText("--");
                            fileAttachButton.setVisibility(View.GONE);
                        } else {
                            attachmentText.setText("View Image");
                            // Saved for onClick, which passes it to the image dialog when the text
                            // or icon is tapped.
                            attachmentUrl = travelHeader.getString("Attachement");
                            fileAttachButton.setVisibility(View.VISIBLE);
                        }

                        purposeText.setText(travelHeader.getString("PurposeofTravel"));
                        advanceAmount.setText(travelHeader.getString("AdvanceAmount"));
                        estimateAmount.setText(travelHeader.getString("EstimateAmount"));

                        // When ProjectName is empty, projectName keeps whatever text the layout
                        // gave it.
                        if (travelHeader.getString("ProjectName") != null && !travelHeader.getString("ProjectName").equals("")) {
                            projectName.setText(travelHeader.getString("ProjectName"));
                        }
                    }

                    // Each TravelInfoDet entry becomes one page in the horizontal request pager. A
                    // missing or empty Comment is stored as "" so the adapter always gets a
                    // string.
                    JSONArray travelInfoReq = jsonObj.getJSONArray("TravelInfoDet");
                    for (int i = 0; i < travelInfoReq.length(); i++) {
                        JSONObject travelRequest = travelInfoReq.getJSONObject(i);

                        LovItem lovItem = new LovItem();
                        lovItem.setRequest(travelRequest.getString("Request"));
                        lovItem.setStatus(travelRequest.getString("Status"));
                        lovItem.setSpecialRequirement(travelRequest.getString("SpecialRequirement"));
                        lovItem.setApproved(travelRequest.getString("Approved"));

                        // getString returns the text "null" for a JSON null, so that value passes
                        // this check and is stored as "null".
                        if (travelRequest.getString("Comment") != null && !travelRequest.getString("Comment").isEmpty()) {
                            lovItem.setComment(travelRequest.getString("Comment"));
                        } else {
                            lovItem.setComment("");
                        }

                        travelRequestItems.add(lovItem);
                        travelRequestAdapter.notifyDataSetChanged();
                    }

                    // Read after the header and request loops, so a missing TravelInfoResp key
                    // throws only after those parts are already on screen.
                    JSONArray travelInfoResp = jsonObj.getJSONArray("TravelInfoResp");

                    // The "responses" heading is made visible only when there is at least one
                    // response; with zero it keeps its layout visibility.
                    if (travelInfoResp.length() != 0) {
                        responseLabel.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < travelInfoResp.length(); i++) {
                        JSONObject travelResponse = travelInfoResp.getJSONObject(i);

                        ExpenseResponseItem expenseResponseItem = new ExpenseResponseItem();
                        expenseResponseItem.setStatus(travelResponse.getString("Response"));
                        expenseResponseItem.setResponseBy(travelResponse.getString("ResponseBy"));
                        expenseResponseItem.setResponseOn(travelResponse.getString("ResponseOn"));
                        // Each response carries the approver's photo URL, which ResponseAdapter2
                        // receives through setImageUrl.
                        expenseResponseItem.setImageUrl(travelResponse.getString("ResponseByPhoto"));

                        // Unlike Comment, a JSON null remark, which arrives as the text "null", is
                        // turned into "", so no "null" text is shown for it.
                        if (travelResponse.getString("ResponseByRemark") != null && !travelResponse.getString("ResponseByRemark").equalsIgnoreCase("null")) {
                            expenseResponseItem.setRemark(travelResponse.getString("ResponseByRemark"));
                        } else {
                            expenseResponseItem.setRemark("");
                        }

                        travelResponseItems.add(expenseResponseItem);
                        travelResponseAdapter.notifyDataSetChanged();
                    }

                } catch (final JSONException e) {
                    // A parse error is only logged; the shimmer is still stopped below, so the
                    // user sees whatever was filled before the error.
                    e.printStackTrace();
                }

                // Runs after both success and a parse error, ending the placeholder that
                // onPreExecute started.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // When no reply arrives, the shimmer stays for another 3000 ms before the error
                // layout replaces both it and the content, this time with an explicit "Server
                // Error" title and message.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("Server Error");
                        errorSubTitle.setText("Something went wrong please try after sometime...");
                    }
                }, 3000);
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the placeholder appears before the
         * request starts and stays until onPostExecute hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Also makes the shimmer visible in case the layout starts with it hidden; onResume
            // only restarts the animation and never changes visibility.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }
    }
}
