/*
 * Keeps a checked flag and two sets of looks, and update() applies the set that matches the flag
 * each time a flag or look setter runs. Touches are tracked only while the button is enabled and
 * unchecked: ACTION_DOWN records the start x, and an ACTION_UP far enough to the right sets
 * checked and then calls the listener. Once checked, the button hands touches back to TextView, so
 * only setChecked(false) makes it swipeable again.
 */
package com.teltetix.inventivehr.swipebutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A bar the user swipes from left to right. A swipe released within swipeProgressToFinish of the
 * right edge checks it and calls the swiped listener; the texts, colours, backgrounds and icon
 * follow the checked state.
 */
public class SwipeableButton extends TextView {
    private Function0<Unit> onSwipedListener;
    private boolean checked;
    private String checkedText = "", uncheckedText = "";
    private int checkedTextColor, uncheckedTextColor;
    private Drawable checkedBackground, uncheckedBackground, checkedToggleBackground, uncheckedToggleBackground, checkedIcon, uncheckedIcon;
    private double swipeProgressToFinish = 0.5d, swipeProgressToStart = 0.5d;
    private float downX;

    public SwipeableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipedListener(Function0<Unit> listener) { onSwipedListener = listener; }
    public void setChecked(boolean checked) { this.checked = checked; update(); }
    public void setCheckedText(String text) { checkedText = text; update(); }
    public void setUncheckedText(String text) { uncheckedText = text; update(); }
    public void setCheckedTextColor(int color) { checkedTextColor = color; update(); }
    public void setUncheckedTextColor(int color) { uncheckedTextColor = color; update(); }
    public void setCheckedBackground(Drawable drawable) { checkedBackground = drawable; update(); }
    public void setUncheckedBackground(Drawable drawable) { uncheckedBackground = drawable; update(); }
    public void setCheckedToggleBackground(Drawable drawable) { checkedToggleBackground = drawable; update(); }
    public void setUncheckedToggleBackground(Drawable drawable) { uncheckedToggleBackground = drawable; update(); }
    public void setCheckedIcon(Drawable drawable) { checkedIcon = drawable; update(); }
    public void setUncheckedIcon(Drawable drawable) { uncheckedIcon = drawable; update(); }
    /**
     * These two setters only store the value and do not call update().
     */
    public void setSwipeProgressToFinish(double progress) { swipeProgressToFinish = progress; }
    public void setSwipeProgressToStart(double progress) { swipeProgressToStart = progress; }

    private void update() {
        setText(checked ? checkedText : uncheckedText);
        setTextColor(checked ? checkedTextColor : uncheckedTextColor);
        setBackground(checked ? checkedBackground : uncheckedBackground);
        Drawable toggle = checked ? checkedToggleBackground : uncheckedToggleBackground;
        Drawable icon = checked ? checkedIcon : uncheckedIcon;
        // Toggle and icon are drawn as one LayerDrawable on the left, with the icon over the
        // toggle. If either is missing, only the icon is set, and that is null when the icon
        // itself is null.
        setCompoundDrawablesWithIntrinsicBounds(toggle != null && icon != null ? new LayerDrawable(new Drawable[]{toggle, icon}) : icon, null, null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or already checked button gets plain TextView handling, so a swipe on it
        // changes nothing.
        if (!isEnabled() || checked) {
            return super.onTouchEvent(event);
        }
        // On ACTION_UP the rightward distance from downX must be at least width × (1 −
        // swipeProgressToFinish). For example, at width 400 px and 0.5 that is 200 px, and at 0.8
        // it is 80 px. Only the start and end points count, not the path between them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() - downX >= getWidth() * (1 - swipeProgressToFinish)) {
            // checked is set before the listener runs, so a listener that reads the state sees it
            // checked.
            setChecked(true);
            if (onSwipedListener != null) {
                onSwipedListener.invoke();
            }
        }
        // Returning true claims the gesture, which is what lets this view receive the ACTION_UP
        // that follows the ACTION_DOWN.
        return true;
    }
}
