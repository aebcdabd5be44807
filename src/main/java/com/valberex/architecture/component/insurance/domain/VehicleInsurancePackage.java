package com.valberex.architecture.component.insurance.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * An insurance package on offer; its "buy" link buys it.
 */
public class VehicleInsurancePackage extends BaseDomain {

    private int costInEuroCents;
    private int durationInMonths;

    public int getCostInEuroCents() {
        return costInEuroCents;
    }

    public int getDurationInMonths() {
        return durationInMonths;
    }
}
