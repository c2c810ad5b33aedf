/*
 * Shows the task assignments for a date window along with counts of completed, total and overdue
 * tasks. On view creation it builds a default window from seven days before today to seven days
 * after, then replaces it with saved filter preferences when both saved dates are present, and
 * calls loadAssignments. Later filters arrive from AssignmentActivity through onPrimaryFilter,
 * which takes the same path. loadAssignments queues one Retrofit request, and its callback either
 * feeds updateSummary and a fresh TaskAssignToAdapter or swaps in the no-record layout. The view
 * fields bound in onViewCreated are shared by all of these steps, so the view must exist before a
 * load runs.
 */
package com.teltetix.inventivehr.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.adapter.TaskAssignToAdapter;
import com.teltetix.inventivehr.api.RetrofitClient;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.SharedCounter;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.utils.NetworkUtils;
import com.teltetix.inventivehr.listeners.AssignmentPresenter;
import com.teltetix.inventivehr.request.TaskAssignmentListRequest;
import com.teltetix.inventivehr.response.TaskAssignmentListResponse;
import com.teltetix.inventivehr.response.TaskListItem;
import com.teltetix.inventivehr.model.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the activity's primary filter listener, so each filter the activity applies
 * reloads this list.
 */
public class AssignmentViewFragment extends Fragment implements AssignmentActivity.PrimaryFilterListener {


    RecyclerView recyclerView;
    TaskAssignToAdapter adapter;

    View rootView;
    /**
     * Set in onAttach from the attach context, and used as the context for the network check,
     * progress dialog, user lookup, Retrofit client and adapter.
     */
    FragmentActivity hostActivity;
    /**
     * Same host as hostActivity, cast to AssignmentActivity in onCreate; the cast throws
     * ClassCastException if the fragment is placed in any other activity.
     */
    AssignmentActivity assignmentActivity;

    TextView overdueText, totalText, completedText, dateRangeText;
    private TextView errorTitleText, errorSubTitleText;
    LinearLayout headerLayout, noRecordLayout;

    /**
     * Only set by the one-argument constructor; with the no-argument constructor it stays null,
     * and the onPageChanged call in onViewCreated throws inside its try block, which only prints
     * the trace.
     */
    private AssignmentPresenter presenter;

    public AssignmentViewFragment() {
    }

    public AssignmentViewFragment(AssignmentPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assignmentActivity = (AssignmentActivity) getActivity();
        // A null activity skips registration, and then filters applied in the activity never reach
        // this fragment.
        if (assignmentActivity != null) {
            assignmentActivity.setPrimaryListener(this);
        }
        // Resets the shared static counter each time the fragment is created; onAttach does the
        // same.
        SharedCounter.count = 0;
    }

    @Override
    public void onPrimaryFilter(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId) {

        loadAssignments(title, fromDate, toDate, assignmentTypeId, recurrenceId, assignById, assignToId, statusId);
        // The label is set right after the request is queued, so it shows the new range while the
        // list still holds the previous results, and also when the request fails.
        dateRangeText.setText(fromDate + " - " + toDate);
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires a FragmentActivity host, and it runs before super.onAttach.
        hostActivity = (FragmentActivity) context;
        super.onAttach(context);
        SharedCounter.count = 0;

    }

