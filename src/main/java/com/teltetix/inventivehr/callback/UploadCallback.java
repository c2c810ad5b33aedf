package com.teltetix.inventivehr.callback;

/**
 * Receives the path ImageCompressTask wrote (also named callbacks / listeners.UploadCallback by
 * its callers; this is the one interface).
 */
public interface UploadCallback {
    void onResult(String path);
}
