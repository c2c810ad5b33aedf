/*
 * Binds a list of TaskListItem entries to row_task_assignment cards, each labelled "By :" with the
 * assigner's name. Each bind fills the project and title and colours the due date using
 * AppUtils.daysBetweenDates and the task status. It also picks priority, recurrence and status
 * icons from text values, shows a star from the current-assignee flag and builds a last-updated
 * line. Tapping a card opens AssignmentDetailFragment in rootLayout with the task and sub-task ids
 * and StatusId 2. TaskAssignToAdapter uses the same layout and passes 1 instead.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.os.Bundle;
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

public class TaskAssignByAdapter extends RecyclerView.Adapter<TaskAssignByAdapter.TaskAssignByHolder> {
    /**
     * Used only to resolve colour resources while binding.
     */
    Context context;
    /**
     * Held by reference as passed; getItemCount and every bind read it directly, so it must not be
     * null.
     */
    List<TaskListItem> tasks;
    FragmentManager fragmentManager;

    public class TaskAssignByHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView assignedByView;
        TextView titleView;
        TextView subtitleView;
        TextView lastUpdatedView;
        TextView dueDateView;
        ImageView priorityIcon;
        ImageView starIcon;
        ImageView statusIcon;
        ImageView recurrenceIcon;
        RelativeLayout cardLayout;

        /**
         * View ids are shared with TaskAssignToHolder, which inflates the same layout; only this
         * holder looks up starIcon.
         */
        public TaskAssignByHolder(View v) {
            super(v);
            titleView= v.findViewById(R.id.titleTv);
            subtitleView= v.findViewById(R.id.prepaidbill);
            assignedByView= v.findViewById(R.id.assign_by);
            dueDateView= v.findViewById(R.id.duedate_assign);
            lastUpdatedView= v.findViewById(R.id.TvLastUpdateAss);
            labelView = v.findViewById(R.id.signatureTv);
            cardLayout= v.findViewById(R.id.RelativeAssignmentViewCard);
            priorityIcon = v.findViewById(R.id.highpriorityicon);
            starIcon=  v.findViewById(R.id.im_star);
            statusIcon= v.findViewById(R.id.im_status);
            recurrenceIcon= v.findViewById(R.id.im_recurrence);
        }
    }

    public TaskAssignByAdapter(FragmentManager fragmentManager, Context context, List<TaskListItem> tasksList) {
        this.fragmentManager= fragmentManager;
        this.context= context;
        this.tasks= tasksList;
    }



    /**
     * There is no getItemViewType override, so all rows share one view type and any holder may be
     * rebound to any position.
     */
    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public void onBindViewHolder(TaskAssignByHolder holder, final int position) {
        String project= this.tasks.get(position).getPrjName();
        String title= this.tasks.get(position).getTitle();

        // A blank value skips the setText call, leaving whatever text the view already holds.
        if(!AppUtils.isBlank(project)) holder.subtitleView.setText(project);
        if(!AppUtils.isBlank(title)) holder.titleView.setText(title);

        holder.labelView.setText("By :");

        String assignedBy= this.tasks.get(position).getAssignedBy();
        String priority= this.tasks.get(position).getPriorityName();
        String status= this.tasks.get(position).getStatus();

        // Set without a blank check, unlike project and title above.
        holder.assignedByView.setText(assignedBy);


        //get current date time with Date()
        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);

        // Locale.ENGLISH keeps the month abbreviation fixed, so the dates parsed below do not
        // depend on the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        //Format today's date
        String formattedDate = sdf.format(date);

        // Get current date of the calendar
        Calendar c = Calendar.getInstance();
        // The format-parse-format round trip keeps only the calendar date: the time of day is
        // dropped, and today ends up as the same text as formattedDate. If parsing failed, c would
        // keep the current instant, which formats to the same date.
        try {
            // convert a string of characters into a formatted date
            c.setTime(sdf.parse(formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String today = sdf.format(c.getTime());

        // Colour the due date by how close it is to today
        if (!AppUtils.isBlank(today) && !AppUtils.isBlank(this.tasks.get(position).getAssignedBy())) {
            // getAssignedBy() is the only condition that can fail, because today always holds
            // formatted text. getDueDate() is passed on unchecked. getStatus() is dereferenced
            // whenever daysToDue is 0 or less, so such a task needs a non-null status.
            int daysToDue = AppUtils.daysBetweenDates(today, this.tasks.get(position).getDueDate());
            // Due date not after today: a finished task gets status_approved; an
            // open one gets color_FFAB40 for daysToDue 0, colorPrimaryDark above 0 and warning
            // below 0.
            if (daysToDue <= 0) {
                // Status matching ignores case, so "closed" counts as finished. Example: daysToDue
                // -3 with status "In-Progress" takes the warning colour, while -3 with "Completed"
                // takes status_approved.
                if (this.tasks.get(position).getStatus().equalsIgnoreCase("Completed") || this.tasks.get(position).getStatus().equalsIgnoreCase("Closed")) {
                    holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                    holder.dueDateView.setTextColor(context.getResources().getColor(R.color.status_approved));
                } else {
                    if (daysToDue == 0) {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(context.getResources().getColor(R.color.color_FFAB40));
                    } else if (daysToDue >= 0) {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    } else {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(context.getResources().getColor(R.color.warning));
                    }
                }
            } else {
                // Due date after today: daysToDue 1 or 2 gives color_FFAB40, anything else gives
                // colorPrimaryDark.
                if (daysToDue > 0) {
                    // Example: daysToDue 1 or 2 gives color_FFAB40 and 5 gives colorPrimaryDark,
                    // whatever the status.
                    if (daysToDue == 2 || daysToDue == 1) {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(context.getResources().getColor(R.color.color_FFAB40));
                    } else {
                        holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                        holder.dueDateView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    }
                } else {
                    holder.dueDateView.setText(this.tasks.get(position).getDueDate());
                    holder.dueDateView.setTextColor(context.getResources().getColor(R.color.warning));
                }
            }
        }

        if(!AppUtils.isBlank(priority)){

            // Priority is trimmed and compared without case, so " high " maps to ic_high_priority;
            // any other value leaves the icon as it was.
            if(priority.trim().equalsIgnoreCase("Medium")){
                holder.priorityIcon.setImageResource(R.drawable.ic_medium_priority);
            }else if(priority.trim().equalsIgnoreCase("High")){
                holder.priorityIcon.setImageResource(R.drawable.ic_high_priority);
            }else if(priority.trim().equalsIgnoreCase("Low")){
                holder.priorityIcon.setImageResource(R.drawable.ic_low_priority);
            }
        }

        // The flag is a boxed Integer, so the null check must come first: comparing a null Integer
        // with 1 would throw on unboxing. A null flag leaves the star's visibility unchanged.
        if(this.tasks.get(position).getCurrentAssigneeFlag()!= null){
            if(this.tasks.get(position).getCurrentAssigneeFlag()==1){
                holder.starIcon.setImageResource(R.drawable.ic_star_icon);
                holder.starIcon.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the star's space in the layout, so the rest of the row does not
                // shift.
                holder.starIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Like priority, recurrence is trimmed and matched ignoring case; "One Time" needs its
        // inner space to match.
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

            // Status is not trimmed, so a value with surrounding spaces matches no icon and leaves
            // the current one.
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

        // Both parts are required; e.g. an updater name with a timestamp gives "Last Updated :
        // name (timestamp)". If either is blank the line is cleared, so a reused row shows nothing
        // there.
        if(!AppUtils.isBlank(this.tasks.get(position).getLastUpdatedBy()) && !AppUtils.isBlank(this.tasks.get(position).getLastUpdatedOn())){
            holder.lastUpdatedView.setText("Last Updated : "+ this.tasks.get(position).getLastUpdatedBy() +" ("+ this.tasks.get(position).getLastUpdatedOn() +")");
        }else{
            holder.lastUpdatedView.setText("");
        }

        // The index into tasks is read from holder.getAdapterPosition() at tap time, not from the position captured
        // at bind time.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new Fragment to be placed in the activity layout
                Fragment detailFragment = new AssignmentDetailFragment();
                Bundle arguments = new Bundle();
                // Both ids come from the item at the holder's adapter position at the moment of
                // the tap.
                arguments.putInt("TaskId", tasks.get(holder.getAdapterPosition()).getTaskId());
                arguments.putInt("TaskSubId", tasks.get(holder.getAdapterPosition()).getTaskSubId());
                // This list always passes StatusId 2, where TaskAssignToAdapter passes 1 to the
                // same fragment.
                arguments.putInt("StatusId", 2);
                detailFragment.setArguments(arguments);

                AppUtils.addFragmentOnce(detailFragment, fragmentManager, R.id.rootLayout);
            }
        });
    }

    @Override
    public TaskAssignByHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout parameters but not attached; RecyclerView
        // attaches them.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_task_assignment, parent, false);

        return new TaskAssignByHolder(v);
    }

}
