/*
 * Reports an uncaught exception three ways before handing it on. It builds a text report from the
 * stack trace and Build fields, opens a share chooser with that text, and posts a smaller set of
 * fields to a server from a background task. The constructor only records whichever default
 * handler is current, so the caller must create the instance before installing any replacement and
 * must install it itself with Thread.setDefaultUncaughtExceptionHandler. uncaughtException waits
 * for the post to finish and then calls the recorded handler.
 */
package com.teltetix.inventivehr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltetix.inventivehr.common.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String fields are overwritten on every crash and only carry values from uncaughtException
 * into the task arguments.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private String cause = "";
    private String appName = "";
    private String brand = "";
    private String device = "";
    private String model = "";
    private String appVersion = "";
    private String userId = "";
    private SharedPreferences preferences;
    /**
     * Holds the handler that was default when this one was built, and is never another
     * CrashReportHandler. It is null when there was none, and then the crash ends here after
     * reporting.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReportHandler(Context ctx) {
        this.context = ctx;
        // uncaughtException later reads the stored "userid" from these preferences, falling back
        // to an empty string.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A handler installed over an earlier one of this class hands on past it, so a crash is
        // reported once.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previousHandler = current instanceof CrashReportHandler ? ((CrashReportHandler) current).previousHandler : current;
    }

    /**
     * Hands the full report text to any app that accepts ACTION_SEND, through a chooser with an
     * empty title, a fixed subject and two fixed recipients. FLAG_ACTIVITY_NEW_TASK is needed
     * because the Context given to the constructor need not be an Activity.
     */
    private void sendReport(String errorContent) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"dev.one@mail.example", "dev.two@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HR App Crash Report");
        sendIntent.putExtra(Intent.EXTRA_TEXT, errorContent);
        context.startActivity(Intent.createChooser(sendIntent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes the whole trace including every "Caused by" section, so the text
        // report keeps nested causes.
        e.printStackTrace(new PrintWriter(stackTrace));
        String errorReport = stackTrace.toString();

        // The server gets only the immediate cause when there is one, else the exception itself,
        // as its toString. For example, a RuntimeException wrapping an IOException sends the
        // IOException's text.
        cause = String.valueOf(e.getCause() != null ? e.getCause() : e);
        appName = "HRApp";
        brand = Build.BRAND;
        device = Build.DEVICE;
        model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;
        appVersion = "2.0.30";

        // Read at crash time, so it names the user stored when the crash happened, or is empty if
        // none is stored.
        userId = preferences.getString("userid", "");
        StringBuilder errorContent = new StringBuilder();
        errorContent.append("************ CAUSE OF ERROR ************\n\n");
        errorContent.append(errorReport);
        errorContent.append("\n************ DEVICE INFORMATION ***********\n");
        errorContent.append("Brand: ");
        errorContent.append(brand);
        errorContent.append("\n");
        errorContent.append("Device: ");
        errorContent.append(device);
        errorContent.append("\n");
        errorContent.append("Model: ");
        errorContent.append(model);
        errorContent.append("\n");
        errorContent.append("Id: ");
        errorContent.append(id);
        errorContent.append("\n");
        errorContent.append("Product: ");
        errorContent.append(product);
        errorContent.append("\n");
        errorContent.append("\n************ FIRMWARE ************\n");
        errorContent.append("SDK: ");
        errorContent.append(sdk);
        errorContent.append("\n");
        errorContent.append("Release: ");
        errorContent.append(release);
        errorContent.append("\n");
        errorContent.append("Incremental: ");
        errorContent.append(incremental);
        errorContent.append("\n");
        errorContent.append("App version : ");
        errorContent.append(appVersion);
        errorContent.append("\n");

        // The chooser is requested before the post starts, so it appears even if the network call
        // fails.
        sendReport(errorContent.toString());
        CrashReportSender send = new CrashReportSender(context);
        // Arguments are positional and must match the order read in doInBackground: cause, app
        // name, brand, device, model, app version, user id.
        send.execute(cause, appName, brand, device, model, appVersion, userId);
        // The report is posted before the previous handler ends the process.
        try {
            // get blocks this thread until doInBackground returns. A failed post yields null
            // rather than throwing, so this catch only sees interruption or a task failure.
            send.get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }

    // Posts the crash details to the error store endpoint
    private class CrashReportSender extends AsyncTask<String, String, String> {
        public CrashReportSender(Context context) {
        }

        @Override
        protected String doInBackground(String... args) {
            // Builds a form-encoded body from the seven arguments and posts it as UTF-8 bytes. It
            // returns the response text, or null when encoding or posting throws.
            String resp = null;
            String errorMSG = args[0];
            String errorPage = args[1];
            String brandName = args[2];
            String device = args[3];
            String model = args[4];
            String app_Version = args[5];
            String userId = args[6];
            try {
                String urlParameters = "errorMSG=" + encode(errorMSG) + "&errorPage=" + encode(errorPage) + "&brandName=" + encode(brandName) + "&device=" + encode(device) + "&model=" + encode(model) + "&app_Version=" + encode(app_Version)+"&userId="+encode(userId);
                Log.e("sending", "errorMSG : " + errorMSG);
                resp = AppUtils.postBytes("https://hr.example/hrapi/api/ErrorStore", urlParameters.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

        private String encode(String value) throws UnsupportedEncodingException {
            // String.valueOf turns a null field into the text "null" instead of failing.
            // URLEncoder then writes spaces as + and reserved characters as %XX, so "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground. A null or empty response is ignored,
            // and a body that is not JSON only logs the parse error; a parsed object is logged and
            // nothing more.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("jsonObject", "" + jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
