/*
 * Binds each LovItem to a travel_request_card, setting its request, status, special requirement,
 * approval and comment texts; cards have one view type and no click handling.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.LovItem;

import java.util.ArrayList;

/**
 * Read-only cards of a request's requirements (TravelInfoDet) in TravelDetailsFragment. The
 * editable rows of the request form are TravelRequirementAdapter.
 */
public class TravelRequestAdapter extends RecyclerView.Adapter<TravelRequestAdapter.CardHolder> {
    /**
     * The caller's own list; the reference is final, so the contents may change but the list is
     * never swapped.
     */
    private final ArrayList<LovItem> items;

    public TravelRequestAdapter(ArrayList<LovItem> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the attach flag false because RecyclerView adds the card to the parent
        // itself.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_request_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // Each field goes unchanged into its own TextView; setText with a null string shows an
        // empty field.
        LovItem item = items.get(position);
        holder.requestText.setText(item.getRequest());
        holder.statusText.setText(item.getStatus());
        holder.specialText.setText(item.getSpecialRequirement());
        holder.approvedText.setText(item.getApproved());
        holder.commentText.setText(item.getComment());
    }

    /**
     * Caches the five TextViews of a card, so binding only sets text.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView requestText, statusText, specialText, approvedText, commentText;

        CardHolder(View itemView) {
            super(itemView);
            requestText = itemView.findViewById(R.id.txtRequest);
            statusText = itemView.findViewById(R.id.txtReqStatus);
            specialText = itemView.findViewById(R.id.txtSpecialReq);
            approvedText = itemView.findViewById(R.id.txtApproved);
            commentText = itemView.findViewById(R.id.txtComment);
        }
    }
}
