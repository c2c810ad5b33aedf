/*
 * Reports single taps on RecyclerView children to an ItemTapListener, along with the child and its
 * adapter position. A GestureDetector recognizes the tap from intercepted events.
 * onInterceptTouchEvent always returns false, so scrolling and child touch handling carry on as
 * usual.
 */
package com.teltetix.inventivehr.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemTapListener listener;

    public RecyclerTapListener(Context context, ItemTapListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on single-tap-up makes gestureDetector.onTouchEvent report true
                // for the tap's final event.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        View view = rv.findChildViewUnder(e.getX(),e.getY());
        if(view!=null && listener != null && gestureDetector.onTouchEvent(e)){
                // The position can be RecyclerView.NO_POSITION for a child that is no longer bound
                // to the adapter.
                listener.onItemTap(view, rv.getChildAdapterPosition(view));
                // Not intercepting leaves the rest of the gesture to the RecyclerView and the
                // child.
                return false;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface ItemTapListener{
        void onItemTap(View childView, int position);
    }
}
