package com.valberex.architecture.vehicleinfo;

import com.valberex.architecture.view.vehicleinfo.BaseMetadataListAdapter;

/**
 * Its behaviour comes from BaseMetadataListAdapter.
 */
public class MetadataListAdapter extends BaseMetadataListAdapter
{

}
