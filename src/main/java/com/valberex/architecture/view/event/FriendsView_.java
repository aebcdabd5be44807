/*
 * Created by a layout inflater through the two-argument constructor, so it inflates nothing
 * itself. init_ registers the view with its own notifier and runs afterInject while that notifier
 * is current. Once the inflater has added the children from XML, it calls onFinishInflate, which
 * fires the notifier. onViewChanged then finds the list, the empty text and the progress bar, and
 * calls afterViews.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Root of view_friends: binds the children declared in that layout, then calls afterViews.
 */
public final class FriendsView_
    extends FriendsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure binding happens only on the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The AttributeSet comes from the XML tag that declares this view, and init_ runs before any
     * children exist.
     */
    public FriendsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // By this point the inflater has added the children, so the lookups in onViewChanged
            // can find them.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only for the time registration and afterInject take, then the
        // one that was current before is restored.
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
        // If the layout lacks one of these ids, its field stays null and FriendsView's methods
        // would fail when they use it.
        lvFriends = hasViews.internalFindViewById(R.id.lvFriends);
        tvNoFriends = hasViews.internalFindViewById(R.id.tvNoFriends);
        pbFriends = hasViews.internalFindViewById(R.id.pbFriends);
        afterViews();
    }

}
