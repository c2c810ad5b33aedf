/*
 * Lists the approval steps of a request in view_approval_leave rows: approver name, update date,
 * status, remark and the approver's picture. onBindViewHolder treats a blank update date as a step
 * that has not been acted on yet, and shows fixed text for a missing remark. The approver picture
 * is loaded by Glide with a placeholder option. Rows are display-only, and the fragment manager
 * passed in is not stored.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.model.ApprovalRecord;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class LeaveApprovalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field has no access modifier, unlike the others, so code in the same package can reach
     * the list directly.
     */
    ArrayList<ApprovalRecord> approvals;
    private ApprovalRecord selectedApproval;
    private Context context;

    public LeaveApprovalAdapter(ArrayList<ApprovalRecord> approvals, final Context context, FragmentManager fragmentManager){
        this.approvals = approvals;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(approvals.size() <= 0) {
            return 0;
        }
        else{
            return approvals.size();
        }
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  LeaveApprovalHolder){
            selectedApproval = getItem(position);
            ((LeaveApprovalHolder) holder).approvedBy.setText(selectedApproval.getApprovedBy());
            // A blank update date means no decision yet. The date line then shows Approval Pending
            // in black, and the status and remark views are hidden.
            if(!AppUtils.isBlank(selectedApproval.getUpdatedDate())){
                ((LeaveApprovalHolder) holder).updatedDate.setText(selectedApproval.getUpdatedDate());
            }else{
                ((LeaveApprovalHolder) holder).updatedDate.setText("Approval Pending");
                ((LeaveApprovalHolder) holder).updatedDate.setTextColor(Color.BLACK);
                ((LeaveApprovalHolder) holder).status.setVisibility(View.GONE);
                ((LeaveApprovalHolder) holder).remark.setVisibility(View.GONE);
            }

            ((LeaveApprovalHolder) holder).status.setText(selectedApproval.getStatus());
            // A remark counts as missing when it is empty or is the literal text null in any case,
            // as in "NULL", and a fixed message is shown instead. A null remark object throws
            // NullPointerException on isEmpty.
            if(!selectedApproval.getRemark().isEmpty() && !selectedApproval.getRemark().equalsIgnoreCase("null")){
                ((LeaveApprovalHolder) holder).remark.setText(selectedApproval.getRemark());
            }else{
                ((LeaveApprovalHolder) holder).remark.setText("No remarks available");
            }


            // Statuses are matched exactly against three values. Anything else keeps the status
            // view's existing background and color.
            if(selectedApproval.getStatus().equals("Pending")){
                ((LeaveApprovalHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_grey);
                ((LeaveApprovalHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_pending));
            }

            if(selectedApproval.getStatus().equals("Approved")){
                ((LeaveApprovalHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_green);
                ((LeaveApprovalHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_approved));
            }
            if(selectedApproval.getStatus().equals("Rejected")){
                ((LeaveApprovalHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_red);
                ((LeaveApprovalHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_rejected));
            }

            // The Glide request is built against the constructor's context. Placeholder
            // ic_my_manager is applied to the builder in a separate statement, and into() then
            // starts the asynchronous load into the circular image.
            RequestBuilder<Drawable> thumbnailRequestHigh = Glide.with(context)
                    .load(selectedApproval.getApprovedByImg());

            thumbnailRequestHigh.apply(new RequestOptions()
                    .placeholder(R.drawable.ic_my_manager));
            thumbnailRequestHigh.into(((LeaveApprovalHolder) holder).profileImage);

        }
    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_approval_leave, parent, false);
        return new  LeaveApprovalHolder(itemView);
    }

    public ApprovalRecord getItem(final int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return approvals.get(position);
    }

    private class  LeaveApprovalHolder extends RecyclerView.ViewHolder {
        private TextView updatedDate, status, remark;
        private TextView approvedBy;
        private CircularImageView profileImage;

        private  LeaveApprovalHolder(final View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.imageProfile);
            approvedBy = itemView.findViewById(R.id.txtApproveBy);
            updatedDate = itemView.findViewById(R.id.txtUpdatedDate);
            status = itemView.findViewById(R.id.txtStatus);
            remark = itemView.findViewById(R.id.txtRemark);

            // Fonts are created from assets for each new holder. The name uses medium and the
            // other three views use regular.
            Typeface regular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            approvedBy.setTypeface(medium);
            updatedDate.setTypeface(regular);
            status.setTypeface(regular);
            remark.setTypeface(regular);
        }

    }
}
