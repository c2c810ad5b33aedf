package com.teltetix.inventivehr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.listeners.AssignmentPresenter;

import java.util.ArrayList;

public class AssignmentTabsFragment extends Fragment {
    TabLayout tabLayout;
    AssignmentActivity assignmentActivity;
    ArrayList<Fragment> fragments = null;
    AssignmentPagerAdapter pagerAdapter = null;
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
    public void L0() {
        super.L0();
        AssignmentActivity.editTaskButton.setVisibility(View.GONE);
        AssignmentActivity.addTaskButton.setVisibility(View.VISIBLE);
        AssignmentActivity.filterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void P0(View view, Bundle savedInstanceState) {
        super.P0(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        fragments = new ArrayList<>();

        TabLayout.Tab byMeTab = tabLayout.w();
        byMeTab.o("ASSIGNED BY ME");
        tabLayout.c(byMeTab);
        TabLayout.Tab toMeTab = tabLayout.w();
        toMeTab.o("ASSIGNED TO ME");
        tabLayout.c(toMeTab);


        fragments.add(new AssignmentViewFragment(pageListener));
        fragments.add(new EmployeeViewFragment(pageListener));

        pagerAdapter = new AssignmentPagerAdapter(z(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        viewPager.c(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter.j();

        tabLayout.b(new TabLayout.c_2() {
            @Override
            public void c(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.e());

                if (null != assignmentActivity) {
                    assignmentActivity.setFilterMode(tab.e());
                }
            }

            @Override
            public void a(TabLayout.Tab tab) {

            }

            @Override
            public void b(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View u0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
    }


    public class AssignmentPagerAdapter extends androidx.fragment.app.s {
        int pageCount;

        public AssignmentPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.pageCount = tabCount;
        }

        @Override
        public int d() {
            return pageCount;
        }

        @Override
        public Fragment t(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void n0(Context context) {
        super.n0(context);
        FragmentActivity activity = (FragmentActivity) context;
    }

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        assignmentActivity = (AssignmentActivity) t();
    }
}
