/*
 * Holds the user's friends list, null until set, and copies it deeply by serialising to JSON and
 * parsing back.
 */
package com.valberex.architecture.component.events.model;

import com.valberex.architecture.component.events.domain.Friend;
import com.valberex.architecture.component.shared.model.Model;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The user's friends.
 */
public class FriendsModel extends Model<List<Friend>> {

    @Override
    protected List<Friend> clone(List<Friend> data) {
        // The TypeToken captures List<Friend>, so Gson rebuilds Friend objects instead of generic
        // maps.
        return GSON.fromJson(GSON.toJson(data), new TypeToken<List<Friend>>() { }.getType());
    }

    @Override
    protected List<Friend> getInitialData() {
        return null;
    }
}
