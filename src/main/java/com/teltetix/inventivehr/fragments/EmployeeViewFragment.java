/*
 * Shows a list of task assignments fetched from the task API, with counts of completed, total and
 * overdue tasks and the date range in use. After the host attaches, onCreate registers the
 * fragment as AssignmentActivity's secondary filter listener. onViewCreated then binds the views
 * and makes the first request, using saved filter preferences when both saved dates are set and
 * otherwise a window from seven days back to seven days ahead. Every later filter change arrives
 * through onSecondaryFilter and runs the same fetchAssignments path. Each successful response
 * replaces the adapter and recomputes the counts through updateCounts.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.adapter.TaskAssignByAdapter;
import com.teltetix.inventivehr.api.RetrofitClient;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.SharedCounter;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.listeners.AssignmentPresenter;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.utils.NetworkUtils;
import com.teltetix.inventivehr.request.TaskAssignmentListRequest;
import com.teltetix.inventivehr.response.TaskAssignmentListResponse;
import com.teltetix.inventivehr.response.TaskListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeViewFragment extends Fragment implements AssignmentActivity.SecondaryFilterListener {
    /**
     * Holds the layout inflated in onCreateView, while the views are looked up from the view
     * passed to onViewCreated.
     */
    View rootView;
    RecyclerView employeeList;
    TextView overdueText, totalText, completedText, dateRangeText;
    LinearLayout headerLayout, noRecordLayout;
    TaskAssignByAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreate and onViewCreated, so fetchAssignments can use
     * it as the Context for the dialog, the session lookup and the API client.
     */
    FragmentActivity activity;
    /**
     * Receives onPageChanged(1) once the views are bound, and only the one-argument constructor
     * sets it.
     */
    private AssignmentPresenter parentListener;
    private TextView errorTitle, errorSubTitle;

    /**
     * This constructor leaves parentListener null. The call to onPageChanged in onViewCreated then
     * throws, and that exception is caught and printed there.
     */
    public EmployeeViewFragment() {
    }

    public EmployeeViewFragment(AssignmentPresenter parentListener) {
        this.parentListener = parentListener;
    }

    /**
     * Host activity cast in onCreate, used only to register this fragment for filter callbacks.
     */
    AssignmentActivity assignmentActivity;


    /**
     * A task counts as completed when its status is "Closed" or "Completed", ignoring case. It
     * counts as overdue when its dueDate (dd-MMM-yyyy) is before today, and its status is
     * non-blank and neither of those two. A task with a null status
     * is never completed or overdue, and a blank dueDate is never overdue.
     */
    private void updateCounts(List<TaskListItem> list) {
        // The value read here is replaced by formattedDate inside the loop before it is used, so
        // every comparison is against today's date in dd-MMM-yyyy form.
        String current = AppUtils.getTodayDisplay();
        String dueDate;
        String taskStatus;
        int overdueCount = 0, completedCount = 0;
        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String formattedDate = dateFormat.format(date);
        // Worked example: three tasks, one Closed, one Pending due yesterday and one Pending with
        // a blank dueDate, give completed 1, overdue 1 and total 3, shown as "1 / 3" with 1
        // overdue.
        for (TaskListItem task : list) {
            // The completed check runs before the dueDate check, so a task whose dueDate cannot be
            // parsed is still counted as completed.
            if ((task.getStatus() != null && task.getStatus().equalsIgnoreCase("Closed")) ||
                    task.getStatus() != null && task.getStatus().equalsIgnoreCase("Completed")) {
                completedCount++;
            }
            dueDate = task.getDueDate();
            if (!AppUtils.isBlank(dueDate)) {
                try {
                    current = formattedDate;
                    int daysToDue = AppUtils.daysBetweenDates(current, dueDate);
                    taskStatus = task.getStatus();
                    if (daysToDue < 0 && !AppUtils.isBlank(taskStatus) && !taskStatus.equalsIgnoreCase("Completed") && !taskStatus.equalsIgnoreCase("Closed")) {
                        overdueCount++;
                    }
                } catch (Exception e) {
                    // A parse or date failure is only printed, and that task adds nothing to the
                    // overdue count.
                    e.printStackTrace();
                }
            }
        }
        // The completed label ends in a slash so that it reads as completed over total beside
        // totalText; the total is the list size whatever the statuses are.
        completedText.setText(String.valueOf(completedCount) + " / ");
        totalText.setText(String.valueOf(list.size()));
        overdueText.setText(String.valueOf(overdueCount));
    }

    /**
     * A request is sent only when the network is available; otherwise a message is shown and the
     * list on screen stays as it is. For assignmentTypeId, recurrenceId and statusId, zero means no
     * filter and is sent as an empty string. assignById and assignToId are sent as given,
     * including zero.
     */
    private void fetchAssignments(String title, String fromDate, String toDate, int assignmentTypeId, int recurrenceId, int assignById, int assignToId, int statusId) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The dialog is shown before the request and dismissed in both callbacks, so it stays
            // up until Retrofit answers.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
            UserSession objUserSession = UserDao.getInstance().getUser(activity);
            TaskAssignmentListRequest request = new TaskAssignmentListRequest();
            // Start 0 with length 100000 asks for the records in a single page rather than paging,
            // and rows come back sorted by due date ascending.
            request.setStart(0);
            request.setLength(100000);
            request.setSortColumn("DUE_DATE");
            request.setSortOrder("ASC");
            request.setTitle(title);
            if (statusId != 0) {
                request.setStatusId(String.valueOf(statusId));
            } else
                request.setStatusId("");
            request.setFromDate(fromDate);
            request.setToDate(toDate);
            if (assignmentTypeId != 0)
                request.setId(String.valueOf(assignmentTypeId));
            else
                request.setId("");
            request.setRecurrenceId(recurrenceId != 0 ? String.valueOf(recurrenceId) : "");

            request.setFilterType("4");
            request.setAssignById(assignById);
            request.setAssignToId(assignToId);
            request.setUserId(objUserSession.getUserId());
            request.setSource("APP");

            // On Android, Retrofit's enqueue runs the call off the main thread and delivers
            // onResponse and onFailure back on the main thread, which is why the callbacks can
            // touch views directly.
            Call<TaskAssignmentListResponse> data = RetrofitClient.getTaskApi(activity).getTaskAssignmentList(request);

            System.out.println("API url ---" + data.request().url());
            System.out.println("API request  ---" + new Gson().toJson(request));
            data.enqueue(new Callback<TaskAssignmentListResponse>() {
                @Override
                public void onResponse(Call<TaskAssignmentListResponse> call, Response<TaskAssignmentListResponse> response) {
                    // Dismissed as soon as any HTTP response arrives, including error statuses
                    // whose body is null.
                    progressDialog.dismiss();

                    Log.d("ResponseEmply", new Gson().toJson(response.body()));

                    TaskAssignmentListResponse taskAssignListResponse = response.body();
                    // A null body, as with an HTTP error status, and a success flag of false both
                    // fall to the no-data branch at the end.
                    if (taskAssignListResponse != null && taskAssignListResponse.isSuccess()) {

                        List<TaskListItem> list = taskAssignListResponse.getTaskList();
                        // An empty list still resets the counts to zero, while a null list leaves
                        // the counts from the previous response on screen.
                        if (list != null) updateCounts(list);
                        if (list != null && list.size() > 0) {
                            noRecordLayout.setVisibility(View.GONE);
                            employeeList.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);

                            // A new adapter and layout manager are made for every response, so the
                            // old rows are dropped rather than merged.
                            adapter = new TaskAssignByAdapter(activity.getSupportFragmentManager(), activity, list);
                            employeeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                            employeeList.setAdapter(adapter);
                            progressDialog.dismiss();
                        } else {
                            // Reached for a successful response whose list is null or empty.
                            employeeList.setVisibility(View.GONE);
                            headerLayout.setVisibility(View.GONE);
                            noRecordLayout.setVisibility(View.VISIBLE);
                            errorTitle.setText("No Data Found!");
                            errorSubTitle.setText("");
                            progressDialog.dismiss();
                        }
                    } else {
                        employeeList.setVisibility(View.GONE);
                        headerLayout.setVisibility(View.GONE);
                        noRecordLayout.setVisibility(View.VISIBLE);
                        errorTitle.setText("No Data Found!");
                        errorSubTitle.setText("");
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onFailure(Call<TaskAssignmentListResponse> call, Throwable throwable) {
                    // On a network failure or an unreadable body only the dialog is closed and the
                    // message printed. The list, the counts and the empty-state views keep their
                    // previous state.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    System.out.println("API Data Error : " + throwable.getMessage());
                }
            });
        } else
            NetworkUtils.showMessage(activity, getString(R.string.please_check_network));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to container, because the FragmentManager
        // adds the returned view itself.
        return rootView = inflater.inflate(R.layout.employee_view_fragement, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerLayout = view.findViewById(R.id.linearHeader);
        employeeList = view.findViewById(R.id.RvEmployeeView);
        TextView avgDelyText = view.findViewById(R.id.TvAvgDeley);
        TextView onTimeText = view.findViewById(R.id.TvOntimePercent);
        overdueText = view.findViewById(R.id.TvOverdue);
        totalText = view.findViewById(R.id.TvListZise);
        completedText = view.findViewById(R.id.TvCompleted);
        dateRangeText = view.findViewById(R.id.TvDateFromDateToDate);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorSubTitle = view.findViewById(R.id.errorSubTitle);
        noRecordLayout = view.findViewById(R.id.linearNoRecordFoundAssign);

        // The default window is built from today's date, and the steps below turn it into a start
        // and an end date.
        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String todayDate = dateFormat.format(date);


        Calendar calendar = Calendar.getInstance();
        try {
            // Formatting and then parsing today leaves the Calendar at midnight, so the day
            // arithmetic below does not depend on the current time of day.
            calendar.setTime(dateFormat.parse(todayDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // noinspection MagicConstant
        calendar.add(calendar.DATE, 7);
        // From here on todayDate holds the date seven days ahead, not today, and serves as the end
        // of the default window.
        todayDate = dateFormat.format(calendar.getTime());
        // This step returns the calendar to today, and that date is only printed.
        calendar.add(calendar.DATE, -7);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        System.out.println(sdf.format(calendar.getTime()) + " is the date before adding days");
        calendar.add(calendar.DATE, -7);
        // previousDate is seven days before today, so the default window spans 14 days, from today
        // minus 7 to today plus 7.
        String previousDate = sdf.format(calendar.getTime());

        Log.d("CurrentDate", previousDate + "-" + todayDate);
        Log.d("gschgdhsghds", String.valueOf(AppUtils.getIntPref("STATUSID")));
        // Saved filter preferences win over the default window, but only when both saved dates are
        // non-blank. The assignment type id is always 0 on this path.
        if (!AppUtils.isBlank(AppUtils.getStringPref("Savefromdate")) &&
                !AppUtils.isBlank(AppUtils.getStringPref("Saveduedate"))) {

            previousDate = AppUtils.getStringPref("Savefromdate");
            todayDate = AppUtils.getStringPref("Saveduedate");
            // Title, recurrence, assign-by, assign-to and status all come from stored preferences,
            // so stored filters are applied again whenever the view is created.
            fetchAssignments(AppUtils.getStringPref("SaveEtTitleAgenda"),
                    previousDate,
                    todayDate,
                    0,
                    AppUtils.getIntPref("RECURRENCEID"),
                    AppUtils.getIntPref("ASSIGNBYID"),
                    AppUtils.getIntPref("ASSIGNTOID"),
                    AppUtils.getIntPref("STATUSID"));
        } else {

            // With no saved range every id is 0. fetchAssignments sends the type, recurrence and
            // status ids as empty strings, and assignById and assignToId go out as 0.
            fetchAssignments("", previousDate, todayDate,0,0,0,0,0);
        }

        // The label is set right after the request starts, so it shows the range that was asked
        // for, not one confirmed by the server.
        dateRangeText.setText(previousDate + " - " + todayDate);
        try {
            parentListener.onPageChanged(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        // The cast requires a FragmentActivity host, and the field is set before any request can
        // be made.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onSecondaryFilter(
            String title,
            String fromDate,
            String toDate,
            int assignmentTypeId,
            int recurrenceId,
            int assignById,
            int assignToId,
            int statusId) {
        // Relies on the views bound in onViewCreated, and the new range label is set while the
        // request is still in flight.
        fetchAssignments(title, fromDate, toDate, assignmentTypeId, recurrenceId, assignById, assignToId, statusId);
        dateRangeText.setText(fromDate + " - " + toDate);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hosting this fragment in any activity other than AssignmentActivity makes this cast
        // throw a ClassCastException.
        assignmentActivity = (AssignmentActivity) getActivity();
        if (assignmentActivity != null) {
            assignmentActivity.setSecondaryFilterListener(this);
        }

        // Resets the static SharedCounter.count every time this fragment is created.
        SharedCounter.count = 0;
    }
}
