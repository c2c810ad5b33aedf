/*
 * Collects a query type, title, message and optional picture, validates them on submit and posts
 * them with an AsyncTask. The attachment path starts at the picker and goes either through
 * CameraActivity, which calls onFileEncoded back via the static callback on
 * CameraFragment.Companion, or through the gallery, whose result arrives in onActivityResult and
 * is routed into onFileEncoded too. onFileEncoded compresses the image, then QueryFileUploadTask
 * uploads it and stores the returned name in attachmentName. attachmentName is the only state the
 * upload and SaveQueryTask share; the save sends whatever it holds at submit time, and empty means
 * no attachment.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.example.cameraxbasic.fragments.CameraFragment;
import com.bumptech.glide.Glide;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.CameraActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FilePathUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.listeners.FileUploadCallback;
import com.teltetix.inventivehr.task.ImageCompressTask;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Raises a query (opened from the query list and from a query's detail): the query type, title,
 * message and an optional picture (camera or gallery, uploaded at once). SaveQuery stores it;
 * on success it shows ActionDoneFragment("Query").
 */
public class QueryFragment extends Fragment implements View.OnClickListener, FileUploadCallback {
    private static final String TAG = QueryFragment.class.getSimpleName();
    /**
     * Index 0 is a prompt, not a type; btnSubmit rejects position 0, so new types must go after
     * it.
     */
    private static final String[] QUERY_TYPES = {"Select Query Type", "Salary", "Leave", "Attendance", "Reimbursement", "Other"};
    /**
     * Set in onAttach from the host context; used for the adapter, intents, dialogs and Glide.
     */
    private FragmentActivity activity;
    private FrameLayout rootLayout;
    private Spinner queryTypeSpinner;
    private EditText titleEdit, messageEdit;
    private CardView imageCard;
    private ImageView attachmentImage;
    /**
     * Server file name of the uploaded picture, empty when there is none; set by a successful
     * upload, cleared by img_delete and sent as Attachment on submit.
     */
    private String attachmentName = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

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
        View view = inflater.inflate(R.layout.fragment_query, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        queryTypeSpinner = view.findViewById(R.id.spinnerQueryType);
        titleEdit = view.findViewById(R.id.edtTitle);
        messageEdit = view.findViewById(R.id.edtMessage);
        imageCard = view.findViewById(R.id.cardview_image);
        attachmentImage = view.findViewById(R.id.img_attachment);

        // The spinner lists QUERY_TYPES in order, so the selected item's text is what
        // SaveQueryTask sends as QueryType.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_type, QUERY_TYPES);
        typeAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
        queryTypeSpinner.setAdapter(typeAdapter);

        view.findViewById(R.id.backArrow).setOnClickListener(this);
        view.findViewById(R.id.txtAttachment).setOnClickListener(this);
        view.findViewById(R.id.img_delete).setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
                getParentFragmentManager().popBackStack();
                break;
            case R.id.txtAttachment:
                // Option 0 opens the camera and option 1 the gallery; any other value does
                // nothing.
                ImagePickerBottomSheet picker = new ImagePickerBottomSheet(new ImagePickerBottomSheet.OptionCallback() {
                    @Override
                    public void onOptionSelected(int option) {
                        if (option == 0) {
                            // Registered before CameraActivity starts so that the taken picture
                            // comes back through onFileEncoded on this fragment.
                            CameraFragment.Companion.setFileUploadCallback(QueryFragment.this);
                            Intent intent = new Intent(activity, CameraActivity.class);
                            intent.putExtra("pageAction", true);
                            startActivity(intent);
                        } else if (option == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Request code 1 must match the check in onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                        }
                    }
                }, null);
                picker.show(activity.getSupportFragmentManager(), picker.getTag());
                break;
            case R.id.img_delete:
                // Only forgets the name and hides the preview, so the next submit sends an empty
                // Attachment.
                attachmentName = "";
                imageCard.setVisibility(View.GONE);
                break;
            case R.id.btnSubmit:
                // Trimmed, so input of only spaces counts as empty.
                String title = titleEdit.getText().toString().trim();
                String message = messageEdit.getText().toString().trim();
                // Checks run in the order type, title, message and stop at the first failure; for
                // example, a chosen type with an empty title shows only the title warning.
                if (queryTypeSpinner.getSelectedItemPosition() == 0) {
                    AppUtils.showSnackbar(rootLayout, "please select query type !!", 1000, getResources().getColor(R.color.warning));
                } else if (title.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Please Enter Title", 1000, getResources().getColor(R.color.warning));
                } else if (message.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Please Enter Message", 1000, getResources().getColor(R.color.warning));
                } else {
                    // The argument order here (user id, type, title, message, attachment) is the
                    // order doInBackground reads params[0] to params[4].
                    new SaveQueryTask().execute(UserDao.getInstance().getUser(activity).getUserId(),
                            queryTypeSpinner.getSelectedItem().toString(), title, message, attachmentName);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked image's file is handled like a camera picture.
            String path = FilePathUtils.getFilePath(activity, data.getData());
            // A null path ends here with no message.
            if (path != null) onFileEncoded(new File(path));
        }
    }

