package com.valberex.architecture.component.vehicle.fragment.metadata;

import com.valberex.architecture.standinModels.Metadata;

import java.util.HashMap;
import java.util.List;

/**
 * What the metadata fragment shows on its view.
 */
public interface VehicleMetadataFeatureFragmentPresenter {

    void hideMetadata();

    void showMetadata(List<Metadata> metadataList, HashMap<String, Long> valueMap);
}
