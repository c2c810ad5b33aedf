/* Stand-in for the camera screen of the CameraX sample (module com.android.example.cameraxbasic):
 * the camera is a device. Its capture button writes a small JPEG picture to the cache folder and
 * hands the file to the registered callback, then closes the page when it was opened with the
 * extra "pageAction". */
package com.android.example.cameraxbasic.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.teltetix.inventivehr.listeners.FileUploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {

    public static final Companion Companion = new Companion();

    private static FileUploadCallback fileUploadCallback;

    public static final class Companion {
        public void setFileUploadCallback(FileUploadCallback callback) {
            fileUploadCallback = callback;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button captureButton = new Button(inflater.getContext());
        captureButton.setText("Capture");
        captureButton.setOnClickListener(v -> takePicture());
        return captureButton;
    }

    private void takePicture() {
        File photo = new File(requireContext().getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // Writes a fixed gray 64 by 48 picture in this stub; the CameraX sample's fragment
        // captures a real frame through its ImageCapture use case.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (fileUploadCallback != null) {
            fileUploadCallback.onFileEncoded(photo);
        }
        if (requireActivity().getIntent().getBooleanExtra("pageAction", false)) {
            requireActivity().finish();
        }
    }
}
