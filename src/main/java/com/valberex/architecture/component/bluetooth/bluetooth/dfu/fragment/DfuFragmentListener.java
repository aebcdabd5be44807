package com.valberex.architecture.component.bluetooth.bluetooth.dfu.Fragment;

/**
 * Host callback, invoked when the DFU library reports completion.
 */
public interface DfuFragmentListener {

	void onUpdateDone();
}
