/*
 * Declares an empty listener interface for the insurance purchasing fragment.
 */
package com.valberex.architecture.component.insurance.fragment.purchasing;

public interface InsurancePurchasingFragmentListener {

}
