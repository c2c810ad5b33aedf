/*
 * Shows leave types as tappable tiles, each with a label, a count and a circular image, and tracks
 * at most one selected tile. onBindViewHolder maps known codes to readable labels and draws a
 * colored border around the image of the tile at selectedPosition. Tapping a tile's image layout
 * moves the selection and asks RecyclerView to rebind the old and new tiles. Callers read the
 * current choice through getSelectedItem. The context is held through a WeakReference.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.LeaveType;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LeaveTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<LeaveType> leaveTypes;
    private LeaveType selectedLeaveType;
    /**
     * Index of the selected tile, or -1 while none is chosen. getSelectedItem and the border
     * drawing both read -1 as no selection.
     */
    private int selectedPosition = -1;
    /**
     * Weak, so the adapter does not keep the context alive. Once the context is collected,
     * contextRef.get() returns null.
     */
    private WeakReference<Context> contextRef;

    public LeaveTypeAdapter(ArrayList<LeaveType> leaveTypes, final Context context, FragmentManager fragmentManager) {
        this.leaveTypes = leaveTypes;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public int getItemCount() {
        if (leaveTypes.size() <= 0) {
            return 0;
        } else {
            return leaveTypes.size();
        }
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LeaveTypeHolder) {
            // Holds the leave type bound most recently. It is overwritten on each bind.
            selectedLeaveType = getItem(position);
            ((LeaveTypeHolder) holder).leaveCode.setText(selectedLeaveType.getCode());
            // Codes are matched ignoring case, so "cl" shows Casual. CL, EL and SL become full
            // words, LWP stays as it is, and any other code keeps the raw text set just above.
            if (selectedLeaveType.getCode().equalsIgnoreCase("CL")) {
                ((LeaveTypeHolder) holder).leaveCode.setText("Casual");
            }

            if (selectedLeaveType.getCode().equalsIgnoreCase("EL")) {
                ((LeaveTypeHolder) holder).leaveCode.setText("Earned");
            }

            if (selectedLeaveType.getCode().equalsIgnoreCase("SL")) {
                ((LeaveTypeHolder) holder).leaveCode.setText("Sick");
            }

            if (selectedLeaveType.getCode().equalsIgnoreCase("LWP")) {
                ((LeaveTypeHolder) holder).leaveCode.setText("LWP");
            }

            ((LeaveTypeHolder) holder).leaveCount.setText(selectedLeaveType.getCount());
            // The image load uses whatever context the weak reference still holds at bind time.
            Glide.with(contextRef.get()).load(selectedLeaveType.getImage())
                    .into(((LeaveTypeHolder) holder).image);
            // For the selected tile, for example selectedPosition 2 while binding position 2, the
            // image gets the border color, border width 9 and shadow 6. Every other tile gets
            // border width 0 and shadow 7.
            if(selectedPosition == position) {
                ((LeaveTypeHolder) holder).image.setBorderColor(Color.parseColor("#be4e28"));
                ((LeaveTypeHolder) holder).image.setBorderWidth(9.0f);
                ((LeaveTypeHolder) holder).image.setShadowRadius(6.0f);
            }else{
                ((LeaveTypeHolder) holder).image.setBorderWidth(0.0f);
                ((LeaveTypeHolder) holder).image.setShadowRadius(7.0f);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the tile itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leave_type_list, parent, false);
        return new LeaveTypeHolder(itemView);
    }

    public LeaveType getItem(final int position) {
        return leaveTypes.get(position);
    }

    /**
     * The tapped tile, or null while none is selected.
     */
    public LeaveType getSelectedItem() {
        return selectedPosition < 0 ? null : leaveTypes.get(selectedPosition);
    }

    private class LeaveTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView leaveCount, leaveCode;
        private CircularImageView image;
        private LinearLayout layout;

        private LeaveTypeHolder(final View itemView) {
            super(itemView);
            leaveCode = itemView.findViewById(R.id.lblLeave);
            leaveCount = itemView.findViewById(R.id.txtLeaveCount);
            image = itemView.findViewById(R.id.imgLeave);
            layout = itemView.findViewById(R.id.layoutImg);

            Typeface regular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");

            leaveCode.setTypeface(regular);
            leaveCount.setTypeface(medium);

            // Only the layoutImg container listens for taps, not the whole tile.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The position is read at tap time, so it matches the item currently bound to this
            // holder.
            int index = getAdapterPosition();
            String name = leaveTypes.get(index).getName();
            // Redraw the previously selected item and the newly selected one
            LeaveTypeAdapter.this.notifyItemChanged(selectedPosition);
            // The field is updated between the two notifications so that the second rebind draws
            // the new tile with the border. Moving from 1 to 3 rebinds tile 1 without the border
            // and tile 3 with it.
            selectedPosition = index;
            LeaveTypeAdapter.this.notifyItemChanged(selectedPosition);
        }
    }
}
