/*
 * Callback from the FAQ detail view when contacting support is requested.
 */
package com.valberex.architecture.component.support.fragment;

public interface FaqDetailViewListener {
    void onContactSupportClicked();
}
