/*
 * Edits a list of daily work entries in a RecyclerView, where each row has a project spinner, a
 * task spinner, a time field set through a picker and a remark field. Creating a row's holder
 * loads the user's project list in the background into name and id collections that all rows
 * share. When that load finishes, the row's project spinner is filled. Choosing a project stores
 * its id on the entry and loads that project's tasks into the holder's own task collections. Time
 * picks, remark edits and row removals write back into the shared list, then recompute the total
 * hours shown in DailyReportFragment3's static totalTimeText.
 */
package com.teltetix.inventivehr.adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.model.DailyReport;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.fragments.DailyReportFragment3;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEntryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, edited in place: listeners set fields on its entries and the remove
     * button deletes from it.
     */
    private ArrayList<DailyReport> items;
    /**
     * Set to the entry most recently bound. Because RecyclerView binds rows in any order, this
     * says nothing about which row is on screen.
     */
    private DailyReport currentItem = null;
    /**
     * Anchor view for the Server Not Responding snackbars the loaders show.
     */
    private View rootView;
    private WeakReference<Context> contextRef;
    /**
     * Project names shared by every row. Each finished project load clears and refills this list.
     * Every project spinner adapter is built on this same list, so a refill changes what all of
     * them hold.
     */
    private List<String> projectNames = new ArrayList<>();
    /**
     * Replaced by every populate call, project or task alike, so it points to whichever spinner
     * adapter was built last.
     */
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Maps a project name to its server id. Entries are never removed, and a repeated name keeps
     * the id seen last.
     */
    private LinkedHashMap<String, Integer> projectIds = new LinkedHashMap<>();
    /**
     * Assigned in each holder's constructor, so every new row reloads them and the task and
     * project spinners use the latest copies.
     */
    private Typeface mediumFont, regularFont;

    public TaskEntryAdapter2(Context context, View rootView, ArrayList<DailyReport> items) {
        this.items = items;
        contextRef = new WeakReference<>(context);
        this.rootView = rootView;
    }


    public DailyReport getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder, and the project load its constructor
        // starts, is created per position rather than reused across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TaskViewHolder) {
            final DailyReport entry = getItem(position);
            currentItem = entry;

            bindItemToRow(holder, entry);

            // The first row never shows a remove button, so the list can't be emptied from the UI.
            // The button is only hidden here and never shown again.
            if (position == 0)
                ((TaskViewHolder) holder).removeButton.setVisibility(View.GONE);

            ((TaskViewHolder) holder).remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only non-empty text is stored, so clearing the field leaves the previous
                    // remark on the entry until updateItemFromRow copies the field. The index is
                    // the position from this bind.
                    if (s.length() > 0) {
                        Log.e("after remark Changed : ", "Text Change " + s);
                        items.get(position).setRemark(s.toString());
                    }
                }
            });

            ((TaskViewHolder) holder).timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the current time of day. The last argument, true,
                    // selects 24-hour mode.
                    final Calendar c = Calendar.getInstance();
                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                    int mMinute = c.get(Calendar.MINUTE);

                    // Launch Time Picker Dialog
                    TimePickerDialog timePickerDialog = new TimePickerDialog(contextRef.get(),
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {

                                    // Shown as HH:MM
                                    String hourText = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                                    // Each part is padded to two digits, so 9 hours and 5 minutes
                                    // becomes 09:05.
                                    String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
                                    ((TaskViewHolder) holder).timeText.setText(hourText + ":" + minuteText);
                                    // Copies the new text into the entry and recomputes its hours
                                    // before the total is summed. Reversing these two steps would
                                    // show a total that misses this change.
                                    updateItemFromRow(items.get(position), holder);
                                    DailyReportFragment3.totalTimeText.setText("" + totalHours(items));
                                }
                            }, mHour, mMinute, true);
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_task_fields, parent, false);
        return new TaskViewHolder(row);
    }

    /**
     * Copies the row's time and remark into the entry and derives the hours from the time text
     * with AppUtils.timeToHours. setDate writes back the date the entry already has, so the date
     * never changes here. Returns the same entry it was given.
     */
    private DailyReport updateItemFromRow(DailyReport entry, RecyclerView.ViewHolder holder) {
        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        double hours = AppUtils.timeToHours(taskHolder.timeText.getText().toString());

        entry.setTime(taskHolder.timeText.getText().toString());
        entry.setRemark(taskHolder.remarkEdit.getText().toString());
        entry.setDate(entry.getDate());
        entry.setHours(hours);
        return entry;
    }

    /**
     * Writes only time and remark to the row. Spinner selections are set later, when the loaders
     * fill the spinners.
     */
    private void bindItemToRow(RecyclerView.ViewHolder holder, DailyReport entry) {
        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        taskHolder.timeText.setText(entry.getTime());
        taskHolder.remarkEdit.setText(entry.getRemark());
    }

    /**
     * Adds every entry's hours and formats the sum with #.##, which keeps at most two decimals and
     * drops trailing zeros. For example, 1.5 + 2.25 gives 3.75, and 2.0 + 1.0 gives 3. An empty
     * list returns an empty string, because the formatting happens inside the loop.
     */
    private String totalHours(ArrayList<DailyReport> items) {
        double totalTime = 0;
        String hours = "";
        for (DailyReport elem : items) {
            totalTime += elem.getHours();
            DecimalFormat df2 = new DecimalFormat("#.##");
            hours = df2.format(totalTime);
        }
        return hours;
    }

    /**
     * Owns one row's views and its task list. The constructor also starts the project load for the
     * signed-in employee, so every created holder makes its own request.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Spinner projectSpinner;
        private Spinner taskSpinner;
        private TextView timeText;
        private EditText remarkEdit;
        private TextView projectLabel;
        private TextView taskLabel;
        private TextView timeLabel;
        private ImageButton removeButton;
        private String employeeId = "";
        /**
         * Task name to id for this row only, refilled when a project is chosen. Entries are never
         * removed.
         */
        private LinkedHashMap<String, Integer> taskIds = new LinkedHashMap<>();
        private List<String> taskNames = new ArrayList<>();

        private TaskViewHolder(View itemView) {
            super(itemView);
            projectSpinner = itemView.findViewById(R.id.spinnerProject);
            taskSpinner = itemView.findViewById(R.id.spinnerTask);
            timeText =  itemView.findViewById(R.id.edtTimeHr);
            remarkEdit = itemView.findViewById(R.id.edtRemark);
            projectLabel = itemView.findViewById(R.id.lblProject);
            taskLabel = itemView.findViewById(R.id.lblTask);
            timeLabel = itemView.findViewById(R.id.lblTimeHr);
            remarkEdit = itemView.findViewById(R.id.edtRemark);
            removeButton = itemView.findViewById(R.id.btn_remove);
            regularFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            mediumFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");


            projectLabel.setTypeface(regularFont);
            taskLabel.setTypeface(regularFont);
            timeLabel.setTypeface(regularFont);
            timeText.setTypeface(mediumFont);
            remarkEdit.setTypeface(mediumFont);
            removeButton.setOnClickListener(this);

            UserDao userDao = UserDao.getInstance();
            // Reads the employee id from the stored user. getUser must return a user here, or
            // getEmployeeId() throws while the row is created.
            employeeId = userDao.getUser(contextRef.get()).getEmployeeId();
            // The project id 0 is sent with the employee id for the project list request.
            new ProjectListLoader(contextRef.get()).execute(employeeId, "0");

        }

        /**
         * notifyDataSetChanged rebinds every row, so the positions captured by listeners refer to
         * the list as it now stands.
         */
        private void removeItem(int index) {
            items.remove(index);
            notifyDataSetChanged();
        }

        /**
         * Builds a spinner adapter over the shared projectNames list and applies the typeface to
         * both the closed view and the drop-down rows. The casts to TextView rely on both item
         * layouts having a TextView as their root.
         */
        void populateProjectSpinner(final Typeface typeface) {
            spinnerAdapter = new ArrayAdapter<String>(contextRef.get(), R.layout.spinner_item_type, projectNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setTypeface(typeface);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTypeface(typeface);
                    return view;
                }
            };

            spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
            projectSpinner.setAdapter(spinnerAdapter);
            // Restores the entry's saved project by name, looked up in the row's current layout
            // position.
            projectSpinner.setSelection(spinnerAdapter.getPosition(items.get(getLayoutPosition()).getProjectName()));
            projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Looks up the selected name in projectIds. The Select Project placeholder is
                    // added only to the name list and never to the map, so choosing it lands in
                    // the else branch and shows the snackbar. A Spinner also reports its first
                    // selection after the adapter is set, so this runs once without a user tap.
                    if (projectIds.get(projectSpinner.getSelectedItem()) != null) {
                        items.get(getAdapterPosition()).setProjectId(projectIds.get(projectSpinner.getSelectedItem()));
                        updateItemFromRow(items.get(getAdapterPosition()), TaskViewHolder.this);
                        if (!projectSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Project")) {
                            // Starts a task load for the chosen project's id, which refills this
                            // row's task spinner when it finishes.
                            new TaskListLoader(contextRef.get()).execute(employeeId, String.valueOf(projectIds.get(projectSpinner.getSelectedItem())));
                        }
                    } else {
                        AppUtils.showSnackbar(view, "Project has been removed...", 1000, Color.parseColor("#EA5964"));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }

        /**
         * Same setup as the project spinner but over this row's taskNames, with no placeholder
         * entry.
         */
        void populateTaskSpinner(final Typeface typeface) {
            spinnerAdapter = new ArrayAdapter<String>(contextRef.get(), R.layout.spinner_item_type, taskNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setTypeface(typeface);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTypeface(typeface);
                    return view;
                }
            };

            spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
            taskSpinner.setAdapter(spinnerAdapter);
            taskSpinner.setSelection(spinnerAdapter.getPosition(items.get(getLayoutPosition()).getTaskName()));
            taskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the id mapped to the chosen task name, then copies the row's time and
                    // remark back into the entry.
                    items.get(getAdapterPosition()).setTaskId(taskIds.get(taskSpinner.getSelectedItem()));

                    updateItemFromRow(items.get(getAdapterPosition()), TaskViewHolder.this);
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }

        @Override
        public void onClick(View view) {
            // A second tap before the refresh is laid out has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            switch (view.getId()) {
                case R.id.btn_remove:
                    removeItem(getAdapterPosition());
                    // If this row's time field is empty, it is set to 0.00. The total below is
                    // summed from the list after the removal.
                    if (timeText.getText().toString().equals("")) {
                        timeText.setText("0.00");
                    }
                    DailyReportFragment3.totalTimeText.setText("" + totalHours(items));
                    break;

                default:
                    break;
            }
        }

        /**
         * Fetches the project list off the UI thread. onPreExecute shows a progress dialog first,
         * doInBackground posts the request, and onPostExecute dismisses the dialog and fills the
         * spinner on the UI thread.
         */
        private class ProjectListLoader extends AsyncTask<String, String, String> {

            Dialog progressDialog;
            WeakReference<Context> contextRef;

            public ProjectListLoader(Context context) {
                contextRef = new WeakReference<>(context);
            }

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                try {
                    // Form-encoded body in the order employee id, then project id, sent as UTF-8
                    // bytes.
                    String data = "Emp_Id=" + params[0] + "&" + "Prj_Id=" + params[1];
                    response = AppUtils.postBytes("https://hr.company.example/hrapi/api/GetProjectName", data.getBytes(StandardCharsets.UTF_8));
                    Log.e("Constraints", "Result : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                AppUtils.dismissSafely(progressDialog);
                if (result != null) {
                    // Names are cleared before parsing. If the JSON can't be read, the list stays
                    // empty and the spinner is not repopulated.
                    projectNames.clear();
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray projectList = json.getJSONArray("ProjectNameList");
                        for (int i = 0; i < projectList.length(); i++) {
                            JSONObject obj = projectList.getJSONObject(i);
                            projectNames.add(obj.getString("Name"));
                            projectIds.put(obj.getString("Name"), obj.getInt("ID"));
                        }
                        // The placeholder goes in at index 0 after the loop, so it always shows
                        // above the server's projects.
                        projectNames.add(0, "Select Project");
                        populateProjectSpinner(mediumFont);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showSnackbar(rootView, "Server Not Responding", 1000, Color.parseColor("#EA5964"));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = AppUtils.showProgressDialog(contextRef.get());
            }
        }

        /**
         * Same flow as ProjectListLoader, but the parameters are the employee id and the selected
         * project's id. The results go into this holder's taskNames and taskIds.
         */
        private class TaskListLoader extends AsyncTask<String, String, String> {

            Dialog progressDialog;
            WeakReference<Context> contextRef;

            public TaskListLoader(Context context) {
                contextRef = new WeakReference<>(context);
            }

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                try {
                    // Form-encoded body carrying the employee id and the chosen project's id, sent
                    // as UTF-8 bytes.
                    String data = "Emp_Id=" + params[0] + "&" + "Prj_Id=" + params[1];
                    response = AppUtils.postBytes("https://hr.company.example/hrapi/api/GetProjectName", data.getBytes(StandardCharsets.UTF_8));
                    Log.e("Constraints", "Result : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                AppUtils.dismissSafely(progressDialog);
                if (result != null) {
                    // Cleared before parsing. A parse failure leaves this row with no tasks and
                    // does not rebuild its spinner.
                    taskNames.clear();
                    try {
                        JSONObject json = new JSONObject(result);
                        // Reads the TaskNameList array. Each element must have a Name and an
                        // integer ID, or the loop stops with a JSONException.
                        JSONArray taskList = json.getJSONArray("TaskNameList");
                        for (int i = 0; i < taskList.length(); i++) {
                            JSONObject obj = taskList.getJSONObject(i);
                            taskNames.add(obj.getString("Name"));
                            taskIds.put(obj.getString("Name"), obj.getInt("ID"));
                        }
                        populateTaskSpinner(mediumFont);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showSnackbar(rootView, "Server Not Responding", 1000, Color.parseColor("#EA5964"));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground. onPostExecute dismisses this dialog
                // whether or not the request succeeded.
                progressDialog = AppUtils.showProgressDialog(contextRef.get());
            }
        }

    }


}
