/*
 * Lists holidays read from the local EventDao store, with two toggle buttons that switch between a
 * general list and a flexi list. onCreateView checks the general toggle before its listener is
 * attached and loads that list directly, so the first load never passes through onCheckedChanged.
 * Each later toggle change maps the toggle to a list type, restyles both toggles and reloads.
 * loadHolidays sorts the result, then either builds a new adapter through showHolidays or shows
 * the empty-state message. The action bar is hidden from onResume and shown again on stop.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.adapter.HolidayAdapter;
import com.teltetix.inventivehr.database.EventDao;
import com.teltetix.inventivehr.model.EventItem;

import java.util.ArrayList;
import java.util.Collections;

public class HolidayFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {


    private LinearLayout backArrow, errorLayout;
    private TextView headerText, errorTitle, errorSubTitle;
    private FragmentActivity activity;
    private Typeface boldFont;
    private ToggleButton generalToggle, flexiToggle;
    private RecyclerView holidayRecycler;
    private HolidayAdapter adapter;

    /**
     * Starts empty and is replaced, not added to, by each loadHolidays call.
     */
    private ArrayList<EventItem> holidays = new ArrayList<>();

    public HolidayFragment() {}

    private void loadHolidays( int listType, Context context ) {

        // The list type selects which holidays EventDao returns; this fragment passes 3 for the
        // general toggle and 2 for the flexi toggle.
        holidays = EventDao.getInstance().getHolidays( listType, context );

        if( holidays.size() > 0 ) {
            errorLayout.setVisibility(View.GONE);
            holidayRecycler.setVisibility(View.VISIBLE);

            // Sorted in place by EventItem's natural ordering, which Collections.sort requires
            // EventItem to provide as a Comparable.
            Collections.sort( holidays );
            showHolidays();

        } else {
            // An empty result hides the list and shows the error layout; the old adapter stays on
            // the RecyclerView but is no longer visible.
            errorLayout.setVisibility(View.VISIBLE);
            errorTitle.setText("No Data Found!");
            errorSubTitle.setText("You haven't any leave of selected type.");
            holidayRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    public void showHolidays() {

        try {
            // A fresh adapter is made for each load, so rows never carry over between list types;
            // an exception here is printed and the previous list stays.
            adapter = new HolidayAdapter(holidays, activity, getParentFragmentManager());
            com.teltetix.inventivehr.common.AppUtils.setupRecyclerView(activity, holidayRecycler, adapter);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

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

    @SuppressLint("SetTextI18n")
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        // The checked flag is never read, so turning a toggle off reloads the same list as turning
        // it on.
        int listType = 0;

        switch (compoundButton.getId()) {

            case R.id.tbGeneral:
                generalToggle.setBackgroundResource(R.drawable.tb_selected);
                flexiToggle.setBackgroundResource(R.drawable.tb_nonselected);
                listType = 3;
                break;

            case R.id.tbFlexi:
                generalToggle.setBackgroundResource(R.drawable.tb_nonselected);
                flexiToggle.setBackgroundResource(R.drawable.tb_selected);
                listType = 2;
                break;

            default:
                return;
        }

        loadHolidays( listType, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_holiday, container, false);

        backArrow = v.findViewById(R.id.backArrow);
        errorLayout = v.findViewById(R.id.layoutError);

        headerText = v.findViewById(R.id.txtHeader);
        errorTitle = v.findViewById(R.id.errorTitle);
        errorSubTitle = v.findViewById(R.id.errorSubTitle);
        holidayRecycler = v.findViewById(R.id.festRecycler);
        generalToggle = v.findViewById(R.id.tbGeneral);
        flexiToggle = v.findViewById(R.id.tbFlexi);

        Typeface.createFromAsset( activity.getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset( activity.getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(boldFont);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow hands off to the activity's normal back handling.
                activity.onBackPressed();
            }
        });

        // The toggle is checked before its listener is set, so onCheckedChanged does not fire here
        // and the first load happens directly below.
        generalToggle.setChecked(true);

        // setChecked(true) has just been called, so this condition is always true.
        if( generalToggle.isChecked() ) {
            loadHolidays( 3, activity );
        }

        generalToggle.setOnCheckedChangeListener(this);
        flexiToggle.setOnCheckedChangeListener(this);

        return v;
    }
}
