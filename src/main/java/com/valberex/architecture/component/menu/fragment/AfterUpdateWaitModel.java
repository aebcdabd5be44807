package com.valberex.architecture.component.menu.fragment;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while the bike restarts after a firmware update and the app waits for it to come back.
 */
public class AfterUpdateWaitModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
