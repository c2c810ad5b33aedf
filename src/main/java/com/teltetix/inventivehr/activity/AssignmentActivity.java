/*
 * Builds the assignment header, wires its filter and add buttons, and shows AssignmentTabsFragment
 * in R.id.rootLayout. Each tab registers its listener and reports which tab is showing through
 * setFilterMode. The filter sheet calls applyFilter on this activity, which forwards the eight
 * filter values to the listener for that mode.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.AssignmentFilterSheet;
import com.teltetix.inventivehr.fragments.AssignmentTabsFragment;
import com.teltetix.inventivehr.fragments.CreateTaskFragment;

/**
 * Hosts the assignment screens in R.id.rootLayout under a header with the filter, add and edit
 * buttons. The filter sheet's result goes to the tab shown: "assigned by me" (mode 0) or
 * "assigned to me" (mode 1).
 */
public class AssignmentActivity extends AppCompatActivity implements AssignmentFilterSheet.OnFilterListener {

    /**
     * Static, so any class can reach these views without a reference to this activity; each
     * onCreate points them at the new instance's views.
     */
    public static View addTaskButton, filterButton, editTaskButton;
    public static TextView headerText;

    private PrimaryFilterListener primaryListener;
    private SecondaryFilterListener secondaryFilterListener;
    /**
     * A value of 0 sends filters to the primary listener; any other value sends them to the
     * secondary one.
     */
    private int filterMode;

    public interface PrimaryFilterListener {
        void onPrimaryFilter(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId);
    }

    public interface SecondaryFilterListener {
        void onSecondaryFilter(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        headerText = findViewById(R.id.headerText);
        addTaskButton = findViewById(R.id.addTaskButton);
        filterButton = findViewById(R.id.filterButton);
        editTaskButton = findViewById(R.id.editTaskButton);

        // Each click builds a new sheet and passes this activity as its OnFilterListener, so
        // applyFilter receives the result.
        filterButton.setOnClickListener(v -> new AssignmentFilterSheet(this)
                .show(getSupportFragmentManager(), AssignmentFilterSheet.class.getName()));
        // addFragmentOnce puts the create-task form into R.id.rootLayout.
        addTaskButton.setOnClickListener(v -> AppUtils.addFragmentOnce(new CreateTaskFragment(),
                getSupportFragmentManager(), R.id.rootLayout));

        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new AssignmentTabsFragment(), getSupportFragmentManager(), R.id.rootLayout);
        }
    }

    public void setPrimaryListener(PrimaryFilterListener listener) {
        this.primaryListener = listener;
    }

    public void setSecondaryFilterListener(SecondaryFilterListener listener) {
        this.secondaryFilterListener = listener;
    }

    public void setFilterMode(int tab) {
        this.filterMode = tab;
    }

    /**
     * Precondition: the listener for the current mode has been set, because it is called without a
     * null check. Example: with filterMode 1, the same eight values go to onSecondaryFilter.
     */
    @Override
    public void applyFilter(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId) {
        if (filterMode == 0) {
            primaryListener.onPrimaryFilter(title, fromDate, toDate, assignmentTypeId, recurrenceId, assignById, assignToId, statusId);
        } else {
            secondaryFilterListener.onSecondaryFilter(title, fromDate, toDate, assignmentTypeId, recurrenceId, assignById, assignToId, statusId);
        }
    }
}
