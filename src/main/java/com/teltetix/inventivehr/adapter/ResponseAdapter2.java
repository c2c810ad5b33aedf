/*
 * Shows the responses to an expense as a list, one row for each ExpenseResponseItem. The
 * constructor keeps the list and the context. RecyclerView then inflates view_response and sets
 * its fonts once per row view in ResponseHolder, and onBindViewHolder fills in the date, status,
 * responder, remark and profile image. The status label's colours depend on an exact match of the
 * status string. A row with no response date reads as pending, with its status and remark hidden.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.model.ExpenseResponseItem;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class ResponseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is stored by reference, so changes the caller makes show up after the next data-set
     * notification.
     */
    ArrayList<ExpenseResponseItem> items;
    /**
     * Holds the item from the most recent bind; it only carries data from getItem to the view
     * setters within one onBindViewHolder call.
     */
    private ExpenseResponseItem currentItem;
    private Context context;

    public ResponseAdapter2(ArrayList<ExpenseResponseItem> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;

    }


    @Override
    public int getItemCount() {
        if (items.size() <= 0)
            return 0;
        else
            return items.size();

    }

    /**
     * Every position gets its own view type, so RecyclerView only hands a holder back to the
     * position it was created for, and rows never share recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.view_response, parent, false);
        return new ResponseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ResponseHolder) {
            currentItem = getItem(position);
            // A blank response date means nobody has responded yet. The row then reads Approval
            // Pending in black and hides the status and remark views, although their text is still
            // set below.
            if(!AppUtils.isBlank(currentItem.getResponseOn()))
                ((ResponseHolder) holder).dateText.setText(currentItem.getResponseOn());
            else{
                ((ResponseHolder) holder).dateText.setText("Approval Pending");
                ((ResponseHolder) holder).dateText.setTextColor(Color.BLACK);
                ((ResponseHolder) holder).statusText.setVisibility(View.GONE);
                ((ResponseHolder) holder).remarkText.setVisibility(View.GONE);

            }
            ((ResponseHolder) holder).statusText.setText(currentItem.getStatus());
            // Status matching is exact and case-sensitive. Any value other than Pending, Approved
            // or Rejected keeps the background and colour given by the layout.
            if (currentItem.getStatus().equals("Pending")) {

                ((ResponseHolder) holder).statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                ((ResponseHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.status_pending));

            }
            if (currentItem.getStatus().equals("Approved")) {

                ((ResponseHolder) holder).statusText.setBackgroundResource(R.drawable.txt_bg_green);
                ((ResponseHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.status_approved));

            }
            if (currentItem.getStatus().equals("Rejected")) {

                ((ResponseHolder) holder).statusText.setBackgroundResource(R.drawable.txt_bg_red);
                ((ResponseHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.status_rejected));

            }
            ((ResponseHolder) holder).responderText.setText(currentItem.getResponseBy());
            // A remark that is empty, or is the literal text null in any letter case, is shown as
            // No remarks available.
            if (!currentItem.getRemark().isEmpty() && !currentItem.getRemark().equalsIgnoreCase("") && !currentItem.getRemark().equalsIgnoreCase("null")) {
                ((ResponseHolder) holder).remarkText.setText(currentItem.getRemark());
            }else{
                ((ResponseHolder) holder).remarkText.setText("No remarks available");
            }
            // Glide shows the ic_my_manager drawable until the image from getImageUrl has loaded.
            Glide.with(context).load(currentItem.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.ic_my_manager)).into(((ResponseHolder) holder).profileImage);
        }
    }

    public ExpenseResponseItem getItem(int position) {
        return items.get(position);
    }

    private class ResponseHolder extends RecyclerView.ViewHolder {

        private TextView statusText, responderText, dateText, remarkText;
        private CircularImageView profileImage;

        private ResponseHolder(View response) {
            super(response);
            statusText = response.findViewById(R.id.txtResponse);
            responderText = response.findViewById(R.id.txtResponseBy);
            dateText = response.findViewById(R.id.txtResponseOn);
            remarkText = response.findViewById(R.id.txtMoreInfo);
            profileImage = response.findViewById(R.id.imageProfile);

            // Both asset fonts are created again for every holder. The remark field gets the
            // italic face from FontUtils instead.
            Typeface regularTypeface = Typeface.createFromAsset(response.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface mediumTypeface = Typeface.createFromAsset(response.getContext().getAssets(), "fonts/os_medium.ttf");
            FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_ITALIC,remarkText);

            statusText.setTypeface(regularTypeface);
            responderText.setTypeface(mediumTypeface);
            dateText.setTypeface(regularTypeface);
        }


    }
}
