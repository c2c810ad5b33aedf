/*
 * Shows one leave request in detail. It reads the request number from the arguments, then either
 * fetches the full record from the server on a background task or, when offline, shows a locally
 * stored copy after a three-second shimmer placeholder. onCreateView binds every view, applies
 * fonts and wires an approval list whose backing list the task fills later. LeaveInfoTask hides
 * the content and shimmers before the request, posts the leave id in the background, then fills
 * the header fields, approval records and marked employee, falling back to the stored copy when
 * the request returned nothing. Clicks either clear the back stack and open the leave list or
 * apply-leave screen, or open the attachment image.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.teltetix.inventivehr.adapter.LeaveApprovalAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.LeaveDao;
import com.teltetix.inventivehr.model.ApprovalRecord;
import com.teltetix.inventivehr.model.LeaveItem;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every bound view in a field because both the fragment and its inner task write to them
 * after onCreateView returns.
 */
public class LeaveDetailFragment extends Fragment implements View.OnClickListener {
    private FragmentActivity activity;
    private Bundle args = null;
    private Typeface regularFont, mediumFont, boldFont;
    private TextView headerText,leaveReqNoText, applyForText,applyDateText,statusText,fromDateText, toDateText, emergencyNoText,
            purposeText,leaveTypeText,backupText, markEmpText,attachmentText,applyForLabel,fromDateLabel,toDateLabel, emergencyNoLabel, purposeLabel, responseLabel,attachmentLabel,
            backupLabel, markEmpLabel;
    /**
     * leaveReqNo holds the full request number from the arguments and leaveId holds the part sent
     * to the server; both stay empty strings when no arguments were passed.
     */
    private String leaveReqNo= "",leaveId="";
    private View backupDivider, markEmpDivider;
    private LinearLayout backupLayout, markEmpLayout, backButton;
    private CircularImageView leaveImage;
    private Button addLeaveButton;
    private ImageButton attachButton;
    private ScrollView contentContainer;
    /**
     * This is the same list instance the adapter was built with, so approval rows appear by
     * appending here and then notifying the adapter.
     */
    private ArrayList<ApprovalRecord> responses;
    private LeaveApprovalAdapter responseAdapter;
    private RecyclerView responseList;
    /**
     * Set only when the server reports an attachment; it stays null on the offline path and when
     * the leave has none.
     */
    private String attachmentUrl;
    //Shimmer Layout
    private ShimmerFrameLayout shimmerView;

