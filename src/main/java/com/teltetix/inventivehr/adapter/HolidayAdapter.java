/*
 * Lists holidays or events as view_holiday_info rows, each showing a formatted date, title,
 * subtitle, description and a circular image. HolidayHolder looks up the views and sets fonts once
 * per row. onBindViewHolder fills them from the EventItem at the position and starts a Glide load
 * for the image. The rows have no click handling, and the fragment manager passed in is not kept.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.model.EventItem;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class HolidayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<EventItem> holidays;
    private Context context;
    /**
     * Holds the holiday bound most recently. It is overwritten on every bind.
     */
    private EventItem selectedHoliday;

    /**
     * Only the list and context are kept. holidays must be non-null, and it is held by reference.
     */
    public HolidayAdapter( final ArrayList<EventItem> holidays, final Context context, FragmentManager fragmentManager){
        this.holidays = holidays;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rows; otherwise the row count equals the list size.
        if(holidays.size() <= 0) {
            return 0;
        }else{
            return holidays.size();
        }
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof HolidayHolder){
            // The item is used without a null check, so a null entry in the list throws
            // NullPointerException on the next line. Date formatting is left to
            // AppUtils.formatFullDate.
            selectedHoliday = getItem(position);
            ((HolidayHolder) holder).date.setText(AppUtils.formatFullDate(selectedHoliday.getFullDate()));
            ((HolidayHolder) holder).title.setText(selectedHoliday.getTitle());
            ((HolidayHolder) holder).subtitle.setText(selectedHoliday.getSubtitle());
            ((HolidayHolder) holder).description.setText(selectedHoliday.getDescription());
            // Glide is given the application context, so the request follows the application
            // lifecycle rather than the screen's. The image arrives asynchronously into the
            // circular view.
            Glide.with(context.getApplicationContext()).load(selectedHoliday.getImage())
                    .into(((HolidayHolder) holder).image);
        }
    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holiday_info, parent, false);
        return new HolidayHolder(itemView);
    }

    public EventItem getItem(final int position) {
        return holidays.get(position);
    }

    private class HolidayHolder extends RecyclerView.ViewHolder  {
        private TextView date, title, subtitle, description;
        private CircularImageView image;

        private HolidayHolder(final View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.lblDate);
            title = itemView.findViewById(R.id.txtTitle);
            subtitle= itemView.findViewById(R.id.txtSubtitle);
            description= itemView.findViewById(R.id.txtDescription);
            image = itemView.findViewById(R.id.imageProfile);


            // Fonts are created from assets each time a holder is built. Only the regular and
            // medium faces are applied to the four text views.
            Typeface regular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");
            Typeface bold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_bold.ttf");

            date.setTypeface(medium);
            title.setTypeface(medium);
            subtitle.setTypeface(regular);
            description.setTypeface(regular);

        }
    }
}
