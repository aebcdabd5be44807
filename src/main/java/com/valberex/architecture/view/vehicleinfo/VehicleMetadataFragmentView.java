/*
 * Shows the metadata list. afterViews hands metadataListAdapter to the list view, and showMetadata
 * passes entries and values to that adapter's setData, which sorts the entries and refreshes the
 * rows.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valberex.architecture.component.vehicle.fragment.metadata.VehicleMetadataFeatureFragmentPresenter;
import com.valberex.architecture.standinModels.Metadata;
import com.valberex.architecture.view.BaseView;

import java.util.HashMap;
import java.util.List;

public class VehicleMetadataFragmentView extends BaseView implements VehicleMetadataFeatureFragmentPresenter {

    ListView lvVersions;

    MetadataListAdapter metadataListAdapter;

    public VehicleMetadataFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        lvVersions.setAdapter(metadataListAdapter);
    }

    @Override
    public void hideMetadata() {

    }

    /**
     * Reads the adapter back from the list view, so it must be called after afterViews has set it.
     */
    @Override
    public void showMetadata(final List<Metadata> metadataList, final HashMap<String, Long> valueMap) {
        ((MetadataListAdapter)lvVersions.getAdapter()).setData(metadataList, valueMap);
    }
}
