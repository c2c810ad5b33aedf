/*
 * Shows the responses to a query, each with its author, date, extra details and a profile picture
 * loaded by Glide. The context is held only through a weak reference and read back at each bind to
 * start the image load. Fonts are applied once per holder, when it is built. The heading view gets
 * the response text at bind time but is hidden, so the visible rows show only author, date, extra
 * details and picture.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.model.QueryResponse;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ResponseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * This is the list the caller passed in, read by position on each bind.
     */
    ArrayList<QueryResponse> responses;

    private QueryResponse currentResponse;

    /**
     * A weak reference does not keep the context alive; get() returns null once the context has
     * been collected.
     */
    private WeakReference<Context> contextRef;

    public ResponseAdapter(ArrayList<QueryResponse> responses, Context context, FragmentManager fragmentManager)
    {
        this.responses = responses;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public int getItemCount()
    {
        // Same result as size(), since a size is never negative.
        return responses.size() <= 0 ? 0 : responses.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // One view type per position, so each row gets a holder of its own type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if ( holder instanceof ResponseViewHolder)
        {
            // The response text is set on heading, but heading is hidden on every bind. Author,
            // date and extra information (the response text, in italics) stay visible.
            currentResponse = getResponse(position);

            ((ResponseViewHolder) holder).heading.setText(currentResponse.getResponse());
            ((ResponseViewHolder) holder).heading.setVisibility(View.GONE);
            ((ResponseViewHolder) holder).responseBy.setText(currentResponse.getResponseBy());
            ((ResponseViewHolder) holder).responseOn.setText(currentResponse.getResponseOn());
            ((ResponseViewHolder) holder).moreInfo.setText(currentResponse.getMoreInfo());

            // Glide loads the response's image URL for the context read back from the weak
            // reference, and into() puts the result in the circular profile view.
            RequestBuilder<Drawable> imageRequest = Glide.with(contextRef.get()).load(currentResponse.getImageUrl());

            // The manager icon is passed as the placeholder option for this request.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_my_manager);

            imageRequest.apply(options);
            imageRequest.into(((ResponseViewHolder) holder).profileImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_response, parent, false);
        return new ResponseViewHolder(itemView);
    }

    public QueryResponse getResponse(int position)
    {
        return responses.get(position);
    }

    private class ResponseViewHolder extends RecyclerView.ViewHolder
    {
        private TextView heading;
        private TextView responseBy, responseOn, moreInfo;

        private CircularImageView profileImage;

        private ResponseViewHolder(View view)
        {
            super(view);

            heading = view.findViewById(R.id.txtResponse);
            responseBy = view.findViewById(R.id.txtResponseBy);
            responseOn = view.findViewById(R.id.txtResponseOn);
            moreInfo = view.findViewById(R.id.txtMoreInfo);
            profileImage = view.findViewById(R.id.imageProfile);

            // The regular and medium faces are created from asset files for each holder. moreInfo
            // takes its italic face through FontUtils instead, and the three other texts use these
            // two faces.
            Typeface regularFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface mediumFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/os_medium.ttf");

            FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_ITALIC, moreInfo);

            heading.setTypeface(regularFont);
            responseBy.setTypeface(mediumFont);
            responseOn.setTypeface(regularFont);

        }
    }
}
