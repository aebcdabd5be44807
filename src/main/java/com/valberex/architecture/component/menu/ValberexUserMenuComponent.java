/*
 * Each URL setter reads the shared UserMenu, changes one field and writes the whole object back
 * through setData. The other links are kept and listeners of userMenuModel hear about the change.
 * setHasGps writes straight to gpsStateModel. bindModels is empty, so the component binds no model
 * listeners itself.
 */
package com.valberex.architecture.component.menu;

import com.valberex.architecture.component.menu.domain.UserMenu;
import com.valberex.architecture.component.menu.model.GpsStateModel;
import com.valberex.architecture.component.menu.model.UserMenuModel;
import com.valberex.architecture.component.shared.component.BaseComponent;

/**
 * Takes the side menu's configuration: the social links (an empty one counts as none) and
 * whether the bike has GPS.
 */
public class ValberexUserMenuComponent extends BaseComponent {

    UserMenuModel userMenuModel;

    GpsStateModel gpsStateModel;

    @Override
    protected void bindModels() {
    }

    public void setFacebookUrl(String url) {
        // Read, change and write back: only the Facebook field changes. For example, passing ""
        // stores null, which hides the button.
        UserMenu menu = userMenuModel.getData();
        menu.setFacebookUrl(nullIfEmpty(url));
        userMenuModel.setData(menu);
    }

    public void setInstagramUrl(String url) {
        UserMenu menu = userMenuModel.getData();
        menu.setInstagramUrl(nullIfEmpty(url));
        userMenuModel.setData(menu);
    }

    public void setWebUrl(String url) {
        UserMenu menu = userMenuModel.getData();
        menu.setWebUrl(nullIfEmpty(url));
        userMenuModel.setData(menu);
    }

    public void setTwitterUrl(String url) {
        UserMenu menu = userMenuModel.getData();
        menu.setTwitterUrl(nullIfEmpty(url));
        userMenuModel.setData(menu);
    }

    public void setHasGps(boolean hasGps) {
        gpsStateModel.setData(hasGps);
    }

    /**
     * Examples: null gives null, "" gives null, and any non-empty string is returned unchanged,
     * without trimming, so " " is kept.
     */
    private static String nullIfEmpty(String url) {
        return url == null || url.isEmpty() ? null : url;
    }
}
