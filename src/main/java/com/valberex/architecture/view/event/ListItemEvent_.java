/*
 * Builds an events list row from code. The constructor's init_ registers the row with its own
 * notifier and runs afterInject. build then calls onFinishInflate, which inflates list_item_event
 * into the row once. The notifier then calls onViewChanged to find the kind marker, title, text
 * and date views before afterViews runs. A row is ready for setData only after build has returned.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates list_item_event and binds its views.
 */
public final class ListItemEvent_
    extends ListItemEvent
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListItemEvent_(Context context) {
        super(context);
        init_();
    }

    public static ListItemEvent build(Context context) {
        ListItemEvent_ instance = new ListItemEvent_(context);
        // Nothing else inflates a row made in code, so this call is what creates and binds its
        // children.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Stops a second onFinishInflate from inflating the layout again, which would add a
        // duplicate set of children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_event, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this row's notifier only, and the previous notifier is restored
        // after afterInject.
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
        vKind = hasViews.internalFindViewById(R.id.vKind);
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        tvText = hasViews.internalFindViewById(R.id.tvText);
        tvDate = hasViews.internalFindViewById(R.id.tvDate);
        // Runs after all four fields are assigned.
        afterViews();
    }

}
