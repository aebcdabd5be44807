/*
 * The two user actions a DFU view forwards: browsing for a file and starting the update.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

public interface DfuViewListener {

	void onBrowseFilesClicked();

	void onStartUpdateClicked();
}
