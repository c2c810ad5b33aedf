/*
 * Lists support issues in a RecyclerView and opens an edit screen when a row is tapped.
 * onBindViewHolder fills each ticket_item row with the issue id, the raiser, the raised and
 * last-update dates and the status. It picks the status background by exact status text. Each
 * TicketViewHolder is the click listener for its row layout. On a click it reads the issue at the
 * holder's current adapter position and adds an UpdateIssueFragment, built from that issue's
 * fields, into R.id.layout_fragment through the activity's support fragment manager.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.fragments.UpdateIssueFragment;
import com.teltetix.inventivehr.model.Issue;

import java.util.ArrayList;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Issue> items;
    /**
     * On click this context is cast to FragmentActivity to reach its support fragment manager, so
     * it must be a FragmentActivity or the tap throws ClassCastException.
     */
    private Context context;
    /**
     * Overwritten on every bind; the click handler reads the list instead of this field.
     */
    private Issue currentItem;


    public TicketAdapter(Context context,View view,ArrayList<Issue> items) {
        this.context = context;
        this.items = items;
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
        if (holder instanceof TicketViewHolder) {
            currentItem = getItem(position);
            ((TicketViewHolder)holder).ticketNoText.setText("Issue ID: "+currentItem.getIssueId());
            ((TicketViewHolder)holder).raisedByText.setText(currentItem.getRaisedBy());
            ((TicketViewHolder)holder).dateText.setText("Raised on: "+currentItem.getRaisedOn());
            // An empty last-update value hides the line; any other value is shown with the "Last
            // Update on: " prefix. The value must be non-null, since equals is called on it.
            if(currentItem.getLastUpdatedOn().equals("")){
                ((TicketViewHolder)holder).updateDateText.setVisibility(View.GONE);
            }else {
                ((TicketViewHolder)holder).updateDateText.setText("Last Update on: "+currentItem.getLastUpdatedOn());
            }
            ((TicketViewHolder)holder).statusText.setText(currentItem.getStatus());
            // Matching is exact and case-sensitive. "Open", "Reopened" and "In process" share
            // txt_bg_grey; "Closed" gets txt_bg_red, "Temporary closed" cell_shape_yellow and
            // "Resolved" txt_bg_green. Any other text, such as "In Process", falls to cell_shape.
            // A null status throws NullPointerException in the switch.
            switch (currentItem.getStatus()){
                case "Open":
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                    break;
                case "Closed":
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_red);
                    break;
                case "Reopened":
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                    break;
                case "In process":
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_grey);
                    break;
                case "Temporary closed":
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.cell_shape_yellow);
                    break;
                case "Resolved":
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.txt_bg_green);
                    break;
                default:
                    ((TicketViewHolder)holder).statusText.setBackgroundResource(R.drawable.cell_shape);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same ticket_item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item, parent, false);
        return new TicketViewHolder(view);
    }

    public Issue getItem(int position) {
        return items.get(position);
    }

    /**
     * Holds the row's text views and listens for clicks on the whole-row layout.
     */
    private class TicketViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private LinearLayout ticketItemLayout;
        private TextView ticketNoText;
        private TextView raisedByText;
        private TextView dateText;
        private TextView updateDateText;
        private TextView statusText;


        private TicketViewHolder(View itemView) {
            super(itemView);
            ticketNoText  = itemView.findViewById(R.id.txtTicketno);
            raisedByText  = itemView.findViewById(R.id.txtRaisedBy);
            dateText  = itemView.findViewById(R.id.txtDate);
            updateDateText  = itemView.findViewById(R.id.txtUDate);
            statusText  = itemView.findViewById(R.id.txtStatus);
            ticketItemLayout  = itemView.findViewById(R.id.linear_lout_ticketitem);
            Typeface myCustomFontRegular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface myCustomFontItalic = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_italic.ttf");
            Typeface myCustomFontBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");
            FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_BOLD, ticketNoText);
            FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, raisedByText);
            // The date, update date and status texts use the regular face from assets, while the
            // id and raiser texts get their fonts through FontUtils.
            dateText.setTypeface(myCustomFontRegular);
            updateDateText.setTypeface(myCustomFontRegular);
            statusText.setTypeface(myCustomFontRegular);
            ticketItemLayout.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            // Only ticketItemLayout registers this listener, so a click on any other view does
            // nothing here.
            if(v == ticketItemLayout) {
                // The index from getAdapterPosition() is used directly to pick the issue out of items.
                int position = getAdapterPosition();
                Issue issue = items.get(position);
                // The fragment is built from the issue's id, title, details, issue name,
                // attachment, priority, application name and status, in that order.
                Fragment fragment = new UpdateIssueFragment(issue.getAutoId(),issue.getTitle(),issue.getDetails(),issue.getIssueName(), issue.getAttachment(),issue.getPriorityName(),issue.getApplicationName(),issue.getStatus());
                // addFragmentOnce receives the fragment, the activity's support fragment manager
                // and the container R.id.layout_fragment.
                AppUtils.addFragmentOnce(fragment, ((FragmentActivity)(TicketAdapter.this.context)).getSupportFragmentManager(), R.id.layout_fragment);
            }
        }

    }


}
