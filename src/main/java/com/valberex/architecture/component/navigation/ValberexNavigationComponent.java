package com.valberex.architecture.component.navigation;

import com.valberex.architecture.component.shared.component.BaseComponent;

/**
 * Holds the app's routing mode (a setting of the build, e.g. "cycling").
 */
public class ValberexNavigationComponent extends BaseComponent {

    private String routingMode;

    @Override
    protected void bindModels() {
    }

    public String getRoutingMode() {
        return routingMode;
    }

    public void setRoutingMode(String routingMode) {
        this.routingMode = routingMode;
    }
}
