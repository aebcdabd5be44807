/*
 * Builds the message detail screen from code. The constructor saves the listener and then runs
 * init_, which registers the view with its own notifier and calls afterInject. build then calls
 * onFinishInflate, which inflates view_message_detail once. The notifier then triggers
 * onViewChanged, which finds the toolbar, flipper, texts and link button, attaches the click
 * handler, and calls MessageDetailView's afterViews, which sets up the toolbar.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.fragment.MessageDetailViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_message_detail, binds the views and the link button, then calls afterViews.
 */
public final class MessageDetailView_
    extends MessageDetailView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and bound only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageDetailView_(Context context, MessageDetailViewListener listener) {
        // super runs first, so the listener is already set before init_ and afterInject run.
        super(context, listener);
        init_();
    }

    public static MessageDetailView build(Context context, MessageDetailViewListener listener) {
        MessageDetailView_ instance = new MessageDetailView_(context, listener);
        // Nothing else inflates this view, so without this call it would have no children and no
        // bound fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_message_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only while it registers itself and runs afterInject; the
        // old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        vfMessage = hasViews.internalFindViewById(R.id.vfMessage);
        tvMessageTitle = hasViews.internalFindViewById(R.id.tvMessageTitle);
        tvMessageDate = hasViews.internalFindViewById(R.id.tvMessageDate);
        tvMessageText = hasViews.internalFindViewById(R.id.tvMessageText);
        bHyperlink = hasViews.internalFindViewById(R.id.bHyperlink);
        // A layout without bHyperlink leaves the field null and gets no click handler.
        if (bHyperlink != null) {
            bHyperlink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDetailView_.this.bHyperlinkClicked();
                }
            });
        }
        // Comes last, because the overridden afterViews needs the toolbar field already set.
        afterViews();
    }

}
