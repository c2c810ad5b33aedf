/*
 * One method through which a finished task hands back a file path.
 */
package com.teltetix.inventivehr.callback;

/**
 * Receives the path ImageCompressTask wrote.
 */
public interface UploadCallback {
    void onResult(String path);
}
