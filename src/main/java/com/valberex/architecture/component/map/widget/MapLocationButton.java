/*
 * A view that does nothing until init gives it a listener. init fetches the shared follow,
 * location and topic beans and sets the click handler. While the view is attached, a follow-model
 * listener calls showFollowButton or showUnfollowButton on each change; on detach that listener is
 * removed.
 */
package com.valberex.architecture.component.map.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.map.model.FollowLocationModel;
import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.shared.topic.TopicHandler;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

/**
 * The map's follow button. Without a location fix it only tells the user to wait; otherwise a
 * tap turns following on (FOLLOW_CLICKED), or, while already following, publishes
 * FOLLOW_CLICKED_WHILE_FOLLOWING. Its look follows the follow mode while it is attached.
 */
public class MapLocationButton extends AppCompatImageView {

    /**
     * The owner supplies this to draw the two looks and to show the waiting notice.
     */
    public interface MapLocationButtonListener {
        void showFollowButton();

        void showUnfollowButton();

        void notifyWaitingForLocation();
    }

    private MapLocationButtonListener listener;
    private FollowLocationModel followLocationModel;
    private LocationModel locationModel;
    private TopicHandler topicHandler;

    /**
     * Kept as one instance so that adding and removing it always refer to the same listener
     * object.
     */
    private final ObservableListener followBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (followLocationModel.getData()) {
                listener.showFollowButton();
            } else {
                listener.showUnfollowButton();
            }
        }
    };

    public MapLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MapLocationButtonListener listener) {
        this.listener = listener;
        followLocationModel = FollowLocationModel_.getInstance_(getContext());
        locationModel = LocationModel_.getInstance_(getContext());
        topicHandler = TopicHandlerImpl_.getInstance_(getContext());
        setOnClickListener(v -> onClicked());
        // If the view was already attached when init ran, the earlier onAttachedToWindow skipped
        // binding because listener was null. It is repeated here so the button binds and shows the
        // current state.
        if (isAttachedToWindow()) {
            onAttachedToWindow();
        }
    }

    private void onClicked() {
        // Without a fix, only the notice is shown; neither the follow flag nor any topic changes.
        if (!locationModel.isDataAvailable()) {
            listener.notifyWaitingForLocation();
        } else if (followLocationModel.getData()) {
            topicHandler.publish(Topic.FOLLOW_CLICKED_WHILE_FOLLOWING);
        } else {
            // Following is switched on before the topic goes out, so subscribers already see it as
            // true.
            followLocationModel.setData(true);
            topicHandler.publish(Topic.FOLLOW_CLICKED);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            // Removing first keeps followBinder registered at most once, even when both init and
            // the framework call onAttachedToWindow.
            followLocationModel.removeListener(followBinder);
            followLocationModel.addListener(followBinder);
            // Calling it directly shows the current state now instead of waiting for the next
            // change.
            followBinder.onDataChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // followLocationModel is null until init; detaching a button that was never initialised
        // does nothing.
        if (followLocationModel != null) {
            followLocationModel.removeListener(followBinder);
        }
    }
}
