/*
 * Lists daily work reports in a RecyclerView and lets the user open today's report for editing.
 * Each holder sets its fonts and one click listener when it is created. Binding copies the
 * report's date, project, task, time and remarks into the row. A tap compares the report's date
 * with today's value from AppUtils. On a match it opens DailyReportFragment3 with the report's Id
 * and Date through the adapter's FragmentManager; otherwise it shows a warning snackbar.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.DailyReportFragment3;
import com.teltetix.inventivehr.model.DailyReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DailyReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * An inner, non-static class, so its click listener reads the adapter's reports,
     * fragmentManager and contextRef directly.
     */
    private class DailyReportHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView projectView;
        private TextView taskView;
        private TextView timeView;
        private TextView remarksView;
        private View rowView;

        private DailyReportHolder(View itemView) {
            super(itemView);
            dateView= itemView.findViewById(R.id.txtTaskDate);
            projectView= itemView.findViewById(R.id.txtProject);
            taskView= itemView.findViewById(R.id.txtTask);
            timeView= itemView.findViewById(R.id.txtTaskTime);
            remarksView= itemView.findViewById(R.id.txtRemarks);

            //load custom font
            Typeface tfRegular= Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface tfMedium= Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");

            dateView.setTypeface(tfMedium);
            projectView.setTypeface(tfMedium);
            taskView.setTypeface(tfRegular);
            timeView.setTypeface(tfRegular);
            remarksView.setTypeface(tfRegular);

            // The listener is attached once per holder, so the row index is looked up through getAdapterPosition()
            // at tap time rather than taken from a bind.
            rowView= itemView;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position= DailyReportHolder.this.getAdapterPosition();
                    // The match is plain string equality, so a report counts as today's only when
                    // its getDate() text is identical to this value.
                    String todayNumeric = AppUtils.getTodayNumeric();

                    // Only today's report may be edited
                    if(todayNumeric.equals(reports.get(position).getDate() )){

                        Fragment updateFragment = new DailyReportFragment3();
                        Bundle arguments = new Bundle();
                        // The edit screen receives the report's id and date under the keys "Id"
                        // and "Date".
                        arguments.putString("Id", reports.get(position).getId());
                        arguments.putString("Date", reports.get(position).getDate());

                        updateFragment.setArguments(arguments);

                        // The fragment goes into the layout_fragment container through the
                        // FragmentManager passed to the adapter's constructor.
                        AppUtils.addFragmentOnce(updateFragment, fragmentManager, R.id.layout_fragment);
                    }else{
                        // Older reports get a 1000 ms snackbar tinted with the warning colour,
                        // which is read through the weakly held context.
                        AppUtils.showSnackbar(view,"You can not update previous record.",1000, contextRef.get().getResources().getColor(R.color.warning));
                    }
                }
            });
        }
    }

    /**
     * Last report bound; overwritten at the start of every bind.
     */
    private DailyReport currentReport;
    private ArrayList<DailyReport> reports;
    /**
     * Held weakly, so the adapter does not by itself keep the context reachable.
     */
    private WeakReference<Context> contextRef;
    private androidx.fragment.app.FragmentManager fragmentManager;

    public DailyReportAdapter(ArrayList<DailyReport> reports, Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        this.reports= reports;
        this.contextRef=new WeakReference<>(context);
        this.fragmentManager= fragmentManager;
    }

    @Override
    public int getItemCount() {
        if(reports.size()<=0) return 0;
        return reports.size();
    }

    /**
     * Each position is its own view type, so a recycled holder goes back only to a row at the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof DailyReportHolder){
            // Only text is set here; the click listener was attached in the holder's constructor
            // and looks the report up again on tap.
            currentReport=getReport(position);
            DailyReportHolder currentHolder= (DailyReportHolder) holder;

            currentHolder.dateView.setText(currentReport.getDate());
            currentHolder.projectView.setText(currentReport.getProject());
            currentHolder.taskView.setText(currentReport.getTask());
            currentHolder.timeView.setText(currentReport.getTaskTime());
            currentHolder.remarksView.setText(currentReport.getRemarks());
        }

}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.daily_report_items, parent, false);

        return new DailyReportHolder(v);
    }

    public DailyReport getReport(int position){
        return reports.get(position);
    }


}
