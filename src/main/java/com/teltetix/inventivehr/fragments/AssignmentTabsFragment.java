/*
 * Shows two tabs, "ASSIGNED BY ME" and "ASSIGNED TO ME", over a ViewPager whose pages are child
 * fragments held in a list. onCreate stores the host activity. onViewCreated then builds the tabs
 * and the page list, links pager and tabs in both directions, and passes the selected tab position
 * to the activity as its filter mode. The inner adapter serves pages straight from the fragment
 * list, so that list must be filled before the adapter is set on the pager. onResume switches the
 * activity's static toolbar buttons to the state this screen needs.
 */
package com.teltetix.inventivehr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.listeners.AssignmentPresenter;

import java.util.ArrayList;

public class AssignmentTabsFragment extends Fragment {
    TabLayout tabLayout;
    AssignmentActivity assignmentActivity;
    /**
     * Page list indexed by tab position: 0 is the AssignmentViewFragment for "by me", 1 is the
     * EmployeeViewFragment for "to me".
     */
    ArrayList<Fragment> fragments = null;
    AssignmentPagerAdapter pagerAdapter = null;
    /**
     * Given to both page fragments; its onPageChanged body is empty, so page changes reported
     * through it cause nothing here.
     */
    private final AssignmentPresenter pageListener = new AssignmentPresenter() {
        @Override
        public void onPageChanged(int pageNo) {

        }
    };
    private ViewPager viewPager;

    public AssignmentTabsFragment() {
    }

    public AssignmentTabsFragment(int i) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are static fields on AssignmentActivity and must already be set when this fragment
        // resumes, or this throws a NullPointerException.
        AssignmentActivity.editTaskButton.setVisibility(View.GONE);
        AssignmentActivity.addTaskButton.setVisibility(View.VISIBLE);
        AssignmentActivity.filterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        fragments = new ArrayList<>();

        TabLayout.Tab byMeTab = tabLayout.newTab();
        byMeTab.setText("ASSIGNED BY ME");
        tabLayout.addTab(byMeTab);
        TabLayout.Tab toMeTab = tabLayout.newTab();
        toMeTab.setText("ASSIGNED TO ME");
        tabLayout.addTab(toMeTab);


        fragments.add(new AssignmentViewFragment(pageListener));
        fragments.add(new EmployeeViewFragment(pageListener));

        // The page count is the tab count, 2 here, and getItem indexes the page list by position,
        // so both counts must stay equal.
        pagerAdapter = new AssignmentPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        // This keeps the tab indicator in step with swipes, and the tab listener below moves the
        // pager on taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter.notifyDataSetChanged();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                if (null != assignmentActivity) {
                    // The tab position becomes the filter mode: 0 when "by me" is selected, 1 when
                    // "to me" is selected.
                    assignmentActivity.setFilterMode(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
    }


    /**
     * Inner class, so getItem reads the outer fragment's page list directly instead of keeping its
     * own copy.
     */
    public class AssignmentPagerAdapter extends FragmentPagerAdapter {
        int pageCount;

        public AssignmentPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.pageCount = tabCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws ClassCastException if any activity other than AssignmentActivity hosts the
        // fragment.
        assignmentActivity = (AssignmentActivity) getActivity();
    }
}
