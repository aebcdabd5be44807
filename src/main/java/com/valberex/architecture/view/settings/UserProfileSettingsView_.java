/*
 * Binds the user profile settings view when it is declared in a layout, and supplies its
 * dependencies. Construction injects a layout inflater and the network state model before
 * afterInject runs. When the framework calls onFinishInflate, onViewChanged stores the image, name
 * and link views. It then routes clicks, text changes and focus changes on those views to the
 * parent's handlers and runs afterViews. showPickedImage is overridden so the parent's version
 * always runs through the main-thread executor.
 */
package com.valberex.architecture.view.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import androidx.appcompat.widget.SwitchCompat;
import com.android.volley.toolbox.NetworkImageView;
import com.valberex.architecture.R;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserProfileSettingsView_ extends UserProfileSettingsView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserProfileSettingsView_(final Context context, final android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // No layout is inflated here; the children come from the layout that declares this
            // view, and the flag limits binding to once.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        // Both dependencies are set before afterInject, so afterInject can already use them.
        layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        networkStateModel = NetworkStateModel_.getInstance_(getContext());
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
        civAvatar = (NetworkImageView) hasViews.internalFindViewById(R.id.civAvatar);
        vfUserImage = (ViewFlipper) hasViews.internalFindViewById(R.id.vfUserImage);
        ivPickedImage = (ImageView) hasViews.internalFindViewById(R.id.ivPickedImage);
        etUserName = (EditText) hasViews.internalFindViewById(R.id.etUserName);
        strava_link_switch = (SwitchCompat) hasViews.internalFindViewById(R.id.strava_link_switch);
        link_account_panel = hasViews.internalFindViewById(R.id.link_account_panel);
        final View view_vfUserImage = hasViews.internalFindViewById(R.id.vfUserImage);
        if (view_vfUserImage != null) {
            // Tapping the picture area calls vfUserImageClicked; the flipper is also stored as a
            // field above.
            view_vfUserImage.setOnClickListener(view -> UserProfileSettingsView_.this.vfUserImageClicked());
        }
        final View view_bDelete = hasViews.internalFindViewById(R.id.bDelete);
        if (view_bDelete != null) {
            view_bDelete.setOnClickListener(view -> UserProfileSettingsView_.this.bDelete());
        }
        final View view_strava_link_switch = hasViews.internalFindViewById(R.id.strava_link_switch);
        if (view_strava_link_switch != null) {
            // The handler passes the clicked view itself, cast to SwitchCompat.
            view_strava_link_switch.setOnClickListener(view -> UserProfileSettingsView_.this.strava_link_switch(((SwitchCompat) view)));
        }
        if (etUserName != null) {
            etUserName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
        
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
        
                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit of the name and passes the field itself rather than
                    // the edited text.
                    UserProfileSettingsView_.this.etUserNameTextChanged(etUserName);
                }
            });
            // Fires both when the field gains focus and when it loses it, since hasFocus is not
            // passed on.
            etUserName.setOnFocusChangeListener((view, hasFocus) -> UserProfileSettingsView_.this.etUserName());
        }
        afterViews();
    }

    @Override
    public void showPickedImage(final Bitmap bitmap) {
        // Any thread may call this: the parent's method is handed to UiThreadExecutor with an
        // empty id and no delay, so it runs on the main thread.
        UiThreadExecutor.runTask("", () -> UserProfileSettingsView_.super.showPickedImage(bitmap), 0L);
    }

}
