/*
 * Builds the events screen from code. The constructor's init_ puts this view's own notifier in
 * place, registers the view as its listener, gives it a new EventsAdapter_ and runs afterInject.
 * build then calls onFinishInflate, which inflates the layout into the view once and fires the
 * notifier. That triggers onViewChanged, which finds the child views, attaches the friends button
 * and list item click handlers, and finally calls afterViews. So afterInject always runs before
 * any view is bound, and afterViews runs only after binding.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.domain.Event;
import com.valberex.architecture.component.events.fragment.EventsViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_events, binds the views, the adapter bean, the friends button and the list's item
 * clicks, then calls afterViews.
 */
public final class EventsView_
    extends EventsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated, and the views bound, at most once even if
     * the method is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Each instance has its own notifier, so notifyViewChanged reaches only the listeners
     * registered while this view's init_ ran.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EventsView_(Context context, EventsViewListener listener) {
        super(context, listener);
        init_();
    }

    public static EventsView build(Context context, EventsViewListener listener) {
        EventsView_ instance = new EventsView_(context, listener);
        // The view is not inflated from XML, so nothing else would call onFinishInflate; without
        // this call the children would never be inflated or bound.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_events, this);
            // Ends in onViewChanged, which looks up the children that inflate has just added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // While this notifier is current, registerOnViewChangedListener adds the view to it; the
        // old notifier is put back at the end so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getInstance_ makes a new adapter each time, so each events view has its own.
        this.eventsAdapter = EventsAdapter_.getInstance_(getContext());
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
        drawerLayout = hasViews.internalFindViewById(R.id.drawerLayout);
        listContainer = hasViews.internalFindViewById(R.id.listContainer);
        listView = hasViews.internalFindViewById(R.id.listView);
        bFriends = hasViews.internalFindViewById(R.id.bFriends);
        eventsViewSecondaryFragmentHolder = hasViews.internalFindViewById(R.id.eventsViewSecondaryFragmentHolder);
        // A view missing from the inflated layout stays null, and its handler is simply not
        // attached.
        if (bFriends != null) {
            bFriends.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventsView_.this.bFriendsClicked();
                }
            });
        }
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the item at the clicked position from the list's adapter and casts it
                    // to Event, so every item that adapter returns must be an Event.
                    EventsView_.this.listViewItemClicked(((Event) parent.getAdapter().getItem(position)));
                }
            });
        }
        // Called after all fields and handlers are set, so afterViews can use any of them.
        afterViews();
    }

}
