/*
 * Shows a list of expense claim entries in a RecyclerView, one row per entry, with the claim date,
 * amounts, bill number, expense type, remarks, a GST marker and an attachment link.
 * onCreateViewHolder inflates the row, and the nested holder finds its views and sets the asset
 * fonts once. onBindViewHolder then fills those views from the entry at the row's position.
 * Tapping the attachment text or button opens the attachment through AppUtils.showImageDialog,
 * using the context the adapter holds weakly.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.ExpenseDetailItem;
import com.teltetix.inventivehr.common.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExpenseDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, used as given rather than copied. Rows read it at bind time, so it must
     * not be null, and later changes show up after a refresh.
     */
    private ArrayList<ExpenseDetailItem> items;
    /**
     * Held weakly so the adapter does not keep the context alive. get() returns null once the
     * context has been collected, and the attachment dialog calls then receive that null.
     */
    private WeakReference<Context> contextRef;

    public ExpenseDetailsAdapter(ArrayList<ExpenseDetailItem> items, Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        this.items = items;
        contextRef = new WeakReference<>(context);
    }

    public ExpenseDetailItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        // Gives the same result as items.size(): an empty list gives zero rows.
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. RecyclerView only recycles
        // holders within one view type, so a holder made for one position is never handed to
        // another.
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always returns an ExpenseViewHolder. This check only guards the casts
        // below.
        if (holder instanceof ExpenseViewHolder) {
            final ExpenseDetailItem item = getItem(position);
            ((ExpenseViewHolder) holder).expenseDate.setText("Claim on: " + item.getClaimDate());
            ((ExpenseViewHolder) holder).details.setText(item.getDetails());
            ((ExpenseViewHolder) holder).billNo.setText("Bill No.: " + item.getBillNo());
            ((ExpenseViewHolder) holder).total.setText(item.getTotalAmount());
            ((ExpenseViewHolder) holder).claimAmount.setText(item.getClaimAmount());
            ((ExpenseViewHolder) holder).contributionAmount.setText(item.getContributionAmount());
            // A null or empty expense type is not written, so the view keeps the text it already
            // had.
            if (!(item.getExpenseType() == null) && !item.getExpenseType().equals(""))
                ((ExpenseViewHolder) holder).expenseType.setText(item.getExpenseType());
            // Remarks are skipped when null and also when they hold the literal word null, in any
            // letter case.
            if (!(item.getRemarks() == null) && !item.getRemarks().equalsIgnoreCase("null"))
                ((ExpenseViewHolder) holder).remarks.setText(item.getRemarks());

            // The comparison is case-sensitive, so only the exact text Yes shows the GST icon.
            // getGst() must not return null, or this line throws.
            if(item.getGst().equals("Yes")){
                ((ExpenseViewHolder) holder).gstIcon.setVisibility(View.VISIBLE);
            } else{
                ((ExpenseViewHolder) holder).gstIcon.setVisibility(View.GONE);
            }

            // getAttachment() must not be null here. Empty text or the word null, in any case,
            // counts as no attachment: the label shows --, the button is hidden and the
            // surrounding layout is disabled. Any other value shows View Image.
            if (item.getAttachment().equals("") || item.getAttachment().equalsIgnoreCase("null") || item.getAttachment().isEmpty()) {
                ((ExpenseViewHolder) holder).attachment.setText("--");
                ((ExpenseViewHolder) holder).attachButton.setVisibility(View.GONE);
                ((ExpenseViewHolder) holder).attachmentLayout.setEnabled(false);
            } else {
                ((ExpenseViewHolder) holder).attachmentLayout.setEnabled(true);
                ((ExpenseViewHolder) holder).attachment.setText("View Image");
                ((ExpenseViewHolder) holder).attachButton.setVisibility(View.VISIBLE);
            }
            ((ExpenseViewHolder) holder).attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners capture the entry from this bind and pass its attachment
                    // value unchanged to the dialog.
                    AppUtils.showImageDialog(contextRef.get(), item.getAttachment());
                }
            });
            ((ExpenseViewHolder) holder).attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showImageDialog(contextRef.get(), item.getAttachment());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is still passed so the row's layout params resolve against it.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_expense_details, parent, false);
        return new ExpenseViewHolder(row);
    }

    /**
     * Looks up the row's views once so binding does not search the layout each time. Label views
     * are fetched here only so they can get their font.
     */
    private class ExpenseViewHolder extends RecyclerView.ViewHolder {

        private TextView expenseDate, detailsLabel, details, billNo, totalLabel,
                total, claimLabel, claimAmount, contributionLabel, contributionAmount,
                remarksLabel, remarks, attachment, expenseTypeLabel, expenseType;

        private ImageButton attachButton;
        private LinearLayout attachmentLayout;
        private ImageView gstIcon;

        private ExpenseViewHolder(View itemView) {
            super(itemView);

            expenseDate = itemView.findViewById(R.id.txtExpenseDate);
            detailsLabel = itemView.findViewById(R.id.lblExpenseDetails);
            details = itemView.findViewById(R.id.txtExpenseDetails);
            billNo = itemView.findViewById(R.id.txtBillNo);
            totalLabel = itemView.findViewById(R.id.lblTotalAmt);
            total = itemView.findViewById(R.id.txtTotalAmt);
            claimLabel = itemView.findViewById(R.id.lblClaimAmt);
            claimAmount = itemView.findViewById(R.id.txtClaimAmt);
            contributionLabel = itemView.findViewById(R.id.lblContributionAmt);
            contributionAmount = itemView.findViewById(R.id.txtContributionAmt);
            remarksLabel = itemView.findViewById(R.id.lblRemarks);
            remarks = itemView.findViewById(R.id.txtRemarks);
            TextView attachmentLabel = itemView.findViewById(R.id.lblAttachment);
            attachment = itemView.findViewById(R.id.txtAttachment);
            expenseType = itemView.findViewById(R.id.txtExpenseType);
            expenseTypeLabel = itemView.findViewById(R.id.lblExpenseType);
            attachButton = itemView.findViewById(R.id.fileAttach);
            gstIcon = itemView.findViewById(R.id.isGST);

            attachmentLayout = itemView.findViewById(R.id.layoutAttachment);

            // Each new holder loads the typefaces from assets. With one view type per position,
            // this happens once for each position that gets a holder.
            Typeface regularFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface mediumFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface boldFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");
            expenseDate.setTypeface(regularFont);
            billNo.setTypeface(boldFont);

            // Labels use the regular font and values use the medium font. Only the bill number is
            // bold.
            detailsLabel.setTypeface(regularFont);
            details.setTypeface(mediumFont);
            totalLabel.setTypeface(regularFont);
            total.setTypeface(mediumFont);
            claimLabel.setTypeface(regularFont);
            claimAmount.setTypeface(mediumFont);
            contributionLabel.setTypeface(regularFont);
            contributionAmount.setTypeface(mediumFont);
            expenseType.setTypeface(mediumFont);
            remarksLabel.setTypeface(regularFont);
            expenseTypeLabel.setTypeface(regularFont);
        }
    }


}
