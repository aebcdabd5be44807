/*
 * Holds the paired vehicle in the Model base, starting at null; clone makes a separate copy by
 * writing the vehicle to JSON with the inherited GSON and parsing it back.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;

/**
 * The signed-in user's vehicle; follows the user (see ValberexUserRepositoryComponent).
 */
public class UserVehicleModel extends Model<UserVehicle> {

    @Override
    protected UserVehicle clone(UserVehicle data) {
        return GSON.fromJson(GSON.toJson(data), UserVehicle.class);
    }

    @Override
    protected UserVehicle getInitialData() {
        return null;
    }
}
