/*
 * Most results are Observables. The duration, the bike price range and the sign-up form are also
 * exposed as BehaviorSubjects, so a new subscriber gets the latest value at once and the screens
 * stay in step with one shared state.
 */
package com.valberex.arch.interactor;

import android.content.Context;
import android.graphics.Bitmap;

import com.valberex.arch.data.InfoValue;
import com.valberex.arch.data.InsurancePolicy;
import com.valberex.arch.data.PricingForCustomer;
import com.valberex.arch.data.SignUpInfo;
import com.valberex.arch.presentation.insurance.InsuranceModel;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import kotlin.Pair;

/**
 * What the insurance screens ask of the insurance data: pricing, policies, the sign-up form and its photos.
 */
public interface InsuranceInteractor {
    Observable<String[]> getVehicleModels();

    Observable<InsurancePolicy> createPolicy(SignUpInfo signUpInfo);

    Observable<Pair<String, Integer>[]> getPaymentTypes();

    void setInsuranceDuration(int duration);

    void setPriceRange(double range);

    Observable<ArrayList<InsurancePolicy>> getInsurancePolicy();

    Observable<ArrayList<PricingForCustomer>> getInsurancePackagesForRangeAndDuration();

    Observable<Integer[]> getIntervals();

    Observable<Double> getBikePriceRange();

    Observable<ArrayList<Double>> getPriceRanges();

    /**
     * Returns the list directly rather than as an Observable, so the result is whatever is held at
     * the moment of the call.
     */
    ArrayList<Double> getPriceRangeValues();

    Observable<Boolean> hasPolicy();

    Observable<Boolean> deleteImage(int index);

    Observable<ArrayList<String>> getPhotoUrl(Context context);

    /**
     * The index picks a photo slot; InsuranceImageHelper passes the same index it was given for
     * the capture.
     */
    Observable<Boolean> uploadImage(Bitmap resultBitmap, int index);

    Observable<Boolean> showProgressImage1();

    Observable<Boolean> showProgressImage2();

    Observable<Boolean> showProgressImage3();

    void saveUserData(SignUpInfo value, Context context);

    void clearUserData(Context context);

    String getInsurancePolicyNumber();

    /**
     * Unlike getBikePriceRange, this hands out the subject itself, so a caller can also push new
     * values into it.
     */
    BehaviorSubject<Double> getBikePriceRance();

    BehaviorSubject<Integer> getDuration();

    /**
     * Sets one sign-up field by key. getSignupInfoValue reads the form at once, while
     * getSignupInfo streams it.
     */
    void setInfoValue(InfoValue key, String value);

    SignUpInfo getSignupInfoValue();

    BehaviorSubject<SignUpInfo> getSignupInfo();

    Observable<InsuranceModel.InsuranceError> getVisibleError();
}
