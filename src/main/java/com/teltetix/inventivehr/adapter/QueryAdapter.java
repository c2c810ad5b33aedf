/*
 * Lists queries with their id, status, title, message and date raised, and opens a detail fragment
 * for a tapped query. The status text picks the badge background and text colour from three known
 * values. Each holder loads its typefaces from assets when it is built. Its tap handler reads the
 * query at the holder's layout position from the shared list and passes that query's id and type
 * as arguments to a new detail fragment. AppUtils.addFragmentOnce then places that fragment into
 * the layout_fragment container through the stored fragment manager.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.teltetix.inventivehr.fragments.QueryDetailFragment;
import com.teltetix.inventivehr.model.QueryItem;

import java.util.ArrayList;

public class QueryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<QueryItem> queries;

    /**
     * Overwritten on every bind, so it holds the query bound last, not the one tapped.
     */
    private QueryItem currentQuery;

    /**
     * Used only by the tap handler to show the detail fragment.
     */
    private FragmentManager fragmentManager;

    /**
     * Used to resolve the status colour resources during binding.
     */
    private Context context;

    public QueryAdapter(ArrayList<QueryItem> queries, Context context, FragmentManager fragmentManager)
    {
        this.queries = queries;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount()
    {
        // Same result as size(), since a size is never negative.
        return queries.size() <= 0 ? 0 : queries.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // One view type per position, so a holder is never reused at another position.
        return position;
    }

    /**
     * Suppresses the lint warning about text built in code, needed because the "Query ID: " and
     * "Raised On: " labels are joined to values here.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if ( holder instanceof QueryViewHolder)
        {
            currentQuery = getQuery(position);

            ((QueryViewHolder) holder).queryNo.setText("Query ID: " + currentQuery.getQueryNo());

            ((QueryViewHolder) holder).responseStatus.setText(currentQuery.getStatus());

            ((QueryViewHolder) holder).titleView.setText(currentQuery.getTitle());
            ((QueryViewHolder) holder).messageView.setText(currentQuery.getMessage());
            ((QueryViewHolder) holder).raisedDate.setText("Raised On: " + currentQuery.getRaisedOn());

            // Status matching is exact and case-sensitive. A status other than Pending, Viewed or
            // Closed still shows its text, but no badge background or colour is set for it here.
            if (currentQuery.getStatus().equals("Pending"))
            {
                ((QueryViewHolder) holder).responseStatus.setBackgroundResource(R.drawable.txt_bg_grey);
                ((QueryViewHolder) holder).responseStatus.setTextColor(ContextCompat.getColor(context, R.color.status_pending));
            }

            if (currentQuery.getStatus().equals("Viewed"))
            {
                ((QueryViewHolder) holder).responseStatus.setBackgroundResource(R.drawable.txt_bg_green);
                ((QueryViewHolder) holder).responseStatus.setTextColor(ContextCompat.getColor(context, R.color.status_approved));
            }

            if (currentQuery.getStatus().equals("Closed"))
            {
                ((QueryViewHolder) holder).responseStatus.setBackgroundResource(R.drawable.txt_bg_red);
                ((QueryViewHolder) holder).responseStatus.setTextColor(ContextCompat.getColor(context, R.color.status_rejected));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.query_item, parent, false);
        return new QueryViewHolder(itemView);
    }

    public QueryItem getQuery(int position)
    {
        return queries.get(position);
    }

    private class QueryViewHolder extends RecyclerView.ViewHolder {

        private TextView queryNo, responseStatus;
        private TextView titleView, messageView, raisedDate;

        private QueryViewHolder(View itemView)
        {
            super(itemView);

            queryNo = itemView.findViewById(R.id.txtQueryNo);
            responseStatus = itemView.findViewById(R.id.txtResponse);
            titleView =  itemView.findViewById(R.id.txtTitle);
            messageView =  itemView.findViewById(R.id.txtMessage);
            raisedDate = itemView.findViewById(R.id.txtRaisedDate);

            // Typefaces are created from the asset files each time a holder is built and are not
            // shared between holders.
            Typeface regularFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface mediumFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface boldFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");

            queryNo.setTypeface(boldFont);
            responseStatus.setTypeface(regularFont);
            titleView.setTypeface(mediumFont);
            messageView.setTypeface(regularFont);
            raisedDate.setTypeface(regularFont);

            // Open the query details for the tapped item
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment detailFragment = new QueryDetailFragment();

                    // The row's current layout position is used directly as an index into queries.
                    // The id and type sent are those of the item at that index when the tap
                    // happens.
                    int position = QueryViewHolder.this.getLayoutPosition();

                    Bundle args = new Bundle();
                    // The keys "QueryId" and "QueryType" are what the detail fragment finds in its
                    // arguments bundle.
                    args.putString("QueryId", queries.get(position).getQueryId());
                    args.putString("QueryType", queries.get(position).getQueryType());
                    detailFragment.setArguments(args);
                    AppUtils.addFragmentOnce(detailFragment, fragmentManager, R.id.layout_fragment);

                }
            });
        }
    }
}
