/*
 * Thin static wrappers: the network check is passed unchanged to AppUtils.isNetworkAvailable, and
 * messages appear as a short Toast, which needs a thread with a Looper.
 */
package com.teltetix.inventivehr.utils;

import android.content.Context;
import android.widget.Toast;

import com.teltetix.inventivehr.common.AppUtils;

/**
 * Network state check and the message shown when a call cannot be made.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
