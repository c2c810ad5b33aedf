/*
 * Static helpers for an Android app, grouped around a few shared paths rather than one object.
 * Network calls go through postJson or postBytes, which first pass the URL through resolveUrl (it
 * reads the ServerUrl setting) and then read a status-200 reply with readStream; showSaveResult
 * turns such a reply into a fragment or a snackbar. Every preference helper opens the same private
 * SharedPreferences file, "MyPrefsFile", through MyApplication.getContext(), so that context must
 * exist before any of them runs. Date helpers convert between fixed SimpleDateFormat patterns,
 * mostly "dd-MM-yyyy" and "dd-MMM-yyyy", and the image helpers decode, scale, rotate and overwrite
 * picture files in place. The class holds no state besides its log tag.
 */
package com.teltetix.inventivehr.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.teltetix.inventivehr.CrashReportHandler;
import com.teltetix.inventivehr.MyApplication;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.fragments.ActionDoneFragment;
import com.teltetix.inventivehr.model.DailyReport;
import com.teltetix.inventivehr.model.ReportRow;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; nothing here creates or needs an instance.
 */
public class AppUtils {


    /**
     * Returns a value from 0 up to maxValue - 1; a maxValue of zero or less makes nextInt throw
     * IllegalArgumentException. A new Random is created on each call.
     */
    public static int randomInt(int maxValue) {
        Random rand = new Random();
        return rand.nextInt(maxValue);
    }







    /**
     * Tag for the log lines that resizeBitmapToFit, the POST helpers and the JSON builders write.
     */
    private static String logTag = "n";

