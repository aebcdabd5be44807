/*
 * Creates the contact form in code and binds it. build passes the listener to the parent and then
 * calls onFinishInflate. That call inflates the contact support layout into the view once and lets
 * onViewChanged store the toolbar, the three text fields and the send flipper. onViewChanged then
 * wires the send button and runs afterViews. The parent's presenter methods use those fields, so
 * they work only on an instance returned by build.
 */
package com.valberex.architecture.view.support;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;
import androidx.appcompat.widget.Toolbar;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSupportView_ extends ContactSupportView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactSupportView_(final Context context, final com.valberex.architecture.component.user.fragment.ContactSupportViewListener listener) {
        super(context, listener);
        init_();
    }

    public static ContactSupportView build(final Context context, final com.valberex.architecture.component.user.fragment.ContactSupportViewListener listener) {
        final ContactSupportView_ instance = new ContactSupportView_(context, listener);
        // Calling onFinishInflate here is what inflates the layout for a view made in code.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_contact_support, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier by making that notifier current during
        // registration, then restores the previous one.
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
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        etName = (EditText) hasViews.internalFindViewById(R.id.etName);
        etEmail = (EditText) hasViews.internalFindViewById(R.id.etEmail);
        etMessage = (EditText) hasViews.internalFindViewById(R.id.etMessage);
        vfSend = (ViewFlipper) hasViews.internalFindViewById(R.id.vfSend);
        final View view_bSend = hasViews.internalFindViewById(R.id.bSend);
        // If the layout has no send button, no handler is attached and nothing fails.
        if (view_bSend != null) {
            view_bSend.setOnClickListener(view -> ContactSupportView_.this.bSendClicked());
        }
        // Runs after the fields are set, so the toolbar setup in afterViews finds its toolbar.
        afterViews();
    }

}
