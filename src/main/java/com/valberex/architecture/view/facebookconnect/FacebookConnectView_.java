/*
 * Subclass of FacebookConnectView that inflates view_facebook_connect into itself, binds vfConnect
 * and the connect button's click, then runs afterViews. Create it through build, which constructs
 * the instance and then calls onFinishInflate directly, because no layout inflater calls that
 * method for a view made with new. The constructor registers this object with its own
 * OnViewChangedNotifier, so the later notifyViewChanged call reaches onViewChanged.
 */
package com.valberex.architecture.view.facebookconnect;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacebookConnectView_ extends FacebookConnectView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated and bound only once, even if the
     * method is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FacebookConnectView_(final Context context, final com.valberex.architecture.component.user.fragment.FacebookConnectViewListener listener) {
        super(context, listener);
        init_();
    }

    public static FacebookConnectView build(final Context context, final com.valberex.architecture.component.user.fragment.FacebookConnectViewListener listener) {
        final FacebookConnectView_ instance = new FacebookConnectView_(context, listener);
        // Called here because nothing else triggers inflation for a view built in code; without it
        // vfConnect stays null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_facebook_connect, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current while the static registration below runs, so the
        // registration lands on it. The previous notifier is put back once afterInject has run.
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
        vfConnect = (ViewFlipper) hasViews.internalFindViewById(R.id.vfConnect);
        final View view_bConnectFacebook = hasViews.internalFindViewById(R.id.bConnectFacebook);
        // Missing the connect button leaves no click handler rather than failing.
        if (view_bConnectFacebook != null) {
            view_bConnectFacebook.setOnClickListener(view -> FacebookConnectView_.this.bConnectFacebookClicked());
        }
        afterViews();
    }

}
