/*
 * Shows notifications as rows of date and title, styles unread ones, and handles a tap by telling
 * the server the notification was read and then opening the screen for its type. Binding reads
 * each item's read flag. The tap handler looks the item up through the outer adapter, starts a
 * background task that posts the employee id and notification id, and then picks an activity or an
 * announcement dialog from the item's type. The employee id is read from the stored user when each
 * row holder is built. The server call runs off the main thread, and the only thing reported back
 * is a snackbar when no reply arrives.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.ExpenseActivity;
import com.teltetix.inventivehr.activity.LeaveActivity;
import com.teltetix.inventivehr.activity.QueryActivity;
import com.teltetix.inventivehr.activity.TravelActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.NotificationItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<NotificationItem> notifications;

    private NotificationItem selectedNotification;

    /**
     * Used to start the activities, build the announcement dialog and look up the current user.
     */
    Context context;

    /**
     * View that the failure snackbar is attached to when a status update gets no reply.
     */
    private View rootView;

    public NotificationAdapter(Context activity, View rootView, ArrayList<NotificationItem> notifications, androidx.fragment.app.FragmentManager fragmentManager)
    {
        this.notifications = notifications;
        context = activity;
        this.rootView = rootView;
    }

    @Override
    public int getItemCount()
    {
        // Same result as size(), since a size is never negative.
        return notifications.size() <= 0 ? 0 : notifications.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // One view type per position, so each row keeps a holder of its own type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if ( holder instanceof NotificationViewHolder)
        {
            selectedNotification = getNotification(position);

            ((NotificationViewHolder) holder).date.setText(selectedNotification.getDate());
            ((NotificationViewHolder) holder).title.setText(selectedNotification.getTitle());

            // Only the exact string "False" counts as unread. Any other value, including "false",
            // takes the read branch.
            if (selectedNotification.getReadStatus().equals("False"))
            {
                // Unread rows get a bold title in a blue accent colour. Read rows get the regular
                // face for both texts.
                FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_REGULAR, ((NotificationViewHolder) holder).date);
                FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_BOLD, ((NotificationViewHolder) holder).title);
                ((NotificationViewHolder) holder).title.setTextColor(Color.parseColor("#1E8ACB"));
            }
            else
            {
                FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_REGULAR, ((NotificationViewHolder) holder).date);
                FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_REGULAR, ((NotificationViewHolder) holder).title);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);

        return new NotificationViewHolder(itemView);
    }

   public NotificationItem getNotification(int position)
   {
        return notifications.get(position);
   }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView title, date;
        private View container;

        /**
         * Set from the stored user in the constructor, so a holder keeps the id that was current
         * when it was built.
         */
        private String empId = "";

        private NotificationViewHolder(View view)
        {
            super(view);

            title = view.findViewById(R.id.txtNotificationTitle);
            date = view.findViewById(R.id.txtDate);

            container = view;

            empId = UserDao.getInstance().getUser(context).getEmpId();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationAdapter adapter = getAdapter();
                    // The position is read at tap time, so the item is the one the row shows after
                    // any earlier changes to the list.
                    NotificationItem item = adapter.getNotification(getAdapterPosition());

                    if(item != null)
                    {
                        String nId = item.getNotificationId();

                        // Mark the notification as read on the server
                        new UpdateStatusTask(adapter.context).execute(new String[]{empId, item.getNotificationId()});

                        // This runs after the status update has been started, whatever the type,
                        // and does not wait for the request. Travel and TERF both open the travel
                        // screen. A type with no case only gets the status update.
                        switch (item.getType())
                        {
                            case "Travel":
                                adapter.context.startActivity(new Intent(context, TravelActivity.class));
                                break;

                            case "TERF":
                                adapter.context.startActivity(new Intent(context, TravelActivity.class));
                                break;

                            case "Expense":
                                adapter.context.startActivity(new Intent(context, ExpenseActivity.class));
                                break;

                            case "Leave":
                                adapter.context.startActivity(new Intent(context, LeaveActivity.class));
                                break;

                            case "Query":
                                adapter.context.startActivity(new Intent(context, QueryActivity.class));
                                break;

                            case "Announcement":
                                // Not cancelable, so back or a tap outside does not close the
                                // dialog; only the Okay button does.
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
                                builder.setTitle(item.getTitle());
                                builder.setMessage(item.getMessage());
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });

                                builder.show();
                                break;
                        }
                    }
                }
            });
        }

        final NotificationAdapter getAdapter()
        {
            return NotificationAdapter.this;
        }


        /**
         * Posts the read status for one notification. It expects the employee id first and the
         * notification id second.
         */
        private class UpdateStatusTask extends AsyncTask<String, String, String>
        {
            public UpdateStatusTask(Context context)
            {
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings)
            {
                String response = null;

                try
                {
                    String urlString = "https://hr.portal.example/hrapi/api/UpdateNotificationStatus";
                    // Builds a form-style body: employee "E12" and notification "7" give
                    // "EmpId=E12&NotificationId=7". The values go in as given and are then encoded
                    // as UTF-8 bytes.
                    String parameters = "EmpId=" + strings[0] + "&NotificationId=" + strings[1];

                    response = AppUtils.postBytes(urlString, parameters.getBytes(StandardCharsets.UTF_8));

                    // Logs the raw reply at error level under the tag "Constraints".
                    Log.e("Constraints", "Result : " + response);
                }
                catch (Exception e)
                {
                    // An exception leaves response null, so onPostExecute treats it the same as a
                    // null result from postBytes.
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);

                // Runs on the main thread. A null reply shows a red snackbar for 1000 ms on
                // rootView; any non-null reply is not inspected.
                if(s == null)
                {
                    AppUtils.showSnackbar(rootView, "Server Not Responding", 1000, Color.parseColor("#EA5964"));
                }
            }
        }

    }
}
