/*
 * Display operations for a DFU screen: device and file details, hiding file choice, starting,
 * started, progress and completion states.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

public interface DfuPresenter {

	void showDeviceInfo(String name, String address);

	void showFileInfo(String fileName, long fileSize);

	void hideChooseFileButton();

	void showDfuStarted();

	void showDfuStarting();

	void showDfuCompleted();

	void setDfuProgress(int progress);
}
