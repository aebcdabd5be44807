/*
 * Callbacks the message detail view sends when its message appears or a hyperlink in it is
 * clicked.
 */
package com.valberex.architecture.component.events.fragment;

public interface MessageDetailViewListener {
    void onMessageDisplayed();

    void onHyperlinkClicked();
}
