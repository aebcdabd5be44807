/*
 * onCreate makes this activity's notifier current while beans are injected. Beans that register
 * for view changes, such as the dash animator, are therefore tied to this screen. The previous
 * notifier is put back, and setContentView then fires notifyViewChanged. That calls onViewChanged,
 * which binds the views and clicks and ends with afterViews. So afterInject runs before
 * super.onCreate, and afterViews runs after the layout is set. IntentBuilder_ starts the screen
 * from a context or a support fragment.
 */
package com.valberex.architecture.activity.dfu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.valberex.architecture.R;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.standinModels.UpdateInProgressModel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the update screen's beans, sets its layout, binds its views and clicks, then runs afterViews.
 */
public final class DfuActivity_ extends DfuActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap covers both init_ and super.onCreate, and the previous one is restored
        // before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.activity_dfu);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with its own notifier, which is current at this point, so
        // setContentView later calls onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        updateInProgressModel = UpdateInProgressModel_.getInstance_(this);
        closeVehicleScreenModel = CloseVehicleScreenModel_.getInstance_(this);
        cmbtWrapper = CMBTWrapper_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so a later layout change binds the fields again
        // and runs afterViews again.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast: the caller's expected type decides T, so a wrong type fails only when
        // the result is used.
        return (T) findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.tvName = ((TextView) hasViews.internalFindViewById(R.id.tvName));
        this.tvSize = ((TextView) hasViews.internalFindViewById(R.id.tvSize));
        this.tvFirmware = ((TextView) hasViews.internalFindViewById(R.id.tvFirmware));
        this.tvProgress = ((TextView) hasViews.internalFindViewById(R.id.tvProgress));
        this.bUpdate = ((Button) hasViews.internalFindViewById(R.id.bUpdate));
        this.pbProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.pbProgress));
        this.tvUpdateState = ((TextView) hasViews.internalFindViewById(R.id.tvUpdateState));
        this.waiting_progress = ((ProgressBar) hasViews.internalFindViewById(R.id.waiting_progress));
        this.vProgress = hasViews.internalFindViewById(R.id.vProgress);
        View view_bUpdate = hasViews.internalFindViewById(R.id.bUpdate);
        // A click listener is attached only when the view exists in the layout.
        if (view_bUpdate != null) {
            view_bUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DfuActivity_.this.bUpdateClicked();
                }
            });
        }
        View view_email_log = hasViews.internalFindViewById(R.id.email_log);
        if (view_email_log != null) {
            view_email_log.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DfuActivity_.this.email_logClicked();
                }
            });
        }
        // Called after all fields and clicks are bound, so afterViews can use them.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DfuActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), DfuActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment delivers the result to the fragment rather than to its
            // activity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot get a result, so the activity is
                // started plainly and requestCode is ignored.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
