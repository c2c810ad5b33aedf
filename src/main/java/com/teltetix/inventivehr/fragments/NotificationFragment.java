/*
 * Lists notifications, passed in as a parcelable list, in a vertical RecyclerView, with a bold
 * header and a back arrow that hands Back to the host activity. newInstance stores the list under
 * "notification". onCreateView reads it back from the arguments and gives it to
 * NotificationAdapter together with the root layout and the parent fragment manager. The action
 * bar is hidden while the fragment is resumed and shown again when it stops.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.NotificationAdapter;
import com.teltetix.inventivehr.model.NotificationItem;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class NotificationFragment extends Fragment {

    private FrameLayout rootLayout;
    private LinearLayout backArrow;
    private FragmentActivity activity;
    private Typeface boldFont;
    private ArrayList<NotificationItem> notifications;
    private RecyclerView notificationList;
    private NotificationAdapter adapter;
    private TextView headerText;

    /**
     * Passing the list through arguments rather than a field lets it be restored when the system
     * recreates the fragment.
     */
    public static NotificationFragment newInstance(ArrayList<NotificationItem> list) {
        NotificationFragment f = new NotificationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("notification", list);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        backArrow = view.findViewById(R.id.backArrow);
        headerText = view.findViewById(R.id.txtHeader);
        notificationList = view.findViewById(R.id.notificationRecycler);

        // Without arguments, the list stays null and is handed to the adapter as null.
        if (getArguments() != null) {
            notifications = getArguments().getParcelableArrayList("notification");
        }
        adapter = new NotificationAdapter(activity, rootLayout, notifications, getParentFragmentManager());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        notificationList.setLayoutManager(layoutManager);
        // Declares that item changes do not alter the RecyclerView's own size, so it can skip
        // relaying itself out.
        notificationList.setHasFixedSize(true);
        notificationList.setAdapter(adapter);
        boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_bold.ttf");
        headerText.setTypeface(boldFont);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity so this arrow acts like the system Back button, such
                // as popping this fragment if it was added to the back stack.
                activity.onBackPressed();
            }
        });
        return view;
    }
}