    @Override
    public void onFileEncoded(File imageFile) {
        // The compressed copy is uploaded, not the original; a blank result path skips the upload.
        new ImageCompressTask(imageFile, path -> {
            if (!AppUtils.isBlank(path)) new QueryFileUploadTask().execute(new File(path));
        }).execute();
    }

    /** Uploads the picture (multipart "image") to QueryFileUpload; the answered FileName is the attachment. */
    private class QueryFileUploadTask extends AsyncTask<File, String, String> {
        /**
         * Created in onPreExecute and dismissed first in onPostExecute, whether or not the upload
         * worked.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showProgressDialog(activity);
        }

        @Override
        protected String doInBackground(File... files) {
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(AppUtils.resolveUrl("https://hr.example/hrapi/api/QueryFileUpload"));
                MultipartEntity entity = new MultipartEntity();
                // The file is sent as the single multipart part named image.
                entity.addPart("image", new FileBody(files[0]));
                post.setEntity(entity);
                // Returns the raw response body; any exception, including a network failure,
                // yields null instead.
                return EntityUtils.toString(client.execute(post).getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissSafely(progressDialog);
            try {
                // A null or non-JSON reply, or one without FileName, throws here and falls through
                // to the warning, leaving the previous attachmentName unchanged.
                attachmentName = new JSONObject(result).getString("FileName");
                // Each ~ and the one character after it are removed before the preview URL is
                // built; for example, ~/Uploads/a.jpg becomes Uploads/a.jpg.
                String url = AppUtils.resolveUrl("https://portal.example/" + attachmentName.replaceAll("~.{1}", ""));
                Glide.with(activity).load(url).into(attachmentImage);
                // The card becomes visible only after the name is stored, so a visible card means
                // attachmentName is set.
                imageCard.setVisibility(View.VISIBLE);
                AppUtils.showSnackbar(rootLayout, "File Uploaded Successfully", 1000, getResources().getColor(R.color.success));
            } catch (Exception e) {
                AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getResources().getColor(R.color.warning));
            }
        }
    }

    /** Posts the query to SaveQuery. "Status" true opens ActionDoneFragment; otherwise the Message is shown. */
    private class SaveQueryTask extends AsyncTask<String, String, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the encoding or the post throws, and that null is still handed to
            // onPostExecute.
            String result = null;
            try {
                String charset = StandardCharsets.UTF_8.name();
                // Each value is URL-encoded as UTF-8 into a form body; for example, the title A&B
                // becomes A%26B, so it cannot split the fields.
                String data = "UserId=" + URLEncoder.encode(params[0], charset) + "&QueryType=" + URLEncoder.encode(params[1], charset)
                        + "&Title=" + URLEncoder.encode(params[2], charset) + "&Message=" + URLEncoder.encode(params[3], charset)
                        + "&Attachment=" + URLEncoder.encode(params[4], charset);
                result = AppUtils.postBytes("https://hr.example/hrapi/api/SaveQuery", data.getBytes(StandardCharsets.UTF_8));
                Log.e(TAG, "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissSafely(progressDialog);
            // Passes the raw reply, possibly null, with the Query label to
            // AppUtils.showSaveResult.
            AppUtils.showSaveResult(result, "Query", rootLayout, getParentFragmentManager());
        }
    }
}
