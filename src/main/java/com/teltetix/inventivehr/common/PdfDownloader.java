/*
 * Queues a PDF download through the system DownloadManager into the public Downloads folder. When
 * the completion broadcast for that same download ID arrives, it unregisters its receiver and
 * posts the given folder path to a server delete endpoint on a background task. The receiver is
 * registered on the passed context and stays until the matching completion arrives, so that
 * context must outlive the download. Spaces become %20 in the URL and underscores in the filename.
 */
package com.teltetix.inventivehr.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public class PdfDownloader {

    public static void downloadPdf(final Context context, String url, String filename, final String folderPath){
        DownloadManager downloadmanager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        //use this on the off chance that the url has some spaces in it
        Uri uri = Uri.parse(AppUtils.resolveUrl(url).replaceAll(" ", "%20"));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The cleaned name is used both as the notification title and as the saved file name, with
        // .pdf appended below.
        filename = filename.replace(" ", "_");
        //Set the title of this file.
        request.setTitle(filename);
        //Make this file 'media'
        request.allowScanningByMediaScanner();
        //show the notification, also once the download is complete
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String default_download_path = Environment.DIRECTORY_DOWNLOADS + "/"+ filename + ".pdf";

        String downloads_path = Environment.getExternalStorageDirectory().getPath()+"/"+default_download_path;

        // Builds the full path under external storage as a file URI. For example, the name "Pay
        // Slip" is saved as Download/Pay_Slip.pdf.
        request.setDestinationUri(Uri.parse(String.valueOf(new File(downloads_path).toURI())));
        request.setMimeType("application/pdf");
        request.allowScanningByMediaScanner();
        // The download may run over either Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // The receiver compares incoming broadcasts against the ID that enqueue returns.
        final long downloadId = downloadmanager.enqueue(request);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {


                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Other downloads send the same completion action, so this ID check filters
                    // them out.
                    if (referenceId == downloadId) {
                        // Each call registers one receiver, and it is removed only on its own
                        // download's broadcast.
                        context.unregisterReceiver(this);
                        // The server-side delete for folderPath is requested only after this
                        // download's completion broadcast.
                        new PayslipDeleteTask(ctxt).execute(folderPath);
                    }

                }
            }
        };


        context.registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Posts "FolderPath=" followed by the path as UTF-8 bytes through AppUtils.postBytes and logs
     * the reply. Any exception is printed and the result stays null.
     */
    private static class PayslipDeleteTask extends AsyncTask<String, String, String> {


        public PayslipDeleteTask(Context context) {
            WeakReference<Context> contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try{
                // params[0] is the folder path that was passed to execute.
                String content = "FolderPath="+params[0];
                result = AppUtils.postBytes("https://hr.example/hrapi/api/PayslipFileDelete", content.getBytes(StandardCharsets.UTF_8));
                Log.e("TAG", "Result : " + result);

            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
}
