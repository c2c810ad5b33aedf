/*
 * Bottom sheet offering camera, gallery or cancel when picking an image. A camera or gallery tap
 * reports 0 or 1 to OptionCallback and tells SelectionCallback that the pick was not cancelled,
 * while cancel reports a cancelled pick. Every handled tap then dismisses the sheet, and onDismiss
 * reports onResult(false) again. SelectionCallback therefore hears a second false result after
 * each tap, including after cancel.
 */
package com.teltetix.inventivehr.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.teltetix.inventivehr.R;

public class ImagePickerBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * May be null, and every use of it is null-checked.
     */
    SelectionCallback callback;

    public interface OptionCallback {
        void onOptionSelected(int option); // 0 = Camera, 1 = Gallery
    }

    public interface SelectionCallback {
        void onResult(boolean isCancelled);
    }

    /**
     * Not null-checked in onClick, so camera and gallery taps depend on the two-argument
     * constructor having set it.
     */
    private OptionCallback optionListener;

    public ImagePickerBottomSheet(OptionCallback optionListener, SelectionCallback selectionCallback) {
        this.optionListener = optionListener;
        callback = selectionCallback;
    }

    /**
     * Leaves both callbacks null; the FragmentManager calls this constructor when it recreates the
     * sheet, so the callbacks are lost in that case.
     */
    public ImagePickerBottomSheet() {
    }


    private LinearLayout cameraLayout, galleryLayout;
    private TextView cancelButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // rather than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_bottom_sheet, container, false);

        cameraLayout = v.findViewById(R.id.chooseCameraLayout);
        galleryLayout = v.findViewById(R.id.chooseGalleryLayout);
        cancelButton = v.findViewById(R.id.btnCancel);

        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Unknown view ids return early and never reach dismiss. The three handled ids send their
        // callbacks first, then fall through to dismiss.
        switch (view.getId()) {
            case R.id.chooseCameraLayout:
                optionListener.onOptionSelected(0);
                if (callback != null) callback.onResult(false);
                break;

            case R.id.chooseGalleryLayout:
                optionListener.onOptionSelected(1);
                if (callback != null) callback.onResult(false);
                break;

            case R.id.btnCancel:
                if (callback != null) callback.onResult(true);
                break;

            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including dismiss() from onClick and closing the sheet by swipe
        // or by tapping outside it, and always reports false.
        if (callback != null) callback.onResult(false);
    }

}
