/*
 * Holds the state of the insurance signup form and of existing policies, shared by the activity
 * and its fragments. Most public LiveData are getters that wrap an interactor RxJava stream in
 * LiveDataReactiveStreams, so each read builds a new LiveData with its own upstream subscription.
 * Each of these streams except availablePriceRanges passes through errorHandler, which reports
 * failures to hasError and then goes silent. Form setters write one InfoValue key at a time
 * through the interactor, and validation reads the resulting SignUpInfo back. currentPageData
 * drives navigation, where pages 3 to 5 are the validated form pages. Subscriptions made here are
 * collected in disposables and disposed in onCleared.
 */
package com.valberex.arch.presentation.insurance

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.android.volley.NoConnectionError
import com.valberex.DisposableOwner
import com.valberex.arch.getCurrentDotDateString
import com.valberex.arch.getNewestPolicy
import com.valberex.arch.access.InsuranceCreationThrowable
import com.valberex.arch.data.InfoValue
import com.valberex.arch.data.InfoValue.*
import com.valberex.arch.data.InsuranceInterval
import com.valberex.arch.data.InsurancePolicy
import com.valberex.arch.data.PaymentType
import com.valberex.arch.data.PricingForCustomer
import com.valberex.arch.data.SignUpInfo
import com.valberex.arch.data.TariffType
import com.valberex.arch.data.toInterval
import com.valberex.arch.data.toTariffType
import com.valberex.arch.interactor.InsuranceInteractorImp
import com.valberex.arch.presentation.BaseModel
import com.valberex.arch.presentation.insurance.form.pageValid
import com.valberex.arch.presentation.insurance.form.shouldShowValidationProblems
import com.valberex.architecture.Utils
import com.valberex.matebike.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.concurrent.TimeoutException

/**
 * Key of the intent extra that DisplayPdfActivity reads the asset name from.
 */
const val EXTRA_PDF_PATH = "EXTRA_PDF_PATH"

class InsuranceModel(val context: Context): BaseModel(), DisposableOwner {

    private val insuranceInteractor = InsuranceInteractorImp(context)
    private val disposables = CompositeDisposable()

    //Error handling
    data class InsuranceError(val localisedError: Int, val passedError : String?)
    /**
     * Filled only by handleError and exposed as hasError; the activity shows a dialog for each
     * value.
     */
    private val visibleErrorLiveData = MutableLiveData<InsuranceError>()

    // Status for form
    private var signupInProgress = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Starts false, is posted true after a policy is created, and is posted false again by
     * createNewPolicyClicked.
     */
    private val signupCompleteData = MutableLiveData<Boolean>().apply { value = false }

    // Current page of the form flow
    private val currentPageData = MutableLiveData<Int>().apply { value = 0 }
    /**
     * Posted true by close(); the activity finishes when it sees true.
     */
    private val closeActivityData = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Has no initial value, so value is null until createNewPolicyClicked pushes true. That
     * affects both existingPolicies and hasPolicy.
     */
    private val creatingNewPolicy = BehaviorSubject.create<Boolean>()

    private val insurancePdfHelper = InsuranceShowPdfHelper()

    /**
     * Validates the whole signup info, not just the current page. On any problem it flags every
     * field of the current form page. Otherwise it creates the policy and posts signupComplete on
     * success. Requires signupInfoValue and currentPage to be set, or it throws.
     */
    fun createPolicyClicked() {
        val info = signupInfoValue!!
        val problems = info.validationProblems(insuranceInteractor.priceRangeValues, insuranceInteractor.bikePriceRance.value)
        // Converts the pager page to a form page index, e.g. page 5 gives 2.
        val formPageOffset = formPageOffset(currentPageData.value!!)
        if (problems.isNotEmpty()) {
            showValidationProblemsForPage(formPageOffset)
        } else {
            signupInProgress.value = true
            // Starting from just(info) and flatMapping routes any creation failure to the error
            // callback below, which clears the progress flag and maps the error to a message.
            disposables.add(Observable.just(info)
                    .flatMap { insuranceInteractor.createPolicy(it) }
                    .subscribe({ policy ->
                        signupInProgress.value = false
                        showPolicyScreen(policy)
                    }, { error ->
                        signupInProgress.value = false
                        error.printStackTrace()
                        handleError(error)
                    }))
        }
    }

