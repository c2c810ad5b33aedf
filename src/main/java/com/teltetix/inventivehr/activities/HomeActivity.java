/*
 * Runs the main screen after login. It fills a toolbar and a navigation drawer from the stored
 * user session, shows the dashboard fragment, and fetches notifications in the background to drive
 * an unread badge on the toolbar's notification action. Drawer items either start other activities
 * or add fragments into layout_fragment through AppUtils.addFragmentOnce, and logout clears stored
 * user data before returning to LoginActivity. Parsed notifications stay in a list that the
 * notification action later passes to NotificationFragment. The badge can be set before or after
 * the options menu exists, because updateCartBadge skips a null badge and onCreateOptionsMenu
 * applies it again.
 */
package com.teltetix.inventivehr.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.activity.AttendanceActivity;
import com.teltetix.inventivehr.activity.DailyReportActivity;
import com.teltetix.inventivehr.activity.ExpenseActivity;
import com.teltetix.inventivehr.activity.IssueTrackerActivity;
import com.teltetix.inventivehr.activity.LeaveActivity;
import com.teltetix.inventivehr.activity.MyCoinActivity;
import com.teltetix.inventivehr.activity.QueryActivity;
import com.teltetix.inventivehr.activity.TravelActivity;
import com.teltetix.inventivehr.callback.ResultCallback2;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.CustomTypefaceSpan;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.fragments.AssetsListFragment;
import com.teltetix.inventivehr.fragments.DashboardFragment;
import com.teltetix.inventivehr.fragments.HelpFragment;
import com.teltetix.inventivehr.fragments.NotificationFragment;
import com.teltetix.inventivehr.fragments.UserProfileFragment;
import com.teltetix.inventivehr.model.NotificationItem;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.task.NotificationTask;
import com.mikhaellopez.circularimageview.CircularImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MasterActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Static, so it refers to the drawer of the most recently created instance; it is assigned in
     * onCreate and closed by the handlers below.
     */
    public static DrawerLayout drawerLayout;
    /**
     * Badge view inside the notification action's custom layout, which stays null until
     * onCreateOptionsMenu runs.
     */
    TextView cartBadge;
    /**
     * Unread total, raised by parseNotifications for each item whose IsRead is exactly "False".
     * Nothing here resets it, so repeated parses add up.
     */
    int notificationCount = 0;
    /**
     * Holds every parsed notification, read or unread, in response order, and is handed to
     * NotificationFragment when the notification action is chosen.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    private TextView toolbarTitle, toolbarSubtitle;
    private RelativeLayout rootLayout;

    private CircularImageView toolbarProfileImage, navProfileImage;

    private Typeface regularTypeface;

    /**
     * A MenuItem has no typeface setter, so the whole title is wrapped in a CustomTypefaceSpan.
     * INCLUSIVE_INCLUSIVE also covers text later inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi, Typeface font) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", font);
        mNewTitle.setSpan(typefaceSpan, 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Hides the badge at zero and otherwise shows the count capped at 99, so 7 shows "7" and 150
     * shows "99". Visibility is set only when it differs from the wanted state.
     */
    private void updateCartBadge() {
        if (cartBadge != null) {
            if (notificationCount == 0) {
                if (cartBadge.getVisibility() != View.GONE) {
                    cartBadge.setVisibility(View.GONE);
                }
            } else {
                cartBadge.setText(String.valueOf(Math.min(notificationCount, 99)));
                if (cartBadge.getVisibility() != View.VISIBLE) {
                    cartBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads each field of every NotificationList entry with getString, so a missing key or array
     * throws JSONException, which is logged and ends the loop. Items added before the failure stay
     * in the list and the count, but the badge refreshes only after a full pass. A null response
     * does nothing.
     */
    public void parseNotifications(String response) {

        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray notificationJsonArr = jsonObject.getJSONArray("NotificationList");
                for (int i = 0; i < notificationJsonArr.length(); i++) {
                    JSONObject notificationData = notificationJsonArr.getJSONObject(i);
                    NotificationItem notificationItem = new NotificationItem();

                    notificationItem.setUserId(notificationData.getString("UserID"));
                    notificationItem.setFlag(notificationData.getString("Flag"));
                    notificationItem.setId(notificationData.getString("ID"));
                    notificationItem.setSourceModule(notificationData.getString("SourceModule"));
                    notificationItem.setTitle(notificationData.getString("Title"));
                    notificationItem.setMessage(notificationData.getString("Message"));
                    notificationItem.setNotificationDate(notificationData.getString("NotificationDate"));
                    notificationItem.setIsRead(notificationData.getString("IsRead"));
                    // Only the exact text "False" counts as unread; "false", "True" or anything
                    // else is treated as read.
                    if (notificationData.getString("IsRead").equals("False")) {
                        ++notificationCount;
                    }
                    notificationItem.setSenderId(notificationData.getString("SenderId"));
                    notificationItem.setSourceRequestId(notificationData.getString("SourceRequestId"));
                    notificationItem.setSenderName(notificationData.getString("SenderName"));
                    notifications.add(notificationItem);
                }
                updateCartBadge();
            } catch (JSONException e) {
                Log.d("RECKON_ ", "error :" + e);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused EditText's visible area, the code clears focus and
        // hides the soft keyboard. The event is still dispatched normally, so the tap reaches its
        // target. Any exception makes the method return false, so the event is reported as not
        // handled.
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {

            return false;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        rootLayout = findViewById(R.id.rootLayout);
        // The session may be null. Toolbar and drawer text, the profile images and the
        // notification fetch are set only when it exists, and the layout defaults remain
        // otherwise.
        final UserSession userSession = UserDao.getInstance().getUser(HomeActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        FrameLayout layout_fragment = toolbar.findViewById(R.id.layout_fragment);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarSubtitle = toolbar.findViewById(R.id.toolbar_Subtitle);
        toolbarProfileImage = toolbar.findViewById(R.id.imageProfile);
        if (userSession != null) {
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(HomeActivity.this).load(userSession.getImageUrl());
            drawableRequestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_consumer));
            drawableRequestBuilder.into(toolbarProfileImage);
            toolbarTitle.setText(userSession.getName());
            toolbarSubtitle.setText("Emp. ID: " + userSession.getEmpId());
        }
        setSupportActionBar(toolbar);
        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, toolbarTitle);
        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, toolbarSubtitle);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Runs only on a fresh start, because after recreation the FragmentManager restores its
        // fragments and replacing here would discard the restored one.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(DashboardFragment.newInstance(), getSupportFragmentManager(), R.id.layout_fragment);
        }
        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/os_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/os_regular.ttf");
        NavigationView nav = findViewById(R.id.nav_view);
        Menu m = nav.getMenu();
        // The regular font goes on each top-level item and on every item of its submenu, so group
        // titles and nested entries match.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyFontToMenuItem(subMenu.getItem(j), regularTypeface);
                }
            }
            applyFontToMenuItem(mi, regularTypeface);
        }
        // The name, ID and image views come from header view 0, while the footer and company
        // labels are looked up on the NavigationView itself.
        View header = nav.getHeaderView(0);
        navProfileImage = header.findViewById(R.id.imageProfile);
        TextView empName = header.findViewById(R.id.empname);
        TextView empId = header.findViewById(R.id.empId);

        TextView tvFooter = nav.findViewById(R.id.footer_item);
        TextView tv_comp = nav.findViewById(R.id.comp_name);
        TextView tv_comp_powered = nav.findViewById(R.id.comp_powered);

        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, tvFooter);
        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, tv_comp);
        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, tv_comp_powered);

        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, empName);
        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_REGULAR, empId);
        tvFooter.setText("Version:2.0.30");
        if (userSession != null) {
            empName.setText(String.valueOf(userSession.getName()));
            empId.setText(String.valueOf(userSession.getEmpId()));
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getApplicationContext()).load(userSession.getImageUrl());
            drawableRequestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_consumer));
            drawableRequestBuilder.into(navProfileImage);
            // The fetch runs only with a network. Without one, a warning snackbar appears on
            // rootLayout and the badge stays hidden.
            if (AppUtils.isNetworkAvailable(this)) {
                // The callback hands the raw response to parseNotifications, and any exception
                // that escapes parsing is caught here rather than leaving the callback.
                new NotificationTask(this, new ResultCallback2() {
                    @Override
                    public void onResult(final String result) {
                        try {
                            parseNotifications(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(userSession.getUserId(), "0", "0");
            } else {
                AppUtils.showSnackbar(
                        rootLayout,
                        getResources().getString(R.string.no_internet),
                        1000,
                        getResources().getColor(R.color.warning)
                );
            }
        }
        // Tapping the drawer's profile image adds UserProfileFragment and closes the drawer.
        navProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.addFragmentOnce(new UserProfileFragment(), getSupportFragmentManager(), R.id.layout_fragment);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        nav.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of the NavigationView's
        // default tint.
        nav.setItemIconTintList(null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.action_notification);
        View actionView = androidx.core.view.MenuItemCompat.getActionView(item);
        cartBadge = actionView.findViewById(R.id.cart_badge);
        // Applies any count parsed before the menu existed, now that the badge view has been
        // found.
        updateCartBadge();
        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so this
        // listener forwards them.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Dashboard and Assets set a fragment that is added after the switch, while the other
        // items start their activity at once and logout only opens a confirmation dialog. Every
        // item closes the drawer and returns true, which marks the entry as selected even when
        // only the dialog opened.
        Intent intent;
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.homefragment:
                fragment = new DashboardFragment();
                break;
            case R.id.assignment:
                // Saved filters are cleared before AssignmentActivity opens; no other item does
                // this.
                AppUtils.clearSavedFilters();
                intent = new Intent(HomeActivity.this, AssignmentActivity.class);
                startActivity(intent);
                break;
            case R.id.issueTracking:
                intent = new Intent(HomeActivity.this, IssueTrackerActivity.class);
                startActivity(intent);
                break;
            case R.id.report:
                intent = new Intent(HomeActivity.this, DailyReportActivity.class);
                startActivity(intent);
                break;
            case R.id.query:
                intent = new Intent(HomeActivity.this, QueryActivity.class);
                startActivity(intent);
                break;
            case R.id.assets:
                fragment = new AssetsListFragment();
                break;
            case R.id.leave_appy:
                intent = new Intent(HomeActivity.this, LeaveActivity.class);
                startActivity(intent);
                break;
            case R.id.attendenceCheckIn:
                intent = new Intent(HomeActivity.this, AttendanceActivity.class);
                startActivity(intent);
                break;
            case R.id.ta_entry:
                intent = new Intent(HomeActivity.this, MyCoinActivity.class);
                startActivity(intent);
                break;
            case R.id.expanse:
                intent = new Intent(HomeActivity.this, ExpenseActivity.class);
                startActivity(intent);
                break;
            case R.id.travel:
                intent = new Intent(HomeActivity.this, TravelActivity.class);
                startActivity(intent);
                break;
            case R.id.logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setMessage("Are you sure you want to logout?");
                // The dialog is not cancelable, so the user must choose Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Assignment preferences and all stored users are removed before
                                // LoginActivity starts. CLEAR_TOP drops activities above an
                                // existing LoginActivity in the task, and finish ends this one.
                                AppUtils.clearAssignmentPrefs();
                                UserDao.getInstance().deleteAll(HomeActivity.this);
                                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
        // Fragment items go through addFragmentOnce into layout_fragment, the same container that
        // holds the dashboard.
        if (fragment != null) {
            AppUtils.addFragmentOnce(fragment, getSupportFragmentManager(), R.id.layout_fragment);
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Notification adds NotificationFragment with the current list and returns true. Help adds
        // HelpFragment and then falls through to the superclass, whose result is returned, as it
        // is for every other item.
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.action_notification:
                fragment = NotificationFragment.newInstance(notifications);
                AppUtils.addFragmentOnce(fragment, getSupportFragmentManager(), R.id.layout_fragment);
                return true;
            case R.id.action_help:
                fragment = new HelpFragment();
                AppUtils.addFragmentOnce(fragment, getSupportFragmentManager(), R.id.layout_fragment);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open start or end drawer is closed first. Otherwise, with a back stack, one
        // popBackStack is queued per entry, and since popping is asynchronous the count stays
        // fixed during the loop. For example, 3 entries queue 3 pops and leave only the base
        // fragment. With an empty stack, finishAffinity also ends every activity below this one in
        // the task.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                    manager.popBackStack();
                }
            } else {
                super.onBackPressed();
                finishAffinity();
            }
        }
    }
}
