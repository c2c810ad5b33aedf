/*
 * Implemented by QueryFragment, which compresses and uploads the file it receives.
 */
package com.teltetix.inventivehr.listeners;

import java.io.File;

/**
 * Receives the picture the camera took (CameraFragment.Companion.setFileUploadCallback).
 */
public interface FileUploadCallback {
    void onFileEncoded(File imageFile);
}
