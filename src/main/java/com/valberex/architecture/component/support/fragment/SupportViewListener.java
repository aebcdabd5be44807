/*
 * Events from the support view: picking a FAQ entry or group, contacting support, or pairing.
 */
package com.valberex.architecture.component.support.fragment;

import com.valberex.architecture.component.support.domain.Faq;

public interface SupportViewListener {
    void onFaqSelected(Faq faq);

    void onGroupSelected(String group);

    void onContactSupportClicked();

    void onPairVehicleClicked();
}