    /**
     * A zero id means "no filter" and is sent as an empty string. The assignment type id goes out
     * as the priority id.
     */
    private void loadAssignments(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId) {
        // With no network only a message is shown, and the list and counters keep their current
        // contents.
        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            final ProgressDialog progressDialog = ProgressDialog.show(hostActivity, null, getString(R.string.loading));
            UserSession userData = UserDao.getInstance().getUser(hostActivity);

            TaskAssignmentListRequest request = new TaskAssignmentListRequest();
            request.setStart(0);
            // Start 0 and length 100000 ask for the whole filtered set in one page, ordered by due
            // date ascending, so no paging is done here.
            request.setLength(100000);
            request.setSortColumn("DUE_DATE");
            request.setSortDirection("ASC");
            request.setTitle(title);

            if (statusId != 0)
                request.setStatusId(String.valueOf(statusId));
            else
                request.setStatusId("");

            request.setFromDate(fromDate);
            request.setToDate(toDate);

            if (assignmentTypeId != 0)
                request.setPriorityId(String.valueOf(assignmentTypeId));
            else
                request.setPriorityId("");

            // For example, recurrenceId 3 goes out as "3" and 0 goes out as "".
            request.setRecurrenceId(recurrenceId != 0 ? String.valueOf(recurrenceId) : "");

            request.setActiveFlag("1");
            // Unlike the ids above, these two ids are passed as ints, so a 0 is sent as 0 rather
            // than as an empty string.
            request.setAssignById(assignById);
            request.setAssignToId(assignToId);


            // The employee id comes from the user session stored on the device.
            request.setEmployeeId(userData.getEmployeeId());
            request.setSource("APP");

            Call<TaskAssignmentListResponse> call = RetrofitClient.getTaskApi(hostActivity)
                    .getTaskAssignmentList(request);

            System.out.println("API url ---" + call.request().url());
            System.out.println("API request  ---" + new Gson().toJson(request));


            // On Android, Retrofit delivers these callbacks on the main thread, so they can update
            // views directly.
            call.enqueue(new Callback<TaskAssignmentListResponse>() {

                @Override
                public void onResponse(Call<TaskAssignmentListResponse> call, Response<TaskAssignmentListResponse> response) {
                    progressDialog.dismiss();

                    Log.d("Response", new Gson().toJson(response.body()));

                    TaskAssignmentListResponse taskListApi = response.body();
                    // A null body, as Retrofit gives for a non-2xx status, and a body with
                    // isSuccess false both end in the no-data layout.
                    if (taskListApi != null && taskListApi.isSuccess()) {
                        List<TaskListItem> taskList = taskListApi.getTaskList();

                        // The counters are refreshed whenever a list comes back, even an empty
                        // one, so an empty result sets completed, total and overdue all to 0.
                        if (taskList != null) updateSummary(taskList);

                        if (taskList != null && taskList.size() > 0) {
                            noRecordLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);
                            // A new adapter and layout manager are set on every successful load,
                            // which replaces the previous list instead of updating it.
                            adapter = new TaskAssignToAdapter(hostActivity.getSupportFragmentManager(), hostActivity, taskList);

                            recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));

                            recyclerView.setAdapter(adapter);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            headerLayout.setVisibility(View.GONE);
                            noRecordLayout.setVisibility(View.VISIBLE);

                            errorTitleText.setText("No Data Found!");
                            errorSubTitleText.setText("");
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        headerLayout.setVisibility(View.GONE);
                        noRecordLayout.setVisibility(View.VISIBLE);

                        errorTitleText.setText("No Data Found!");
                        errorSubTitleText.setText("");
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<TaskAssignmentListResponse> call, Throwable t) {
                    // On a network or conversion failure the views are left as they were, and only
                    // the message is printed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    System.out.println("API Data Error : " + t.getMessage());
                }
            });
        } else {
            NetworkUtils.showMessage(hostActivity, getString(R.string.please_check_network));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_assignment_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerLayout = view.findViewById(R.id.linearHeader);
        recyclerView = view.findViewById(R.id.assignmentViewRv);
        TextView avgDelayText = view.findViewById(R.id.TvAvgDeley);
        TextView onTimeText = view.findViewById(R.id.TvOntimePercent);
        overdueText = view.findViewById(R.id.TvOverdue);
        totalText = view.findViewById(R.id.TvListZise);
        completedText = view.findViewById(R.id.TvCompleted);
        dateRangeText = view.findViewById(R.id.TvDateFromDateToDate);

        errorTitleText = view.findViewById(R.id.errorTitle);
        errorSubTitleText = view.findViewById(R.id.errorSubTitle);
        noRecordLayout = view.findViewById(R.id.linearNoRecordFoundAssign);

        Date now = Calendar.getInstance().getTime();
        System.out.println("Current time => " + now);

        // All dates use the dd-MMM-yyyy pattern with English month abbreviations, the same pattern
        // updateSummary uses for today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String formattedDate = dateFormat.format(now);
        //... End Date

        Calendar calendar = Calendar.getInstance();
        try {
            // Formatting and then parsing today drops the time of day, so the calendar starts at
            // midnight today; if parsing fails, the calendar keeps the current time and the same
            // offsets apply.
            calendar.setTime(dateFormat.parse(formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The calendar moves +7, then -7, then -7 days and ends one week before today, giving a
        // fourteen-day window from today minus seven to today plus seven.
        calendar.add(Calendar.DATE, 7);

        String futureDateString = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DATE, -7);
        //... End Date

        //... Start Date

        SimpleDateFormat oneWeekBack = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        calendar.add(Calendar.DATE, -7);
        String oneWeekBackDate = oneWeekBack.format(calendar.getTime());
        //... Start Date

        Log.d("CurrentDate", oneWeekBackDate + "-" + futureDateString);
        String title = "";
        String fromDate = oneWeekBackDate;
        String dueDate = futureDateString;
        int recurrence = 0;
        int assignBy = 0;
        int assignTo = 0;
        int statusId = 0;
        // Saved filters replace the defaults only when both saved dates are non-blank; with a
        // single saved date, all saved values, title included, are ignored.
        if (!AppUtils.isBlank(AppUtils.getStringPref("Savefromdate"))
                && !AppUtils.isBlank(AppUtils.getStringPref("Saveduedate"))) {

            title = AppUtils.getStringPref("SaveEtTitleAgenda");
            fromDate = AppUtils.getStringPref("Savefromdate");
            dueDate = AppUtils.getStringPref("Saveduedate");
            recurrence = AppUtils.getIntPref("RECURRENCEID");
            assignBy = AppUtils.getIntPref("ASSIGNBYID");
            assignTo = AppUtils.getIntPref("ASSIGNTOID");
            statusId = AppUtils.getIntPref("STATUSID");
        }

        // The assignment type is not saved, so it is always 0 here.
        loadAssignments(title, fromDate, dueDate, 0, recurrence, assignBy, assignTo, statusId);
        dateRangeText.setText(fromDate + " - " + dueDate);

        try {
            // Reports page 0 to the presenter after the first load is queued.
            presenter.onPageChanged(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts a task as completed when its status is Closed or Completed in any case. It counts a
     * task as overdue when it has a due date, AppUtils.daysBetweenDates(today, due date) is
     * negative, and its status is non-blank and neither of those two. For example, three items,
     * one Completed and one open with a negative day count, give completed 1, total 3 and overdue
     * 1.
     */
    private void updateSummary(List<TaskListItem> taskList) {
        //... Current Date
        AppUtils.getTodayDisplay();

        Date now = Calendar.getInstance().getTime();
        System.out.println("Current time => " + now);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // Today, in the same dd-MMM-yyyy text form as the due dates it is compared with.
        String formattedDate = sdf.format(now);

        int overDueCount = 0, completedCount = 0;
        for (TaskListItem itemChild : taskList) {
            if ((itemChild.getStatus() != null && itemChild.getStatus().equalsIgnoreCase("Closed")) ||
                    itemChild.getStatus() != null && itemChild.getStatus().equalsIgnoreCase("Completed")) {
                completedCount++;
            }

            if (!AppUtils.isBlank(itemChild.getDueDate())) {

                // If daysBetweenDates throws, only a trace is printed; that item is not counted as
                // overdue, but it may still count as completed.
                try {
                    //... Overdue
                    if (AppUtils.daysBetweenDates(formattedDate, itemChild.getDueDate()) < 0) {
                        if (!AppUtils.isBlank(itemChild.getStatus())) {
                            if (!itemChild.getStatus().equalsIgnoreCase("Closed") &&
                                    !itemChild.getStatus().equalsIgnoreCase("Completed")) {
                                overDueCount++;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Completed is written with a trailing " / " and the total goes into a separate text, so
        // the two together read as completed / total.
        completedText.setText(String.valueOf(completedCount) + " / ");
        totalText.setText(String.valueOf(taskList.size()));
        overdueText.setText(String.valueOf(overDueCount));
    }
}
