package com.valberex.architecture.component.events.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * One entry of the user's event feed. The "details" link, when present, opens a message or a trip
 * according to the kind.
 */
public class Event extends BaseDomain {

    public enum Kind {
        oem_message,
        trip,
        friend_trip
    }

    private Kind kind;
    private String title;
    private String text;
    private long timestamp;

    public Kind getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
