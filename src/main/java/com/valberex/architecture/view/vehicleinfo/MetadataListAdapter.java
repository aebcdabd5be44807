/*
 * Inherits all behaviour from BaseMetadataListAdapter without adding or overriding anything.
 */
package com.valberex.architecture.view.vehicleinfo;

public class MetadataListAdapter extends BaseMetadataListAdapter
{

}
