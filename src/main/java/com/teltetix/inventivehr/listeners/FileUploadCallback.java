package com.teltetix.inventivehr.listeners;

import java.io.File;

/**
 * Receives the picture the camera took (CameraFragment.Companion.setFileUploadCallback). Also
 * named callbacks.FileUploadCallback by TravelRequestFragment; this is the one interface.
 */
public interface FileUploadCallback {
    void onFileEncoded(File imageFile);
}
