/*
 * Starts the claim with one empty bill row and lets ExpenseAdapter edit rows, report totals
 * through onAmountsChanged, and enable or disable submit through onValidityChanged. An attachment
 * request remembers the row and opens the camera or the gallery. Any picture that comes back goes
 * through onFileEncoded to BillUploadTask, which stores the server's file name on that row. Submit
 * clears focus, checks the fields, turns every row into a JSON bill and posts the claim with the
 * running totals through SaveExpenseTask.
 */
package com.teltetix.inventivehr.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.example.cameraxbasic.fragments.CameraFragment;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.adapter.ExpenseAdapter;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FilePathUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.listener.AmountUpdateListener;
import com.teltetix.inventivehr.listener.ButtonStateListener;
import com.teltetix.inventivehr.listeners.FileUploadCallback;
import com.teltetix.inventivehr.model.ExpenseItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raises an expense claim: a title and bill rows edited by ExpenseAdapter, with the claim totals,
 * the submit button's state and each row's attachment (camera or gallery, uploaded at once). On
 * success it shows ActionDoneFragment("Expense").
 */
public class ExpenseFragment extends Fragment implements View.OnClickListener, ButtonStateListener,
        AmountUpdateListener, ExpenseAdapter.OnAttachmentListener, FileUploadCallback {
    private static final String TAG = ExpenseFragment.class.getSimpleName();
    private FragmentActivity activity;
    private FrameLayout rootLayout;
    private EditText titleEdit;
    private TextView totalText, claimText, contributionText;
    private Button submitButton;
    private RecyclerView expenseRecycler;
    /**
     * Shared by reference with the adapter; rows are added here and edited or removed by the
     * adapter.
     */
    private ArrayList<ExpenseItem> items = new ArrayList<>();
    private ExpenseAdapter adapter;
    /**
     * Claim-wide sums: replaced on edits, reduced when a row is removed, and posted as they stand
     * by SaveExpenseTask.
     */
    private double totalAmount, claimAmount, contributionAmount;
    /**
     * The row waiting for a picture; -1 until the first attachment request.
     */
    private int attachmentPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws.
        activity = (FragmentActivity) context;
    }

    /**
     * The action bar hides while this form is resumed and returns in onStop; the host must have a
     * support action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        titleEdit = view.findViewById(R.id.edtExpenseTitle);
        totalText = view.findViewById(R.id.txtSumTotal);
        claimText = view.findViewById(R.id.txtSumClaim);
        contributionText = view.findViewById(R.id.txtSumContribution);
        submitButton = view.findViewById(R.id.btnSubmit);
        expenseRecycler = view.findViewById(R.id.recyclerExpense);

        // The list outlives the view, so each new view starts over with exactly one empty row.
        items.clear();
        items.add(new ExpenseItem());
        // This fragment is passed for both listener roles it implements, then also set as the
        // attachment listener.
        adapter = new ExpenseAdapter(activity, rootLayout, items, this, this);
        adapter.setAttachmentListener(this);
        expenseRecycler.setLayoutManager(new LinearLayoutManager(activity));
        expenseRecycler.setAdapter(adapter);
        // Shows the current sums; on first creation each is 0.0.
        showTotals();

        view.findViewById(R.id.backArrow).setOnClickListener(this);
        view.findViewById(R.id.btnAddMore).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return view;
    }

    /**
     * Doubles print in Java's default form: 100 shows "Total: 100.0" and 150.5 shows "Total:
     * 150.5".
     */
    private void showTotals() {
        totalText.setText("Total: " + totalAmount);
        claimText.setText("Claim: " + claimAmount);
        contributionText.setText("Contribution: " + contributionAmount);
    }

    @Override
    public void onAmountsChanged(String total, String claim, String contribution, boolean fromEdit) {
        // An edit reports the whole claim's sums, which replace the stored ones.
        if (fromEdit) {
            totalAmount = AppUtils.parseDoubleSafe(total);
            claimAmount = AppUtils.parseDoubleSafe(claim);
            contributionAmount = AppUtils.parseDoubleSafe(contribution);
        } else {
            // A removed row reports its own amounts, which leave the claim.
            totalAmount -= AppUtils.parseDoubleSafe(total);
            // Example: a claim of 250 minus a removed row's claim of 80 leaves 170; the total and
            // contribution fall the same way.
            claimAmount -= AppUtils.parseDoubleSafe(claim);
            contributionAmount -= AppUtils.parseDoubleSafe(contribution);
        }
        showTotals();
    }

    @Override
    public void onValidityChanged(boolean invalid) {
        // The adapter decides validity; submit stays disabled while the adapter reports invalid
        // input.
        submitButton.setEnabled(!invalid);
    }

    @Override
    public void onAttachmentRequested(int position, String item) {
        // Remembered before the picker opens, because the picture comes back later through a
        // callback or an activity result.
        attachmentPosition = position;
        ImagePickerBottomSheet picker = new ImagePickerBottomSheet(new ImagePickerBottomSheet.OptionCallback() {
            @Override
            public void onOptionSelected(int option) {
                if (option == 0) {
                    // The camera returns its picture to onFileEncoded through this static
                    // callback, which is set before CameraActivity starts.
                    CameraFragment.Companion.setFileUploadCallback(ExpenseFragment.this);
                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra("pageAction", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 1 ties the chooser's answer to onActivityResult below.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                }
            }
        }, null);
        picker.show(activity.getSupportFragmentManager(), picker.getTag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless it is this picker's answer, the user confirmed, and a Uri came back.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked image's file is handled like a camera picture.
            String path = FilePathUtils.getFilePath(activity, data.getData());
            // A Uri with no readable file yields null, and the pick is dropped without a message.
            if (path != null) onFileEncoded(new File(path));
        }
    }

    @Override
    public void onFileEncoded(File imageFile) {
        // Guards against the -1 start value and against a row index past the end of the list after
        // rows were removed.
        if (attachmentPosition >= 0 && attachmentPosition < items.size()) {
            new BillUploadTask(attachmentPosition).execute(imageFile);
        }
    }

    // The first missing field of the claim, or null when it can be submitted.
    private String findMissingField() {
        // Checks the title first, then each row in order: date, bill number, detail, particular,
        // total. Example: a second row with no bill number gives "Please Enter Bill Number" even
        // if later rows have other gaps.
        if (titleEdit.getText().toString().trim().isEmpty()) return "Please Enter Expense Title";
        for (ExpenseItem item : items) {
            if (AppUtils.isBlank(item.getExpenseDate())) return "Please Select Bill Date";
            if (AppUtils.isBlank(item.getBillNumber())) return "Please Enter Bill Number";
            if (AppUtils.isBlank(item.getExpenseDetail())) return "Please Enter Expense Detail";
            // A null or 0 particular id counts as not chosen.
            if (item.getParticularId() == null || item.getParticularId() == 0) return "Please Select Particular";
            // Zero or negative totals are rejected.
            if (item.getTotalAmount() <= 0) return "Please Enter Total Amount";
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
                activity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.btnAddMore:
                items.add(new ExpenseItem());
                // The new row is appended, so only the last position is notified.
                adapter.notifyItemInserted(items.size() - 1);
                break;
            case R.id.btnSubmit:
                // Text fields reach their row when they lose focus.
                expenseRecycler.clearFocus();
                // Runs after the focus is cleared, so the check sees the latest typed values.
                String message = findMissingField();
                if (message != null) {
                    AppUtils.showSnackbar(rootLayout, message, 1000, getResources().getColor(R.color.warning));
                    break;
                }
                try {
                    // One JSON object per row, in list order.
                    JSONArray bills = new JSONArray();
                    for (ExpenseItem item : items) {
                        JSONObject bill = new JSONObject();
                        bill.put("Date", item.getExpenseDate());
                        bill.put("BillNo", item.getBillNumber());
                        bill.put("Details", item.getExpenseDetail());
                        bill.put("ParticularId", item.getParticularId());
                        bill.put("TotalAmount", item.getTotalAmount());
                        bill.put("ContributionAmount", item.getContributionAmount());
                        bill.put("ClaimAmount", item.getClaimAmount());
                        // GST is sent as the text Yes or No rather than as a boolean.
                        bill.put("GstApplicable", item.isGstApplicable() ? "Yes" : "No");
                        // A missing remark or attachment is sent as an empty string.
                        bill.put("Remarks", item.getRemark() == null ? "" : item.getRemark());
                        bill.put("Attachment", item.getAttachmentPath() == null ? "" : item.getAttachmentPath());
                        bills.put(bill);
                    }
                    // The totals are not passed here; the task reads the fields when it runs.
                    new SaveExpenseTask().execute(UserDao.getInstance().getUser(activity).getEmpId(),
                            titleEdit.getText().toString().trim(), bills.toString());
                } catch (JSONException e) {
                    // A JSON failure sends nothing and shows no message.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Uploads a bill picture (multipart "image") to ExpenseFileUpload; the answered FileName becomes
     * the row's attachment.
     */
    private class BillUploadTask extends AsyncTask<File, String, String> {
        /**
         * Fixed at creation, so the result lands on the row that asked for it even if another
         * request changes attachmentPosition meanwhile.
         */
        private final int position;
        /**
         * Kept for onPostExecute, which stores it on the row.
         */
        private File file;
        Dialog progressDialog;

        BillUploadTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showProgressDialog(activity);
        }

        @Override
        protected String doInBackground(File... files) {
            file = files[0];
            try {
                // Uses the Apache HTTP client classes by their full names; the response body is
                // read whole as a string.
                org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
                org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(
                        AppUtils.resolveUrl("https://hr.example/hrapi/api/ExpenseFileUpload"));
                org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity();
                entity.addPart("image", new org.apache.http.entity.mime.content.FileBody(file));
                post.setEntity(entity);
                return org.apache.http.util.EntityUtils.toString(client.execute(post).getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or IO failure gives null, which onPostExecute then reports.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissSafely(progressDialog);
            // A null or non-JSON body, a missing FileName, or a row index no longer in the list
            // all land in the catch and show Server Not Responding.
            try {
                ExpenseItem item = items.get(position);
                // The server's FileName is what submit sends as the row's Attachment; the local
                // file is also kept on the row.
                item.setAttachmentPath(new JSONObject(result).getString("FileName"));
                item.setAttachmentUri(file);
                // All rows rebind, including the one that received the attachment.
                adapter.notifyDataSetChanged();
                AppUtils.showSnackbar(rootLayout, "File Uploaded Successfully", 1000, getResources().getColor(R.color.success));
            } catch (Exception e) {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getResources().getColor(R.color.warning));
            }
        }
    }

    /**
     * Posts the claim with its bills to SaveExpense. "Status" true opens ActionDoneFragment;
     * otherwise the Message is shown.
     */
    private class SaveExpenseTask extends AsyncTask<String, String, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // The totals are read from the fields on the background thread at send time; Items is
            // the bills JSON text.
            String data = "EmpId=" + params[0] + "&ExpTitle=" + params[1] + "&TotalAmt=" + totalAmount + "&ClaimAmt=" + claimAmount
                    + "&ContributionAmt=" + contributionAmount + "&Items=" + params[2];
            String result = AppUtils.postBytes("https://hr.example/hrapi/api/SaveExpense", data.getBytes(StandardCharsets.UTF_8));
            // The raw answer is written to the error log under TAG.
            Log.e(TAG, "Result : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes before the result goes to showSaveResult with the Expense label.
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showSaveResult(result, "Expense", rootLayout, getParentFragmentManager());
        }
    }
}
