/*
 * Copies a picked image into an "inventia" folder under the app's internal files directory. When
 * the copy is larger than 200 KB, the code shrinks it step by step and rewrites it with its EXIF
 * rotation applied. The final path goes to the UploadCallback on the UI thread: the copy's path,
 * or null after a failed copy. path and sourceFile start as the original file and switch to the
 * copy once it is written, so later steps touch only the copy.
 */
package com.teltetix.inventivehr.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltetix.inventivehr.MyApplication;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.callback.UploadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ImageCompressTask extends AsyncTask<Void,Void,String> {

    private File sourceFile;
    private UploadCallback callback;
    private String path;
    /**
     * Starting edge for resizing, lowered by 100 on each pass of the shrink loop.
     */
    private int width = 500;
    private int height = 500;

    public ImageCompressTask(File sourceFile, UploadCallback callback){
        this.path = sourceFile.getAbsolutePath();
        this.sourceFile = sourceFile;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        // When the source is missing, nothing is copied and the original path is returned
        // unchanged.
        if(sourceFile.exists() && path != null) {

            Context context = MyApplication.getContext().getApplicationContext();
            File cache = context.getFilesDir();

            // Only this file's name is used, to name the copy.
            File file = MyApplication.getContext().getApplicationContext().getExternalFilesDir(path);

            final File rootFolder = new File(cache, "inventia");
            if (!rootFolder.exists()) {
                rootFolder.mkdirs();
            }
            // Copy the image into the app's private "inventia" folder
            try {

                FileInputStream inStream = null;
                File destFile = new File(rootFolder.getPath() + "/" + file.getName());
                inStream = new FileInputStream(sourceFile);

                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = new FileOutputStream(destFile).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inStream.close();

                inChannel.close();
                outChannel.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                // No path is handed on for a copy that failed.
                return null;
            }

            // Rebuilds the copy's path in the same inventia folder so that path and sourceFile now
            // point at the copy.
            File destFile = new File(MyApplication.getContext().getFilesDir().getAbsolutePath() + "/inventia/" + file.getName());
            this.path = destFile.getPath();
            this.sourceFile = destFile;

            // Integer division truncates, so a 205,000-byte file gives 200 and is left as it is.
            // Shrinking starts at 205,824 bytes, which is 201 KB.
            if ((destFile.length() / 1024) > 200) {
                // Rotation is read from the copy before any resize rewrites it, and is applied
                // once after the loop.
                int rotation = AppUtils.getExifRotation(path);

                // Shrink the image until the file is at most 200 KB, or down to 100 x 100
                while (((sourceFile.length()) / 1024) > 200 && width > 0) {
                    // For example, a 900 KB copy is resized to 500 x 500, then 400 x 400 and so on
                    // while it stays above 200 KB. After the 100 x 100 pass, width is 0 and the
                    // loop stops whatever the size.
                    AppUtils.resizeImageFile(path, width, height);
                    width -= 100;
                    height -= 100;
                }
                try {
                    File myFile = new File(this.path);
                    Bitmap bitmap = AppUtils.decodeBitmap(path);
                    bitmap = AppUtils.rotateBitmap(bitmap, rotation);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The rotated bitmap is re-encoded as JPEG at quality 100 and written over the
                    // resized copy.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(myFile);
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    // A failure here leaves the resized, unrotated copy in place, and its path is
                    // still returned.
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(null != callback){
            // s is null after a failed copy.
            callback.onResult(s);
        }
    }
}
