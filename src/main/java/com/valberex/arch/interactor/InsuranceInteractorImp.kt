/*
 * Connects the insurance screens to two repositories: one for data gathered before any policy
 * exists, and one for an issued policy. Image, photo-URL and document-ID calls first ask
 * hasPolicy, then send the request to the matching repository. Duration and bike price range are
 * held as subjects in the preparation repository. Combining them with the sorted price tables
 * gives per-customer prices that are recomputed whenever either value changes. Three per-slot
 * subjects report upload or delete progress for image slots 0 to 2, and top-level helpers map
 * payment types to labels, icons and indices.
 */
package com.valberex.arch.interactor

import android.content.Context
import android.graphics.Bitmap

import com.valberex.arch.data.InfoValue
import com.valberex.arch.data.InsurancePolicy
import com.valberex.arch.data.PaymentType
import com.valberex.arch.data.Pricing
import com.valberex.arch.data.PricingForCustomer
import com.valberex.arch.data.SignUpInfo
import com.valberex.arch.data.TariffType
import com.valberex.arch.data.toTariffType
import com.valberex.arch.getNewestPolicy
import com.valberex.arch.presentation.insurance.InsuranceModel
import com.valberex.arch.repository.InsurancePolicyRepositoryImp
import com.valberex.arch.repository.InsurancePreparationRepositoryImp
import com.valberex.architecture.Utils
import com.valberex.matebike.R

import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.HashMap

class InsuranceInteractorImp(val context: Context) : InsuranceInteractor {

    private val insurancePreparationRepository = InsurancePreparationRepositoryImp(context)
    private val insurancePolicyRepository = InsurancePolicyRepositoryImp(context)
    private val visibleErrors: PublishSubject<InsuranceModel.InsuranceError> = PublishSubject.create()
    /**
     * One progress subject per image slot, so any slot index outside 0..2 throws in deleteImage
     * and uploadImage; as PublishSubjects they do not replay, so a late subscriber misses an
     * earlier true or false.
     */
    private val imageWaiting: ArrayList<PublishSubject<Boolean>> = arrayListOf(PublishSubject.create(), PublishSubject.create(), PublishSubject.create())

    override fun getVehicleModels() = insurancePolicyRepository.getVehicleModels()

    /**
     * Only the first emission of document IDs is used and nulls are dropped, so [5, null, 7] is
     * sent to the repository as [5, 7].
     */
    override fun createPolicy(signUpInfo: SignUpInfo) = getAllDocumentIds()
            .take(1)
            .map { docs ->
                ArrayList<Long>().apply { docs.forEach { if (it != null) add(it) } }
            }
            .flatMap { docs -> insurancePolicyRepository.createPolicy(signUpInfo, docs) }

    override fun getPaymentTypes() = Observable.just(getPaymentTypesAsString(context))

    /**
     * Each new value re-triggers the combineLatest in getInsurancePackagesForRangeAndDuration.
     */
    override fun setInsuranceDuration(duration: Int) { insurancePreparationRepository.duration.onNext(duration) }

    override fun setPriceRange(range: Double) { insurancePreparationRepository.bikePriceRance.onNext(range) }

    /**
     * Reduces the list to a one-element list holding the newest policy; an empty list passes
     * through unchanged.
     */
    override fun getInsurancePolicy() = insurancePolicyRepository.getInsurancePolicy().map { if (!it.isEmpty()) arrayListOf(getNewestPolicy(it)) else it }

    /**
     * combineLatest emits nothing until packages, duration and range have each produced a value,
     * then emits again whenever any of them changes.
     */
    override fun getInsurancePackagesForRangeAndDuration() = Observable
            .combineLatest(
                    insurancePreparationRepository.getInsurancePackages().map(this::sortPackages),
                    insurancePreparationRepository.duration,
                    insurancePreparationRepository.bikePriceRance,
                    Function3<ArrayList<Pricing>, Int, Double, ArrayList<PricingForCustomer>> { input, duration, priceRance -> ArrayList<PricingForCustomer>().also { for (i in input) it.add(i.toPricingForCustomer(duration, priceRance)) } })
            .doOnError { Utils.loge("getInsurancePackagesForRangeAndDuration : $it") }

    /**
     * Orders packages by TariffType declaration order; a price is kept only when its mapped tariff
     * equals one of the values, so each kept price appears once.
     */
    private fun sortPackages(prices: ArrayList<Pricing>): ArrayList<Pricing> {
        val sortedPackages = ArrayList<Pricing>()

        for (tariff in TariffType.values()) {
            for (price in prices) {
                if (tariff == toTariffType(price.name)) {
                    sortedPackages.add(price)
                }
            }
        }
        return sortedPackages
    }

    override fun getIntervals() = Observable.just(insurancePreparationRepository.getIntervals())

    /**
     * Besides the price for the chosen duration, the 12-month and 1-month prices for the same
     * range are also filled in; a null name throws.
     */
    private fun Pricing.toPricingForCustomer(duration: Int, bikePriceRance: Double): PricingForCustomer =
            PricingForCustomer(toTariffType(name!!), name, getPrice(table, duration, bikePriceRance), getPrice(table, 12, bikePriceRance), getPrice(table, 1, bikePriceRance), duration)

