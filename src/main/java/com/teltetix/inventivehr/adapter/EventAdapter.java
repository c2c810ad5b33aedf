/*
 * Builds each ViewPager page from view_event when the pager asks for it, fills in the texts and
 * loads the photo with Glide. Removes the page when the pager drops it. setEvents swaps the list
 * and tells the pager to recount.
 */
package com.teltetix.inventivehr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.EventItem;

import java.util.ArrayList;

/**
 * The dashboard's birthday slider: one page per event, with its photo, title, subtitle and date.
 */
public class EventAdapter extends PagerAdapter {
    /**
     * May be null; getCount then reports 0 pages.
     */
    private ArrayList<EventItem> events;
    private final FragmentActivity activity;

    public EventAdapter(ArrayList<EventItem> events, FragmentActivity activity) {
        this.events = events;
        this.activity = activity;
    }

    public void setEvents(ArrayList<EventItem> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so the key and the view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EventItem event = events.get(position);
        // Inflated unattached and added to the container below, as PagerAdapter expects
        // instantiateItem to do.
        View page = LayoutInflater.from(activity).inflate(R.layout.view_event, container, false);
        ((TextView) page.findViewById(R.id.txtEventTitle)).setText(event.getTitle());
        ((TextView) page.findViewById(R.id.txtEventSubTitle)).setText(event.getSubTitle());
        ((TextView) page.findViewById(R.id.txtEventDate)).setText(event.getDate());
        // The placeholder shows until the photo loads; because Glide is tied to the activity, the
        // load stops when the activity is destroyed.
        Glide.with(activity).load(event.getPhotoUrl())
                .apply(new RequestOptions().placeholder(R.drawable.ic_consumer))
                .into((ImageView) page.findViewById(R.id.imgEvent));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
