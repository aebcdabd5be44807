package com.valberex.architecture.view.settings;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.view.BaseView;

/**
 * The content of the picture chooser: take a photo, pick one from the gallery, or (where offered)
 * go back to the default picture.
 */
public class ImagePickerDialogView extends BaseView {

    View bDefault;

    private final ImagePickerDialogListener listener;

    public ImagePickerDialogView(Context context, ImagePickerDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    public void showDefaultOption(boolean show) {
        bDefault.setVisibility(show ? VISIBLE : GONE);
    }

    void bCameraClicked() {
        listener.onOpenCameraClicked();
    }

    void bGalleryClicked() {
        listener.onOpenGalleryClicked();
    }

    void bDefaultClicked() {
        listener.onDefaultClicked();
    }

    public interface ImagePickerDialogListener {
        void onOpenCameraClicked();

        void onOpenGalleryClicked();

        void onDefaultClicked();
    }
}
