/*
 * Creates the picture chooser content in code and wires its three buttons. build passes the
 * listener to the parent and then calls onFinishInflate. That call inflates the chooser layout
 * into the view once and lets onViewChanged store bDefault and route the camera, gallery and
 * default buttons to the parent's click methods, which forward to the listener. showDefaultOption
 * uses bDefault, so it works only after build returns.
 */
package com.valberex.architecture.view.settings;

import android.content.Context;
import android.view.View;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePickerDialogView_ extends ImagePickerDialogView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImagePickerDialogView_(final Context context, final ImagePickerDialogView.ImagePickerDialogListener listener) {
        super(context, listener);
        init_();
    }

    public static ImagePickerDialogView build(final Context context, final ImagePickerDialogView.ImagePickerDialogListener listener) {
        final ImagePickerDialogView_ instance = new ImagePickerDialogView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded by the flag, so a second call does not add the layout's children again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_image_picker_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap makes this view register with its own notifier, then puts back
        // whichever notifier was current before.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // The default button is looked up twice: once here, kept as a field for showing and
        // hiding, and once below to attach its click handler.
        bDefault = hasViews.internalFindViewById(R.id.bDefault);
        final View view_bCamera = hasViews.internalFindViewById(R.id.bCamera);
        if (view_bCamera != null) {
            view_bCamera.setOnClickListener(view -> ImagePickerDialogView_.this.bCameraClicked());
        }
        final View view_bGallery = hasViews.internalFindViewById(R.id.bGallery);
        if (view_bGallery != null) {
            view_bGallery.setOnClickListener(view -> ImagePickerDialogView_.this.bGalleryClicked());
        }
        final View view_bDefault = hasViews.internalFindViewById(R.id.bDefault);
        if (view_bDefault != null) {
            view_bDefault.setOnClickListener(view -> ImagePickerDialogView_.this.bDefaultClicked());
        }
        // afterViews runs only after all the handlers are set.
        afterViews();
    }

}
