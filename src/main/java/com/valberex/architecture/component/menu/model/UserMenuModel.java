/*
 * Model of the user menu content, starting from an empty UserMenu and copying its data by a JSON
 * round trip.
 */
package com.valberex.architecture.component.menu.model;

import com.valberex.architecture.component.menu.domain.UserMenu;
import com.valberex.architecture.component.shared.model.Model;

public class UserMenuModel extends Model<UserMenu> {

    @Override
    protected UserMenu clone(UserMenu data) {
        // Serializes to JSON and parses it back, giving a new object graph that shares no mutable
        // objects with the input; only state Gson writes and reads survives the copy.
        return GSON.fromJson(GSON.toJson(data), UserMenu.class);
    }

    @Override
    protected UserMenu getInitialData() {
        return new UserMenu();
    }
}
