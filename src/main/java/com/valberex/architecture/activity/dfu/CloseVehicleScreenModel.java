/*
 * Holds one Boolean flag that starts false and has no bindings or change handling. The firmware
 * update screen sets it to true before it closes or restarts the app. clone returns the same
 * object because Boolean values cannot change.
 */
package com.valberex.architecture.activity.dfu;

import com.valberex.architecture.component.shared.model.SmartModel;

public class CloseVehicleScreenModel extends SmartModel<Boolean> {
    @Override
    protected Boolean getInitialData() {
        return false;
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    protected void afterInject() {
        super.afterInject();
    }

    @Override
    protected void createBindings() {

    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }
}
