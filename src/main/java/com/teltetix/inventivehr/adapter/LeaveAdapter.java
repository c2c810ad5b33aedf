/*
 * Shows leave requests as leave_list_item rows and opens a detail screen for the tapped request.
 * LeaveHolder finds ten text views, labels included, gives each a font and attaches a click
 * listener to the whole row. onBindViewHolder writes the request number, the type with its day
 * count, the status, the dates and the apply-for value, then colors the status label. The list and
 * fragment manager come from the constructor and are read on every bind and tap.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.LeaveDetailFragment;
import com.teltetix.inventivehr.model.LeaveItem;

import java.util.ArrayList;

public class LeaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference. Binds and taps index into it directly.
     */
    private ArrayList<LeaveItem> leaves;
    /**
     * Holds the leave bound most recently. It is overwritten on each bind.
     */
    private LeaveItem selectedLeave;
    private Context context;
    private FragmentManager fragmentManager;

    public LeaveAdapter(ArrayList<LeaveItem> leaves, final Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        this.leaves = leaves;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size; an empty list shows no rows.
        if (leaves.size() <= 0) {
            return 0;
        } else {
            return leaves.size();
        }
    }


    // Every position gets its own view type
    @Override
    public int getItemViewType(final int position) {
        // onCreateViewHolder ignores this value and always inflates leave_list_item.
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder this adapter creates is a LeaveHolder, so the check passes for them.
        if (holder instanceof LeaveHolder) {
            // Text is built by concatenation. With type "Casual" and a day count of 2, the type
            // line reads "Casual - 2 Days", and a null part prints as the text null.
            selectedLeave = getItem(position);
            ((LeaveHolder) holder).leaveRequestNo.setText("Leave ID: " + selectedLeave.getLeaveNo());
            ((LeaveHolder) holder).leaveType.setText(selectedLeave.getLeaveType() + " - " + selectedLeave.getNoDays() + " Days");
            ((LeaveHolder) holder).status.setText(selectedLeave.getStatus());
            ((LeaveHolder) holder).fromDate.setText(selectedLeave.getLeaveFromDate());
            ((LeaveHolder) holder).toDate.setText(selectedLeave.getLeaveToDate());
            ((LeaveHolder) holder).applyFor.setText(selectedLeave.getLeaveApplyFor());
            ((LeaveHolder) holder).applyDate.setText("Applied on: " + selectedLeave.getLeaveApplyDate());

            // Only Pending, Approved and Rejected are styled, and they must match exactly. Any
            // other status keeps its earlier look. A null status throws NullPointerException from
            // this comparison, and nothing here catches it.
            if(selectedLeave.getStatus().equals("Pending")){
                ((LeaveHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_grey);
                ((LeaveHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_pending));
            }


            if(selectedLeave.getStatus().equals("Approved")){
                ((LeaveHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_green);
                ((LeaveHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_approved));
            }


            if(selectedLeave.getStatus().equals("Rejected")){
                ((LeaveHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_red);
                ((LeaveHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_rejected));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leave_list_item, parent, false);
        return new LeaveHolder(itemView);
    }

    public LeaveItem getItem(final int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return leaves.get(position);
    }

    private class LeaveHolder extends RecyclerView.ViewHolder {
        /**
         * The three label views only get fonts; their text comes from the layout.
         */
        private TextView leaveRequestNo, leaveType, status, applyDate, fromDateLabel, fromDate, toDateLabel, toDate, applyForLabel, applyFor;
        private View rootView;

        private LeaveHolder(final View itemView) {
            super(itemView);
            leaveRequestNo = (TextView) itemView.findViewById(R.id.txtLeaveRequestNo);
            leaveType = (TextView) itemView.findViewById(R.id.txtLeaveTyp);
            status = (TextView) itemView.findViewById(R.id.txtLeaveRequestStatus);
            applyDate = (TextView) itemView.findViewById(R.id.txtLeaveApplyDate);
            fromDateLabel = (TextView) itemView.findViewById(R.id.lblFromDate);
            fromDate = (TextView) itemView.findViewById(R.id.txtFromDate);
            toDateLabel = (TextView) itemView.findViewById(R.id.lblToDate);
            toDate = (TextView) itemView.findViewById(R.id.txtToDate);
            applyForLabel = (TextView) itemView.findViewById(R.id.lblApplyFor);
            applyFor = (TextView) itemView.findViewById(R.id.txtApplyFor);

            // Fonts are loaded from the assets once per holder, not per bind.
            Typeface regular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface bold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");

            leaveRequestNo.setTypeface(bold);
            leaveType.setTypeface(medium);
            status.setTypeface(regular);
            applyDate.setTypeface(regular);
            fromDateLabel.setTypeface(regular);
            fromDate.setTypeface(medium);
            toDateLabel.setTypeface(regular);
            toDate.setTypeface(medium);
            applyForLabel.setTypeface(regular);
            applyFor.setTypeface(medium);

            rootView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it refers to the item
                    // currently bound to this holder.
                    final int index = LeaveHolder.this.getAdapterPosition();
                    // Open the detail screen of the tapped leave request
                    Fragment fragment = new LeaveDetailFragment();
                    // The detail fragment gets both the display number and the id, under the keys
                    // LeaveReqNo and LeaveId.
                    Bundle b = new Bundle();
                    b.putString("LeaveReqNo", leaves.get(index).getLeaveNo());
                    b.putString("LeaveId", leaves.get(index).getLeaveId());
                    fragment.setArguments(b);
                    // The fragment is placed in the R.id.layout_fragment container through the
                    // fragment manager passed to the constructor.
                    AppUtils.addFragmentOnce(fragment, fragmentManager, R.id.layout_fragment);
                }
            });
        }

    }
}
