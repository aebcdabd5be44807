/*
 * This is the concrete main activity. It fills MainActivity's beans and its messageDetailUrl
 * extra, binds views once a layout is set, and builds intents that start it. onCreate runs init_
 * before the base onCreate while this activity's own notifier is current, so the listener
 * registered there goes to that notifier. Every setContentView overload then notifies it, which
 * makes onViewChanged look up the drawer, the sliding panel and the top menu fragment and call
 * afterViews. setIntent reads the extra again for an intent that arrives later.
 */
package com.valberex.architecture.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel_;
import com.valberex.architecture.component.menu.fragment.TopMenuFragment;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;
import com.valberex.architecture.component.user.ValberexUserComponent_;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{
    public static final String MESSAGE_DETAIL_URL_EXTRA = "messageDetailUrl";
    /**
     * This notifier collects the listeners registered during init_. The setContentView overrides
     * fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The beans are set before super.onCreate, because MainActivity.onCreate reads the
        // language model before calling super.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so objects built later do not register
        // with this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this, null);
        userModel = UserModel_.getInstance_(this);
        navigationStateModel = NavigationStateModel_.getInstance_(this);
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(this);
        screenTimeoutSettingStateModel = ScreenTimeoutSettingStateModel_.getInstance_(this);
        cmbtWrapper = CMBTWrapper_.getInstance_(this);
        valberexUserComponent = ValberexUserComponent_.getInstance_(this);
        userLanguageModel = UserLanguageModel_.getInstance_(this);
        userVehicleModel = UserVehicleModel_.getInstance_(this);
        overlayFragmentManager = OverlayFragmentManager_.getInstance_(this);
        dashFragmentAnimator = DashFragmentAnimator_.getInstance_(this);
        apiKeyModel = ApiKeyModel_.getInstance_(this);
        volleyHandler = VolleyHandler_.getInstance_(this);
        headerHelper = HeaderHelper_.getInstance_(this);
        // The extras are read before afterInject, so messageDetailUrl is already set when
        // afterInject runs.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after the base call has set the layout, so the view lookups in
        // onViewChanged find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the current layout has no view with this id, the field is set to null.
        drawerLayout = hasViews.internalFindViewById(R.id.drawerLayout);
        slidingUpPanelLayout = hasViews.internalFindViewById(R.id.slidingUpPanelLayout);
        Fragment topMenu = getSupportFragmentManager().findFragmentById(R.id.topMenuViewFragment);
        // A null lookup stays null. A fragment of another type in that container throws a
        // ClassCastException here.
        topMenuViewFragment = (TopMenuFragment) topMenu;
        // afterViews runs after all three fields are set, and it runs again each time a
        // setContentView overload is called.
        afterViews();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // With no extras, or without the key, messageDetailUrl keeps its previous value (null on
        // first creation).
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MESSAGE_DETAIL_URL_EXTRA)) {
                messageDetailUrl = extras_.getString(MESSAGE_DETAIL_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The base call comes first, so getIntent() in injectExtras_ returns the new intent. An
        // intent without the extra leaves the old URL in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment must be attached, because its activity becomes the builder's context.
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment caller takes priority, so the result goes to that fragment's
            // onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot receive a result, so the request code
                // is dropped and the activity is started plainly.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ messageDetailUrl(String messageDetailUrl) {
            // Writes under the same key that injectExtras_ reads, which keeps the two in step.
            return super.extra(MESSAGE_DETAIL_URL_EXTRA, messageDetailUrl);
        }
    }
}
