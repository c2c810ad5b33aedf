/*
 * Lists travel requests in a RecyclerView and opens a details screen when a row is tapped.
 * onBindViewHolder writes the travel number, purpose, request date, departure date, destination
 * city and status into a travel_list_item row. It decides whether to show a TERF notice from two
 * flags, and colors the status by its exact text. Each TravelViewHolder sets a click listener on
 * its whole row. The listener looks up the request at the holder's current adapter position and
 * adds a TravelDetailsFragment, whose arguments carry that request's id and request date, into
 * R.id.layout_fragment through the given fragment manager.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.TravelDetailsFragment;
import com.teltetix.inventivehr.model.TravelRequest;

import java.util.ArrayList;

public class TravelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TravelRequest> items;
    /**
     * Used only to resolve the status text colors through ContextCompat.
     */
    private Context context;
    /**
     * Used by the row click listener to add the details fragment; it must be valid whenever a row
     * is tapped.
     */
    private FragmentManager fragmentManager;
    /**
     * Overwritten on every bind; the click listener reads the list, not this field.
     */
    private TravelRequest currentItem;


    public TravelListAdapter(ArrayList<TravelRequest> items,Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;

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

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TravelViewHolder) {
            currentItem = getItem(position);
            ((TravelViewHolder)holder).requestNoText.setText("Travel No. "+currentItem.getTravelNo());
            ((TravelViewHolder)holder).purposeText.setText(currentItem.getPurpose());
            ((TravelViewHolder)holder).requestDateText.setText("Request at: "+currentItem.getRequestDate());
            ((TravelViewHolder)holder).statusText.setText(currentItem.getStatus());
            ((TravelViewHolder)holder).departDateText.setText(currentItem.getDepartDate());
            ((TravelViewHolder)holder).destCityText.setText(currentItem.getDestCity());
            // The flags are compared as text, ignoring case. For example, required "1" with
            // submitted "false" shows the notice in a fixed color and keeps whatever text the view
            // already has. Submitted "TRUE" shows the success message whatever the required flag
            // says. Required "0" with submitted "False" hides the notice. Both getters must return
            // non-null strings.
            if(currentItem.getTerfRequired().equalsIgnoreCase("1") && currentItem.getTerfSubmitted().equalsIgnoreCase("False")){
                ((TravelViewHolder)holder).terfText.setVisibility(View.VISIBLE);
                ((TravelViewHolder)holder).terfText.setTextColor(Color.parseColor("#304FFE"));
            }else if(currentItem.getTerfSubmitted().equalsIgnoreCase("True")){
                ((TravelViewHolder)holder).terfText.setVisibility(View.VISIBLE);
                ((TravelViewHolder)holder).terfText.setText("Your TERF is submitted successfully");
                ((TravelViewHolder)holder).terfText.setTextColor(Color.parseColor("#cc388E3C"));
            }else {
                ((TravelViewHolder)holder).terfText.setVisibility(View.GONE);
            }

            // The three status checks are independent, exact and case-sensitive. "Pending",
            // "Approved" and "Rejected" each set a background and a text color. Any other status,
            // such as "approved", keeps the layout's background and color.
            if(currentItem.getStatus().equals("Pending")){
                ((TravelViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                ((TravelViewHolder)holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.status_pending));
            }

            if(currentItem.getStatus().equals("Approved")){
                ((TravelViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_green);
                ((TravelViewHolder)holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.status_approved));
            }

            if(currentItem.getStatus().equals("Rejected")){
                ((TravelViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_red);
                ((TravelViewHolder)holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.status_rejected));
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same travel_list_item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_list_item, parent, false);
        return new TravelViewHolder(view);
    }

    public TravelRequest getItem(int position) {
        return items.get(position);
    }

    private class TravelViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Keeps the row view in a field of the holder's own, which the constructor assigns and
         * then uses to attach the click listener.
         */
        private View itemView;
        private TextView requestNoText;
        private TextView purposeText;
        private TextView requestDateText;
        private TextView statusText;
        private TextView departDateText;
        private TextView departDateLabel;
        private TextView destCityText;
        private TextView destCityLabel;
        private TextView terfText;

        private TravelViewHolder(View itemView) {
            super(itemView);
            requestNoText  = itemView.findViewById(R.id.txtRequestNo);
            purposeText  = itemView.findViewById(R.id.txtPurposeOfTravel);
            requestDateText  = itemView.findViewById(R.id.txtRequestDate);
            statusText  = itemView.findViewById(R.id.txtStatus);
            departDateLabel  = itemView.findViewById(R.id.lblDepartDate);
            departDateText  = itemView.findViewById(R.id.txtDepartDate);
            destCityLabel  = itemView.findViewById(R.id.lblDestCity);
            destCityText  = itemView.findViewById(R.id.txtDestCity);
            terfText  = itemView.findViewById(R.id.txtTerf);
            // Four asset typefaces are loaded for each new holder: bold for the travel number,
            // medium for the values, regular for the labels, the request date and the status, and
            // italic for the TERF notice.
            Typeface myCustomFontRegular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface myCustomFontMedium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface myCustomFontItalic = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_italic.ttf");
            Typeface myCustomFontBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");
            requestNoText.setTypeface(myCustomFontBold);
            purposeText.setTypeface(myCustomFontMedium);
            requestDateText.setTypeface(myCustomFontRegular);
            statusText.setTypeface(myCustomFontRegular);
            destCityText.setTypeface(myCustomFontMedium);
            destCityLabel.setTypeface(myCustomFontRegular);
            departDateText.setTypeface(myCustomFontMedium);
            departDateLabel.setTypeface(myCustomFontRegular);
            terfText.setTypeface(myCustomFontItalic);

            this.itemView = itemView;


            // The listener reads items at click time, using the index from getAdapterPosition() rather than the
            // position of an earlier bind.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new TravelDetailsFragment();
                    int position = getAdapterPosition();
                    Bundle bundle = new Bundle();
                    // The details fragment receives the travel id and request date as string
                    // arguments under the keys "Travel_Id" and "Request_Date".
                    bundle.putString("Travel_Id", items.get(position).getTravelId());
                    bundle.putString("Request_Date", items.get(position).getRequestDate());
                    fragment.setArguments(bundle);
                    // addFragmentOnce places the fragment in R.id.layout_fragment using the
                    // fragment manager given to the adapter.
                    AppUtils.addFragmentOnce(fragment, fragmentManager, R.id.layout_fragment);
                }
            });
        }
    }


}
