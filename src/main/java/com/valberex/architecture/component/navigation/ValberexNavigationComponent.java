package com.valberex.architecture.component.navigation;

import com.valberex.architecture.component.shared.component.BaseComponent;

/**
 * App-wide navigation settings; the application hands in the routing mode of the build.
 */
public class ValberexNavigationComponent extends BaseComponent {

    private String routingMode;

    @Override
    protected void bindModels() {
    }

    public void setRoutingMode(String routingMode) {
        this.routingMode = routingMode;
    }
}
