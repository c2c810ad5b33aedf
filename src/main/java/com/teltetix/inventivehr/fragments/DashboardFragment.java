/*
 * Runs the employee dashboard screen. It binds the dashboard layout, greets by time of day, and
 * routes taps on tiles and the bottom bar either to activities or to fragments added into the
 * parent's shared container. When a network is up it fetches dashboard data and persists the
 * birthday, flexi and general holiday lists through EventDao. It then always reloads the
 * birthday-type events from that store into an auto-advancing pager with dot indicators. Offline,
 * or when the fetch returns null, it shows whatever is already stored. An attendance-status
 * request on create and on every resume sets the check-in button and refreshes home-screen
 * widgets, and a repeating broadcast alarm is scheduled for midnight.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.MyApplication;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.activity.AssignmentActivity;
import com.teltetix.inventivehr.activity.AttendanceActivity;
import com.teltetix.inventivehr.activity.ExpenseActivity;
import com.teltetix.inventivehr.activity.IssueTrackerActivity;
import com.teltetix.inventivehr.activity.LeaveActivity;
import com.teltetix.inventivehr.activity.MyCoinActivity;
import com.teltetix.inventivehr.activity.QueryActivity;
import com.teltetix.inventivehr.activity.SummaryActivity;
import com.teltetix.inventivehr.activity.TravelActivity;
import com.teltetix.inventivehr.adapter.EventAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.ImageLoadHelper;
import com.teltetix.inventivehr.database.EventDao;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.callback.ResultCallback2;
import com.teltetix.inventivehr.model.EventItem;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.service.AlarmReceiver;
import com.teltetix.inventivehr.task.DashboardTask;
import com.teltetix.inventivehr.widgets.HRWidgets;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Static, so every instance shares it. loadEvents rebuilds it with one dot per event, and
	 * highlightPageDot indexes it, so its length must equal dotCount.
	 */
	static TextView[] dotIndicators;
	private TextView payslipText, managerText, festivalText;
	private Button attendanceButton;
	private Typeface regularFont, mediumFont, boldFont;
	private View rootView;
	private RelativeLayout menuLayout, profileLayout, holidayLayout, qrLayout;
	private ViewPager imagePager;
	private LinearLayout dotContainer;
	/**
	 * Number of events currently shown. It is set together with dotIndicators and bounds the loop
	 * in highlightPageDot.
	 */
	private int dotCount;
	private EventAdapter eventAdapter;
	private FrameLayout sliderFrame;
	/**
	 * Host captured in onAttach. It is the Context for DAOs, resources, receivers and intents
	 * throughout the class.
	 */
	private FragmentActivity activity;
	/**
	 * Filled from the stored user in onCreateView and sent as EntryBy in every attendance request.
	 */
	private String entryBy;
	private ShimmerFrameLayout shimmerView;
	/**
	 * Filled from the stored user; sent as EmpId and passed to DashboardTask.
	 */
	private String employeeId;
	private ScrollView contentScroll;
	AlarmManager alarmManager;
	private ImageView timeIcon;
	PendingIntent alarmIntent;
	private TextView greetingText, weekDayText;
	private LinearLayout headerLayout, inactiveLayout, attendanceLayout, leaveLayout, queryLayout, teamTaLayout, issueLayout,
			travelLayout, expenseLayout, payslipLayout, managerLayout, errorLayout, assignmentLayout;
	private TextView attendanceText, leaveText, queryText, dailyStatusText, issueText, travelText, expenseText;

	/**
	 * Backing list for the pager adapter. loadEvents clears it and refills it from EventDao, so
	 * only type-1 events are ever displayed from it.
	 */
	private ArrayList<EventItem> events = new ArrayList<>();
	private UserSession user = null;
	/**
	 * Index of the visible pager page. onPageSelected updates it, including after auto-advance,
	 * and it is reused to highlight a dot when loadEvents rebuilds the dots.
	 */
	private int selectedPage = 0;
	/**
	 * Drives SliderTask every 5000 ms. It is cancelled before being replaced in loadEvents and
	 * again in onDestroyView, so no tick reaches the pager after its view is gone.
	 */
	private Timer sliderTimer;
	/**
	 * Device fields sent with each attendance request. onCreateView overwrites each one with the
	 * device value, or the literal "NULL", before any request is built.
	 */
	private String macAddress = "";
	private String brandName = "";
	private String deviceId = "";
	private String deviceName = "";
	private String productName = "";
	private String versionName = "";

	/**
	 * Copies the common fields of the object at index into a new EventItem, plus Mobile only when
	 * eventType is 1. It tags the item with eventType as its list type and saves it through
	 * EventDao before returning it. A missing key makes getString throw JSONException, which
	 * propagates to handleDashboardResponse and stops every remaining list.
	 */
	private EventItem parseHolidayEvent(JSONArray holidayArray, int index, int eventType) throws JSONException {
		JSONObject holidayObject = holidayArray.getJSONObject(index);
		EventItem eventItem = new EventItem();
		eventItem.setEventType(holidayObject.getString("EventType"));
		eventItem.setId(holidayObject.getString("Id"));
		eventItem.setTitle(holidayObject.getString("Title"));
		eventItem.setSubTitle(holidayObject.getString("SubTitle"));
		eventItem.setDescription(holidayObject.getString("DESCRIPTION"));
		eventItem.setPhotoUrl(holidayObject.getString("PhotoUrl"));
		eventItem.setDate(holidayObject.getString("Date"));
		if (eventType == 1) {
			eventItem.setMobile(holidayObject.getString("Mobile"));
		}
		eventItem.setListType(eventType);
		EventDao.getInstance().saveEvent(eventItem, activity);
		return eventItem;
	}

	public static DashboardFragment newInstance() {
		return new DashboardFragment();
	}

	/**
	 * Deletes the stored user. Only if the delete reports success does it finish the host and end
	 * the process with System.exit; otherwise the app stays on the inactive notice.
	 */
	private void exitIfSessionInvalid() {
		if (UserDao.getInstance().deleteUser(user.getUserId(), activity)) {
			activity.finish();
			System.exit(0);
		}
	}

	/**
	 * Paints every dot light gray, then the dot at position in the primary dark color. position
	 * must be below dotCount; for example, with 3 events and position 2, dots 0 and 1 turn gray
	 * and dot 2 is highlighted.
	 */
	private void highlightPageDot(int position) {
		for (int i = 0; i < dotCount; i++) {
			dotIndicators[i].setTextColor(activity.getResources().getColor(R.color.light_gray));
		}
		dotIndicators[position].setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
	}

	// Repeating daily alarm at midnight
	private void scheduleDailyAlarm() {
		// The receiver listens for the "alarm.running" action. On Android 13 and later it is
		// registered as not exported, so only this app's broadcasts reach it.
		AlarmReceiver alarmReceiver = new AlarmReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("alarm.running");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(alarmReceiver, filter);
		}
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The intent targets AlarmReceiver explicitly with the same action and request code 0. An
		// equal PendingIntent therefore matches on each call, and setRepeating replaces the
		// earlier alarm rather than adding another.
		Intent alarmIntentData = new Intent(activity, AlarmReceiver.class);
		alarmIntentData.setAction(filter.getAction(0));
		alarmIntent = PendingIntent.getBroadcast(activity, 0, alarmIntentData, PendingIntent.FLAG_IMMUTABLE);
		Calendar calendar = Calendar.getInstance();
		// The lenient Calendar rolls hour 24 over to 00:00 of the next day. For example, at 15:30
		// on the 10th the trigger becomes 00:00:00 on the 11th. The after check adds a day only if
		// that moment has already passed.
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		if (Calendar.getInstance().after(calendar)) {
			calendar.add(Calendar.DATE, 1);
		}
		Log.d("TAG", "onCreateView: "+(calendar.getTimeInMillis() /1000));
		// RTC does not wake the device, so a tick that falls during sleep is delivered at the next
		// wake. INTERVAL_DAY repeats the alarm roughly every 24 hours from the first trigger.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	@Override
	public void onPause() {
		// Stops the loading animation while the fragment is hidden; onResume starts it again.
		shimmerView.stopShimmer();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// sliderTimer stays null when loadEvents never found any events, hence the check.
		if (sliderTimer != null) {
			sliderTimer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Shows a dismissible dialog with the image named by the dashboard Image field.
	 * ImageLoadHelper pairs the image view with its progress bar, and a failed load shows
	 * ic_no_image. The close icon is the dialog's only control.
	 */
	void showImageDialog(String path) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
		ViewGroup viewGroup = rootView.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_image_dialog, viewGroup, false);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		ImageView delete = dialogView.findViewById(R.id.img_delete);
		ImageView offerImage = dialogView.findViewById(R.id.img_offer);
		ProgressBar progressBar = dialogView.findViewById(R.id.progres);
		com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().error(R.drawable.ic_no_image).priority(com.bumptech.glide.Priority.HIGH);
		ImageLoadHelper imageLoadHelper = new ImageLoadHelper(offerImage, progressBar);
		// The relative path from the response is appended to the portal base address and passed
		// through AppUtils.resolveUrl before loading.
		String link = AppUtils.resolveUrl("https://portal.example/"+path);
		imageLoadHelper.load(link, requestOptions);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries attendance status on every resume so the button matches the server after
		// returning from another screen. The nine values fill AttendanceTask's positional params
		// in order: flag, TransType "S", AttandId "0", employee id, Status "P", location and both
		// coordinates "0", then entryBy.
		shimmerView.startShimmer();
		AttendanceTask attendanceTask = new AttendanceTask(getActivity());
		attendanceTask.execute(new String[]{"CHECK_EMPLOYEE_CHECKIN_CHECKOUT_ATTENDANCE", "S", "0", employeeId, "P", "0", "0", "0", entryBy});
	}

	/**
	 * Does nothing when the object is null. Otherwise it handles the account status, the optional
	 * image dialog and the three holiday lists, then calls loadEvents.
	 */
	public void handleDashboardResponse(JSONObject dashboardObject) {
		if (dashboardObject != null) {
			try {
				events.clear();

				// Each entry whose EmpStatus is false hides the header and content, shows the
				// inactive notice, and after 8000 ms calls exitIfSessionInvalid.
				JSONArray attendanceStatusArray = dashboardObject.getJSONArray("AttendanceStatus");
				for (int i = 0; i < attendanceStatusArray.length(); i++) {
					JSONObject status = attendanceStatusArray.getJSONObject(i);
					boolean empStatus = status.getBoolean("EmpStatus");
					if (!empStatus) {
						headerLayout.setVisibility(View.GONE);
						contentScroll.setVisibility(View.GONE);
						inactiveLayout.setVisibility(View.VISIBLE);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								exitIfSessionInvalid();
							}
						}, 8000);
					}
				}

				// getInt throws if Img_Status is absent, which skips everything after it. The
				// dialog appears only when the flag is nonzero and Image is not blank.
				if (dashboardObject.getInt("Img_Status") != 0 && !AppUtils.isBlank(dashboardObject.optString("Image"))) {
					showImageDialog(dashboardObject.optString("Image"));
				}

				// Birthday entries are saved as type 1 and also added here with a parsed full
				// date. loadEvents then clears events and reloads type 1 from the store, so the
				// pager shows exactly what was saved.
				JSONArray birthdayArray = dashboardObject.getJSONArray("BirthdayHoliDayList");
				for (int i = 0; i < birthdayArray.length(); i++) {
					EventItem eventItem = parseHolidayEvent(birthdayArray, i, 1);
					eventItem.setFullDate(AppUtils.parseFullDate(eventItem.getDate()));
					events.add(eventItem);
				}

				// Flexi (type 2) and general (type 3) holidays are only persisted; this screen
				// never displays them.
				JSONArray flexiArray = dashboardObject.getJSONArray("FlexiHoliDayList");
				for (int j = 0; j < flexiArray.length(); j++) {
					parseHolidayEvent(flexiArray, j, 2);
				}

				JSONArray generalArray = dashboardObject.getJSONArray("GeneralHoliDayList");
				for (int k = 0; k < generalArray.length(); k++) {
					parseHolidayEvent(generalArray, k, 3);
				}

				loadEvents();
			} catch (JSONException jsonException) {
				// Parsing stops at the first error. Entries saved before it stay in the store, but
				// loadEvents is skipped, so the pager is not refreshed.
				Log.d("RECKON_ ", "error :" + jsonException);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the pager from the stored type-1 events. With none, it shows the error layout;
	 * otherwise it creates the adapter and dots and restarts auto-advance.
	 */
	public void loadEvents() {
		try {
			events.clear();
			events.addAll(EventDao.getInstance().getEventsByType(1, activity));
			// An empty store swaps the shimmer, pager and dots for the error layout.
			if (events.size() == 0) {
				errorLayout.setVisibility(View.VISIBLE);
				shimmerView.setVisibility(View.GONE);
				imagePager.setVisibility(View.GONE);
				dotContainer.setVisibility(View.GONE);
			} else {
				imagePager.setVisibility(View.VISIBLE);
				dotContainer.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				eventAdapter = new EventAdapter(events, activity);
				dotCount = events.size();
				// Creates one bold "." TextView per event and appends it to dotContainer, centered
				// at the bottom.
				dotIndicators = new TextView[dotCount];
				for (int i = 0; i < dotCount; i++) {
					dotIndicators[i] = new TextView(activity);
					dotIndicators[i].setText(".");
					dotIndicators[i].setTextSize(50);
					dotIndicators[i].setTypeface(null, Typeface.BOLD);
					dotIndicators[i].setTextColor(Color.GRAY);
					dotContainer.addView(dotIndicators[i]);
					dotContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				}
				eventAdapter.setEvents(events);
				imagePager.setAdapter(eventAdapter);
				// Uses selectedPage from before the reload, so the highlight follows the last page
				// the user saw.
				highlightPageDot(selectedPage);
				// Cancelling first keeps a single timer alive. The new timer fires immediately and
				// then every 5000 ms.
				if (sliderTimer != null) {
					sliderTimer.cancel();
				}
				sliderTimer = new Timer();
				sliderTimer.schedule(new SliderTask(), 0, 5000);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Also reached when SliderTask changes the page, so the dots follow auto-advance as well
		// as swipes.
		selectedPage = position;
		highlightPageDot(selectedPage);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires a FragmentActivity host; any other Context throws ClassCastException
		// here.
		activity = (FragmentActivity) context;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Fragment fragment;
		// Every listener registered in onCreateView lands here and is dispatched by view id.
		switch (v.getId()) {
			// Bottom layouts
			case R.id.bottom_menu:
				// Toggles the navigation drawer that HomeActivity holds statically.
				if (HomeActivity.drawerLayout.isDrawerOpen(Gravity.START)) {
					HomeActivity.drawerLayout.closeDrawer(Gravity.START);
				} else {
					HomeActivity.drawerLayout.openDrawer(Gravity.START);
				}
				break;
			case R.id.bottom_profile:
				// Profile, holiday and QR tabs, like the payslip and manager tiles, add a fragment
				// into the parent's layout_fragment container through AppUtils.addFragmentOnce.
				fragment = new UserProfileFragment();
				AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
				break;
			case R.id.bottom_holiday:
				fragment = new HolidayFragment();
				AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
				break;
			case R.id.bottom_qr:
				fragment = new QrCodeFragment();
				AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
				break;

			// Center layouts
			case R.id.btnAttendance:
				// The check-in button opens AttendanceActivity, while the attendance tile opens
				// SummaryActivity.
				intent = new Intent(activity, AttendanceActivity.class);
				startActivity(intent);
				break;
			case R.id.layoutAttendance:
				intent = new Intent(activity, SummaryActivity.class);
				startActivity(intent);
				break;
			case R.id.layoutLeave:
				intent = new Intent(activity, LeaveActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutQuery:
				intent = new Intent(activity, QueryActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutTeam_TAEntry:
				intent = new Intent(activity, MyCoinActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutAssignment:
				// Clears the filters kept by AppUtils before opening AssignmentActivity.
				AppUtils.clearSavedFilters();
				intent = new Intent(activity, AssignmentActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutIssue:
				intent = new Intent(activity, IssueTrackerActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutTravel:
				intent = new Intent(activity, TravelActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutExpense:
				intent = new Intent(activity, ExpenseActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutPayslip:
				fragment = new PayslipFragment();
				AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
				break;

			case R.id.layoutMyManager:
				// The manager tile opens AssetsListFragment.
				fragment = new AssetsListFragment();
				AppUtils.addFragmentOnce(fragment, getParentFragmentManager(), R.id.layout_fragment);
				break;
		}
	}

	/**
	 * Binds every view, applies fonts, prepares device fields and the user ids, sets the greeting,
	 * and wires click listeners. It then loads events (from the network or the store), starts the
	 * attendance query and schedules the daily alarm.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dashboard, container, false);

		// UI Element initialization
		menuLayout = rootView.findViewById(R.id.bottom_menu);
		profileLayout = rootView.findViewById(R.id.bottom_profile);
		holidayLayout = rootView.findViewById(R.id.bottom_holiday);
		qrLayout = rootView.findViewById(R.id.bottom_qr);
		shimmerView = rootView.findViewById(R.id.shimmer_view);
		contentScroll = rootView.findViewById(R.id.contentLayout);
		timeIcon = rootView.findViewById(R.id.imgTime);
		greetingText = rootView.findViewById(R.id.txtTimeMsg);
		weekDayText = rootView.findViewById(R.id.txtWeekDay);
		headerLayout = rootView.findViewById(R.id.layoutHeader);
		inactiveLayout = rootView.findViewById(R.id.layoutInActive);
		attendanceLayout = rootView.findViewById(R.id.layoutAttendance);
		leaveLayout = rootView.findViewById(R.id.layoutLeave);
		queryLayout = rootView.findViewById(R.id.layoutQuery);
		teamTaLayout = rootView.findViewById(R.id.layoutTeam_TAEntry);
		issueLayout = rootView.findViewById(R.id.layoutIssue);
		travelLayout = rootView.findViewById(R.id.layoutTravel);
		expenseLayout = rootView.findViewById(R.id.layoutExpense);
		payslipLayout = rootView.findViewById(R.id.layoutPayslip);
		managerLayout = rootView.findViewById(R.id.layoutMyManager);
		errorLayout = rootView.findViewById(R.id.layoutError);
		assignmentLayout = rootView.findViewById(R.id.layoutAssignment);
		sliderFrame = rootView.findViewById(R.id.frame_slider);
		attendanceText = rootView.findViewById(R.id.txtAttendance);
		leaveText = rootView.findViewById(R.id.txtLeave);
		queryText = rootView.findViewById(R.id.txtQuery);
		dailyStatusText = rootView.findViewById(R.id.txtDailyStatus);
		issueText = rootView.findViewById(R.id.txtIssue);
		travelText = rootView.findViewById(R.id.txtTravel);
		expenseText = rootView.findViewById(R.id.txtExp);
		payslipText = rootView.findViewById(R.id.txtPayslip);
		managerText = rootView.findViewById(R.id.txtManager);
		festivalText = rootView.findViewById(R.id.lblFest);
		attendanceButton = rootView.findViewById(R.id.btnAttendance);
		imagePager = rootView.findViewById(R.id.image_pagerview);
		dotContainer = rootView.findViewById(R.id.image_count);
		imagePager.addOnPageChangeListener(this);

		// Loads the three asset fonts again on every view creation and assigns them to headings,
		// tile labels and the button.
		regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_regular.ttf");
		mediumFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_medium.ttf");
		boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_bold.ttf");
		greetingText.setTypeface(boldFont);
		festivalText.setTypeface(mediumFont);
		weekDayText.setTypeface(mediumFont);
		attendanceText.setTypeface(regularFont);
		leaveText.setTypeface(regularFont);
		queryText.setTypeface(regularFont);
		dailyStatusText.setTypeface(regularFont);
		issueText.setTypeface(regularFont);
		travelText.setTypeface(regularFont);
		expenseText.setTypeface(regularFont);
		payslipText.setTypeface(regularFont);
		managerText.setTypeface(regularFont);
		attendanceButton.setTypeface(mediumFont);

		// Each device attribute falls back to the literal "NULL" when blank, so every field in the
		// request body carries text.
		if (!AppUtils.isBlank(AppUtils.getWifiMacAddress())) {
			macAddress = AppUtils.getWifiMacAddress();
		} else {
			macAddress = "NULL";
		}
		if (!AppUtils.isBlank(Build.BRAND)) {
			brandName = Build.BRAND;
		} else {
			brandName = "NULL";
		}
		if (!AppUtils.isBlank(Build.ID)) {
			deviceId = Build.ID;
		} else {
			deviceId = "NULL";
		}
		if (!AppUtils.isBlank(Build.DEVICE)) {
			deviceName = Build.DEVICE;
		} else {
			deviceName = "NULL";
		}
		AppUtils.isBlank(Build.MODEL);
		if (!AppUtils.isBlank(Build.PRODUCT)) {
			productName = Build.PRODUCT;
		} else {
			productName = "NULL";
		}
		AppUtils.isBlank(Build.VERSION.RELEASE);
		if (!AppUtils.isBlank("2.0.30")) {
			versionName = "2.0.30";
		} else {
			versionName = "NULL";
		}
		// With no stored user, entryBy and employeeId stay null, and string concatenation writes
		// them as "null" in the attendance request.
		user = UserDao.getInstance().getUser(activity);
		if (user != null) {
			entryBy = user.getUserId();
			employeeId = user.getEmployeeId();
			user.getName();
			user.getEmail();
			user.getMobile();
		}

		// The greeting is picked by hour of day: 0–11 gives morning, 12–15 afternoon, 16–23
		// evening. For example, hour 14 shows "Good Afternoon".
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int timeRange = calendar.get(calendar.get(Calendar.HOUR));
		if (hours >= 0 && timeRange >= 0 && hours < 12) {
			timeIcon.setImageResource(R.drawable.ic_morning);
			greetingText.setText("Good Morning");
		}
		if (hours >= 12 && timeRange >= 0 && hours < 16) {
			timeIcon.setImageResource(R.drawable.ic_afternoon);
			greetingText.setText("Good Afternoon");
		}
		if (hours >= 16 && timeRange >= 0 && hours < 24) {
			timeIcon.setImageResource(R.drawable.ic_evening);
			greetingText.setText("Good Evening");
		}
		weekDayText.setText(AppUtils.formatDayAndMonth(new Date()));

		attendanceButton.setOnClickListener(this);
		attendanceLayout.setOnClickListener(this);
		leaveLayout.setOnClickListener(this);
		queryLayout.setOnClickListener(this);
		teamTaLayout.setOnClickListener(this);
		issueLayout.setOnClickListener(this);
		travelLayout.setOnClickListener(this);
		expenseLayout.setOnClickListener(this);
		payslipLayout.setOnClickListener(this);
		managerLayout.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		profileLayout.setOnClickListener(this);
		holidayLayout.setOnClickListener(this);
		assignmentLayout.setOnClickListener(this);
		qrLayout.setOnClickListener(this);

		// Online, DashboardTask receives the shimmer and slider frame. A non-null reply clears
		// stored events before parsing so old lists do not accumulate; a null reply falls back to
		// the stored events.
		if (AppUtils.isNetworkAvailable(activity)) {
			new DashboardTask(activity, shimmerView, sliderFrame, new ResultCallback2() {
				@Override
				public void onResult(String res) {
					try {
						if (res != null) {
							Log.d("ResponseDash", res);
							EventDao.getInstance().clearEvents(activity);
							handleDashboardResponse(new JSONObject(res));
						} else {
							loadEvents();
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}).execute(new String[]{employeeId});
		} else {
			loadEvents();
		}
		// This query also runs in onResume, so creating the view and then resuming sends it twice.
		new AttendanceTask(getActivity()).execute(new String[]{"CHECK_EMPLOYEE_CHECKIN_CHECKOUT_ATTENDANCE", "S", "0", employeeId, "P", "0", "0", "0", entryBy});
		// Runs on every view creation; the matching PendingIntent keeps only one alarm scheduled.
		scheduleDailyAlarm();
		return rootView;
	}

	/**
	 * Sends the attendance request off the main thread, then applies the result to the button,
	 * preferences and widgets on the main thread.
	 */
	private class AttendanceTask extends AsyncTask<String, String, String> {
		AttendanceTask(Context context) {
			new WeakReference<>(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				String apiUrl = "https://portal.example/hrapi/api/SaveAttandance";
				// The form-encoded body follows a fixed order: the nine params, then the constant
				// Source and Remarks, then the device fields. Values are concatenated as they are.
				String data = "Flag=" + params[0] + "&TransType=" + params[1] + "&AttandId=" + params[2] + "&EmpId=" + params[3] + "&Status=" + params[4] + "&GpiLocation=" + params[5] + "&Latitude=" + params[6] + "&Longitude=" + params[7] + "&EntryBy=" + params[8] + "&Source=app&Remarks=Nothing&MACADDRESS=" + macAddress + "&BRANDNAME=" + brandName + "&DEVICEID=" + deviceId + "&DEVICENAME=" + deviceName + "&VERSIONNAME=" + versionName + "&PRODUCT=" + productName;
				// Any exception leaves response null, and onPostExecute then does nothing.
				response = AppUtils.postBytes(apiUrl, data.getBytes(StandardCharsets.UTF_8));

				System.out.println("API request ---" + data);
				System.out.println("API url  ---" + apiUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@SuppressLint("SetTextI18n")
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (response != null) {
				JSONObject result;
				try {
					result = new JSONObject(response.trim());
					// Both flags are stored as preferences first. A missing key throws and skips
					// both the button and the widget updates.
					boolean checkInStatus = result.getBoolean("CheckInStatus");
					AppUtils.setBooleanPref("CheckInStatus", checkInStatus);
					boolean checkOutStatus = result.getBoolean("CheckOutStatus");
					AppUtils.setBooleanPref("CheckOutStatus", checkOutStatus);
					String checkInTime = result.getString("CheckInTime");
					String checkOutTime = result.getString("CheckOutTime");

					// Neither flag set shows CHECK IN, and checked in shows CHECK OUT. When both
					// are set, the button turns INVISIBLE, keeping its space. A check-out flag
					// without check-in leaves the button unchanged.
					if (!checkInStatus && !checkOutStatus) {
						attendanceButton.setText("CHECK IN");
					}

					if (checkInStatus) {
						attendanceButton.setText("CHECK OUT");
					}

					if (checkInStatus && checkOutStatus) {
						attendanceButton.setVisibility(View.INVISIBLE);
					}

					// Broadcasts APPWIDGET_UPDATE carrying every HRWidgets instance id so
					// home-screen widgets redraw with the new status.
					Intent intent = new Intent(activity, HRWidgets.class);
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					int[] ids = AppWidgetManager.getInstance(MyApplication.getContext()).getAppWidgetIds(new ComponentName(MyApplication.getContext(), HRWidgets.class));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
					activity.sendBroadcast(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Runs on the Timer thread, so it posts the page change to the pager's UI thread. It advances
	 * one page and wraps from the last page to the first; with 3 events the pages go 0→1→2→0, one
	 * step every 5 s.
	 */
	class SliderTask extends TimerTask {

		@Override
		public void run() {
			imagePager.post(new Runnable() {
				@Override
				public void run() {
					if (imagePager.getCurrentItem() < eventAdapter.getCount() - 1) {
						imagePager.setCurrentItem(imagePager.getCurrentItem() + 1, true);
					} else {
						imagePager.setCurrentItem(0, true);
					}
				}
			});
		}
	}
}