    private fun showPolicyScreen(policy: InsurancePolicy) {
        signupCompleteData.postValue(true)
    }

    val creatingPolicyInProgress: LiveData<Boolean> get() = signupInProgress
    /**
     * Each read creates a new LiveData. Observers should keep the instance they received rather
     * than read the property again.
     */
    val vehicleTypes: LiveData<Array<String>> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.vehicleModels.compose<Array<String>>(errorHandler()).toFlowable(BackpressureStrategy.LATEST))


    /* Errors */
    private fun <T> errorHandler(): ObservableTransformer<T, T> {
        // Errors are reported once, then the stream is swapped for never(). The LiveData keeps its
        // last value and receives nothing more instead of getting an error.
        return ObservableTransformer<T, T> {
            it.doOnError { error: Throwable ->
                handleError(error)
            }
                    .onErrorResumeNext { _: Throwable -> Observable.never() } // Prevent model stream dying.
        }
    }

    val insurancePaymentTypes: LiveData<Array<Pair<String, Int?>>> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.paymentTypes.compose(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    val signupInfo: LiveData<SignUpInfo> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.signupInfo.compose<SignUpInfo>(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    /**
     * Maps month counts to labelled pairs, e.g. [1, 12] becomes [(monthly label, 1), (yearly
     * label, 12)]. Any other count throws inside map; errorHandler reports that and the stream
     * stops emitting.
     */
    val intervals: LiveData<Array<Pair<String, Int>>> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.intervals.map{
        val intervalList = mutableListOf<Pair<String,Int>>()
        for (interval in it) {
            when (interval) {
                1 -> intervalList.add(context.getString(R.string.insurance_switch_monthly) to 1)
                12 -> intervalList.add(context.getString(R.string.insurance_switch_yearly) to 12)
                else -> throw RuntimeException("getIntervals not recognised : $interval")
            }
        }
        intervalList.toTypedArray()
    }.compose(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    /**
     * True exactly when the current signup info has no validation problems against the
     * interactor's price data.
     */
    val infoValid: LiveData<Boolean> get() = Transformations.map(signupInfo) { it.validationProblems(insuranceInteractor.priceRangeValues, insuranceInteractor.bikePriceRance.value).isEmpty() }

    /**
     * Reduces the problem map to its key set, logging the full map on each change.
     */
    val validationProblems: LiveData<Set<InfoValue>> get() =
        Transformations.map(signupInfo) {it.validationProblems(insuranceInteractor.priceRangeValues, insuranceInteractor.bikePriceRance.value)}.let {
            Transformations.map(it) {
                Utils.logd("validation problems $it")
                it.keys }
        }

    val policyNumber: String? get() = insuranceInteractor.getInsurancePolicyNumber()



    val signupInfoValue: SignUpInfo? get() = insuranceInteractor.signupInfoValue

    /**
     * Synchronous version of validationProblems used by nextClicked; throws when there is no
     * signup info yet.
     */
    private val validationProblemsValue: Set<InfoValue> get() = signupInfoValue!!.validationProblems(insuranceInteractor.priceRangeValues, insuranceInteractor.bikePriceRance.value).keys
    // Signup complete
    val signupComplete: LiveData<Boolean> get() = signupCompleteData

    val insurancePackages: LiveData<ArrayList<PricingForCustomer>> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.insurancePackagesForRangeAndDuration.compose(errorHandler()).onErrorResumeNext(Observable.never()).toFlowable(BackpressureStrategy.LATEST))

    // Price range
    val priceRange: LiveData<Double> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.bikePriceRange.compose(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    // Pages
    val currentPage: LiveData<Int> get() = currentPageData

    // Policies
    val existingPolicies: LiveData<ArrayList<InsurancePolicy>> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor
            .insurancePolicy
            .map {
                // The list is emptied only when creatingNewPolicy holds false. While it is unset
                // (null) or true, the interactor's policies pass through.
                if (creatingNewPolicy.value == false) {
                    ArrayList(0)
                }
                else {
                    it
                }
            }
            .compose(errorHandler())
            .toFlowable(BackpressureStrategy.LATEST))

    /**
     * Merges the interactor's flag with the negation of creatingNewPolicy. Pushing true there
     * emits false, which makes the activity switch to the signup pages.
     */
    val hasPolicy: LiveData<Boolean> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.hasPolicy().mergeWith(creatingNewPolicy.map{!it}).compose(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    /* Errors */
    fun handleError(error: Throwable) {
        Utils.loge("handleError : $error")
        error.printStackTrace()

        when {
            error is NoConnectionError || error is TimeoutException || error.cause is NoConnectionError -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_no_internet, null))
            error is InsuranceCreationThrowable -> {
                when (error.errorCode) {
                    1054 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1054, null))
                    1055 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1055, null))
                    1056 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1056, null))
                    1057 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1057, null))
                    1058 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1058, null))
                    1059 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1059, null))
                    1060 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1060, null))
                    1062 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1062, null))
                    1063 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1063, null))
                    1064 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1064, null))
                    1065 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1065, null))
                    1066 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1066, null))
                    1067 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1067, null))
                    1068 -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_could_not_create_policy_1068, null))
                    else -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_general, error.message))
                }
            }
            else -> visibleErrorLiveData.postValue(InsuranceError(R.string.insurance_error_general, error.message))
        }
    }

    /* Form values */
    fun setPersonTitle(value: String?) = setInfoValue(TITLE, value)

    /**
     * Every form setter funnels through here. Boolean answers are stored as the strings "true" or
     * "false".
     */
    private fun setInfoValue(key: InfoValue, value: String?) = insuranceInteractor.setInfoValue(key, value)

    fun setPersonFirstName(value: String?) = setInfoValue(FIRST_NAME, value)

    fun setPersonLastName(value: String?) = setInfoValue(LAST_NAME, value)

    fun setPersonDOBDay(value: String?) = setInfoValue(PERSON_DOB_DAY,value)

    fun setPersonDOBMonth(value: String?) = setInfoValue(PERSON_DOB_MONTH,value)

    fun setPersonDOBYear(value: String?) = setInfoValue(PERSON_DOB_YEAR,value)

    fun setPhoneNumber(value: String?) = setInfoValue(PHONE_NUMBER,value)

    fun setEmailAddress(value: String?) = setInfoValue(EMAIL,value)

    fun setPersonAddressStreetApt(value: String?) = setInfoValue(PERSON_STREET_ADDRESS,value)

    fun setPersonAddressCitySuburb(value: String?) = setInfoValue(PERSON_CITY_SUBURB,value)

    fun setPersonAddressZip(value: String?) = setInfoValue(PERSON_ADDRESS_ZIP,value)

    fun setBikeSpeedLimitAgreed(value: Boolean) = setInfoValue(AGREE_SPEED_LIMIT,value.toString())

    fun setAgreedUndamaged(value: Boolean) = setInfoValue(AGREE_UNDAMAGED,value.toString())

    fun setBikeManufacturer(value: String?) = setInfoValue(BIKE_MANUFACTURER,value)

    fun setBikeModel(value: String?) = setInfoValue(BIKE_MODEL,value)

    fun setBikeSerial(value: String?) = setInfoValue(BIKE_SERIAL,value)

    fun setBikeBatterySerial(value: String?) = setInfoValue(BIKE_BAT_SERIAL,value)

    fun setBikePurchasePrice(value: String?) = setInfoValue(BIKE_PRICE,value)

    fun setBikePurchaseDateDay(value: String?) = setInfoValue(BIKE_PURCHASE_DATE_DAY,value)

    fun setBikePurchaseDateMonth(value: String?) = setInfoValue(BIKE_PURCHASE_DATE_MONTH,value)

    fun setBikePurchaseDateYear(value: String?) = setInfoValue(BIKE_PURCHASE_DATE_YEAR,value)

    /**
     * Logs an analytics event for credit card and IBAN only, then stores the enum's toString under
     * PAYMENT_TYPE.
     */
    fun setPaymentMethod(value: PaymentType) {
        Utils.logd("Setting Payment Type : $value")
        when (value) {
            PaymentType.CREDIT_CARD -> Utils.logEvent("credit_card_insurance_payment_selected", null)
            PaymentType.IBAN -> Utils.logEvent("direct_debit_insurance_payment_selected", null)
            else -> {}
        }
        setInfoValue(PAYMENT_TYPE,value.toString())
    }

    /**
     * Spaces are stripped before storing, e.g. "4111 1111" is stored as "41111111".
     */
    fun setCCNumber(value: String?) = setInfoValue(CC_NUMBER,value?.replace(" ","") )

    fun setCCDate(value: String?) {
        setInfoValue(CC_DATE,value)
    }

    fun setCVV(value: String?) = setInfoValue(CC_CVC,value)

    fun setCCAgree(value: Boolean) = setInfoValue(AGREE_TARIFF,value.toString())

    fun setIBANNumber(value: String?) = setInfoValue(IBAN_NUMBER,value)

    fun setBic(value: String?) = setInfoValue(BIC,value)

    fun setIbanFirstName(value: String?) = setInfoValue(PAYMENT_FIRST_NAME,value)

    fun setIbanLastName(value: String?) = setInfoValue(PAYMENT_LAST_NAME,value)

    fun setSepaAgree(value: Boolean) = setInfoValue(AGREE_SEPA,value.toString())

    fun setIbanIHaveRead(value: Boolean) = setInfoValue(AGREE_DATA_PROTECTION,value.toString())

    /* Page management */
    fun nextClicked() {
        // On form pages 3 to 5, the page advances only when pageValid accepts the problems for
        // that page's offset; otherwise that page's problems are flagged. Other pages advance
        // unconditionally. postValue applies the new page asynchronously.
        val currentPage = currentPage.value!!
        if (formPage(currentPage)) {
            val formPageOffset = formPageOffset(currentPage)
            validationProblems
            if (pageValid(validationProblemsValue,formPageOffset)) {
                currentPageData.postValue(currentPageData.value!! + 1)
            } else {
                showValidationProblemsForPage(formPageOffset)
            }
        } else {
            currentPageData.postValue(currentPageData.value!! + 1)
        }
    }

    /**
     * Sets every field flag of the given form page to true and re-assigns the whole map, so
     * observers of shouldShowValidationProblems are notified. The page must already have an entry,
     * or this throws.
     */
    private fun showValidationProblemsForPage(currentPage: Int) {
        shouldShowValidationProblems.value!!.let { updateMap ->
            updateMap[currentPage].let { pair ->
                pair!!.let { cBooleanPair ->
                    cBooleanPair.entries.forEach {
                        cBooleanPair[it.key] = true
                    }
                }
                updateMap[currentPage] = pair
            }
            shouldShowValidationProblems.value = updateMap
        }
    }

    /**
     * Steps back one page, e.g. from 4 to 3, only when past page 0, the signup is not complete and
     * no policy is shown. The return value tells the activity whether the press was consumed.
     */
    fun backClicked(): Boolean {
        val currentPage = currentPage.value!!
        return if (currentPage > 0 && (!signupComplete.value!! && hasPolicy.value != true)) {
            currentPageData.postValue(currentPageData.value!! - 1)
            true
        } else {
            false
        }
    }

    /* Duration management */
    fun onDurationSwitchChanged(input: Boolean) {
        // The switch on means yearly (12 months), off means monthly (1). The interactor is told so
        // package prices can follow, and the same count is stored in the form.
        val interval = when (input) {
            true -> 12
            else -> 1
        }
        insuranceInteractor.setInsuranceDuration(interval)
        setInfoValue(INTERVAL, interval.toString())
    }

    /**
     * Maps a selector position to a stored month count: 0 gives "1", 1 gives "12". It is the
     * inverse of currentIntervalIndex.
     */
    fun intervalChanged(interval: Int) {
        when (interval) {
            0 -> setInfoValue(INTERVAL, 1.toString())
            1 -> setInfoValue(INTERVAL, 12.toString())
            else -> throw RuntimeException("intervalChanged interval not recognised : $interval")
        }
    }

    /**
     * Throws for any other stored value, including when signup info or the interval is missing.
     */
    fun currentIntervalIndex(): Int {
        val value = insuranceInteractor.signupInfoValue?.getValue(INTERVAL)
        when (value) {
            1.toString() -> return 0
            12.toString() -> return 1
            else -> throw RuntimeException("currentIntervalIndex can not convert : $value")
        }
    }

    /* Price range management */
    fun setPriceRangeSeekerIndexSet(priceRangeIndex: Int) { disposables.add(priceIndexToRange(priceRangeIndex).compose(errorHandler()).subscribe { insuranceInteractor.setPriceRange(it) }) }

    /**
     * Picks the range at the given position on every emission of priceRanges. The subscription
     * made in setPriceRangeSeekerIndexSet therefore reapplies the range whenever the list changes.
     */
    private fun priceIndexToRange(priceRangeIndex: Int) = insuranceInteractor.priceRanges.compose(errorHandler()).map { it[priceRangeIndex] }

    val rangeCount get() = insuranceInteractor.priceRanges.compose(errorHandler()).map { it.size }

    /* Helpers */
    private fun formPageOffset(currentPage: Int) = currentPage - 3

    /**
     * Pages 3, 4 and 5 hold the form; formPageOffset maps them to 0, 1 and 2.
     */
    private fun formPage(currentPage: Int) = currentPage == 3 || currentPage == 4 || currentPage == 5

    /**
     * A fixed two-item list of literal strings, not read from resources.
     */
    val titles: LiveData<Array<String>> get() = MutableLiveData(arrayOf("Herr", "Frau"))

    /**
     * Unlike the other streams, this one reports errors through handleError and still passes them
     * on.
     */
    val availablePriceRanges: LiveData<ArrayList<Double>> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.priceRanges.doOnError{handleError(it)}.toFlowable(BackpressureStrategy.LATEST))

    /**
     * Reformats the stored TARIFF_COST as currency each time the signup info changes.
     */
    val packagePriceLiveData: LiveData<String> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.signupInfo.map { Utils.toCurrencyString(context, it.getValue(TARIFF_COST)) }.compose(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    /**
     * The terms screen receives the tariff's numeric value under "insuranceTermsActivityParams".
     */
    fun packageTermsClicked(type: TariffType) {
        val intent = Intent(context, InsuranceTermsActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("insuranceTermsActivityParams", type.value)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Closes at once when there is no signup info or hasDataToSave is false. Otherwise it asks
     * whether to keep the entered data: yes saves it, no clears it, and both then close. The
     * dialog is built on the model's context, which the activity supplies as itself.
     */
    fun closeClicked() {
        val signupInfo = insuranceInteractor.signupInfo.value
        signupInfo?.let {
            if (!hasDataToSave(currentPageData.value)) {
                close()
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.insurance_save_title)
                builder.setMessage(R.string.insurance_save_body)

                builder.setCancelable(true)
                builder.setPositiveButton(
                        R.string.insurance_save_yes
                ) { _, _ -> saveAndClose(context) }

                builder.setNegativeButton(
                        R.string.insurance_save_no
                ) { _, _ -> clearAndClose() }

                val alert = builder.create()
                alert.setOnShowListener {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                    alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK)
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                }
                alert.show()
            }
        } ?: run {
            close()
        }
    }

    /**
     * Data counts as worth saving only on a form page while no policy is shown.
     */
    private fun hasDataToSave(currentPage: Int?)  = currentPage != null && hasPolicy.value != true && formPage(currentPage)


    private fun clearAndClose() {
        insuranceInteractor.clearUserData(context)
        close()
    }

    private fun saveAndClose(context: Context) {
        insuranceInteractor.saveUserData(insuranceInteractor.signupInfo.value, context)
        close()
    }

    private fun close() {
        closeActivityData.postValue(true)
    }

    val closeActivity: LiveData<Boolean> get() = closeActivityData

    /* Package */
    fun setTariff(pricing: PricingForCustomer) {
        setInfoValue(TARIFF_NAME,pricing.name)
        // Stored with two decimals using the default locale, e.g. 7.5 becomes "7.50", or "7,50"
        // under a German locale.
        setInfoValue(TARIFF_COST,String.format("%.2f", pricing.activePrice))
    }

    fun makeAccidentClaimClicked() {
        // Uses the first policy of the first emitted list and fills its number into the claim URL
        // resource.
        disposables.add(insuranceInteractor.insurancePolicy.compose(errorHandler()).take(1).subscribe {
            Utils.openUrl(context, context.getString(R.string.insurance_accident_claim_url, it[0].policyNumber))
        })
    }

    fun makeTheftClaimClicked() {
        // Same as the accident claim, with take(1) placed before errorHandler; the result is one
        // URL for the first policy.
        disposables.add(insuranceInteractor.insurancePolicy.take(1).compose(errorHandler()).subscribe {
            Utils.openUrl(context, context.getString(R.string.insurance_theft_claim_url, it[0].policyNumber))
        })
    }

    fun uploadPhotosClicked() {
        Utils.logd("Upload Clicked")
        val intentUpload = Intent(context, InsurancePhotoActivity::class.java)
        ContextCompat.startActivity(context, intentUpload, null)
    }

    fun cancelInsuranceClicked() {
        openUrl(context, R.string.insurance_cancel_url)
    }

    fun customerSupportClicked() {
        openUrl(context,R.string.insurance_support_url)
    }

    /**
     * Resolves the string resource to a URL before opening it.
     */
    private fun openUrl(context: Context, url: Int) {
        Utils.openUrl(context, context.getString(url))
    }

    fun packageName(): String {
        // Returns an empty string when no tariff name is stored. Throws if signupInfo has not
        // emitted yet.
        return insuranceInteractor.signupInfo.value!!.getValue(TARIFF_NAME)?.let {
            toLocalisedString(toTariffType(it))
        }?: run{""}
    }

    fun toLocalisedString(type: TariffType) : String = when (type) {
        TariffType.UNKNOWN -> ""
        TariffType.kasko -> context.getString(R.string.insurance_kasko_heading)
        TariffType.theft -> context.getString(R.string.insurance_theft_heading)
        TariffType.theft_kasko -> context.getString(R.string.insurance_full_kasko_heading)
    }

    fun toLocalisedString(type: InsuranceInterval): String {
        return when(type) {
            InsuranceInterval.YEARLY -> context.getString(R.string.insurance_switch_yearly)
            InsuranceInterval.MONTHLY -> context.getString(R.string.insurance_switch_monthly)
            InsuranceInterval.UNKNOWN -> ""
        }
    }

    fun packageCost(): String {
        // Throws if signupInfo has not emitted yet; the stored cost string is formatted as
        // currency.
        val cost = insuranceInteractor.signupInfo.value!!.getValue(TARIFF_COST)
        return Utils.toCurrencyString(context, cost)
    }

    fun packagePeriod(): InsuranceInterval {
        val interval = insuranceInteractor.signupInfo.value!!.getValue(INTERVAL)
        // The stored month count string is turned into an InsuranceInterval by toInterval.
        return interval.toInterval()
    }

    /**
     * Computed on each read, so it always shows the current date.
     */
    val insuranceStartDate: String get() =  getCurrentDotDateString()

    fun insuranceAgreeTermsLinkClicked() {
        openUrl(context,R.string.insurance_agree_terms_url)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun onCleared() {
        // Disposes all subscriptions made here before the ViewModel is cleared.
        dispose()
        super.onCleared()
    }

    fun consumerInfoLinkClicked() {
        insurancePdfHelper.showConsumerInfo(context)
    }

    fun consumerDataProtectionLinkClicked() {
        insurancePdfHelper.showDataProtectionInfo(context)
    }

    fun consumerIpidLinkClicked() {
        // With no signup info or tariff, toTariffType receives null.
        insurancePdfHelper.showIpidInfo(context, toTariffType(insuranceInteractor.signupInfo.value?.getValue(TARIFF_NAME)))
    }

    fun consumerAvbLinkClicked() {
        insurancePdfHelper.consumerAvbLinkClicked(context, toTariffType(insuranceInteractor.signupInfo.value?.getValue(TARIFF_NAME)))
    }

    val hasError: LiveData<InsuranceError> get() = visibleErrorLiveData

    /**
     * Emissions without a card date are skipped; the rest are reformatted while being typed.
     */
    val ccDate: LiveData<String> get() = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.signupInfo
            .filter{it.getValue(CC_DATE) != null}
            .map{it.getValue(CC_DATE)}
            .map { it.formatToDdYyyy() }.compose(errorHandler()).toFlowable(BackpressureStrategy.LATEST))

    /**
     * Keeps only digits. Up to two digits are returned unchanged; longer input becomes two digits,
     * a slash and at most four more. For example, "12/25" gives "12/25", and "123456789" gives
     * "12/3456".
     */
    private fun String.formatToDdYyyy(): String {
        val digitsOnly = this.filter { it.isDigit() }
        return when {
            digitsOnly.length <= 2 -> digitsOnly
            else -> {
                val dd = digitsOnly.substring(0, 2)
                val yy = digitsOnly.substring(2, Math.min(digitsOnly.length, 6))
                "$dd/$yy"
            }
        }
    }

    fun showInsuranceTutorialFaq() {
        insurancePdfHelper.showInsuranceTutorialFaq(context)
    }

    fun createNewPolicyClicked() {
        // Resetting completion first keeps backClicked and the completion dialog from acting on
        // the earlier signup.
        signupCompleteData.postValue(false)
        // Makes hasPolicy emit false, which switches the activity to the signup pages.
        creatingNewPolicy.onNext(true)
        // Prefills the form once from the newest existing policy chosen by getNewestPolicy.
        disposables.add(insuranceInteractor.insurancePolicy
                .map { policies ->
                    getNewestPolicy(policies)
                }
                .take(1)
                .subscribe { policy ->
                    preSetPolicyInfo(policy)
                })
    }

    /**
     * Copies the holder and bike fields of an existing policy into the form through the normal
     * setters.
     */
    private fun preSetPolicyInfo(policy: InsurancePolicy) {
        setPersonFirstName(policy.firstName)
        setPersonLastName(policy.lastName)
        setEmailAddress(policy.insuranceHolderEmail)
        setBikeManufacturer(policy.bikeManufacturer)
        setBikeModel(policy.bikeModel)
        setBikeBatterySerial(policy.bikeBatteryId)
        setBikeSerial(policy.bikeFrameNumber)
        setBikePurchasePrice(policy.bikePurchasePrice.toString())
        val purchaseDate = policy.bikePurchaseDate
        if (purchaseDate != null) {
            // The purchase date is read as epoch milliseconds and split into calendar fields.
            val timeAsLong = purchaseDate.toLong()
            val now = Calendar.getInstance()
            now.timeInMillis = timeAsLong
            val day = now[Calendar.DAY_OF_MONTH]
            setBikePurchaseDateDay(day.toString())
            // Calendar.MONTH counts from 0, so adding 1 stores March as "3".
            val month = now[Calendar.MONTH] + 1
            setBikePurchaseDateMonth(month.toString())
            val year = now[Calendar.YEAR]
            setBikePurchaseDateYear(year.toString())
        }
        setPhoneNumber(policy.phoneNumber)
    }

}
