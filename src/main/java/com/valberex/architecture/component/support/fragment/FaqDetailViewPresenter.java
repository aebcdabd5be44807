/*
 * Lets the FAQ detail's controller display one question and its answer.
 */
package com.valberex.architecture.component.support.fragment;

import com.valberex.architecture.component.support.domain.Faq;

public interface FaqDetailViewPresenter {
    void showFaqDetails(Faq faq);
}