    // Looks up the price by duration and the whole-number price range; falls back to 0.0
    private fun getPrice(table: HashMap<String, HashMap<String, Double>>?, duration: Int, bikePriceRance: Double): Double {
        // The outer key is the duration as text, and the inner key is the range truncated toward
        // zero, so duration 6 with range 1500.9 reads table["6"]["1500"].
        val price = table?.get(duration.toString())?.get(bikePriceRance.toInt().toString())
        if (price == null) {
            Utils.loge("getPrice failed to get price. duration : $duration range : $bikePriceRance")
            return 0.0
        }
        return price
    }

    override fun getBikePriceRange(): Observable<Double> = insurancePreparationRepository.bikePriceRance

    override fun getPriceRanges() = Observable.just(insurancePreparationRepository.getPriceRanges())

    override fun getPriceRangeValues() = insurancePreparationRepository.getPriceRanges()

    /**
     * Counts as having a policy only when a newest policy exists and the Utils override is off.
     */
    override fun hasPolicy() = getInsurancePolicy().map { !it.isEmpty() && !Utils.forceInsuranceNoPolicy() }

    /**
     * Has no take(1), so every hasPolicy emission starts a new lookup; createPolicy limits this to
     * the first.
     */
    private fun getAllDocumentIds() = hasPolicy().flatMap { hasPolicy ->
        if (hasPolicy) insurancePolicyRepository.getAllImageIds(context) else insurancePreparationRepository.getAllImageIds(context)
    }

    override fun deleteImage(index: Int): Observable<Boolean> {
        // The flag turns true when this method is called, not when the result is subscribed; if
        // the repository errors or emits nothing, the flag stays true.
        imageWaiting[index].onNext(true)
        return hasPolicy()
                .take(1)
                .flatMap { hasPolicy ->
                    if (hasPolicy) insurancePolicyRepository.deleteImage(index) else insurancePreparationRepository.deleteImage(index)
                }
                .doOnNext { imageWaiting[index].onNext(false) }
    }

    /**
     * Each hasPolicy emission starts a fresh URL lookup in whichever repository applies.
     */
    override fun getPhotoUrl(context: Context): Observable<ArrayList<String>> {
        return hasPolicy()
                .flatMap { hasPolicy ->
                    if (hasPolicy) insurancePolicyRepository.getPhotoUrl(context) else insurancePreparationRepository.getPhotoUrl(context)
                }
    }

    /**
     * The policy repository's addPhoto result is mapped to true so that both branches yield
     * Observable<Boolean>, and the slot flag is cleared on each result.
     */
    override fun uploadImage(resultBitmap: Bitmap, index: Int): Observable<Boolean> {
        imageWaiting[index].onNext(true)
        return hasPolicy()
                .take(1)
                .flatMap { hasPolicy ->
                    if (hasPolicy) insurancePolicyRepository.addPhoto(resultBitmap, index).map { true }
                        else insurancePreparationRepository.addPhoto(resultBitmap, index)
                }
                .doOnNext { imageWaiting[index].onNext(false) }
    }

    override fun showProgressImage1(): Observable<Boolean> = imageWaiting[0]
    override fun showProgressImage2(): Observable<Boolean> = imageWaiting[1]
    override fun showProgressImage3(): Observable<Boolean> = imageWaiting[2]

    override fun saveUserData(value: SignUpInfo?, context: Context) {
        // Saves the value with its transient data removed; a null value, or a null from
        // removeTransientData, skips saving.
        value?.removeTransientData()?.let { insurancePreparationRepository.saveInfo(it, context) }
    }

    override fun clearUserData(context: Context) { insurancePreparationRepository.clearInfo(context) }

    override fun getInsurancePolicyNumber() = insurancePolicyRepository.getInsuranceNumber()

    override fun getBikePriceRance(): BehaviorSubject<Double> = insurancePreparationRepository.bikePriceRance

    override fun getDuration(): BehaviorSubject<Int> = insurancePreparationRepository.duration

    override fun setInfoValue(key: InfoValue, value: String?) { insurancePreparationRepository.setInfoValue(key, value) }

    override fun getSignupInfoValue() = insurancePreparationRepository.getSignupInfoValue()

    override fun getSignupInfo() = insurancePreparationRepository.signupInfo

    override fun getVisibleError(): Observable<InsuranceModel.InsuranceError> = visibleErrors
}

/**
 * Builds an array sized to the PaymentType count and fills it by ordinal, so entry i belongs to
 * the type with ordinal i; credit card and IBAN get a label and an icon, and other types get the
 * generic payment-method title with a null icon.
 */
fun getPaymentTypesAsString(context: Context) =
        Array<Pair<String, Int?>>(PaymentType.values().size, { Pair("", null) }).apply {
            PaymentType.values().forEach {
                when (it) {
                    PaymentType.CREDIT_CARD -> this[it.ordinal] = Pair(context.getString(R.string.insurance_credit_card), com.valberex.architecture.R.drawable.cc_payment)
                    PaymentType.IBAN -> this[it.ordinal] = Pair(context.getString(R.string.insurance_bank_transfer), com.valberex.architecture.R.drawable.sepa_payment)
                    else -> this[it.ordinal] = Pair(context.getString(R.string.dropdown_title_payment_method), null)
                }
            }
        }

/**
 * Returns the ordinal matching an index in getPaymentTypesAsString; null gives 0, and an unknown
 * name makes valueOf throw, which is logged, so the result is also 0.
 */
fun toPaymentTypeIndex(type: String?): Int {
    try {
        return type?.let { PaymentType.valueOf(it).ordinal } ?: 0
    } catch (e: Exception) {
        Utils.logd("Error getting Payment index : $type : $e")
    }
    return 0
}
