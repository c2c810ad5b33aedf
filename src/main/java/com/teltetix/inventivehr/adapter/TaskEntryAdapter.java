/*
 * Keeps an editable list of daily report rows. Each row has project and task spinners, a time
 * field filled from a 24-hour time picker, a remark field and a remove button. Every new holder
 * looks up the employee id and asks the server for the project list. Choosing a real project
 * stores its ID in the row and fetches that project's tasks, and choosing a task stores the task
 * ID. Remark edits and picked times are written straight into the shared items list. After each
 * time pick or removal, the summed hours are written to DailyReportFragment.totalTimeText.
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
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.fragments.DailyReportFragment;
import com.teltetix.inventivehr.model.ReportRow;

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

public class TaskEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows are stored by reference and every listener edits these ReportRow objects in place, so
     * the caller sees entered values without reading the views.
     */
    private ArrayList<ReportRow> items;
    /**
     * Held weakly; every use goes through get() when a dialog, loader or spinner adapter is built.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set to the row being bound and passed to bindItem; nothing else reads it.
     */
    private ReportRow selectedItem = null;
    /**
     * Each TaskFieldsHolder constructor assigns these, and the loaders read them later, so the
     * fonts from the latest holder style the spinners.
     */
    private Typeface regularTypeface,mediumTypeface;

    /**
     * Project names shown by every row's project spinner; each project response clears and refills
     * this one shared list.
     */
    private List<String> projectNames = new ArrayList<>();
    /**
     * Maps a project name to its server ID. It is never cleared, so a repeated name keeps the ID
     * that was put last.
     */
    private LinkedHashMap<String, Integer> projectIds = new LinkedHashMap<>();

    /**
     * Used only to anchor the Server Not Responding snackbar.
     */
    private View rootView;
    public TaskEntryAdapter(Context context, View rootView, ArrayList<ReportRow> items) {
        this.items = items;
        this.contextRef = new WeakReference<>(context);
        this.rootView = rootView;
    }

    /**
     * Sums getHours over all rows and formats the sum with #.##, which rounds to two decimals and
     * drops trailing zeros. For example, 1.5 and 2.25 give 3.75, and 1.0 and 2.0 give 3. An empty
     * list returns an empty string, because the format only runs inside the loop.
     */
    private String totalHours(ArrayList<ReportRow> rows){

        String total = "";
        double sum = 0.0;
        for(ReportRow row : rows){
            sum = sum + row.getHours();
            total = new DecimalFormat("#.##").format(sum);
        }

        return total;

    }

    /**
     * Copies the holder's time text and remark into the row and stores the time text converted by
     * AppUtils.timeToHours as the row's hours. The row is changed in place and also returned.
     */
    private ReportRow updateItem(ReportRow row, RecyclerView.ViewHolder viewHolder) {
        TaskFieldsHolder holder = (TaskFieldsHolder) viewHolder;
        double time = AppUtils.timeToHours(holder.hoursText.getText().toString());
        row.setTimeText(holder.hoursText.getText().toString());
        row.setRemark(holder.remarkField.getText().toString());
        row.setHours(time);
        return row;
    }

    /**
     * Restores the row's saved time text and remark, so a rebound holder shows what was entered
     * earlier.
     */
    private void bindItem(RecyclerView.ViewHolder viewHolder, ReportRow row) {
        TaskFieldsHolder holder = (TaskFieldsHolder) viewHolder;
        holder.hoursText.setText(row.getTimeText());
        holder.remarkField.setText(row.getRemark());
    }

    public ReportRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items.size() <= 0)
            return 0;
        else
            return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps each holder tied to a single position. The listeners
        // below rely on this because they capture the position argument instead of asking the
        // holder.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof TaskFieldsHolder) {
            // Hide first item remove button
            if (position == 0) {
                ((TaskFieldsHolder) viewHolder).removeButton.setVisibility(View.GONE);
            }
            selectedItem = getItem(position);
            bindItem(viewHolder, selectedItem);

            ((TaskFieldsHolder) viewHolder).remarkField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only non-empty text is saved, so clearing the field leaves the previous
                    // remark in the row. The text goes to the row at the position captured when
                    // this listener was added.
                    if (editable.length() > 0) {
                        Log.e("after remark Changed : " , "Text Change "+editable);
                        items.get(position).setRemark(editable.toString());
                    }
                }
            });

            ((TaskFieldsHolder) viewHolder).hoursText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current wall-clock time, not at the row's saved
                    // time.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(contextRef.get(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // When both parts are single digits each gets a zero, so 7 and 5
                            // become 07:05. Otherwise only the minute is padded, so 14 and 5
                            // become 14:05, and 7 and 30 become 7:30.
                            if(String.valueOf(selectedHour).length() == 1 && String.valueOf(selectedMinute).length() ==1){
                                ((TaskFieldsHolder) viewHolder).hoursText.setText( "0" + selectedHour + ":0" + selectedMinute);
                            }else{
                                // Single-digit minutes keep their leading zero
                                ((TaskFieldsHolder) viewHolder).hoursText.setText( selectedHour + ":" + (selectedMinute < 10 ? "0" : "") + selectedMinute);
                            }
                            // The row is updated from the time text just set. The total of all
                            // rows is then recomputed and written to the fragment's static total
                            // view.
                            updateItem(items.get(position),viewHolder);
                            DailyReportFragment.totalTimeText.setText(""+totalHours(items));


                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each new holder starts its own project request from its constructor, so every created
        // row makes one network call.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.add_task_fields, viewGroup, false);
        return new TaskFieldsHolder(itemView);
    }

    private class TaskFieldsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Spinner projectSpinner, taskSpinner;
        private TextView hoursText, projectLabel, taskLabel, hoursLabel;
        private EditText remarkField;
        /**
         * Read in the constructor from the stored user and sent as Emp_Id in both requests.
         */
        private String employeeId = "";
        private ImageButton removeButton;
        /**
         * Task names and the name-to-ID map belong to this row only and are refilled when a
         * project is chosen. The ID map is not cleared between projects.
         */
        private List<String> taskNames = new ArrayList<>();
        private LinkedHashMap<String, Integer> taskIds = new LinkedHashMap<>();


        private TaskFieldsHolder(View fields) {
            super(fields);
            projectSpinner = fields.findViewById(R.id.spinnerProject);
            taskSpinner = fields.findViewById(R.id.spinnerTask);
            hoursText = fields.findViewById(R.id.edtTimeHr);
            remarkField = fields.findViewById(R.id.edtRemark);
            projectLabel = fields.findViewById(R.id.lblProject);
            taskLabel = fields.findViewById(R.id.lblTask);
            hoursLabel = fields.findViewById(R.id.lblTimeHr);
            remarkField = fields.findViewById(R.id.edtRemark);
            removeButton = fields.findViewById(R.id.btn_remove);

            // These assignments replace the adapter-wide fonts each time a holder is built.
            regularTypeface = Typeface.createFromAsset(fields.getContext().getAssets(), "fonts/os_regular.ttf");
            mediumTypeface = Typeface.createFromAsset(fields.getContext().getAssets(), "fonts/os_medium.ttf");

            projectLabel.setTypeface(regularTypeface);
            taskLabel.setTypeface(regularTypeface);
            hoursLabel.setTypeface(regularTypeface);
            hoursText.setTypeface(mediumTypeface);
            remarkField.setTypeface(regularTypeface);

            removeButton.setOnClickListener(this);

            // The employee id has to be read before the loader starts, because it is the first
            // request parameter.
            employeeId = UserDao.getInstance().getUser(contextRef.get()).getEmployeeId();

            // Passes 0 as Prj_Id for the project list. The result arrives later on the main thread
            // and builds this row's project spinner.
            new ProjectNameLoader(contextRef.get()).execute(employeeId,"0");

        }

        /**
         * Removes the row and redraws the whole list; every later row moves up by one position.
         */
        private void removeItem(int position) {
            items.remove(position);
            notifyDataSetChanged();
        }



        /**
         * Posts the employee and project ids as a form body and shows a progress dialog while
         * waiting. On success it turns ProjectNameList into names and IDs, then builds the
         * spinner.
         */
        private class ProjectNameLoader extends AsyncTask<String, String, String> {

            Dialog progressDialog;
            WeakReference<Context> contextRef;

            public ProjectNameLoader(Context context) {
                this.contextRef = new WeakReference<>(context);
            }

            @Override
            protected String doInBackground(String... params) {
                // Any failure while posting is printed and leaves the result null, which
                // onPostExecute reports with a snackbar.
                String result = null;
                try {
                    String data = "Emp_Id=" + params[0] + "&Prj_Id=" + params[1];
                    String url = "https://hr.portal.example/hrapi/api/GetProjectName";

                    byte[] postData = data.getBytes(StandardCharsets.UTF_8);

                    result = AppUtils.postBytes(url, postData);
                    Log.e("Constraints", "Result : " + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed before the result is checked, so it closes on failure
                // too.
                AppUtils.dismissSafely(progressDialog);
                if (result != null) {
                    // Only the name list is cleared. If parsing fails after this, the list stays
                    // empty and the spinner is not rebuilt.
                    projectNames.clear();
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("ProjectNameList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            projectNames.add(jsonObject.getString("Name"));
                            projectIds.put(jsonObject.getString("Name"), jsonObject.getInt("ID"));
                        }
                        // Add default item at index 0
                        projectNames.add(0, "Select Project");

                        // The placeholder is inserted after the loop, so it is always first, and
                        // the spinner listener ignores it.
                        setupProjectSpinner(TaskEntryAdapter.this.mediumTypeface);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showSnackbar(TaskEntryAdapter.this.rootView, "Server Not Responding", 1000, Color.parseColor("#EA5964"));
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = AppUtils.showProgressDialog(contextRef.get());
            }
        }

        /**
         * Sends the same request and handles it the same way as ProjectNameLoader, but with the
         * chosen project id as Prj_Id. It reads TaskNameList and adds no placeholder.
         */
        private class TaskNameLoader extends AsyncTask<String, String, String> {

            Dialog progressDialog;
            WeakReference<Context> contextRef;

            public TaskNameLoader(Context context) {
                this.contextRef = new WeakReference<>(context);
            }

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try {
                    String data = "Emp_Id=" + params[0] + "&Prj_Id=" + params[1];
                    String url = "https://hr.portal.example/hrapi/api/GetProjectName";

                    byte[] postData = data.getBytes(StandardCharsets.UTF_8);

                    result = AppUtils.postBytes(url, postData);
                    Log.e("Constraints", "Result : " + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                AppUtils.dismissSafely(progressDialog);
                if (result != null) {
                    // Only the name list is reset; taskIds keeps entries from earlier projects.
                    taskNames.clear();

                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("TaskNameList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            taskNames.add(jsonObject.getString("Name"));
                            taskIds.put(jsonObject.getString("Name"), jsonObject.getInt("ID"));
                        }

                        setupTaskSpinner(TaskEntryAdapter.this.mediumTypeface);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showSnackbar(TaskEntryAdapter.this.rootView, "Server Not Responding", 1000, Color.parseColor("#EA5964"));
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = AppUtils.showProgressDialog(contextRef.get());
            }
        }

        /**
         * Builds the project spinner over the shared name list, using the given font for both the
         * closed view and the drop-down rows.
         */
        void setupProjectSpinner(final Typeface font) {
            ArrayAdapter<String> projectAdapter = new ArrayAdapter<String>(contextRef.get(), R.layout.spinner_item_type, projectNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setTypeface(font);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTypeface(font);
                    return view;
                }
            };

            projectAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
            projectSpinner.setAdapter(projectAdapter);
            projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The Select Project placeholder is skipped. Any other name is looked up in
                    // projectIds, stored on the row at the holder's current position, and sent as
                    // Prj_Id to fetch its tasks.
                    String selected = projectSpinner.getSelectedItem().toString();
                    if (!selected.equalsIgnoreCase("Select Project")) {
                        int ID = projectIds.get(projectSpinner.getSelectedItem());
                        items.get(getAdapterPosition()).setProjectId(ID);
                        new TaskNameLoader(contextRef.get()).execute(employeeId, String.valueOf(projectIds.get(projectSpinner.getSelectedItem())));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        /**
         * The task list has no placeholder, so the first task is the initial selection and the
         * listener may record its ID without a user choice.
         */
        void setupTaskSpinner(final Typeface font) {
            ArrayAdapter<String> taskAdapter = new ArrayAdapter<String>(contextRef.get(), R.layout.spinner_item_type, taskNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setTypeface(font);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTypeface(font);
                    return view;
                }
            };

            taskAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
            taskSpinner.setAdapter(taskAdapter);
            taskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The row is found through getAdapterPosition at selection time, not through a
                    // captured position.
                    int ID = taskIds.get(taskSpinner.getSelectedItem());
                    items.get(getAdapterPosition()).setTaskId(ID);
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
            // The row is removed before the total is recomputed, so the sum covers only the
            // remaining rows. An empty time field on this holder is set to 0.00.
            if (view.getId() == R.id.btn_remove) {
                removeItem(getAdapterPosition());
                if(hoursText.getText().toString().equals(""))
                    hoursText.setText("0.00");

                DailyReportFragment.totalTimeText.setText(""+totalHours(items));

            }
        }

    }

}
