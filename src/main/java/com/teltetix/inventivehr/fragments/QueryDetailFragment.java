/*
 * Shows one HR query with its status, title, message, attachment, handling HR contacts and the
 * responses posted to it. onCreateView reads QueryId and QueryType from the fragment arguments,
 * applies fonts, and either starts LoadQueryTask with the id or, offline, shows the shimmer for
 * three seconds before the error layout. LoadQueryTask posts the id in the background. Back on the
 * main thread, it fills the header views from the Header array and appends each Detail entry to
 * the responses list shared with responseAdapter. The back arrow and the add-query button clear
 * the back stack before opening QueryListFragment or QueryFragment, and the attachment views open
 * the image at attachmentUrl.
 */
package com.teltetix.inventivehr.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.ResponseAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.model.QueryResponse;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDetailFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity activity;
    private Bundle arguments = null;
    /**
     * queryId and queryType start empty. A bundle that lacks either key makes getString return
     * null, which replaces the default. attachmentUrl stays null until a Header entry carries a
     * non-empty Attachement value.
     */
    private String queryId = "", queryType = "", attachmentUrl;
    private Typeface regularTypeface, mediumTypeface, boldTypeface;

    private ShimmerFrameLayout shimmerView;
    private TextView queryNoLabel, queryStatusLabel, raiseDateText,
            queryTypeLabel, queryTypeText, titleLabel, titleText,
            messageLabel, messageText, attachmentLabel, attachmentText,
            locationHrLabel, locationHrText, corporateHrLabel, corporateHrText,
            responseLabel, headerText, errorTitle, errorSubTitle;
    private Button addQueryButton;
    private CircularImageView locationHrImage, corporateHrImage;
    private ImageButton attachButton;
    private LinearLayout backArrow, errorLayout, corporateLayout;
    private ScrollView contentScroll;
    private View responseView;

    private RecyclerView responseRecycler;
    /**
     * Backing list shared with responseAdapter; onPostExecute only ever appends to it.
     */
    private ArrayList<QueryResponse> responses;
    private ResponseAdapter responseAdapter;

    public QueryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Pauses the shimmer animation, and onResume restarts it. Both rely on shimmerView having been
     * set in onCreateView.
     */
    @Override
    public void onPause() {
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts the shimmer and hides the host's support action bar while this screen is in
        // front; onStop shows the bar again.
        super.onResume();
        shimmerView.startShimmer();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        // The count is read once before the switch. Each loop below calls popBackStack exactly that many
        // times, however the stack changes while it runs.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        Fragment fragment = null;

        switch (view.getId()) {

            // Back goes to the query list, not to the previous stack entry. After the pops, a new
            // QueryListFragment is placed in R.id.layout_fragment through
            // AppUtils.addFragmentOnce.
            case R.id.backArrow:
                for (int i = 0; i < backStackCount; i++) {
                    fragmentManager.popBackStack();
                }

                fragment = new QueryListFragment();
                AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
                break;

            case R.id.btnAddQuery:

                // The same clearing is done before opening QueryFragment (the raise-query form), so nothing from this
                // screen remains on the stack.
                for (int i = 0; i < backStackCount; i++) {
                    fragmentManager.popBackStack();
                }

                fragment = new QueryFragment();
                AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
                break;

            // The attach icon and the attachment text share this case and pass the current
            // attachmentUrl to AppUtils.showImageDialog.
            case R.id.fileAttach:
            case R.id.txtAttachment:
                AppUtils.showImageDialog(activity, attachmentUrl);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_detail, container, false);

        shimmerView = view.findViewById(R.id.shimmer_view);
        contentScroll = view.findViewById(R.id.contentLayout);
        corporateLayout = view.findViewById(R.id.layoutCorporate);
        errorLayout = view.findViewById(R.id.layoutError);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorSubTitle = view.findViewById(R.id.errorSubTitle);
        queryNoLabel = view.findViewById(R.id.lblQueryNo);
        queryStatusLabel = view.findViewById(R.id.lblQueryStatus);
        raiseDateText = view.findViewById(R.id.txtRaiseDate);
        queryTypeLabel = view.findViewById(R.id.lblQueryType);
        queryTypeText = view.findViewById(R.id.txtQueryType);
        titleLabel = view.findViewById(R.id.lblTitle);
        titleText = view.findViewById(R.id.txtTitle);
        messageLabel = view.findViewById(R.id.lblMessage);
        messageText = view.findViewById(R.id.txtMessage);
        attachmentLabel = view.findViewById(R.id.lblAttachment);
        attachmentText = view.findViewById(R.id.txtAttachment);
        locationHrLabel = view.findViewById(R.id.lblLocHR);
        locationHrText = view.findViewById(R.id.txtLocHR);
        corporateHrLabel = view.findViewById(R.id.lblCorHR);
        corporateHrText = view.findViewById(R.id.txtCorHR);
        locationHrImage = view.findViewById(R.id.imageLocHR);
        corporateHrImage = view.findViewById(R.id.imageCorHR);
        responseLabel = view.findViewById(R.id.lblResponse);
        responseView = view.findViewById(R.id.responseView);
        attachButton = view.findViewById(R.id.fileAttach);
        responseRecycler = view.findViewById(R.id.recyclerQueryResponse);

        responses = new ArrayList<>();
        responseAdapter = new ResponseAdapter(responses, activity, getParentFragmentManager());

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        responseRecycler.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that changes to the adapter's contents do not change
        // the RecyclerView's own size.
        responseRecycler.setHasFixedSize(true);
        responseRecycler.setAdapter(responseAdapter);

        // Three weights come from the app's assets. Regular goes to most labels, medium to most
        // values, and bold to the header and the query number.
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        addQueryButton = view.findViewById(R.id.btnAddQuery);

        headerText.setTypeface(boldTypeface);
        addQueryButton.setTypeface(mediumTypeface);

        backArrow.setOnClickListener(this);
        addQueryButton.setOnClickListener(this);

        // Arguments are optional. Without them the request is sent as "Id=" with an empty id, and
        // the query type text stays empty.
        arguments = this.getArguments();
        if (arguments != null) {
            queryId = arguments.getString("QueryId");
            queryType = arguments.getString("QueryType");
        }

        queryTypeText.setText(queryType);

        queryTypeLabel.setTypeface(regularTypeface);
        raiseDateText.setTypeface(regularTypeface);
        queryTypeText.setTypeface(mediumTypeface);
        queryNoLabel.setTypeface(boldTypeface);
        queryStatusLabel.setTypeface(regularTypeface);
        titleLabel.setTypeface(regularTypeface);
        titleText.setTypeface(mediumTypeface);
        messageLabel.setTypeface(regularTypeface);
        messageText.setTypeface(mediumTypeface);
        attachmentLabel.setTypeface(regularTypeface);
        attachmentText.setTypeface(mediumTypeface);
        locationHrLabel.setTypeface(mediumTypeface);
        locationHrText.setTypeface(regularTypeface);
        corporateHrLabel.setTypeface(mediumTypeface);
        corporateHrText.setTypeface(regularTypeface);

        // Offline path: the shimmer plays for 3000 ms, then the error layout appears with the
        // texts the layout already holds.
        if (AppUtils.isNetworkAvailable(activity)) {
            // The task shows the shimmer in onPreExecute, runs the request off the main thread,
            // and updates the views in onPostExecute on the main thread.
            new LoadQueryTask(activity).execute(queryId);
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }

        attachButton.setOnClickListener(this);
        attachmentText.setOnClickListener(this);

        return view;
    }

    private class LoadQueryTask extends AsyncTask<String, String, String> {

        /**
         * Context for the Glide loads in onPostExecute. It is read through get() only after the
         * isAdded check has passed.
         */
        WeakReference<Context> contextRef;

        public LoadQueryTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the placeholder is visible for the
            // whole request.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String url = "https://hr.company.example/hrapi/api/GetQueryResponse";
                // POST body: for example, query id 42 becomes "Id=42", sent as UTF-8 bytes.
                String param = "Id=" + params[0];
                byte[] data = param.getBytes(StandardCharsets.UTF_8);
                response = AppUtils.postBytes(url, data);
                Log.e("Constraints", "Result : " + response);
            } catch (Exception ex) {
                // Any exception leaves response null, which onPostExecute handles as a server
                // error.
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The user may have left the screen while the request ran; its views and host are gone then.
            if (!isAdded()) {
                return;
            }
            if (result != null) {
                // The content is revealed as soon as any body arrives, even if parsing below fails
                // part way.
                contentScroll.setVisibility(View.VISIBLE);
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONArray headerArray = responseObject.getJSONArray("Header");
                    // Every Header entry writes to the same views, so with several entries the
                    // last one's values remain on screen.
                    if (headerArray != null && headerArray.length() > 0) {
                        for (int i = 0; i < headerArray.length(); i++) {
                            JSONObject object = headerArray.getJSONObject(i);
                            queryNoLabel.setText(object.getString("QueryNumber"));
                            // The raw status code is written first; the branch below replaces it
                            // and adds styling for the known codes.
                            queryStatusLabel.setText(object.getString("Status"));
                            raiseDateText.setText("Raised on: " + object.getString("PostDate"));

                            // Codes map to label and style: P becomes Pending on grey, V becomes
                            // Viewed on green, and L becomes Closed on red. Any other code stays
                            // as received, with no extra styling.
                            if (object.getString("Status").equals("P")) {
                                queryStatusLabel.setText("Pending");
                                queryStatusLabel.setBackgroundResource(R.drawable.txt_bg_grey);
                                queryStatusLabel.setTextColor(getActivity().getResources().getColor(R.color.status_pending));
                            } else if (object.getString("Status").equals("V")) {
                                queryStatusLabel.setText("Viewed");
                                queryStatusLabel.setBackgroundResource(R.drawable.txt_bg_green);
                                queryStatusLabel.setTextColor(getActivity().getResources().getColor(R.color.status_approved));
                            } else if (object.getString("Status").equals("L")) {
                                queryStatusLabel.setText("Closed");
                                queryStatusLabel.setBackgroundResource(R.drawable.txt_bg_red);
                                queryStatusLabel.setTextColor(getActivity().getResources().getColor(R.color.status_rejected));
                            } else {
                                queryStatusLabel.setText(object.getString("Status"));
                            }

                            titleText.setText(object.getString("QueryTitle"));
                            messageText.setText(object.getString("Message"));
                            // Through getString a JSON null arrives as the text "null". That text,
                            // in any case, or an empty value counts as no attachment: the text
                            // shows "--" and the attach icon is hidden. Any other value is kept in
                            // attachmentUrl for onClick, and the icon is shown.
                            if (object.getString("Attachement").equals("")
                                    || object.getString("Attachement").equalsIgnoreCase("null")
                                    || object.getString("Attachement").isEmpty()) {
                                attachmentText.setText("--");
                                attachButton.setVisibility(View.GONE);
                            } else {
                                attachmentText.setText("View Image");
                                attachmentUrl = object.getString("Attachement");
                                attachButton.setVisibility(View.VISIBLE);
                            }
                            locationHrText.setText(object.getString("LocationHR"));

                            // If the response has no usable photo URL, the image falls back to the
                            // drawable passed to placeholder.
                            RequestBuilder<Drawable> glideRequest = Glide.with(contextRef.get()).load(object.getString("LocationHRPhoto"));
                            glideRequest.apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_my_manager));
                            glideRequest.into(locationHrImage);

                            // The corporate HR block is filled and made visible only when
                            // PassBy_HR is exactly the text True. Any other value leaves
                            // corporateLayout as the layout set it.
                            if (object.getString("PassBy_HR").equals("True")) {
                                corporateLayout.setVisibility(View.VISIBLE);
                                corporateHrText.setText(object.getString("CorporateHR"));

                                // The corporate HR photo loads the same way as the location HR
                                // photo, with the same placeholder.
                                RequestBuilder<Drawable> glideRequestCorporate =
                                        Glide.with(contextRef.get()).load(object.getString("CorporateHRPhoto"));
                                glideRequestCorporate.apply(new RequestOptions()
                                        .placeholder(R.drawable.ic_my_manager));
                                glideRequestCorporate.into(corporateHrImage);
                            }
                        }
                    }

                    // getJSONArray throws when Detail is missing. The header views are then
                    // already filled, but no responses appear.
                    JSONArray detailArray = responseObject.getJSONArray("Detail");
                    // With at least one response, the response label and responseView are shown
                    // and one QueryResponse per entry is appended, each with an empty subject.
                    if (detailArray.length() != 0) {
                        responseLabel.setVisibility(View.VISIBLE);
                        responseView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < detailArray.length(); i++) {

                            JSONObject object = detailArray.getJSONObject(i);
                            QueryResponse queryResponse = new QueryResponse();
                            queryResponse.setSubject("");
                            queryResponse.setResponse(object.getString("Response"));
                            queryResponse.setResponseBy(object.getString("ResponseBy"));
                            queryResponse.setResponseOn(object.getString("ResponseOn"));
                            queryResponse.setResponseByPhoto(object.getString("ResponseByPhoto"));

                            // After each append the adapter is told the data changed, so it
                            // redraws from the shared responses list.
                            responses.add(queryResponse);
                            responseAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after success and after a JSONException alike, so partly filled content
                // stays visible without the placeholder.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // Failed request: the shimmer keeps running for another 3000 ms, then the error
                // layout shows a server error title and subtitle.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("Server Error");
                        errorSubTitle.setText("Something went wrong please try after sometime...");
                    }
                }, 3000);
            }
        }
    }
}
