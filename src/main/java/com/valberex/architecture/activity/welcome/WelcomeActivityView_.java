/*
 * Builds the welcome view and binds its views. The constructor registers the instance with its own
 * view-change notifier. build() or an inflation callback inflates the layout once, which makes the
 * notifier call onViewChanged. onViewChanged looks up the four annotated fields, wires the login
 * and register clicks to their handlers, and finally calls afterViews.
 */
package com.valberex.architecture.activity.welcome;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomeActivityView_
    extends WelcomeActivityView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since build calls onFinishInflate itself and the
     * framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WelcomeActivityView_(Context context, WelcomeActivityViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * The view is created in code, not from XML, so build triggers onFinishInflate explicitly to
     * inflate and bind it.
     */
    public static WelcomeActivityView build(Context context, WelcomeActivityViewListener listener) {
        WelcomeActivityView_ instance = new WelcomeActivityView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_welcome, this);
            // This is what leads to onViewChanged, so field binding and afterViews happen here,
            // right after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's notifier only while
        // registering, then restored. The registration therefore lands on this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonsHolder = hasViews.internalFindViewById(R.id.buttonsHolder);
        bRegister = ((Button) hasViews.internalFindViewById(R.id.bRegister));
        bLogin = ((Button) hasViews.internalFindViewById(R.id.bLogin));
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        // If the layout lacks a view with this id, the lookup gives null and no click handler is
        // attached.
        if (bLogin!= null) {
            bLogin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    WelcomeActivityView_.this.bLoginClicked();
                }

            });
        }
        if (bRegister!= null) {
            bRegister.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    WelcomeActivityView_.this.bRegisterClicked();
                }

            });
        }
        // Called last because afterViews reads ivLogo and the other fields bound just above.
        afterViews();
    }

}
