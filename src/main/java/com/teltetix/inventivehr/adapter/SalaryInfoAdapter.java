/*
 * Lists salary info entries as salary_info rows, each showing a head name beside its amount in a
 * medium font. SalaryInfoHolder finds the two text views when a row is created, and
 * onBindViewHolder copies the values from the SalaryInfoItem at the bound position. It uses the
 * same row layout and view ids as SalaryHeadAdapter. The constructor keeps only the list.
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
import com.teltetix.inventivehr.model.SalaryInfoItem;

import java.util.ArrayList;

public class SalaryInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held as passed in. Counts and binds read it directly.
     */
    private ArrayList<SalaryInfoItem> items;
    /**
     * Holds the item bound most recently. It is replaced on every bind.
     */
    private SalaryInfoItem selectedItem;

    public  SalaryInfoAdapter(ArrayList<SalaryInfoItem> items, final Context context, FragmentManager fragmentManager){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows; otherwise the count is the list size.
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
        // onCreateViewHolder ignores the type, so every row uses the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  SalaryInfoHolder){
            // The values go straight into the text views, unformatted, as the item returns them.
            selectedItem = getItem(position);
            ((SalaryInfoHolder) holder).headName.setText(selectedItem.getHeadName());
            ((SalaryInfoHolder) holder).amount.setText(selectedItem.getAmount());
        }
    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.salary_info, parent, false);
        return new  SalaryInfoHolder(itemView);
    }

    public SalaryInfoItem getItem(final int position) {
        // Throws IndexOutOfBoundsException when the position is outside the list.
        return items.get(position);
    }

    private class  SalaryInfoHolder extends RecyclerView.ViewHolder {
        private TextView headName, amount;

        private  SalaryInfoHolder(final View itemView) {
            super(itemView);
            headName = itemView.findViewById(R.id.lblSalaryHeadName);
            amount = itemView.findViewById(R.id.txtAmount);

            // Both views share one medium typeface, loaded from assets per holder.
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            headName.setTypeface(medium);
            amount.setTypeface(medium);

        }

    }
}
