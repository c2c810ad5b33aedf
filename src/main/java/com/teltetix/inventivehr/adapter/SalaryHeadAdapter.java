/*
 * Lists salary heads as salary_info rows, each pairing a head name with its amount, both in a
 * medium font. onCreateViewHolder inflates the row, and SalaryHeadHolder finds its two text views.
 * onBindViewHolder then copies the name and amount from the item at the bound position. The
 * context and fragment manager are accepted by the constructor but not stored.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.SalaryHeadItem;

import java.util.ArrayList;

public class SalaryHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference and read on every bind.
     */
    private ArrayList<SalaryHeadItem> items;
    /**
     * Holds the item bound most recently. It is overwritten on each bind.
     */
    private SalaryHeadItem selectedItem;

    public  SalaryHeadAdapter(ArrayList<SalaryHeadItem> items, final Context context, FragmentManager fragmentManager){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Both branches return the list size; an empty list shows nothing.
        if(items.size() <= 0) {
            return 0;
        }
        else{
            return items.size();
        }
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(final int position) {
        // onCreateViewHolder ignores this value and always inflates salary_info.
        return position;
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  SalaryHeadHolder){
            // Name and amount are shown as the item returns them, with no formatting here.
            selectedItem = getItem(position);
            ((SalaryHeadHolder) holder).headName.setText(selectedItem.getHeadName());
            ((SalaryHeadHolder) holder).amount.setText(selectedItem.getAmount());
        }
    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.salary_info, parent, false);
        return new  SalaryHeadHolder(itemView);
    }

    public SalaryHeadItem getItem(final int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    private class  SalaryHeadHolder extends RecyclerView.ViewHolder {
        private TextView headName, amount;

        private  SalaryHeadHolder(final View itemView) {
            super(itemView);
            headName = itemView.findViewById(R.id.lblSalaryHeadName);
            amount = itemView.findViewById(R.id.txtAmount);

            // The single medium font is loaded from assets for each new holder.
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            headName.setTypeface(medium);
            amount.setTypeface(medium);

        }

    }
}
