/*
 * Shows one FAQ entry passed in through the fragment arguments and forwards the contact-support
 * action to its parent fragment.
 */
package com.valberex.architecture.component.support.fragment;

import androidx.fragment.app.Fragment;

import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.support.ValberexUserSupportComponent;
import com.valberex.architecture.component.support.domain.Faq;
import com.valberex.architecture.view.faqdetail.FaqDetailView;

import java.util.Objects;

public class FaqDetailFragment extends BaseControllerFragment<FaqDetailFragmentListener, FaqDetailViewPresenter> implements FaqDetailViewListener {
  Faq faq;

  ValberexUserSupportComponent supportComponent;

  @Override protected void bindModels() {
  }

  void afterViews() {
    ((FaqDetailView) Objects.requireNonNull(getView())).setListener(this);
    // faq stays null if the fragment was created without the faq argument.
    getPresenter().showFaqDetails(faq);
  }

  @Override public void onContactSupportClicked() {
    // This fragment must be hosted as a child of SupportFragment: any other parent fails the cast,
    // and having no parent throws.
    Fragment parentFragment = Objects.requireNonNull(getParentFragment());
    ((SupportFragment) parentFragment).onContactSupportClicked();
  }
}