    /**
     * Maps the EXIF orientation of the file to clockwise degrees: 90, 180 or 270. Normal, unknown,
     * mirrored and transposed values all give 0, since no case matches them. A file that cannot be
     * read also gives 0. The result suits rotateBitmap.
     */
    public static int getExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays 0 when exif is null; 0 matches no case below, so rotate is 0.
        int orientation=0;
        if (exif != null)
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        return rotate;
    }

    /**
     * Scales only when a side exceeds its limit; otherwise it returns the same Bitmap object. The
     * stretch arguments multiply the side that is fixed. As resizeImageFile calls it,
     * stretchByWidth holds width/height and stretchByHeight holds height/width, so the aspect
     * ratio is kept. Example, 4000x3000 with limits of 1000: this is landscape, so the new width
     * is min(1000, 3000) = 1000 and the height is 1000 * 0.75 = 750. A 3000x4000 picture gives
     * height 1000 and width 750. The original bitmap is not recycled here.
     */
    public static Bitmap resizeBitmapToFit(final Bitmap originalBitmap, int width, int height, double stretchByWidth, double stretchByHeight, int max_height, int max_width) {
        Bitmap temp = originalBitmap;
        if (width > max_width || height > max_height) {
            Log.v(logTag, String.format("RESIZING bitmap FROM %sx%s ", width, height));

            // Equal width and height take the else path, so a square is sized through its height
            // limit.
            if (width > height) {
                // landscape
                temp = scaleBitmapByHeight(originalBitmap, max_width, height, stretchByHeight);
            } else {
                // portrait or square
                temp = scaleBitmapByWidth(originalBitmap, max_height, height, stretchByWidth);
            }

            Log.v(logTag, String.format("RESIZED bitmap TO %sx%s ", temp.getWidth(), temp.getHeight()));
        }
        return temp;
    }

    /**
     * Returns null when the key was never written; after the clear helpers run, their keys hold ""
     * instead.
     */
    public static String getStringPref(String key) {
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }
    /**
     * Sends data as a UTF-8 JSON body and returns the reply body only for status 200. Any other
     * status, a bad URL, a timeout or any other exception is logged and gives null, so callers
     * cannot tell these cases apart. An empty 200 reply gives "".
     */
    public static String postJson(String url,String data) {
        HttpURLConnection urlConnection = null;
        String results = null;
        try {
            // The length header below uses this byte count, which differs from data.length() once
            // the text has non-ASCII characters.
            byte[] postDataBytes = data.getBytes(StandardCharsets.UTF_8);

            // resolveUrl can swap the scheme and host for the ServerUrl setting, so the host the
            // caller wrote may not be the one contacted.
            URL requestUrl = new URL(resolveUrl(url));
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            // Connect timeout in milliseconds; it covers only opening the connection, not reading
            // the reply.
            urlConnection.setConnectTimeout(200000);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("content-length", String.valueOf(postDataBytes.length));
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Asks the server for an uncompressed body, so the stream read below is the raw text.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");

            // The body must be written before getResponseCode, because that call finishes and
            // sends the request.
            urlConnection.getOutputStream().write(postDataBytes);
            int code = urlConnection.getResponseCode();

            // Only 200 counts as success; a 201 or 204 reply also returns null.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream instream = new BufferedInputStream(urlConnection.getInputStream());
                // Convert input stream to string
                results = readStream(instream);
            }
            // Sits inside the try, so it is skipped whenever an exception is thrown above.
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            Log.d(AppUtils.logTag, "MalformedURLException : " + e.getMessage());
        } catch (ProtocolException e) {
            Log.d(AppUtils.logTag, "ProtocolException : " + e.getMessage());
        } catch (IOException e) {
            Log.d(AppUtils.logTag, "IOException : " + e.getMessage());
        } catch (Exception e) {
            Log.d(AppUtils.logTag, "Exception : " + e.getMessage());
        }

        return results;
    }

    /**
     * Joins the lines with their line breaks removed, so a multi-line reply comes back as one
     * line. It decodes with the platform default charset, which is UTF-8 on Android. An
     * IOException midway returns what was read so far. The stream is closed in every case, so the
     * caller must not reuse it.
     */
    public static String readStream(InputStream inputStream) {
        String text = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        try {
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                builder.append(tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        text = builder.toString();
        return text;
    }
    /**
     * duration is in milliseconds or a Snackbar LENGTH_ constant; it is unboxed, so it must not be
     * null. The text view is found through the snackbar_text id, and the typeface is loaded from
     * the app's assets on every call.
     */
    public static void showSnackbar(View parentView, String msg, Integer duration, int bgcolor) {

        Snackbar sBar = Snackbar.make(parentView, msg, duration);

        View view = sBar.getView();
        TextView textSnack = view.findViewById(R.id.snackbar_text);
        Typeface typeface = Typeface.createFromAsset(parentView.getContext().getAssets(), "fonts/os_medium.ttf");
        textSnack.setTypeface(typeface);
        textSnack.setTextSize(14);
        view.setBackgroundColor(bgcolor);
        sBar.show();
    }


    /**
     * From KitKat on, reads the system location mode and treats any mode but off as enabled; a
     * missing setting counts as disabled. Older versions count location as on when the
     * allowed-providers list is non-empty.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Treats null, whitespace-only text and the literal text "null" in any case, padded or not, as
     * blank, so " NULL " is blank. toTitleCase relies on this.
     */
    public static boolean isBlank(String text) {
        return (text == null || text.trim().isEmpty() || text.trim().equalsIgnoreCase("null"));
    }

    /**
     * A network that is still connecting counts as available, so true does not promise a usable
     * connection. With no active network getActiveNetworkInfo gives null, and the method returns
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return (activeInfo != null && activeInfo.isConnectedOrConnecting());
    }

    /**
     * matches needs the whole string to fit: exactly ten digits, the first one 6 to 9. A leading
     * +, a country code, spaces or an eleventh digit all fail. On failure a red snackbar is shown
     * on vw for 1000 ms and false is returned; success shows nothing.
     */
    public static boolean validateMobileNumber(View vw, String mobileNumber) {
        String expression = "[6-9][0-9]{9}";
        boolean isValid = mobileNumber.matches(expression);
        if (isValid) {

        } else {

            showSnackbar(vw, "Not Valid Mobile Number", 1000, Color.parseColor("#ff0000"));


        }
        return isValid;

    }



    /**
     * Posts raw bytes that the caller has already form-encoded; nothing here encodes them. It
     * returns the same way as postJson: the body for status 200, otherwise null, with exceptions
     * logged.
     */
    public static String postBytes(String url, byte[] data) {
        HttpURLConnection urlConnection = null;
        String results = null;
        try {
            URL requestUrl = new URL(resolveUrl(url));
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(200000);
            // The charset goes in its own header, not as part of Content-Type.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            // getResponseCode below finishes and sends the bytes written to this stream.
            OutputStream os = urlConnection.getOutputStream();
            os.write(data);

            int code = urlConnection.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream instream = new BufferedInputStream(urlConnection.getInputStream());
                // Convert input stream to string
                results = readStream(instream);
            }
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            Log.d(AppUtils.logTag, "MalformedURLException : " + e.getMessage());
        } catch (ProtocolException e) {
            Log.d(AppUtils.logTag, "ProtocolException : " + e.getMessage());
        } catch (IOException e) {
            Log.d(AppUtils.logTag, "IOException : " + e.getMessage());
        } catch (Exception e) {
            Log.d(AppUtils.logTag, "Exception : " + e.getMessage());
        }
        return results;
    }

    // 13-06-2016 -> 13-Jun-2016
    public static String convertNumericDateToDisplay(String dateString) {
        // Parsing uses English, but the output pattern below has no Locale, so the month
        // abbreviation follows the device's default language. Any failure, including a null or
        // badly formed string, returns null. The parser is lenient, so a day 32 rolls into the
        // next month instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date date = null;
        String outputString = null;
        try {
            date = sdf.parse(dateString);
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            outputString = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputString;
    }

    // 13-Jun-2016 -> 13-06-2016
    public static String convertDisplayDateToNumeric(String dateString) {
        // The month name is parsed in English and the output has only digits, so only the parse
        // side depends on language. Failure gives null, and toDayMonthYear passes that on
        // unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;
        String outputString = null;
        try {
            date = sdf.parse(dateString);
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            outputString = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputString;
    }

    /**
     * Pads only one-character values: "5" gives "05", while "12" and "123" are unchanged. Null or
     * empty gives null, which string concatenation in normalizeDate turns into the text "null".
     */
    public static String padTwoDigits(String value) {
        if (value == null || value.isEmpty())
            return null;

        if (value.length() == 1)
            value = "0" + value;

        return value;
    }

    // "d/m/yy hh:mm" -> "dd-mm-20yy hh:mm", "yyyy-mm-dd" -> "dd-mm-yyyy"
    public static String normalizeDate(String value) {
        // Slash input is read as day/month/year and keeps that order; dash input is read as
        // year-month-day and is reversed. Both give "dd-mm-" followed by the year, so "yyyy-5-7"
        // becomes "07-05-yyyy". Input with neither separator, or without exactly three parts, is
        // returned as given.
        if (value == null || value.isEmpty())
            return value;

        String[] parts;
        if (value.contains("/")) {
            parts = value.split("/");
            if (parts.length != 3)
                return value;
            // The third slash part may carry a time after the year, so it goes through
            // normalizeYearAndTime instead of padTwoDigits.
            return padTwoDigits(parts[0]) + "-" + padTwoDigits(parts[1]) + "-" + normalizeYearAndTime(parts[2]);
        }

        if (!value.contains("-"))
            return value;
        parts = value.split("-");
        if (parts.length != 3)
            return value;
        // padTwoDigits leaves a four-digit year unchanged, and a two-digit year stays two digits
        // here; only the slash form adds "20".
        return padTwoDigits(parts[2]) + "-" + padTwoDigits(parts[1]) + "-" + padTwoDigits(parts[0]);
    }

    // Splits the year from the hour ("2016 9:30", also written "20169:30" or "169:30"; the space
    // is dropped first) and pads the time parts; a trailing AM/PM part is folded into the hour.
    private static String normalizeYearAndTime(String value) {
        // Without a colon, only a two-character year is widened, so "yy" becomes "20yy"; any other
        // value comes back unchanged.
        if (value == null || value.isEmpty())
            return value;

        if (value.contains(":")) {
            // Only the first space is removed, which joins the year and hour. A later space, such
            // as one before a trailing AM/PM, stays inside its part.
            String[] parts = value.replaceFirst(" ", "").split(":");
            String year = parts[0];
            String hour = "";
            // A first part of one or two characters is taken as the year alone. The hour then
            // stays "", which padTwoDigits turns into null, so the result contains "null".
            if (parts[0].length() > 2) {
                // More than four characters: the first four are the year and the rest is the hour.
                // Three or four characters: the first two are a short year, widened with "20", and
                // the rest is the hour. So "yy9" gives year "20yy" and hour "9", and "yy10" gives
                // hour "10".
                if (parts[0].length() > 4) {
                    year = parts[0].substring(0, 4);
                    hour = parts[0].substring(4, parts[0].length());
                } else {
                    year = "20" + parts[0].substring(0, 2);
                    hour = parts[0].substring(2, parts[0].length());
                }
                String last = parts[parts.length - 1];
                // Applies only when the last colon part is exactly "AM" or "PM", with no digits or
                // space in it. PM adds 12 through toInt, so hour "3" becomes "15" and "12" becomes
                // "24"; a non-numeric hour counts as 0 and gives "12". The AM/PM part is then
                // emptied so the loop below skips it.
                if (last.equals("AM") || last.equals("PM")) {
                    if (last.equals("PM"))
                        hour = String.valueOf(toInt(hour) + 12);
                    parts[parts.length - 1] = "";
                }
            }
            // Example: "yy9:5" gives year "20yy" and hour "9", and ends as "20yy 09:05" once the
            // minutes are padded.
            String result = year + " " + padTwoDigits(hour);
            // Empty parts are skipped, so no colon is written before a removed AM/PM.
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].length() > 0) {
                    if (parts[i].length() == 1)
                        parts[i] = padTwoDigits(parts[i]);
                    result = result + ":" + parts[i];
                }
            }
            value = result;
        } else if (value.length() == 2) {
            value = "20" + value;
        }
        return value;
    }

    /**
     * Keys the back stack by the fragment's class name. If an entry with that name exists,
     * popBackStackImmediate pops down to it, keeping that entry because the flags are 0, and
     * returns true. The fragment passed in is then dropped, along with any arguments set on it.
     * Otherwise the container's content is replaced and the transaction is recorded under that
     * name. A null fragment does nothing.
     */
    public static void addFragmentOnce(Fragment fragment, FragmentManager fm, int container) {
        if (fragment != null) {
            String TAG = fragment.getClass().getName();
            if (!fm.popBackStackImmediate(TAG, 0)) {
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(container, fragment);
                ft.addToBackStack(TAG);
                // commitAllowingStateLoss lets this run after the activity has saved its state, at
                // the cost that the change can be lost when the activity is restored.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Writes "" and 0 instead of removing keys, so getStringPref then returns "" rather than null,
     * and getIntPref returns 0, the same as a key never set.
     */
    public static void clearSavedFilters() {
        AppUtils.setStringPref("Savefromdate", "");
        AppUtils.setStringPref("Saveduedate", "");
        AppUtils.setIntPref("RECURRENCEID", 0);
        AppUtils.setIntPref("STATUSID", 0);
        AppUtils.setIntPref("ASSIGNBYID", 0);
        AppUtils.setIntPref("ASSIGNTOID", 0);
        AppUtils.setStringPref("SaveEtTitleAgenda", "");
    }

    /**
     * Resets the string forms of the filters plus the date and title keys it shares with
     * clearSavedFilters. It leaves the int ids that clearSavedFilters zeroes untouched.
     */
    public static void clearAssignmentPrefs() {
        AppUtils.setStringPref("ASSIGNMENTTYPENAME", "");
        AppUtils.setStringPref("recurrence", "");
        AppUtils.setStringPref("assignby", "");
        AppUtils.setStringPref("assignto", "");
        AppUtils.setStringPref("status", "");
        AppUtils.setStringPref("SaveEtTitleAgenda", "");
        AppUtils.setStringPref("Savefromdate", "");
        AppUtils.setStringPref("Saveduedate", "");
    }


    /**
     * Adds the fragment to the container on top of whatever is there, without removing anything
     * and without a back-stack entry. Any exception from commit is swallowed, such as
     * IllegalStateException after the state is saved, and the fragment is then not shown.
     */
    public static void replaceFragment(Fragment fragmentwithoutTag, FragmentManager fm, int container) {
        if (fragmentwithoutTag != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(container, fragmentwithoutTag);
                ft.commit();
            } catch (Exception e) {
            }
        }
        }


    /**
     * Used for landscape pictures: the new width is the smaller of maxWidth and the picture
     * height, and the new height is that width times stretchByHeight. Filtering is on.
     */
    private static Bitmap scaleBitmapByHeight(final Bitmap originalBitmap, int maxWidth,int height ,double stretchByHeight) {

        int lowerDimension = Math.min(maxWidth,height);

        return Bitmap.createScaledBitmap(originalBitmap, lowerDimension, (int) (lowerDimension * stretchByHeight), true);
    }

    /**
     * Used for portrait and square pictures: the new height is the smaller of maxHeight and the
     * picture height, and the new width is that height times stretchByWidth. The cast truncates,
     * so 1000 * 0.75 stays 750 but 1000 * 0.6667 becomes 666.
     */
    private static Bitmap scaleBitmapByWidth(final Bitmap originalBitmap, int maxHeight, int height, double stretchByWidth) {

        int lowerDimension = Math.min(maxHeight,height);

        return Bitmap.createScaledBitmap(originalBitmap, (int) (lowerDimension * stretchByWidth), lowerDimension, true);
    }

    /**
     * Inflates dialog_simple into an AlertDialog. Touches outside are ignored, so the OK button
     * closes it. The back key still cancels it, since the dialog stays cancelable.
     */
    public static void showSimpleDialog(Context ct, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ct);
        LayoutInflater inflater = LayoutInflater.from(ct);
        View dialog = inflater.inflate(R.layout.dialog_simple, null);
        TextView tv_dialog = dialog.findViewById(R.id.txtdialogMsg);
        tv_dialog.setText(msg);
        TextView txtTitle = dialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        builder.setView(dialog);
        final Button btnOK = dialog.findViewById(R.id.btnDialogOk);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Works out a BitmapFactory sample size from the bounds in options, which must come from a
     * decode with inJustDecodeBounds set. The ratio for each side is rounded and the smaller one
     * is taken. It is then raised until the sampled pixel count is at most twice the requested
     * area. Example: a 4000x3000 image asked for 680x510 gives round(5.88) = 6 on both sides;
     * 12,000,000 / 36 is about 333,333, under the cap of 693,600, so 6 is returned. The result is
     * always at least 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;

        // With both sides within the request the size stays 1, and the loop below then finds the
        // pixel count already under its cap.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);

            final int halfWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(halfHeight, halfWidth);

        }

        final float totalPixels = width * height;


        final float totalReqPixelsCap = reqWidth * reqHeight * 2;


        // Each step divides the pixel count by the square of the sample size, so 6 keeps 1/36 of
        // the pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {

            inSampleSize++;

        }

        return inSampleSize;

    }

    /**
     * Appends a single asterisk to the label and colours only that character; the label text keeps
     * the view's own colour.
     */
    public static Spannable makeRequiredLabel(String labelString) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int asteriskStart;
        builder.append(labelString);

        asteriskStart = builder.length();
        builder.append("*");
        // Exclusive-exclusive marks mean text inserted right before or after the asterisk does not
        // take the red colour.
        int asteriskEnd = builder.length();

        // The appended asterisk is shown in red.

        builder.setSpan(new ForegroundColorSpan(Color.RED), asteriskStart, asteriskEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * A substring test on the lower-cased input, so a bare extension or a full file name both
     * work, and "REPORT.PDF" matches. Any string containing ".doc" matches, ".docx" included, and
     * ".xls" also covers ".xlsx". A null argument throws NullPointerException.
     */
    public static boolean isDocumentFile(String ext) {
        return ext.toLowerCase().contains(".txt") || ext.toLowerCase().contains(".doc")
                || ext.toLowerCase().contains(".docx") || ext.toLowerCase().contains(".xlsx")
                || ext.toLowerCase().contains(".pdf") || ext.toLowerCase().contains(".xls");

    }

    /**
     * Decodes the file, shrinks it with resizeBitmapToFit and writes the result back over the same
     * path as PNG. Every exception is swallowed. An unreadable file makes decodeBitmap return
     * null, the next line then throws, and the file stays as it was. The quality value 80 is
     * ignored for PNG, which is lossless.
     */
    public static void resizeImageFile(String selectedImagePath, int max_height, int max_width) {
        try {
            Bitmap bitmap = null;
            bitmap = decodeBitmap(selectedImagePath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The two ratios are passed in this order, so resizeBitmapToFit receives width/height
            // as stretchByWidth and height/width as stretchByHeight.
            double stretchByHeight = width * 1.0 / height;
            double stretchByWidth = height * 1.0 / width;
            bitmap = resizeBitmapToFit(bitmap, width, height, stretchByHeight, stretchByWidth, max_height, max_width);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The file is opened, and so truncated, only after compressing into memory has
            // finished.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            FileOutputStream fos = new FileOutputStream(selectedImagePath);
            fos.write(bos.toByteArray());
            fos.close();

        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the image at the given path with a JPEG no larger than 680 pixels on either side,
     * turned upright from its EXIF tag, and returns the same path. It reads only the bounds first
     * and picks target dimensions that keep the aspect ratio. It then decodes a subsampled copy
     * with calculateInSampleSize and draws that copy, stretched, into a new RGB_565 bitmap of
     * exactly the target size. The path must name a decodable image, since the drawing step uses
     * the decoded bitmap.
     */
    public static String compressImage(String imageUri) {

        float maxHeight = 680;
        float maxWidth = 680;
        Bitmap scaledBitmap = null, bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        //  by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //  you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imageUri, options);

        // After the bounds-only decode these hold the full image size, and the returned bitmap is
        // null.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Width over height: below 1 is portrait, above 1 landscape, exactly 1 square.
        float imgRatio = (float) actualWidth / actualHeight;

        //  width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Example, a 3000x4000 portrait: the ratio becomes 680/4000 = 0.17, the width 3000 *
            // 0.17 = 510 and the height 680. A 4000x3000 landscape gives 680x510, and any square
            // larger than 680 gives 680x680.
            if (imgRatio < 1) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 1) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        //  setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //  inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //  this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // An OutOfMemoryError is only printed; bitmap then keeps the null from the bounds-only
        // decode.
        try {
            //  load the bitmap from its path
            bitmap = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        // RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas come out
        // opaque.
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, options.outWidth and outHeight hold the subsampled size, so these
        // ratios stretch the decoded copy up or down to exactly the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling around the centre point, together with drawing the bitmap centred on that same
        // point below, makes the copy fill the target from edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        // The subsampled source is recycled once drawn; only scaledBitmap is used from here on.
        if (bitmap != null) {
            bitmap.recycle();
        }

        ExifInterface exif;
        try {
            exif = new ExifInterface(imageUri);

            // The tag is read from the original file, which has not yet been overwritten at this
            // point.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Any other orientation leaves the matrix at identity.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // The rotation builds a new bitmap, so for 90 and 270 degrees the width and height
            // swap.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;

        try {
            // Opening the stream truncates the original file; the JPEG at quality 80 is then
            // written over it.
            out = new FileOutputStream(imageUri);

            //  write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, so callers cannot detect a failure from
        // it.
        return imageUri;
    }


    /**
     * ARGB_8888 keeps full colour and alpha at four bytes per pixel. decodeFile returns null for a
     * missing or undecodable file instead of throwing, so callers get null.
     */
    public static Bitmap decodeBitmap(String filePath) {
        Bitmap b = null;
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            b = BitmapFactory.decodeFile(filePath, bitmapOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getStringPref already sees the new value.
     */
    public static void setStringPref(String key, String value) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    /**
     * Replaces the process-wide default handler for uncaught exceptions, on every thread, with a
     * CrashReportHandler; only context is passed to it.
     */
    public static void setCrashHandler(Context context, String app_name, String email) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(context));
    }
    /**
     * Returns a new, filtered bitmap turned clockwise by degree; for 90 or 270 its width and
     * height are swapped. The source is left as is, so the caller decides whether to recycle it.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * A missing key gives false.
     */
    public static boolean getBooleanPref(String key) {
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static void setBooleanPref(String key, boolean value) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    /**
     * Sets a vertical LinearLayoutManager and the adapter. setHasFixedSize(true) tells the list
     * that item changes do not change its own size, which holds only while its layout size does
     * not depend on the content.
     */
    public static void setupRecyclerView(Context context, RecyclerView rView, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rView.setLayoutManager(linearLayoutManager);
        rView.setHasFixedSize(true);
        rView.setAdapter(adapter);
    }

    /**
     * "hh:mm" as hours, the minutes counting as sixtieths: "1:30" is 1.5. A time without minutes
     * is whole hours.
     */
    public static double timeToHours(String time) {
        // Empty or non-numeric parts count as 0 through parseDoubleSafe, so "x:30" gives 0.5; a
        // third part, such as seconds, is ignored.
        String[] hm = time.split(":");
        return parseDoubleSafe(hm[0]) + (hm.length > 1 ? parseDoubleSafe(hm[1]) / 60 : 0);
    }

    /**
     * decimalHours must already be a decimal number. In clockTime, "hh:mm" becomes "hh.mm", so
     * minutes count as hundredths, e.g. "8.5" minus "2:30" = 8.5 - 2.30 = "6.2". The result has at
     * most two decimals and is "" if either value fails to parse.
     */
    public static String subtractTimeStrings(String decimalHours, String clockTime) {
        // Subtract Times
        String difference = "";
        try {
            String dottedTime = clockTime.replace(":", ".");
            double timeTotalHrsMins = Double.parseDouble(decimalHours) - Double.parseDouble(dottedTime);

            // "#.##" keeps at most two decimals and drops trailing zeros, so 6.20 prints as "6.2"
            // and 3.0 as "3". DecimalFormat uses the device locale's symbols, so the decimal
            // separator may be a comma.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            difference = decimalFormat.format(timeTotalHrsMins);
        } catch (Exception e) {
            e.printStackTrace();
            difference = "";
        }

        return difference;
    }

    // Returns the difference when the first value is greater, otherwise the second value.
    public static String getDifferenceIfGreater(String first, String second) {
        // Example: "5" and "3" give "2.0", since Double.toString always shows a decimal part; "3"
        // and "5" return "5" exactly as passed. Either value failing to parse gives "".
        try {
            double firstValue = Double.parseDouble(first);
            double secondValue = Double.parseDouble(second);
            if (firstValue > secondValue) {
                second = Double.toString(firstValue - secondValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            second = "";
        }
        return second;
    }

    /**
     * Counts both end days: the same date twice gives 1, and consecutive dates give 2. Integer
     * division of the millisecond gap truncates before the 1 is added. Month names are parsed in
     * the device's default language. An empty string or a parse failure leaves days at 0.
     */
    public static int daysBetween(String strfrom_date, String strto_date) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy");
        float days = 0;

        if (strfrom_date != "" && strto_date != "") {
            try {
                Date date1 = myFormat.parse(strfrom_date);
                Date date2 = myFormat.parse(strto_date);
                long diff = date2.getTime() - date1.getTime();
                days = (diff / (1000 * 60 * 60 * 24)) + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return Math.round(days);
    }

    /**
     * Title-cases the first non-space character of each word with Character.toTitleCase and
     * lower-cases the rest; whitespace is kept as is. "hELLO  wORLD" gives "Hello  World". Blank
     * input, including "null", gives null.
     */
    public static String toTitleCase(String str) {
        if (isBlank(str)) return null;
        StringBuilder sb = new StringBuilder(str);
        int sbLenth = sb.length();
        boolean cap = true;

        for (int i = 0; i < sbLenth; i++) {
            char c = sb.charAt(i);

            // Whitespace met while waiting for a word start is skipped, so leading and repeated
            // spaces do not use up the capital.
            if (cap && Character.isWhitespace(c)) {
                continue;
            }
            if (cap) {
                sb.setCharAt(i, Character.toTitleCase(c));
                cap = false;
            } else if (Character.isWhitespace(c)) {
                cap = true;
            }
            else
                sb.setCharAt(i, Character.toLowerCase(c));
        }

        return sb.toString();

    }

    /**
     * Any exception from dismiss is ignored, including one from a null dialog or a dialog whose
     * window is already gone.
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {

        }
    }

    /**
     * Pads day and month to two digits with English digits and writes the year as given:
     * formatDate(5, 3, y) gives "05-03-" followed by y. The month is written as passed, so a
     * 0-based Calendar month must be shifted by the caller.
     */
    public static String formatDate(int day, int month, int year) {
        return String.format(Locale.ENGLISH, "%02d", day) + "-" + String.format(Locale.ENGLISH, "%02d", (month)) + "-" + year;
    }

    /**
     * The caller keeps the returned dialog and closes it, for example with dismissSafely; neither
     * the back key nor an outside touch closes it.
     */
    public static Dialog showProgressDialog(Context ctx) {
        Dialog dialog = new ProgressDialog(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // A transparent background, so only the inflated layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // show comes first because the dialog builds its own layout when first shown;
        // setContentView afterwards replaces that layout with layout_dialog_h.
        dialog.show();
        dialog.setContentView(inflater.inflate(R.layout.layout_dialog_h, null));
        ProgressBar mProgressbar
                = dialog.findViewById(R.id.progressBar);
        return dialog;
    }

    /**
     * Today's date in the device time zone, as "dd-MM-yyyy".
     */
    public static String getTodayNumeric() {
        Date today = new Date();
        return formatNumericDate(today);
    }

    /**
     * SimpleDateFormat.format throws on a null date; that is caught here and null is returned.
     */
    public static String formatNumericDate(Date date) {
        String outputString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            outputString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return outputString;
    }

    /**
     * Counts only the gap, so the same day gives 0. Times of day are dropped by rebuilding both
     * dates at midnight before subtracting. A date that does not parse also gives 0.
     */
    public static int daysBetweenDates(String strfrom_date, String strto_date) {
        // Month names are parsed in English, unlike daysBetween, and the count does not include
        // both end days.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = myFormat.parse(strfrom_date);
            date2 = myFormat.parse(strto_date);

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        int y1 = cal1.get(Calendar.YEAR);
        int m1 = cal1.get(Calendar.MONTH);
        int d1 = cal1.get(Calendar.DATE);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int y2 = cal2.get(Calendar.YEAR);
        int m2 = cal2.get(Calendar.MONTH);
        int d2 = cal2.get(Calendar.DATE);

        // clear() resets every field, the hour included, so set(y, m, d) yields midnight of that
        // day.
        Calendar date1_dummy = Calendar.getInstance();
        Calendar date2_dummy = Calendar.getInstance();
        date1_dummy.clear();
        date1_dummy.set(y1, m1, d1);
        date2_dummy.clear();
        date2_dummy.set(y2, m2, d2);

        long diff = date2_dummy.getTimeInMillis() - date1_dummy.getTimeInMillis();
        // The cast truncates the float division, and a first date later than the second gives a
        // negative count.
        float dayCount = diff / (24 * 60 * 60 * 1000.0f);
        return (int) dayCount;

    }


    /**
     * "dd-MMM-yyyy" with English month abbreviations.
     */
    public static String getTodayDisplay() {
        Date today = new Date();
        return formatDisplayDate(today);
    }

    /**
     * Full weekday and month names in English with a two-digit day, as in "Monday, January 05,
     * yyyy"; parseFullDate reads the same pattern back.
     */
    public static String formatFullDate(Date date) {
        String outputString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
            outputString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return outputString;
    }

    /**
     * Same pattern as formatFullDate without the year.
     */
    public static String formatWeekdayDate(Date date) {
        String outputString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH);
            outputString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return outputString;
    }


    public static String formatDisplayDate(Date date) {
        String outputString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            outputString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return outputString;
    }

    // 13-Jun-2016 -> Date
    public static Date parseDisplayDate(String dateValue) {
        // Returns null when the text does not parse; lenient parsing lets an out-of-range day roll
        // over, as in convertNumericDateToDisplay.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(dateValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public static Date parseFullDate(String dateValue) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(dateValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    // 13-Jun-2016 -> millis
    public static long parseDisplayDateMillis(String dateString) {
        // No Locale here, so month names follow the device language. A parse failure gives 0,
        // which is the same value as the epoch instant, so the two cannot be told apart.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        long millis = 0;
        try {
            date = sdf.parse(dateString);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    // 13-06-2016 -> millis
    public static long parseNumericDateMillis(String dateString) {
        // Digits only, so the locale does not matter; failure gives 0. The result is local
        // midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        long millis = 0;
        try {
            date = sdf.parse(dateString);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    /**
     * Expects text like "Mon, Jan 05, yyyy | 09:30AM": a 12-hour clock with the AM/PM marker right
     * after the minutes, in English. Failure gives null.
     */
    public static Date parseDateTime(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy | hh:mma", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * Returns null for a null report. The time is split at the colon into TIME_HH and TIME_MM,
     * both sent as strings; a time without a colon sends "00" minutes. If a put throws, the log
     * records the partly filled object, and that object is still returned.
     */
    public static JSONObject buildDailyReportJson(Context ctx, DailyReport report) {
        JSONObject jsonObject = null;
        if (report != null) {
            try {
                jsonObject = new JSONObject();
                String[] tempTime = report.getTime().split(":");
                jsonObject.put("Id", report.getId());
                jsonObject.put("ProjectId", report.getProjectId());
                jsonObject.put("TaskId", report.getTaskId());
                jsonObject.put("TIME_HH", tempTime[0]);
                jsonObject.put("TIME_MM", tempTime.length > 1 ? tempTime[1] : "00");
                jsonObject.put("Time", report.getTime());
                jsonObject.put("Remarks", report.getRemarks());
            } catch (JSONException jEx) {
                Log.d(logTag, "Json:" + jsonObject);
            }
        }
        return jsonObject;
    }

    /**
     * Unlike buildDailyReportJson, Id is always "0" and TIME_MM has no fallback: a time without a
     * colon throws ArrayIndexOutOfBoundsException, which is not caught here. A null time returns
     * an empty object, not null.
     */
    public static JSONObject buildTimesheetJson(Context ctx, ReportRow rRow) {
        JSONObject jsonObject = null;
        if (rRow != null) {
            try {
                jsonObject = new JSONObject();
                if (rRow.getTime() != null) {
                    String[] tempTime = rRow.getTime().split(":");
                    jsonObject.put("Id", "0");
                    jsonObject.put("ProjectId", rRow.getProjectId());
                    jsonObject.put("TaskId", rRow.getTaskId());
                    jsonObject.put("TIME_HH", tempTime[0]);
                    jsonObject.put("TIME_MM", tempTime[1]);
                    jsonObject.put("Time", rRow.getTime());
                    jsonObject.put("Remarks", rRow.getRemarks());
                }
            } catch (JSONException jEx) {
                Log.d(logTag, "Json:" + jsonObject);
            }
        }
        return jsonObject;
    }

    /**
     * Turns a file: URL into a File. Any other scheme makes the File constructor throw
     * IllegalArgumentException, so file stays null and openPdf shows its "File NotFound" toast.
     */
    public static void openPdfFromUrl(String attachmentUrl, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = null;
        try {
            file = new File(new URL(attachmentUrl).toURI());
        } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
            e.printStackTrace();

        }
        openPdf(file, ctx);
    }

    /**
     * Reads "dd-MMM-yyyy" but returns "dd-MM-yyyy", so its output cannot be fed back in. A
     * negative count moves back in time. If parsing fails, the calendar still holds the current
     * time, so the result counts from today.
     */
    public static String addDaysToDate(String fromDate, int number_of_days) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MMM-yyyy");
        String str_dt = "";

        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(fromDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DAY_OF_YEAR, number_of_days);  // number of days to add
        str_dt = new SimpleDateFormat("dd-MM-yyyy").format(new Date(c.getTimeInMillis()));
        return str_dt;

    }

    /**
     * Takes 1 to 12, January being 1; 0, 13 and any other value outside that range give "Month".
     */
    public static String getMonthName(int monthNumber) {
        String monthName = "Month";
        switch (monthNumber) {
            case 1:
                monthName = "January";
                break;

            case 2:
                monthName = "February";
                break;

            case 3:
                monthName = "March";
                break;

            case 4:
                monthName = "April";
                break;

            case 5:
                monthName = "May";
                break;

            case 6:
                monthName = "June";
                break;

            case 7:
                monthName = "July";
                break;

            case 8:
                monthName = "August";
                break;

            case 9:
                monthName = "September";
                break;

            case 10:
                monthName = "October";
                break;

            case 11:
                monthName = "November";
                break;

            case 12:
                monthName = "December";
                break;

        }
        return monthName;
    }

    /**
     * Trims first, so " 2.5 " parses; null, empty or non-numeric text gives 0.0.
     */
    public static double toDouble(String value) {
        double result = 0.0;
        try {
            result = Double.parseDouble(value.trim());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * No trim here, so " 5" gives 0, as do null and "5.0".
     */
    public static int toInt(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Calendar months start at 0, so 1 is added to give 1 for January, matching getMonthName.
     */
    public static int getMonthNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Hides the keyboard only when the focused view is an EditText; with nothing focused, nothing
     * happens.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        AppUtils.hideSoftInput(activity, view);
    }

    /**
     * A null view, or any view that is not an EditText, is ignored; the window token comes from
     * the view itself.
     */
    public static void hideSoftInput(Context activity, View mView) {
        if (mView == null || !(mView instanceof EditText))
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        mView.clearFocus();
    }

    public static void setIntPref(String key, int value) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }


    /**
     * Same frame as showSimpleDialog but with dialog_image. The image view, its progress bar and
     * Glide RequestOptions are handed to ImageLoadHelper; the options ask for high priority and
     * show ic_no_image on error.
     */
    public static void showImageDialog(Context ctx, String imagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialog = inflater.inflate(R.layout.dialog_image, null);
        ImageView imgDialog = dialog.findViewById(R.id.img_dialog);
        ProgressBar progress = dialog.findViewById(R.id.progres);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().error(R.drawable.ic_no_image)
                .priority(com.bumptech.glide.Priority.HIGH);
        ImageLoadHelper loader = new ImageLoadHelper(imgDialog, progress);
        loader.load(imagePath, options);
        builder.setView(dialog);
        final Button btnOK = dialog.findViewById(R.id.btnDialogOk);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    public static String getAddressFromLocation(Context ctx, double latitude, double longitude) {
        String strAdd = "";
        // getFromLocation blocks the calling thread while it looks up the address; English text is
        // requested.
        Geocoder geocoder = new Geocoder(ctx, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation
                    (latitude, longitude, 1);
            // An empty list passes this check; get(0) then throws, and the catch turns that into
            // "".
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The address lines are joined with line breaks, and the trailing break is trimmed
                // away.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString().trim();
                Log.e("Location1 : ", strReturnedAddress.toString());
            } else {
                Log.e("Location2 : ", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Location3 : ", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Today at that hour in the device time zone, with minutes, seconds and milliseconds zeroed.
     * An hour over 23 rolls into the next day, since Calendar is lenient.
     */
    public static long getHourInMillis(int hour) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, hour);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        return currentTime.getTimeInMillis();
    }

    // MAC address of the wlan0 interface, "" if it has none, "NULL" if not found
    public static String getMacAddress() {
        // Only the interface named wlan0, in any case, is used. Each byte is printed as two
        // upper-case hex digits followed by a colon, and the last colon is removed, so six bytes
        // give 17 characters. No such interface, or any exception, gives "NULL".
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null)
                    return "";

                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0)
                    builder.deleteCharAt(builder.length() - 1);
                return builder.toString();
            }
        } catch (Exception e) {
        }
        return "NULL";
    }

    /**
     * Opens the file through a file: URI in an app that views PDFs. NEW_TASK lets a non-activity
     * context start it, and NO_HISTORY keeps the viewer out of the back stack once the user leaves
     * it. A null or missing file only shows a short toast; if no app takes the intent,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openPdf(File file, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (file != null && file.exists()) {


            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

        } else {

            Toast.makeText(ctx, "File NotFound", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds, without showing, a Snackbar with empty text whose view shows snackbar_layout; the
     * caller must call show. The height is in pixels and is truncated to an int.
     */
    public static Snackbar createCustomSnackbar(Context context, FrameLayout main, int duration, float height) {
        Snackbar snack = Snackbar.make(main, "", duration);
        View view = LayoutInflater.from(context).inflate(R.layout.snackbar_layout, null);
        // The white colour is replaced by the sb_background drawable set on the next line.
        snack.getView().setBackgroundColor(Color.WHITE);
        snack.getView().setBackground(context.getResources().getDrawable(R.drawable.sb_background));
        // The casts need the snackbar's view to be a SnackbarLayout whose parent is a FrameLayout.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        params.height = (int) height;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        snackbarLayout.setLayoutParams(params);
        // Index 0 puts the custom layout before the snackbar's own text and action views.
        snackbarLayout.addView(view, 0);
        return snack;
    }

    /**
     * With the ServerUrl setting (MyPrefsFile) set, the scheme and host of the URL are replaced
     * by it and the path kept; unset, the URL stays as written.
     */
    public static String resolveUrl(String url) {
        // The setting is read on every call, so a change applies to the next request. Example:
        // with a base B saved, trailing slashes are removed, and a URL with path /api/save becomes
        // B + "/api/save", query string included. A URL with no path after the host becomes B
        // alone, and one without "://" is returned as written.
        String base = getStringPref("ServerUrl");
        if (base == null || base.trim().isEmpty() || url == null) {
            return url;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        // The search starts after "://", so the slashes of the scheme are not taken as the start
        // of the path.
        int slash = url.indexOf('/', start + 3);
        return slash < 0 ? base : base + url.substring(slash);
    }

    // The form POST: postBytes.
    public static String post(String url, byte[] data) {
        // Same request, headers and null-on-failure as postBytes.
        return postBytes(url, data);
    }

    public static String getWifiMacAddress() {
        return getMacAddress();
    }

    // "Mon, Jan 05"
    public static String formatDayAndMonth(Date date) {
        String outputString = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd", Locale.ENGLISH);
            outputString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputString;
    }

    /**
     * Like toDouble: null or unparsable input gives 0.0.
     */
    public static double parseDoubleSafe(String value) {
        return toDouble(value);
    }

    // 13-Jun-2016 -> 13-06-2016 (day-month-year)
    public static String toDayMonthYear(String dateString) {
        return convertDisplayDateToNumeric(dateString);
    }

    /**
     * Reads an int preference as setIntPref writes it (the saved filter ids); a missing key gives 0.
     */
    public static int getIntPref(String key) {
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * The reply of a form's save call: Status true shows ActionDoneFragment for the module key with
     * the reply's Message, false the Message, no reply "Server Not Responding".
     */
    public static void showSaveResult(String result, String key, View rootLayout, FragmentManager fm) {
        // The warning colour backs both the no-reply snackbar and the failure snackbar.
        int warning = rootLayout.getResources().getColor(R.color.warning);
        if (result == null) {
            showSnackbar(rootLayout, "Server Not Responding", 1000, warning);
            return;
        }
        try {
            // A reply that is not JSON, or lacks Status or Message, throws JSONException, which is
            // only printed, so the user sees nothing.
            JSONObject jObj = new JSONObject(result);
            if (jObj.getBoolean("Status")) {
                Fragment fragment = new ActionDoneFragment();
                Bundle args = new Bundle();
                args.putString("KEY", key);
                args.putString("message", jObj.getString("Message"));
                fragment.setArguments(args);
                // The back-stack tag is the class name, so if an ActionDoneFragment is already on
                // the back stack, addFragmentOnce pops back to it and this new one, with its
                // message, is not shown.
                addFragmentOnce(fragment, fm, R.id.layout_fragment);
            } else {
                showSnackbar(rootLayout, jObj.getString("Message"), 2000, warning);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
