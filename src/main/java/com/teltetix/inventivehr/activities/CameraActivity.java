/*
 * Sets the camera layout and, on a first start, places one CameraFragment in
 * R.id.fragment_container; the fragment supplies the whole screen's content.
 */
package com.teltetix.inventivehr.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.example.cameraxbasic.fragments.CameraFragment;
import com.teltetix.inventivehr.R;

/**
 * Hosts the camera screen (CameraFragment). Opened with the extra "pageAction" = true, the page
 * closes after the picture is handed to the registered callback.
 */
public class CameraActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // After recreation the fragment manager restores the fragment it held, so adding another
        // here would stack a second camera on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new CameraFragment())
                    .commit();
        }
    }
}
