/*
 * Shows a list of daily attendance summaries in a RecyclerView, one row per AttendanceSummary.
 * Every row is inflated from one layout that holds four alternative blocks: red, gray, green and
 * close. onBindViewHolder compares the item's date with today's display date, and checks its
 * check-in and check-out strings, to pick one case: a working day today, a past day still marked
 * working, leave, absence, holiday, office closed, or an ordinary attended day. For that case it
 * splits the text from AppUtils.formatDayAndMonth into day name, month and day number, fills that
 * block's views, and shows it while hiding some of the others. SummaryViewHolder looks up all
 * views and sets their fonts once, when the holder is created.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.model.AttendanceSummary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as the caller's list without copying; getItemCount and getItem read it directly, so
     * it must be non-null.
     */
    private ArrayList<AttendanceSummary> items;
    /**
     * The context is used only to resolve color resources while binding, so the referenced context
     * must still be reachable whenever rows are bound.
     */
    private WeakReference<Context> contextRef;
    /**
     * Scratch field that each bind overwrites with the item at the bound position; it carries no
     * per-row state between binds.
     */
    private AttendanceSummary currentItem;


    public SummaryAdapter(ArrayList<AttendanceSummary> items,Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows; any other size is returned unchanged.
        if (items.size() <= 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView therefore only
        // reuses a holder for the same position it was first created for. onCreateViewHolder
        // ignores the value and always inflates the same layout.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SummaryViewHolder) {
            currentItem = getItem(position);
            // Today's numeric date is converted to the display format so it can be compared with
            // the item's date by plain string equality. If the two formats ever differ, today's
            // working row falls into the "Forgot" case below.
            String todayDisplayDate = AppUtils.convertNumericDateToDisplay(AppUtils.getTodayNumeric());

            // This matches only when the date is today and the check-out is exactly "Working"
            // (case-sensitive). The gray block then shows the check-in time and a "Working" label
            // in the success color.
            if(currentItem.getDate().equals(todayDisplayDate) && currentItem.getCheckOut().equals("Working")){

                // The formatted text is cut at commas: element 0 becomes the day name, and element
                // 1 is cut again at single spaces. For a value shaped like "Mon, Jan 05", splits
                // is ["Mon", " Jan 05"] and splits2 is ["", "Jan", "05"]. The space after the
                // comma produces the empty first entry, so index 1 is the month and index 2 the
                // day number. A value with no comma, or with fewer than two spaces after it,
                // throws ArrayIndexOutOfBoundsException.
                String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                ((SummaryViewHolder)holder).workingDayText.setText(splits[0]);
                String[] splits2 = splits[1].split(" ");
                ((SummaryViewHolder)holder).workingDateText.setText(splits2[2]);
                ((SummaryViewHolder)holder).checkInText.setText(currentItem.getCheckIn());
                ((SummaryViewHolder)holder).redRow.setVisibility(View.GONE);
                ((SummaryViewHolder)holder).grayRow.setVisibility(View.VISIBLE);
                ((SummaryViewHolder)holder).checkOutText.setText("Working");
                ((SummaryViewHolder)holder).monthGrayText.setText(splits2[1]);
                ((SummaryViewHolder)holder).checkOutText.setTextColor(contextRef.get().getResources().getColor(R.color.success));

            }else {
               // A past day still marked as working means the check-out was missed
               if(!currentItem.getDate().equals(todayDisplayDate) && currentItem.getCheckOut().equals("Working")) {
                   // The same fields as the case for today are filled, but the check-out label
                   // reads "Forgot" in the warning color.
                   String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                   ((SummaryViewHolder)holder).workingDayText.setText(splits[0]);
                   String[] splits2 = splits[1].split(" ");
                   ((SummaryViewHolder)holder).workingDateText.setText(splits2[2]);
                   ((SummaryViewHolder)holder).checkInText.setText(currentItem.getCheckIn());
                   ((SummaryViewHolder)holder).redRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).grayRow.setVisibility(View.VISIBLE);
                   ((SummaryViewHolder)holder).checkOutText.setText("Forgot");
                   ((SummaryViewHolder)holder).monthGrayText.setText(splits2[1]);
                   ((SummaryViewHolder)holder).checkOutText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));

               }else if(currentItem.getCheckIn().equals("On Leave")){
                   ((SummaryViewHolder)holder).redRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).grayRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).greenRow.setVisibility(View.VISIBLE);
                   ((SummaryViewHolder)holder).checkInGreenText.setText("On Leave");
                   // This case is reached only when the check-out is not "Working", because both
                   // Working cases are tested first. It fills the green block's day, date and
                   // month views and puts the unformatted date string in leaveDateText.
                   String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                   ((SummaryViewHolder)holder).workingDayGreenText.setText(splits[0]);
                   String[] splits2 = splits[1].split(" ");
                   ((SummaryViewHolder)holder).workingDateGreenText.setText(splits2[2]);
                   ((SummaryViewHolder)holder).leaveDateText.setText(currentItem.getDate());
                   ((SummaryViewHolder)holder).monthGreenText.setText(splits2[1]);
                }else if(currentItem.getCheckIn().equals("Absent")){
                   ((SummaryViewHolder)holder).redRow.setVisibility(View.VISIBLE);
                   ((SummaryViewHolder)holder).grayRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).detailsText.setText("Absent");
                   // Absent uses the red block: dayText, dateText, monthRedText and fullDateText
                   // get the date parts and detailsText the label. checkInText and checkOutText
                   // are given the warning color but no text.
                   String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                   ((SummaryViewHolder)holder).dayText.setText(splits[0]);
                   String[] splits2 = splits[1].split(" ");
                   ((SummaryViewHolder)holder).dateText.setText(splits2[2]);
                   ((SummaryViewHolder)holder).fullDateText.setText(currentItem.getDate());
                   ((SummaryViewHolder)holder).monthRedText.setText(splits2[1]);
                   ((SummaryViewHolder)holder).checkInText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));
                   ((SummaryViewHolder)holder).checkOutText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));

               }else if(currentItem.getCheckIn().equals("Holiday")){
                   // Holiday fills the close block's dark views, with the label in
                   // detailsDarkText. dayText also receives the day name, and checkInText and
                   // checkOutText get the warning color.
                   String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                   ((SummaryViewHolder)holder).dayText.setText(splits[0]);
                   String[] splits2 = splits[1].split(" ");
                   ((SummaryViewHolder)holder).dateDarkText.setText(splits2[2]);
                   ((SummaryViewHolder)holder).fullDateDarkText.setText(currentItem.getDate());
                   ((SummaryViewHolder)holder).redRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).closeRow.setVisibility(View.VISIBLE);
                   ((SummaryViewHolder)holder).grayRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).detailsDarkText.setText("Holiday");
                   ((SummaryViewHolder)holder).dayDarkText.setText(splits[0]);
                   ((SummaryViewHolder)holder).monthDarkText.setText(splits2[1]);
                   ((SummaryViewHolder)holder).checkInText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));
                   ((SummaryViewHolder)holder).checkOutText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));

               }else if(currentItem.getCheckIn().equals("Office Closed")){
                   // The fields and visibility settings match the Holiday case; only the label in
                   // detailsDarkText differs.
                   String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                   ((SummaryViewHolder)holder).dayText.setText(splits[0]);
                   String[] splits2 = splits[1].split(" ");
                   ((SummaryViewHolder)holder).dateDarkText.setText(splits2[2]);
                   ((SummaryViewHolder)holder).fullDateDarkText.setText(currentItem.getDate());
                   ((SummaryViewHolder)holder).detailsDarkText.setText("Office Closed");
                   ((SummaryViewHolder)holder).dayDarkText.setText(splits[0]);
                   ((SummaryViewHolder)holder).monthDarkText.setText(splits2[1]);
                   ((SummaryViewHolder)holder).closeRow.setVisibility(View.VISIBLE);
                   ((SummaryViewHolder)holder).redRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).grayRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).checkInText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));
                   ((SummaryViewHolder)holder).checkOutText.setTextColor(contextRef.get().getResources().getColor(R.color.warning));

               }else {
                   ((SummaryViewHolder)holder).checkOutText.setText(currentItem.getCheckOut());
                   // Any check-in value that matches none of the labels above is treated as an
                   // attended day. For example, a check-in of "09:05" with a check-out of "18:00"
                   // lands here. The gray block then shows both values as stored, in the blue
                   // color resource, and the red and green blocks are hidden.
                   String[] splits = AppUtils.formatDayAndMonth(AppUtils.parseDisplayDate(currentItem.getDate())).split(",");
                   ((SummaryViewHolder)holder).workingDayText.setText(splits[0]);
                   String[] splits2 = splits[1].split(" ");
                   ((SummaryViewHolder)holder).workingDateText.setText(splits2[2]);
                   ((SummaryViewHolder)holder).checkInText.setText(currentItem.getCheckIn());
                   ((SummaryViewHolder)holder).redRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).greenRow.setVisibility(View.GONE);
                   ((SummaryViewHolder)holder).grayRow.setVisibility(View.VISIBLE);
                   ((SummaryViewHolder)holder).monthGrayText.setText(splits2[1]);
                   ((SummaryViewHolder)holder).checkInText.setTextColor(contextRef.get().getResources().getColor(R.color.blue));
                   ((SummaryViewHolder)holder).checkOutText.setTextColor(contextRef.get().getResources().getColor(R.color.blue));

               }

            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted. Every holder gets view_summary with all four blocks, and
        // binding alone decides which one is visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_summary, parent, false);
        return new SummaryViewHolder(view);
    }

    public AttendanceSummary getItem(int position) {
        // Indexes the list directly; a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    /**
     * Caches every text view and row block of view_summary, so binding never calls findViewById,
     * and applies fonts once per holder.
     */
    private class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView dayText;
        private TextView fullDateText;
        private TextView detailsText;
        private TextView checkInText;
        private TextView checkOutText;
        private TextView workingDayText;
        private TextView workingDateText;
        private TextView workingDateGreenText;
        private TextView workingDayGreenText;
        private TextView checkInGreenText;
        private TextView monthRedText;
        private TextView monthGrayText;
        private TextView monthGreenText;
        private TextView dateDarkText;
        private TextView dayDarkText;
        private TextView fullDateDarkText;
        private TextView detailsDarkText;
        private TextView monthDarkText;
        private TextView leaveDateText;

        private LinearLayout redRow;
        private LinearLayout grayRow;
        private LinearLayout greenRow;
        private LinearLayout closeRow;


        private SummaryViewHolder(View itemView) {
            super(itemView);
            redRow = itemView.findViewById(R.id.rowlayout_red);
            grayRow = itemView.findViewById(R.id.rowlayout_gray);
            greenRow = itemView.findViewById(R.id.rowlayout_green);
            closeRow = itemView.findViewById(R.id.rowlayout_close);
            dateText = itemView.findViewById(R.id.txt_date);
            dayText = itemView.findViewById(R.id.txt_day);
            fullDateText = itemView.findViewById(R.id.txt_fulldate);
            detailsText = itemView.findViewById(R.id.txt_details);
            checkInText = itemView.findViewById(R.id.txt_checkin);
            checkOutText = itemView.findViewById(R.id.txt_checkout);
            workingDayText = itemView.findViewById(R.id.txt_working_day);
            workingDateText = itemView.findViewById(R.id.txt_working_date);
            workingDateGreenText = itemView.findViewById(R.id.txt_working_date_green);
            workingDayGreenText =  itemView.findViewById(R.id.txt_working_day_green);
            checkInGreenText =  itemView.findViewById(R.id.txt_checkin_green);
            leaveDateText = itemView.findViewById(R.id.txt_leave_date);
            monthRedText = itemView.findViewById(R.id.txt_month_red);
            monthGrayText = itemView.findViewById(R.id.txt_month_gray);
            monthGreenText = itemView.findViewById(R.id.txt_month_green);
            dateDarkText = itemView.findViewById(R.id.txt_date_dark);
            dayDarkText = itemView.findViewById(R.id.txt_day_dark);
            fullDateDarkText =  itemView.findViewById(R.id.txt_fulldate_dark);
            detailsDarkText = itemView.findViewById(R.id.txt_details_dark);
            monthDarkText = itemView.findViewById(R.id.txt_month_dark);

            // Typefaces are loaded from the app's assets each time a holder is built. Because view
            // types are per position, that happens for each position that has no holder of its own
            // type to reuse. createFromAsset throws if a font file is missing.
            Typeface myCustomFontRegular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface myCustomFontMedium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface myCustomFontBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");


            // Bold goes to day numbers and status labels, and medium to day and month names.
            // leaveDateText, fullDateDarkText and detailsDarkText are never set here and keep the
            // layout's font.
            dateText.setTypeface(myCustomFontBold);
            fullDateText.setTypeface(myCustomFontRegular);
            detailsText.setTypeface(myCustomFontBold);
            checkInText.setTypeface(myCustomFontBold);
            checkOutText.setTypeface(myCustomFontBold);

            workingDayText.setTypeface(myCustomFontMedium);
            monthGrayText.setTypeface(myCustomFontMedium);
            monthGreenText.setTypeface(myCustomFontMedium);
            monthDarkText.setTypeface(myCustomFontMedium);
            dayDarkText.setTypeface(myCustomFontMedium);
            monthRedText.setTypeface(myCustomFontMedium);
            dayText.setTypeface(myCustomFontMedium);
            dateDarkText.setTypeface(myCustomFontBold);
            workingDayGreenText.setTypeface(myCustomFontMedium);

            workingDateText.setTypeface(myCustomFontBold);
            workingDateGreenText.setTypeface(myCustomFontBold);
            checkInGreenText.setTypeface(myCustomFontBold);



        }
    }


}
