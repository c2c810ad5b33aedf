/*
 * Fills row_task_assignment cards for a list of TaskListItem entries, each labelled "To :" with
 * the current assignee. onBindViewHolder writes project, title and assignee and colours the due
 * date from AppUtils.daysBetweenDates and the task status. It then chooses priority, recurrence
 * and status icons by matching text values and sets a last-updated line. Unlike
 * TaskAssignByAdapter, it shows no star icon. A tap on the card adds an AssignmentDetailFragment
 * to rootLayout carrying TaskId, TaskSubId and StatusId 1.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.response.TaskListItem;
import com.teltetix.inventivehr.fragments.AssignmentDetailFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskAssignToAdapter extends RecyclerView.Adapter<TaskAssignToAdapter.TaskAssignToHolder> {
    /**
     * Read only to look up colour resources in onBindViewHolder.
     */
    Context context;
    /**
     * Kept by reference as given; getItemCount and every bind read it directly, so it must not be
     * null.
     */
    List<TaskListItem> tasks;
    FragmentManager fragmentManager;

    /**
     * Shares ids with TaskAssignByHolder because both inflate row_task_assignment; the star view
     * is not looked up here.
     */
    public class TaskAssignToHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView assigneeView;
        TextView titleView;
        TextView subtitleView;
        TextView lastUpdatedView;
        TextView dueDateView;
        RelativeLayout cardLayout;
        ImageView priorityIcon;
        ImageView statusIcon;
        ImageView recurrenceIcon;

        public TaskAssignToHolder(View v) {
            super(v);
            titleView= v.findViewById(R.id.titleTv);
            subtitleView= v.findViewById(R.id.prepaidbill);
            assigneeView= v.findViewById(R.id.assign_by);
            dueDateView= v.findViewById(R.id.duedate_assign);
            lastUpdatedView= v.findViewById(R.id.TvLastUpdateAss);
            labelView = v.findViewById(R.id.signatureTv);
            cardLayout= v.findViewById(R.id.RelativeAssignmentViewCard);
            priorityIcon= v.findViewById(R.id.highpriorityicon);
            statusIcon= v.findViewById(R.id.im_status);
            recurrenceIcon= v.findViewById(R.id.im_recurrence);
        }
    }

    public TaskAssignToAdapter(FragmentManager fragmentManager, Context context, List<TaskListItem> tasksList) {
        this.fragmentManager= fragmentManager;
        this.context= context;
        this.tasks= tasksList;
    }



    /**
     * With no view-type override every row has the same type, so holders move between positions
     * and each bind has to set every view it relies on.
     */
    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public void onBindViewHolder(TaskAssignToHolder holder, final int position) {
        // Each field is fetched from the list by position on every use; position is the index at
        // bind time.
        String project= this.tasks.get(position).getPrjName();
        String title= this.tasks.get(position).getTitle();

        // A blank project or title skips setText, so the view keeps its current text.
        if(!AppUtils.isBlank(project)) holder.subtitleView.setText(project);
        if(!AppUtils.isBlank(title)) holder.titleView.setText(title);

        // This fixed label is what sets these rows apart from the "By :" rows of
        // TaskAssignByAdapter.
        holder.labelView.setText("To :");

        String assignee= this.tasks.get(position).getCurrentAssignee();
        String priority= this.tasks.get(position).getPriorityName();
        String status= this.tasks.get(position).getStatus();


        // The assignee is also skipped when blank, whereas TaskAssignByAdapter always sets its
        // assigner.
        if(!AppUtils.isBlank(assignee)) holder.assigneeView.setText(assignee);

        //get current date time with Date()
        Date date = Calendar.getInstance().getTime();
        // Prints the current time to standard output on every bind.
        System.out.println("Current time => " + date);

        // Locale.ENGLISH keeps the month abbreviation the same whatever the device language, so
        // the dates parsed below do not change with the language setting.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        //Format today's date
        String formattedDate = sdf.format(date);

        // Get current date of the calendar
        Calendar c = Calendar.getInstance();
        // Formatting and then parsing back strips the time of day, so today is the date alone,
        // equal to formattedDate. A failed parse would leave c at the current instant, which still
        // formats to the same date.
        try {
            // convert a string of characters into a formatted date
            c.setTime(sdf.parse(formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String today = sdf.format(c.getTime());

        // Colour the due date by how close it is to today
        if (!AppUtils.isBlank(today) && !AppUtils.isBlank(this.tasks.get(position).getAssignedBy())) {
            // Colouring runs only when an assigner is set. getDueDate() is dereferenced without a
            // check, as is getStatus() when the due date does not sort after today, so both must
            // be non-null here. daysToDue is AppUtils.daysBetweenDates(today, due date); only its
            // values 0, 1 and 2 and its sign are used.
            int daysToDue = AppUtils.daysBetweenDates(today, this.tasks.get(position).getDueDate());
            // Logs daysToDue under the "dayCount" tag on each bind.
            Log.d("dayCount", String.valueOf(daysToDue));
            // Due date not after today: a finished task gets status_approved; an
            // open one gets color_FFAB40 for daysToDue 0, colorPrimaryDark above 0 and warning
            // below 0.
            if (daysToDue <= 0) {
                // The finished check ignores case, so "completed" and "CLOSED" both give
                // status_approved. Example: daysToDue 0 on an open task gives color_FFAB40, and -1
                // gives warning.
                if (this.tasks.get(position).getStatus().equalsIgnoreCase("Completed") || this.tasks.get(position).getStatus().equalsIgnoreCase("Closed")) {
                    holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                    holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.status_approved));
                } else {
                    if (daysToDue == 0) {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.color_FFAB40));
                    } else if (daysToDue >= 0) {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
                    } else {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.warning));
                    }
                }
            } else {
                // Due date after today: daysToDue 1 or 2 gives color_FFAB40, any other value gives
                // colorPrimaryDark.
                if (daysToDue > 0) {
                    // Example: a task due in 2 days gets color_FFAB40 and one due in 10 gets
                    // colorPrimaryDark; the status is not consulted here.
                    if (daysToDue == 2 || daysToDue == 1) {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.color_FFAB40));
                    } else {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
                    }
                } else {
                    holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                    holder.dueDateView.setTextColor(this.context.getResources().getColor(R.color.warning));
                }
            }
        }



        if(!AppUtils.isBlank(priority)){

            // Trimmed and case-insensitive, so "Medium " matches; values other than Medium, High
            // and Low keep whatever icon the view had.
            if(priority.trim().equalsIgnoreCase("Medium")){
                holder.priorityIcon.setImageResource(R.drawable.ic_medium_priority);
            }else if(priority.trim().equalsIgnoreCase("High")){
                holder.priorityIcon.setImageResource(R.drawable.ic_high_priority);
            }else if(priority.trim().equalsIgnoreCase("Low")){
                holder.priorityIcon.setImageResource(R.drawable.ic_low_priority);
            }
        }

        // Recurrence is trimmed and matched ignoring case against Daily, Weekly, One Time and
        // Monthly; any other value leaves the icon alone.
        if(!AppUtils.isBlank(this.tasks.get(position).getRecurrence())){

            if(this.tasks.get(position).getRecurrence().trim().equalsIgnoreCase("Daily")){
                holder.recurrenceIcon.setImageResource(R.drawable.ic_daily);
            }else if(this.tasks.get(position).getRecurrence().trim().equalsIgnoreCase("Weekly")){
                holder.recurrenceIcon.setImageResource(R.drawable.ic_weekly);
            }else if(this.tasks.get(position).getRecurrence().trim().equalsIgnoreCase("One Time")){
                holder.recurrenceIcon.setImageResource(R.drawable.ic_once);
            }else if(this.tasks.get(position).getRecurrence().trim().equalsIgnoreCase("Monthly")){
                holder.recurrenceIcon.setImageResource(R.drawable.ic_monthly);
            }
        }

        if(!AppUtils.isBlank(status)){

            // No trim here, so the status must equal one of these six names apart from case.
            if(status.equalsIgnoreCase("Closed")){
                holder.statusIcon.setImageResource(R.drawable.closed_icon);
            }else if(status.equalsIgnoreCase("New")){
                holder.statusIcon.setImageResource(R.drawable.new_icon);
            }else if(status.equalsIgnoreCase("In-Progress")){
                holder.statusIcon.setImageResource(R.drawable.ic_inprogress);
            }else if(status.equalsIgnoreCase("Scrapped")){
                holder.statusIcon.setImageResource(R.drawable.scrapped_icon);
            }else if(status.equalsIgnoreCase("Completed")){
                holder.statusIcon.setImageResource(R.drawable.completed_icon);
            }else if(status.equalsIgnoreCase("Re-Open")){
                holder.statusIcon.setImageResource(R.drawable.reopen_icon);
            }
        }


        // Example: an updater and a time give "Last Updated : name (time)". If either is blank,
        // the line is cleared rather than keeping text from another task.
        if(!AppUtils.isBlank(this.tasks.get(position).getLastUpdatedBy()) && !AppUtils.isBlank(this.tasks.get(position).getLastUpdatedOn())){
            holder.lastUpdatedView.setText("Last Updated : "+ this.tasks.get(position).getLastUpdatedBy() +" ("+ this.tasks.get(position).getLastUpdatedOn() +")");
        }else{
            holder.lastUpdatedView.setText("");
        }

        // The index into tasks comes from holder.getAdapterPosition() when the card is tapped, not from the
        // position captured at bind time.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new Fragment to be placed in the activity layout
                Fragment detailFragment = new AssignmentDetailFragment();
                Bundle arguments = new Bundle();
                // The list is read at the holder's adapter position at tap time.
                arguments.putInt("TaskId", tasks.get(holder.getAdapterPosition()).getTaskId());
                arguments.putInt("TaskSubId", tasks.get(holder.getAdapterPosition()).getTaskSubId());
                // This adapter always passes StatusId 1; TaskAssignByAdapter passes 2 to the same
                // fragment.
                arguments.putInt("StatusId", 1);
                detailFragment.setArguments(arguments);

                // Added to the rootLayout container through the FragmentManager given to the
                // constructor.
                AppUtils.addFragmentOnce(detailFragment, fragmentManager, R.id.rootLayout);
            }
        });
    }

    @Override
    public TaskAssignToHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached; RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_task_assignment, parent, false);

        return new TaskAssignToHolder(v);
    }

}
