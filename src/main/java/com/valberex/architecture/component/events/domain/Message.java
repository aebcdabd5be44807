/*
 * A manufacturer's message held as plain data: title, text, timestamp, read flag and an optional
 * hyperlink, all read through getters with no setters.
 */
package com.valberex.architecture.component.events.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * A manufacturer's message. Its "read" link marks it read; the hyperlink, when present, opens in a
 * browser.
 */
public class Message extends BaseDomain {

    /**
     * The link text and URL shown with a message. getHyperlink returns null when none was set.
     */
    public static class Hyperlink {
        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    private String title;
    private String text;
    private long timestamp;
    /**
     * Defaults to false when not set.
     */
    private boolean read;
    private Hyperlink hyperlink;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public Hyperlink getHyperlink() {
        return hyperlink;
    }
}
