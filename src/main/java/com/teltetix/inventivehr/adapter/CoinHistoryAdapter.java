/*
 * Shows a list of coin requests in a RecyclerView, one coin_item row per CoinModel.
 * onCreateViewHolder inflates a row and wraps it in a holder that looks up its text views and sets
 * their fonts. onBindViewHolder then fills the request, coin-count and status views from the model
 * at that position. It turns the status code into a label, a colour and an action-date line.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.CoinModel;

import java.util.ArrayList;

public class CoinHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Used only to read status colours while binding.
         */
        private Context context;
        private ArrayList<CoinModel> coins;
        /**
         * Holds the coin bound most recently; every bind overwrites it before reading it.
         */
        private CoinModel currentCoin;

    /**
     * Each holder loads the font files from assets when it is created, so this happens once per
     * inflated row rather than on every bind.
     */
    private class CoinHistoryHolder extends RecyclerView.ViewHolder {
        private TextView requestDateView;
        private TextView approvedDateView;
        private TextView coinCountView;
        private TextView statusView;

        private CoinHistoryHolder(View itemView) {
                super(itemView);
                requestDateView= itemView.findViewById(R.id.txtRequestDate);
                TextView requestNoView= itemView.findViewById(R.id.txtRequestNo);
                approvedDateView= itemView.findViewById(R.id.txtApprovedDate);
                coinCountView= itemView.findViewById(R.id.txtNumcoin);
                statusView= itemView.findViewById(R.id.txtStatus);


                //load custom font
                Typeface tfRegular= Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
                Typeface tfMedium= Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
                Typeface tfBold= Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");

                statusView.setTypeface(tfMedium);
                approvedDateView.setTypeface(tfMedium);
        }
    }

        public CoinHistoryAdapter(ArrayList<CoinModel> coins, Context context) {
                this.coins= coins;
                this.context= context;

        }

        @Override
        public int getItemCount() {
                // Returns the list size, so an empty list gives 0; coins must not be null, since
                // size() is called on it.
                if(coins.size()<=0) return 0;
                return coins.size();
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView hands a
         * recycled holder back only to a row at that same position; onCreateViewHolder ignores the
         * type.
         */
        @Override
        public int getItemViewType(int position) {
                return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if(holder instanceof CoinHistoryHolder){
                        currentCoin=getCoin(position);
                        CoinHistoryHolder currentHolder= (CoinHistoryHolder) holder;

                        // Request number and date share one view, e.g. request number 12 shows as
                        // "12/ " followed by the date.
                        currentHolder.requestDateView.setText(currentCoin.getRequestNo()+"/ "+currentCoin.getRequestDate());

                        // Earned over total, so 5 earned out of 20 shows "5/20".
                        currentHolder.coinCountView.setText(currentCoin.getCoinsEarned()+"/"+currentCoin.getCoinsTotal());

                        // The raw code is shown first, and the three checks below replace it for
                        // P, A and R. Any other code stays as it is, and no colour or action-date
                        // text is set here.
                        currentHolder.statusView.setText(currentCoin.getStatusCode());

                        // getStatusCode() must be non-null, since equals is called on it; the
                        // comparison is case-sensitive, so "p" matches none of the codes.
                        if(currentCoin.getStatusCode().equals("P")){
                                currentHolder.statusView.setTextColor(context.getResources().getColor(R.color.status_pending));
                                currentHolder.statusView.setText("Pending");
                                currentHolder.approvedDateView.setText("Request Pending: "+currentCoin.getActionDate());
                        }
                        if(currentCoin.getStatusCode().equals("A")){
                                currentHolder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_approved));
                                currentHolder.statusView.setText("Approved");
                                currentHolder.approvedDateView.setText("Approved Date: "+currentCoin.getActionDate());
                        }
                        if(currentCoin.getStatusCode().equals("R")){
                                currentHolder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.status_rejected));
                                currentHolder.statusView.setText("Rejected");
                                currentHolder.approvedDateView.setText("Rejected Date: "+currentCoin.getActionDate());
                        }
                }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so the row's layout parameters are built for it.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.coin_item, parent, false);

                return new CoinHistoryHolder(v);
        }

        /**
         * Plain index lookup; a position outside 0..size-1 throws IndexOutOfBoundsException.
         */
        public CoinModel getCoin(int position){
                return coins.get(position);
        }


}
