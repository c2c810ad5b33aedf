/*
 * Shows one input row per LovItem, a checkbox plus a text field, for entering travel requirements.
 * onBindViewHolder only sets each row's TextInputLayout hint to the item's name. Each
 * RequirementViewHolder wires its own checkbox and field: the checkbox enables or disables the
 * field and clears it, and focus on the field swaps the row background between selected and
 * unselected drawables.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.LovItem;

import java.util.ArrayList;

public class TravelRequirementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given and read directly by getItemCount and getItem, so it must be non-null.
     */
    ArrayList<LovItem> items;
    /**
     * Overwritten on every bind and only used to read the name for the hint.
     */
    private LovItem currentItem;

    public TravelRequirementAdapter(ArrayList<LovItem> items, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items.size() <= 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RequirementViewHolder){
            // Binding touches only the hint. The checkbox state and the typed text stay in the
            // holder and are not saved in the LovItem.
            currentItem = getItem(position);
            ((RequirementViewHolder) holder).requirementLayout.setHint(currentItem.getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same travel_item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_item, parent, false);
        return new RequirementViewHolder(view);
    }

    public LovItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Acts as both the focus listener for the requirement field and the checked-change listener
     * for its checkbox.
     */
    private class RequirementViewHolder extends RecyclerView.ViewHolder
            implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

        CheckBox statusCheckBox;
        EditText requirementsEditText;
        LinearLayout requestLayout;
        TextInputLayout requirementLayout;


        private RequirementViewHolder(View itemView) {
            super(itemView);
            statusCheckBox = itemView.findViewById(R.id.txtStatus);
            requirementsEditText = itemView.findViewById(R.id.txtRequirements);
            requestLayout  = itemView.findViewById(R.id.layoutRequest);
            requirementLayout =itemView.findViewById(R.id.lytReq);
            Typeface myCustomFontRegular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface myCustomFontMedium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            statusCheckBox.setTypeface(myCustomFontRegular);
            requirementsEditText.setTypeface(myCustomFontMedium);
            requirementsEditText.setOnFocusChangeListener(this);
            statusCheckBox.setOnCheckedChangeListener(this);

            // Matches the field to the checkbox's starting state from the layout: enabled when it
            // starts checked, otherwise disabled and emptied.
            if(statusCheckBox.isChecked()){
                requirementsEditText.setEnabled(true);
            }else {
                requirementsEditText.setEnabled(false);
                requirementsEditText.setText("");
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Toggling the checkbox either way sets the field's enabled state to match and clears
            // its text. Unchecking and then rechecking therefore loses anything typed before.
            switch (buttonView.getId()) {

                case R.id.txtStatus:
                    requirementsEditText.setEnabled(isChecked);
                    requirementsEditText.setText("");
                    break;


            }

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Only the requirement field registers this listener. Gaining focus marks the row with
            // layout_selected, and losing it restores layout_nonselected.
            switch (v.getId()) {

                case R.id.txtRequirements:
                    if(hasFocus) {
                        requestLayout.setBackgroundResource(R.drawable.layout_selected);
                    }else{
                        requestLayout.setBackgroundResource(R.drawable.layout_nonselected);
                    }
                    break;


            }


        }
    }


}
