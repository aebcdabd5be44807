/*
 * A single callback that signals an update has finished, with no result data.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

public interface DfuFragmentListener {

	void onUpdateDone();
}
