/*
 * Shows a list of expense claims in a RecyclerView, one expense_item row per Expense, and opens a
 * detail screen when a row is tapped. onCreateViewHolder inflates the row and builds an
 * ExpenseHolder, which finds the text views, sets fonts and attaches the click listener.
 * onBindViewHolder then fills those views from the item at the bound position and colors the
 * status label. The list passed to the constructor is kept by reference, so the caller must keep
 * it non-null and notify the adapter after changing it. The fragment manager is used only by the
 * click handler.
 */
package com.teltetix.inventivehr.adapter;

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
import com.teltetix.inventivehr.fragments.ExpenseDetailFragment;
import com.teltetix.inventivehr.model.Expense;

import java.util.ArrayList;

public class ExpenseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held as passed in. Every count, bind and tap reads it directly, so changes by
     * the caller show up on the next bind.
     */
    private ArrayList<Expense> expenses;
    /**
     * Holds the expense bound most recently. It is overwritten on each bind and read only inside
     * onBindViewHolder.
     */
    private Expense selectedExpense;
    private Context context;
    /**
     * Used only when a row is tapped, to add the detail fragment.
     */
    private FragmentManager fragmentManager;

    public ExpenseAdapter2(ArrayList<Expense> expenses, final Context context, FragmentManager fragmentManager){
        this.expenses = expenses;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        // A list size is never negative, so both branches return the size, and an empty list gives
        // 0 rows. A null list throws NullPointerException here.
        if(expenses.size() <= 0) {
            return 0;
        }
        else{
            return expenses.size();
        }
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(final int position) {
        // onCreateViewHolder ignores this value, so every type inflates the same row layout.
        return position;
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns ExpenseHolder, so this check passes for every
        // holder this adapter creates.
        if(holder instanceof ExpenseHolder){
            selectedExpense = getItem(position);
            if(selectedExpense != null){
                // Any exception while filling the row is printed and the row is left as already
                // set. A null status is one example: setText accepts it, but the equals calls
                // below throw NullPointerException.
                try {
                    ((ExpenseHolder) holder).expenseNo.setText("Expense No. "+selectedExpense.getExpenseNo());
                    ((ExpenseHolder) holder).title.setText(selectedExpense.getTitle());
                    ((ExpenseHolder) holder).totalAmount.setText(selectedExpense.getTotalAmount());
                    ((ExpenseHolder) holder).status.setText(selectedExpense.getStatus());
                    ((ExpenseHolder) holder).requestDate.setText("Request at: "+selectedExpense.getRequestDate());

                    // Status matching is exact and case-sensitive. "pending" matches none of the
                    // four branches, and the label then keeps whatever background and color the
                    // layout or an earlier bind gave it.
                    if(selectedExpense.getStatus().equals("Pending")){
                        ((ExpenseHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_grey);
                        ((ExpenseHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_pending));
                    }

                    if(selectedExpense.getStatus().equals("Approved")){
                        ((ExpenseHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_green);
                        ((ExpenseHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_approved));
                    }

                    if(selectedExpense.getStatus().equals("Rejected")){
                        ((ExpenseHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_red);
                        ((ExpenseHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_rejected));
                    }

                    if(selectedExpense.getStatus().equals("Partial")){
                        ((ExpenseHolder) holder).status.setBackgroundResource(R.drawable.txt_bg_yellow);
                        ((ExpenseHolder) holder).status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_partial_approved));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expense_item, parent, false);
        return new ExpenseHolder(itemView);
    }

    public Expense getItem(final int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to size - 1.
        return expenses.get(position);
    }

    private class ExpenseHolder extends RecyclerView.ViewHolder {
        private TextView expenseNo,title,totalAmount,status,requestDate;
        private View rootView;

        private ExpenseHolder(final View itemView) {
            super(itemView);
            expenseNo = (TextView)itemView.findViewById(R.id.txtExpNo);
            title = (TextView)itemView.findViewById(R.id.txtTitle);
            totalAmount = (TextView)itemView.findViewById(R.id.txtTotalAmt);
            status = (TextView)itemView.findViewById(R.id.txtStatus);
            requestDate = (TextView)itemView.findViewById(R.id.txtExpRequestDate);

            // Fonts are loaded from the app assets once per holder, not on every bind.
            Typeface regular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface bold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");

            expenseNo.setTypeface(bold);
            title.setTypeface(medium);
            totalAmount.setTypeface(bold);
            status.setTypeface(regular);
            requestDate.setTypeface(regular);

            rootView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the detail screen of the tapped expense
                    Fragment fragment = new ExpenseDetailFragment();
                    // The position is read at tap time rather than when the holder is created,
                    // because a holder can be bound to different items over its life.
                    final int index = ExpenseHolder.this.getAdapterPosition();
                    // The detail fragment receives the expense id and status as string arguments
                    // under the keys Exp_Id and Exp_Status.
                    Bundle b = new Bundle();
                    b.putString("Exp_Id", expenses.get(index).getExpenseId());
                    b.putString("Exp_Status", expenses.get(index).getStatus());
                    fragment.setArguments(b);
                    // The fragment goes into the R.id.layout_fragment container through the
                    // fragment manager stored by the constructor.
                    AppUtils.addFragmentOnce(fragment,fragmentManager,R.id.layout_fragment);
                }
            });
        }

    }
}
