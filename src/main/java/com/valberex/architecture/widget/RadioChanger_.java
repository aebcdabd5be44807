/*
 * Builds one radio option. The constructor runs init_, which registers this view on its own
 * notifier and calls afterInject. build then forces onFinishInflate, which inflates
 * view_radio_changer once and fires the notifier. That calls onViewChanged, which binds the radio
 * button and the info text and runs afterViews. The parent's text setters need those views, so
 * instances should come from build.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the radio option's layout and binds its views.
 */
public final class RadioChanger_ extends RadioChanger implements HasViews, OnViewChangedListener {

    /**
     * Makes the inflation one-time, so repeated onFinishInflate calls do not duplicate the
     * option's children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RadioChanger_(Context context) {
        super(context);
        init_();
    }

    /**
     * A bare constructor call gives a RadioChanger whose radioButton is still null; build fills it
     * before returning.
     */
    public static RadioChanger build(Context context) {
        RadioChanger_ instance = new RadioChanger_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_radio_changer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only while the view registers, and the earlier one is
        // put back, so a view still being built around this one keeps its own registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The public radioButton field is assigned here and is null until this runs.
        this.radioButton = ((RadioButton) hasViews.internalFindViewById(R.id.radioButton));
        this.tvInfo = ((TextView) hasViews.internalFindViewById(R.id.tvInfo));
        afterViews();
    }
}
