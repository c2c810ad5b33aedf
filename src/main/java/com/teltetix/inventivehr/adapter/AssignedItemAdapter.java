/*
 * Binds each AssignedItem to one view_assigned_item row, joining its fields into five lines of
 * text; there is a single view type and no click handling.
 */
package com.teltetix.inventivehr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.models.AssignedItem;

import java.util.ArrayList;

/**
 * Rows of the employee's assigned items: name and number, quantity, period, and where the item is.
 */
public class AssignedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AssignedItem> items;

    /**
     * Keeps the caller's own list, so the caller changes that list and then calls a notify method
     * to update the rows.
     */
    public AssignedItemAdapter(ArrayList<AssignedItem> items, FragmentActivity activity, FragmentManager fragmentManager) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The attach flag is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_assigned_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssignedItem item = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates ItemHolder.
        ItemHolder row = (ItemHolder) holder;
        // Example: name Laptop with number L12 gives "Laptop (L12)"; string concatenation prints a
        // null field as "null".
        row.itemName.setText(item.getItemName() + " (" + item.getItemNo() + ")");
        row.qty.setText("Qty: " + item.getQty());
        row.period.setText(item.getFromDate() + " - " + item.getToDate());
        // Joins department, sub-department and project with slashes, e.g. "HR / Payroll / Alpha".
        row.department.setText(item.getDepartment() + " / " + item.getSubDept() + " / " + item.getProject());
        row.location.setText(item.getSubInv() + " / " + item.getLocator() + " / " + item.getLocName());
    }

    /**
     * Looks up the five TextViews once per row view, so binding only sets text.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView itemName, qty, period, department, location;

        private ItemHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.txtItemName);
            qty = itemView.findViewById(R.id.txtQty);
            period = itemView.findViewById(R.id.txtPeriod);
            department = itemView.findViewById(R.id.txtDepartment);
            location = itemView.findViewById(R.id.txtLocation);
        }
    }
}