    /**
     * Fills the fields from the locally stored leave found by request number. If none is stored,
     * nothing changes and the views keep their layout defaults. Used offline and when the network
     * request yields no result.
     */
    @SuppressLint("SetTextI18n")
    private void showCachedLeave() {

        LeaveItem leave = LeaveDao.getInstance().findLeave(activity, leaveReqNo);

        if (leave != null) {
            leaveReqNoText.setText(leave.getLeaveNo());
            statusText.setText(leave.getStatus());
            // Only these three exact, case-sensitive statuses get a colour; any other value keeps
            // the default background and text colour.
            if(leave.getStatus().equals("Pending")){
                statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                statusText.setTextColor(getActivity().getResources().getColor(R.color.status_pending));
            }
            if(leave.getStatus().equals("Approved")){
                statusText.setBackgroundResource(R.drawable.txt_bg_green);
                statusText.setTextColor(getActivity().getResources().getColor(R.color.status_approved));
            }
            if(leave.getStatus().equals("Rejected")){
                statusText.setBackgroundResource(R.drawable.txt_bg_red);
                statusText.setTextColor(getActivity().getResources().getColor(R.color.status_rejected));
            }
            applyForText.setText(leave.getLeaveApplyFor());
            // For example, type Casual with 2 days shows as Casual - 2 Days.
            leaveTypeText.setText(leave.getLeaveType()+" - " + leave.getNoDays()+" Days");
            emergencyNoText.setText(leave.getAlternateMobile());
            // A purpose stored as the text null, in any case, is treated like a missing one and
            // shown blank.
            if(leave.getLeavePurpose()!=null && !leave.getLeavePurpose().isEmpty() && !leave.getLeavePurpose().equalsIgnoreCase("null")) {
                purposeText.setText(leave.getLeavePurpose());

            } else purposeText.setText("");
            applyDateText.setText("Applied on:"+leave.getLeaveApplyDate());
            fromDateText.setText(leave.getLeaveFromDate());
            toDateText.setText(leave.getLeaveToDate());
            // The stored copy carries no approval records, so the responses heading stays hidden.
            responseLabel.setVisibility(View.GONE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_leave_detail,container,false);
        shimmerView = root.findViewById(R.id.shimmer_view);
        contentContainer = root.findViewById(R.id.layoutContainer);
        backupLayout=root.findViewById(R.id.layoutBackup);
        markEmpLayout=root.findViewById(R.id.layoutMarkEmp);
        FrameLayout mainContainer = root.findViewById(R.id.rootLayout);
        leaveReqNoText=root.findViewById(R.id.lblLeaveReqNo);
        statusText = root.findViewById(R.id.lblStatus);
        applyForLabel = root.findViewById(R.id.lblLeaveApplyFor);
        fromDateLabel = root.findViewById(R.id.lblFromDate);
        toDateLabel = root.findViewById(R.id.lblToDate);
        emergencyNoLabel = root.findViewById(R.id.lblEmergencyNo);
        emergencyNoText = root.findViewById(R.id.txtEmergencyNo);
        purposeLabel = root.findViewById(R.id.lblPurpose);
        leaveTypeText = root.findViewById(R.id.txtLeaveType);
        applyForText = root.findViewById(R.id.txtLeaveApplyFor);
        purposeText= root.findViewById(R.id.txtPurpose);
        applyDateText= root.findViewById(R.id.txtApplyDate);
        fromDateText = root.findViewById(R.id.txtFromDate);
        toDateText = root.findViewById(R.id.txtToDate);
        attachmentLabel = root.findViewById(R.id.lblAttachment);
        attachmentText = root.findViewById(R.id.txtAttachment);
        backupLabel = root.findViewById(R.id.lblBackup);
        backupText = root.findViewById(R.id.txtBackup);
        markEmpLabel= root.findViewById(R.id.lblMarkEmp);
        markEmpText = root.findViewById(R.id.txtMarkEmp);
        responseLabel = root.findViewById(R.id.lblResponse);
        leaveImage = root.findViewById(R.id.imageLeave);
        addLeaveButton = root.findViewById(R.id.btnAddLeaveReq);
        attachButton = root.findViewById(R.id.fileAttach);
        responseList = root.findViewById(R.id.recyclerLeaveResponse);
        backupDivider = root.findViewById(R.id.viewBackup);
        markEmpDivider = root.findViewById(R.id.viewMarkEmp);

        // Fonts are loaded from assets on each view creation; regular is used for labels, medium
        // for values and bold for headings.
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        args = getArguments();

        backButton = root.findViewById(R.id.backArrow);
        headerText = root.findViewById(R.id.txtHeader);
        headerText.setTypeface(boldFont);
        backButton.setOnClickListener(this);

        applyDateText.setTypeface(regularFont);
        leaveReqNoText.setTypeface(boldFont);
        statusText.setTypeface(regularFont);
        leaveTypeText.setTypeface(boldFont);
        applyForLabel.setTypeface(regularFont);
        applyForText.setTypeface(mediumFont);
        fromDateLabel.setTypeface(regularFont);
        toDateLabel.setTypeface(regularFont);
        fromDateText.setTypeface(mediumFont);
        toDateText.setTypeface(mediumFont);
        emergencyNoLabel.setTypeface(regularFont);
        emergencyNoText.setTypeface(mediumFont);
        attachmentLabel.setTypeface(regularFont);
        attachmentText.setTypeface(mediumFont);
        purposeLabel.setTypeface(regularFont);
        responseLabel.setTypeface(regularFont);
        backupLabel.setTypeface(regularFont);
        backupText.setTypeface(mediumFont);
        markEmpLabel.setTypeface(regularFont);
        markEmpText.setTypeface(mediumFont);
        addLeaveButton.setTypeface(mediumFont);

        responses = new ArrayList<>();
        // Built with the still-empty responses list, which the task fills in place later.
        responseAdapter = new LeaveApprovalAdapter(responses,activity, getParentFragmentManager());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        responseList.setLayoutManager(layoutManager);
        responseList.setHasFixedSize(true);
        responseList.setAdapter(responseAdapter);

        //Get leave request number; the leave id is the part after its first '-'
        if (args != null) {
            leaveReqNo = args.getString("LeaveReqNo");
            // For LR-12-7, the split limit of 2 gives the parts LR and 12-7, so leaveId becomes
            // 12-7.
            leaveId=(args.getString("LeaveReqNo").split("-",2))[1];
        }

        // The data source is chosen once per view creation; if the network fails during the
        // request, the task's null result routes to the stored copy instead.
        if (AppUtils.isNetworkAvailable(activity)) {

            //Async Task
            new LeaveInfoTask(activity).execute(leaveId);
        } else {
            // Offline: show the cached leave after the shimmer delay
            contentContainer.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            // The no-argument Handler binds to the main thread's looper here, so the delayed
            // runnable may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may have left the screen within the delay.
                    if (!isAdded()) return;
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    showCachedLeave();

                }
            }, 3000);
        }

        addLeaveButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        attachmentText.setOnClickListener(this);

        return root;

    }
    @Override
    public void onPause() {
        // Pauses the animation while off screen; onResume restarts it even when the shimmer view
        // is hidden.
        shimmerView.stopShimmer();
        super.onPause();
    }

    /**
     * Hides the host's action bar while this screen is visible, and onStop shows it again. The
     * host must be an AppCompatActivity with a support action bar for the cast and the call to
     * work.
     */
    @Override
    public void onResume() {
        super.onResume();
        shimmerView.startShimmer();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the task and the click handler have a context; the cast requires the host to be
        // a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        Fragment toFragment;
        FragmentManager fm = activity.getSupportFragmentManager();
        // The count is read once before popping, so each branch issues one pop for every entry
        // present at click time.
        int count = fm.getBackStackEntryCount();

        switch (view.getId()) {
            case R.id.backArrow:
                for (int i = 0; i < count; ++i)
                    fm.popBackStack();
                toFragment = new LeaveListFragment();
                // The list screen goes into the layout_fragment container of the parent fragment
                // manager.
                AppUtils.addFragmentOnce(toFragment, getParentFragmentManager(), R.id.layout_fragment);
                break;

            case R.id.btnAddLeaveReq:
                for (int i = 0; i < count; ++i)
                    fm.popBackStack();
                toFragment=new ApplyLeaveFragment();
                AppUtils.addFragmentOnce(toFragment, getParentFragmentManager(), R.id.layout_fragment);
                break;

            // The text and the icon both open the image viewer with the URL the task saved.
            case R.id.txtAttachment:
            case R.id.fileAttach:
                AppUtils.showImageDialog(activity, attachmentUrl);
                break;

        }
    }

    /**
     * Holds the context only weakly so the running request does not keep it alive. As an inner
     * class it still reaches the fragment's views, which is why onPostExecute checks isAdded
     * before using them.
     */
    private class LeaveInfoTask extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;
        //Constructor
        public LeaveInfoTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // The body is a single form field, Leave_Id=<id>, encoded as UTF-8; for example,
                // Leave_Id=12-7.
                result = AppUtils.postBytes("https://hr.example/hrapi/api/LeaveInfo",("Leave_Id=" + strings[0]).getBytes(StandardCharsets.UTF_8));
                Log.e("Constraints", "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Any failure is printed and yields null, which onPostExecute handles by showing the
            // stored copy.
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The user may have left the screen while the request ran.
            if (!isAdded()) return;

            // The content is made visible before parsing, so both the success and the fallback
            // outcomes below show it.
            shimmerView.stopShimmer();
            contentContainer.setVisibility(View.VISIBLE);
            if (result != null) {
                try {
                    //Get HeaderInfo
                    JSONObject leaveReq = new JSONObject(result);
                    // Every header entry overwrites the same views, so with several entries the
                    // last one stays on screen.
                    JSONArray leaveHeaderArr = leaveReq.getJSONArray("LeaveInfoHdr");
                    for (int i = 0; i < leaveHeaderArr.length(); i++) {
                        JSONObject leaveHeader = leaveHeaderArr.getJSONObject(i);
                        // Shows the full request number from the arguments rather than a value
                        // from the response.
                        leaveReqNoText.setText(leaveReqNo);
                        leaveTypeText.setText(leaveHeader.getString("LeaveTypeName")+" - "+leaveHeader.getString("NoOfDays")+" Days");
                        applyForText.setText(leaveHeader.getString("LeaveApplyFor"));
                        fromDateText.setText(leaveHeader.getString("FromDate"));
                        toDateText.setText(leaveHeader.getString("ToDate"));
                        emergencyNoText.setText(leaveHeader.getString("AlternateMobile"));
                        purposeText.setText(leaveHeader.getString("Purpose"));
                        applyDateText.setText("Applied on: "+leaveHeader.getString("ApplyDate"));
                        // Glide loads the leave-type icon into the circular image and shows the
                        // flexi placeholder until the image arrives.
                        com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(contextRef.get()).load(leaveHeader.getString("LeaveTypeImg"));
                        request.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_flexi));
                        request.into(leaveImage);
                        statusText.setText(leaveHeader.getString("Status"));
                        // A blank backup or the text null hides both the backup row and its
                        // divider; otherwise both are shown with the name.
                        if(leaveHeader.getString("BackupEmp")==null || leaveHeader.getString("BackupEmp").isEmpty() || leaveHeader.getString("BackupEmp").equalsIgnoreCase("null") || leaveHeader.getString("BackupEmp").equals("")) {
                            backupDivider.setVisibility(View.GONE);
                            backupLayout.setVisibility(View.GONE);
                        }
                        else {
                            backupLayout.setVisibility(View.VISIBLE);
                            backupDivider.setVisibility(View.VISIBLE);
                            backupText.setText(leaveHeader.getString("BackupEmp"));
                        }

                        // The same three exact statuses as the offline path pick the badge
                        // colours; any other status stays unstyled.
                        if(leaveHeader.getString("Status").equals("Pending")){
                            statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_pending));
                        }
                        if(leaveHeader.getString("Status").equals("Approved")){
                            statusText.setBackgroundResource(R.drawable.txt_bg_green);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_approved));
                        }
                        if(leaveHeader.getString("Status").equals("Rejected")){
                            statusText.setBackgroundResource(R.drawable.txt_bg_red);
                            statusText.setTextColor(getActivity().getResources().getColor(R.color.status_rejected));
                        }

                        // The key is read as Attachement. A blank value or the text null shows --
                        // and hides the attach icon; any other value is kept as the image URL for
                        // the click handler.
                        if(leaveHeader.getString("Attachement").equals("") || leaveHeader.getString("Attachement").equalsIgnoreCase("null") || leaveHeader.getString("Attachement").isEmpty()) {
                            attachmentText.setText("--");
                            attachButton.setVisibility(View.GONE);
                        } else {
                            attachmentText.setText("View Image");
                            attachmentUrl = leaveHeader.getString("Attachement");
                            attachButton.setVisibility(View.VISIBLE);
                        }
                    }
                    //Get Approval Status
                    JSONArray leaveApprovalArr = leaveReq.getJSONArray("LeaveInfoApprovalStatus");
                    // The heading appears only when at least one approval exists; each record is
                    // appended to the adapter's list and the adapter is notified.
                    if(leaveApprovalArr.length()!=0) {
                        responseLabel.setVisibility(View.VISIBLE);
                        for (int i = 0; i < leaveApprovalArr.length(); i++) {
                            JSONObject leaveResponse = leaveApprovalArr.getJSONObject(i);
                            ApprovalRecord record = new ApprovalRecord();
                            record.setApprovedBy(leaveResponse.getString("ApprovedBy"));
                            record.setApprovedByImg(leaveResponse.getString("ApprovedByImg"));
                            record.setStatus(leaveResponse.getString("Status"));
                            record.setUpdatedDate(leaveResponse.getString("UpdatedDate"));
                            record.setRemark(leaveResponse.getString("Remark"));
                            responses.add(record);
                            responseAdapter.notifyDataSetChanged();
                        }
                    }
                    //Get Mark Emp
                    JSONArray markEmpArr = leaveReq.getJSONArray("MarkEmployeeName");
                    // As with the header, every entry rewrites the same row, so the last entry
                    // decides whether the marked-employee row shows. An empty array leaves the
                    // layout default.
                    for (int i = 0; i < markEmpArr.length(); i++) {
                        JSONObject markEmp = markEmpArr.getJSONObject(i);
                        if(markEmp.getString("MarkEmployeeName")==null || markEmp.getString("MarkEmployeeName").isEmpty() || markEmp.getString("MarkEmployeeName").equalsIgnoreCase("null") || markEmp.getString("MarkEmployeeName").equals("")) {
                            markEmpDivider.setVisibility(View.GONE);
                            markEmpLayout.setVisibility(View.GONE);
                        }
                        else {
                            markEmpLayout.setVisibility(View.VISIBLE);
                            markEmpDivider.setVisibility(View.VISIBLE);
                            markEmpText.setText(markEmp.getString("MarkEmployeeName"));
                        }
                    }

                } catch (JSONException e) {
                    // A missing key or malformed JSON stops filling at that point; fields already
                    // set stay, and the rest keep their defaults or earlier values.
                    e.printStackTrace();
                }

                // Reached after parsing either way, so the placeholder goes away even when parsing
                // failed.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // With no result, the stored copy is filled in at once, while the shimmer runs
                // over it for three seconds.
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                    }
                }, 3000);
                showCachedLeave();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the request starts, so the placeholder replaces the
            // content for the whole fetch.
            contentContainer.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }
    }
}
