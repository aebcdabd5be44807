package com.valberex.architecture.component.support.fragment;

/**
 * The host of the FAQ detail. It asks nothing of its host yet: contact requests go to the parent SupportFragment.
 */
public interface FaqDetailFragmentListener {
}
