/*
 * Map callout view that shows a vehicle's picture and a last-moved text, and turns taps into calls
 * on the listener given to the constructor. Its widget fields are not set here; they are filled by
 * the generated subclass's view binding, and the setters must not run before that binding. A tap
 * on refresh calls onRefreshClicked. A tap on either the last-moved holder or the map pin calls
 * onCalloutClicked.
 */
package com.valberex.architecture.view.map;

import android.content.Context;
import android.widget.TextView;

import com.valberex.architecture.component.shared.widget.CircleNetworkImageView;
import com.valberex.architecture.view.BaseView;

public class CalloutVehicleLocationView extends BaseView {

    //region Fields
    private final VehicleLocationCalloutViewListener listener;
    CircleNetworkImageView ivVehicleImage;
    TextView tvLastMoved;
    //endregion

    //region Constructors and overrides
    public CalloutVehicleLocationView(Context context, VehicleLocationCalloutViewListener listener) {
        super(context);
        this.listener = listener;
    }
    //endregion

    //region Public methods
    public void setLastSeenText(String lastSeenText) {
        tvLastMoved.setText(lastSeenText);
    }

    public void setImageUrl(String imageUrl) {
        // The loader comes from BaseView's getImageLoader for this view's own context.
        ivVehicleImage.setImageUrl(imageUrl, getImageLoader(getContext()));
    }
    //endregion

    //region onClick methods
    void bRefreshClicked() {
        listener.onRefreshClicked();
    }

    void llLastMovedHolderClicked() {
        listener.onCalloutClicked();
    }

    /**
     * This is the same callback as the holder tap, so the pin and the text row act as one tap
     * target.
     */
    void mapPinClicked() {
        listener.onCalloutClicked();
    }
    //endregion

    //region Interfaces
    public interface VehicleLocationCalloutViewListener {
        void onRefreshClicked();

        void onCalloutClicked();
    }
    //endregion
}
