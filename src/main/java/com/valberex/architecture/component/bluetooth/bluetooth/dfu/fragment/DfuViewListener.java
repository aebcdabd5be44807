package com.valberex.architecture.component.bluetooth.bluetooth.dfu.Fragment;

/**
 * User actions from the DFU view, handled by the fragment.
 */
public interface DfuViewListener {

	void onBrowseFilesClicked();

	void onStartUpdateClicked();
}
