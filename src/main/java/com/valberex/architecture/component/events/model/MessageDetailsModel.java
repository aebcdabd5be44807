/*
 * Holds the single message on show, null until set, and copies it deeply by serialising it to JSON
 * and parsing it back as a Message.
 */
package com.valberex.architecture.component.events.model;

import com.valberex.architecture.component.events.domain.Message;
import com.valberex.architecture.component.shared.model.Model;

/**
 * The message being shown.
 */
public class MessageDetailsModel extends Model<Message> {

    @Override
    protected Message clone(Message data) {
        return GSON.fromJson(GSON.toJson(data), Message.class);
    }

    @Override
    protected Message getInitialData() {
        return null;
    }
}
