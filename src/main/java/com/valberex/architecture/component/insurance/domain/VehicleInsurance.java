package com.valberex.architecture.component.insurance.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

import java.util.List;

/**
 * The vehicle's insurance: its period (epoch milliseconds, both 0 when never insured), whether a
 * card must be given to buy, and the packages on offer.
 */
public class VehicleInsurance extends BaseDomain {

    private long startDate;
    private long expiryDate;
    private boolean cardDetailsRequired;
    private List<VehicleInsurancePackage> availablePackages;

    public long getStartDate() {
        return startDate;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public boolean isCardDetailsRequired() {
        return cardDetailsRequired;
    }

    public List<VehicleInsurancePackage> getAvailablePackages() {
        return availablePackages;
    }
}
