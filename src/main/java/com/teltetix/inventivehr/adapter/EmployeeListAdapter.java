/*
 * Shows a list of employees, one name per row, and removes an employee from the list when their
 * name is tapped. The adapter keeps the list it was given, so each removal also shrinks the
 * caller's list, and every row is then rebound from it. Binding reads the list by position, and
 * the tap handler reads the holder's current adapter position, so both stay in step with the list
 * as it shrinks.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.model.EmployeeItem;

import java.util.ArrayList;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * This is the list object the caller passed in, not a copy, so removals made here are visible
     * to the caller and the other way round.
     */
    private ArrayList<EmployeeItem> employees;

    /**
     * Overwritten on every bind, so it holds whichever employee was bound last, not one the user
     * picked.
     */
    private EmployeeItem selectedEmployee;

    public EmployeeListAdapter(ArrayList<EmployeeItem> employees, Context context, androidx.fragment.app.FragmentManager fragmentManager)
    {
        this.employees = employees;
    }

    @Override
    public int getItemCount()
    {
        // A list size is never negative, so this returns the same as size(): 0 for an empty list,
        // 5 for five employees.
        if (employees.size() <= 0)
        {
            return 0;
        }
        return employees.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position is its own view type, so RecyclerView never reuses a holder made for one
        // position at another; onCreateViewHolder ignores the value and inflates the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if ( holder instanceof EmployeeViewHolder)
        {
            selectedEmployee = getEmployee(position);
            ((EmployeeViewHolder) holder).employeeName.setText(selectedEmployee.getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mark_emp_details, parent, false);
        return new EmployeeViewHolder(itemView);
    }

    public EmployeeItem getEmployee(int position)
    {
        return employees.get(position);
    }

    private class EmployeeViewHolder extends RecyclerView.ViewHolder
    {
        private TextView employeeName;

        private EmployeeViewHolder(View view)
        {
            super(view);
            employeeName = view.findViewById(R.id.txtEmployeeName);

            FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_REGULAR, employeeName);

            // Tapping a name removes that employee from the list
            employeeName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // earlier removals. A second tap before the refresh is laid out has no position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    {
                        removeItem(getAdapterPosition());
                    }
                }
            });

        }

        /**
         * Removing shifts later employees down by one: removing index 1 of [A, B, C] leaves [A,
         * C]. notifyDataSetChanged then rebinds every row so the shown positions match the list
         * again.
         */
        private void removeItem(int index)
        {
            employees.remove(index);
            notifyDataSetChanged();
        }
    }
}
