/*
 * Implements every DfuPresenter callback (device and file details, hiding the choose-file button,
 * start, progress and completion) with an empty body. Whatever the presenter calls, nothing on
 * screen changes.
 */
package com.valberex.architecture.view.dfu;

import android.content.Context;
import android.util.AttributeSet;

import com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment.DfuPresenter;
import com.valberex.architecture.view.BaseView;

public class DfuView extends BaseView implements DfuPresenter {

    /**
     * Takes an AttributeSet, so the view can be created from XML or through DfuView_.build.
     */
    public DfuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showDeviceInfo(String name, String address) {
    }

    @Override
    public void showFileInfo(String fileName, long fileSize) {
    }

    @Override
    public void hideChooseFileButton() {
    }

    @Override
    public void showDfuStarting() {
    }

    @Override
    public void showDfuStarted() {
    }

    @Override
    public void setDfuProgress(int progress) {
    }

    @Override
    public void showDfuCompleted() {
    }
}
