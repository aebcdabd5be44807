/*
 * Talks to the insurance backend through Volley and wraps each request in an RxJava Observable.
 * InsuranceAccessImp obtains a VolleyHandler and a HeaderHelper when it is built. For each call it
 * passes the handler and the current headers to the top-level getFromServer or postToServer, to
 * its own deleteFromServer, or to InsuranceAccessHelper. These enqueue a request on subscription
 * and push the reply or an error into the stream. createPolicy first flattens the SignUpInfo map
 * into an InsuranceApplication and posts it only after that succeeds. Every URL is built from
 * BASE_URL, the user id and an apiKey query argument.
 */
package com.valberex.arch.access

import android.content.Context
import com.android.volley.Response
import com.valberex.arch.data.Address
import com.valberex.arch.data.Document
import com.valberex.arch.data.InfoValue
import com.valberex.arch.data.InsuranceApplication
import com.valberex.arch.data.InsuranceInterval
import com.valberex.arch.data.InsurancePolicy
import com.valberex.arch.data.Payment
import com.valberex.arch.data.PaymentType
import com.valberex.arch.data.PolicyHolder
import com.valberex.arch.data.Pricing
import com.valberex.arch.data.Product
import com.valberex.arch.data.Reference
import com.valberex.arch.data.SignUpInfo
import com.valberex.arch.data.Tariff
import com.valberex.arch.data.toInterval
import com.valberex.arch.data.toTariffType
import com.valberex.arch.getCurrentEpocDate
import com.valberex.arch.getCurrentIsoDateString
import com.valberex.arch.monthFromMMYYYY
import com.valberex.arch.toIsoDate
import com.valberex.arch.yearFromMMYYYY
import com.valberex.architecture.Utils
import com.valberex.architecture.component.network.HeaderHelper
import com.valberex.architecture.component.network.HeaderHelper_
import com.valberex.architecture.component.network.network.ValberexErrorListener
import com.valberex.architecture.component.network.network.DeleteRequest
import com.valberex.architecture.component.network.network.VolleyHandler
import com.valberex.architecture.component.network.network.VolleyHandler_
import io.reactivex.Observable
import com.android.volley.ClientError
import com.android.volley.NoConnectionError
import com.valberex.architecture.component.network.network.GetRequest
import com.valberex.architecture.component.network.network.PostRequest
import com.google.gson.reflect.TypeToken

class InsuranceAccessImp(val context: Context) : InsuranceAccess {

    var volleyHandler: VolleyHandler
    var headerHelper: HeaderHelper

    init {
        // Both fields are set here before any method can run, so the later volleyHandler!! checks
        // never see null.
        volleyHandler = VolleyHandler_.getInstance_(context)
        headerHelper = HeaderHelper_.getInstance_(context)
    }

    /**
     * The data argument is used as the apiKey query value, as in getPricing and
     * getInsurancePolicy.
     */
    override fun getVehicleModels(userId : Long, data: String): Observable<ArrayList<String>> {
        return getFromServer(volleyHandler!!,
                headerHelper.headers,
                getVehicleModelUrl(userId, data))
    }

    override fun getPricing(userId : Long, data: String): Observable<ArrayList<Pricing>> {
        return InsuranceAccessHelper.getFromServerPricingTest(volleyHandler!!,
                headerHelper.headers,
                getPricingUrl(userId, data))
    }

    override fun getInsurancePolicy(userId: Long, apiKey: String): Observable<ArrayList<InsurancePolicy>> {
        return InsuranceAccessHelper.getFromServerTest(volleyHandler!!,
                headerHelper.headers,
                getInsuranceUrl(userId, apiKey))
    }

    override fun createPolicy(signUpInfo: SignUpInfo, documents: ArrayList<Long>, userId: Long, apiKey: String): Observable<InsurancePolicy> {

        // The conversion runs inside map, so it happens only on subscription. A missing key,
        // failed cast or bad number in convertToSignupInfo then reaches the subscriber as onError
        // instead of being thrown from createPolicy. The lambda ignores the emitted value and uses
        // the captured signUpInfo. flatMap posts only if the conversion succeeded.
        return Observable.just(signUpInfo)
                .map { convertToSignupInfo(signUpInfo, userId, documents) }
                .flatMap { postToServer(volleyHandler!!, headerHelper.headers, postInsuranceUrl(userId, apiKey), it, InsurancePolicy::class.java) }
    }

    override fun uploadPhoto(userId: Long, apiKey: String, encodedBitmap: String): Observable<Document> {
        // Removes line breaks that a Base64 encoder may insert, so the string is sent as one
        // continuous value.
        val bitmap = encodedBitmap.replace("\n", "")

        return postToServer(volleyHandler!!, headerHelper.headers, getPostDocumentsUrl(userId, apiKey), toDocument(bitmap), Document::class.java)
                .doOnNext { Utils.logd("uploadPhoto complete : " + it) }
                .doOnError { Utils.loge("uploadPhoto Error : " + it) }
    }

    fun deletePhoto(photoId: Long): Observable<Boolean> {
        return Observable.just(true)
    }

    override fun attachDocumentToPolicy(userId: Long, policyId: String, apiKey: String, documentId: Long): Observable<InsurancePolicy> {
        Utils.logd("attachDocumentToPolicy : " +  userId + " : " + policyId + " : " + documentId)

        // The document id appears twice: in the URL path and, as a string, as the request body.
        // The reply is parsed as the updated InsurancePolicy.
        return postToServer(volleyHandler!!,
                headerHelper.headers,
                getAttachDocumentUrl(userId, policyId, documentId.toString(), apiKey),
                documentId.toString(),
                InsurancePolicy::class.java)
    }

    override fun deleteDocumentFromPolicy(userId: Long, policyId: String, docId: Long, apiKey: String): Observable<Boolean> {
        // deleteFromServer already emits true on success. The map keeps the result true no matter
        // what is emitted.
        return deleteFromServer(volleyHandler!!,
                headerHelper.headers,
                getDeleteDocumentUrl(userId, policyId, docId, apiKey))
                .map { true }

    }

    private fun toDocument(encodedBitmap: String): InsuranceDocument {
        return InsuranceDocument(encodedBitmap)
    }

    /**
     * Map.getValue throws NoSuchElementException for an absent key, so every key read here must be
     * present. A plain "as String" cast also fails when the stored value is null. The "as String?"
     * reads (IBAN, BIC, card number, card date, interval) accept a null value, but their key must
     * still exist.
     */
    private fun convertToSignupInfo(signUpInfo: SignUpInfo, userId: Long, documents: ArrayList<Long>): InsuranceApplication {

        // A null info map throws here, before any field is read.
        val infoMap = signUpInfo.info!!

        val title = infoMap.getValue(InfoValue.TITLE) as String
        val firstName = infoMap.getValue(InfoValue.FIRST_NAME) as String
        val lastName = infoMap.getValue(InfoValue.LAST_NAME) as String

        val dobDay = infoMap.getValue(InfoValue.PERSON_DOB_DAY) as String
        val dobMonth = infoMap.getValue(InfoValue.PERSON_DOB_MONTH) as String
        val dobYear = infoMap.getValue(InfoValue.PERSON_DOB_YEAR) as String

        // Day, month and year arrive as separate strings and are joined into one ISO date by
        // toIsoDate.
        val dobDate = toIsoDate(dobDay, dobMonth, dobYear)

        val phoneNumber = infoMap.getValue(InfoValue.PHONE_NUMBER) as String
        val email = infoMap.getValue(InfoValue.EMAIL) as String

        val street = infoMap.getValue(InfoValue.PERSON_STREET_ADDRESS) as String
        val zip = infoMap.getValue(InfoValue.PERSON_ADDRESS_ZIP) as String
        val city = infoMap.getValue(InfoValue.PERSON_CITY_SUBURB) as String
        val country = infoMap.getValue(InfoValue.PERSON_ADDRESS_COUNTRY) as String

        val address = Address(street, zip, city, country)

        val holder = PolicyHolder(title, firstName, lastName, dobDate, phoneNumber, email, address)

        val paymentRequestType = infoMap.getValue(InfoValue.PAYMENT_TYPE) as String
        val paymentType = paymentToSignupString(paymentRequestType)
        val iban = infoMap.getValue(InfoValue.IBAN_NUMBER) as String?
        val bic = infoMap.getValue(InfoValue.BIC) as String?
        val ccFirstName = infoMap.getValue(InfoValue.PAYMENT_FIRST_NAME) as String
        val ccLastName = infoMap.getValue(InfoValue.PAYMENT_LAST_NAME) as String
        val ccNumber = infoMap.getValue(InfoValue.CC_NUMBER) as String?
        val ccMonth = monthFromMMYYYY(infoMap.getValue(InfoValue.CC_DATE) as String?)
        val ccYear = yearFromMMYYYY(infoMap.getValue(InfoValue.CC_DATE) as String?)
        // The stored interval string becomes an InsuranceInterval and then "month" or "year". Any
        // other interval throws in toSignUpIntervalString.
        val interval = toSignUpIntervalString((infoMap.getValue(InfoValue.INTERVAL) as String?).toInterval())

        val payment = Payment(paymentType, iban, bic, ccFirstName, ccLastName, ccNumber, ccMonth, ccYear, interval)

        val bikeManufacturer = infoMap.getValue(InfoValue.BIKE_MANUFACTURER) as String
        val bikeModel = infoMap.getValue(InfoValue.BIKE_MODEL) as String
        val bikeSerialNumber = infoMap.getValue(InfoValue.BIKE_SERIAL) as String
        val bikeBatteryId = infoMap.getValue(InfoValue.BIKE_BAT_SERIAL) as String

        val pDay = infoMap.getValue(InfoValue.BIKE_PURCHASE_DATE_DAY) as String
        val pMonth = infoMap.getValue(InfoValue.BIKE_PURCHASE_DATE_MONTH) as String
        val pYear = infoMap.getValue(InfoValue.BIKE_PURCHASE_DATE_YEAR) as String

        val purchaseDate = toIsoDate(pDay, pMonth, pYear)

        // The price is stored as text and parsed here. For example, "2499.5" becomes 2499.5, while
        // a non-numeric string throws NumberFormatException.
        val bikePrice = (infoMap.getValue(InfoValue.BIKE_PRICE) as String).toDouble()

        val pd = Product(bikeManufacturer, bikeModel, bikeSerialNumber, bikeBatteryId, purchaseDate, bikePrice)

        val tariffName = infoMap.getValue(InfoValue.TARIFF_NAME) as String
        val tariffType = toTariffType(tariffName)
        // The tariff always starts on the day the application is converted, not on a date the user
        // entered.
        val tariffFrom = getCurrentIsoDateString()


        val tariff = Tariff(tariffType, null, tariffFrom)

        val reference = Reference("")

        // Each consent timestamp is the value of getCurrentEpocDate at conversion time. All of
        // them therefore record the moment of submission, not when the user ticked each box.
        val consentMaxSpeedTimestampSec = consentMaxSpeedTimestampSec()
        val consentVehicleUndamagedTimestampSec = consentVehicleUndamagedTimestampSec()
        val consentTCAndPPTimestampSec = consentTCAndPPTimestampSec()
        // PAYMENT_TYPE is read again here. For any type other than IBAN the mandate timestamp is
        // null.
        val consentPaymentMandate = consentPaymentMandateTimestampSec(infoMap.getValue(InfoValue.PAYMENT_TYPE) as String)
        val consentFilledFormMyselfTimestampSec = consentFilledFormMyselfTimestampSec()

        // The product type is fixed, so every application built here is sent as "pedelec-ebike".
        val signupInfo = InsuranceApplication(userId, "pedelec-ebike", holder, payment, pd, tariff, reference,
                documents, consentMaxSpeedTimestampSec, consentVehicleUndamagedTimestampSec, consentTCAndPPTimestampSec, consentPaymentMandate, consentFilledFormMyselfTimestampSec)

        return signupInfo
    }

    private fun consentFilledFormMyselfTimestampSec(): Long {
        return getCurrentEpocDate()
    }

    // A payment mandate consent is only given for bank transfers
    private fun consentPaymentMandateTimestampSec(paymentType: String): Long? {
        // PaymentType.valueOf throws IllegalArgumentException if the stored string is not an exact
        // enum constant name.
        val pType = PaymentType.valueOf(paymentType)

        return if (pType == PaymentType.IBAN) {
            Utils.logd("consentPaymentMandateTimestampSec returning value")
            getCurrentEpocDate()
        } else {
            Utils.logd("consentPaymentMandateTimestampSec returning null")
            null
        }
    }

    private fun consentTCAndPPTimestampSec(): Long {
        return getCurrentEpocDate()
    }

    private fun consentVehicleUndamagedTimestampSec(): Long {
        return getCurrentEpocDate()
    }

    private fun consentMaxSpeedTimestampSec(): Long {
        return getCurrentEpocDate()
    }

    /**
     * MONTHLY maps to "month" and YEARLY to "year". Any other InsuranceInterval throws, which
     * makes createPolicy emit an error.
     */
    private fun toSignUpIntervalString(value: InsuranceInterval): String {
        return when(value) {
            InsuranceInterval.MONTHLY -> "month"
            InsuranceInterval.YEARLY -> "year"
            else -> throw RuntimeException("toWordString can not convert : " + value)
        }

    }

    /**
     * The stored enum name is turned into the backend's payment string, such as IBAN to
     * "bank_transfer". An unknown name throws in valueOf before the when is reached.
     */
    private fun paymentToSignupString(value: String): String {
        val type = PaymentType.valueOf(value)

        return when (type) {
            PaymentType.IBAN -> "bank_transfer"
            PaymentType.CREDIT_CARD -> "credit_card"
            else -> "Select payment method"
        }
    }


    fun getPriceRanges(): ArrayList<Double> {
        return arrayListOf(1500.0, 3000.0, 5000.0, 7500.0, 10_000.0)
    }

    fun getIntervals(): Array<Int> {
        return arrayOf(1, 12)
    }

    private fun deleteFromServer(volleyHandler: VolleyHandler, headers: Map<String, String>, url: String): Observable<Boolean> {
        // The DELETE request is enqueued each time the Observable is subscribed. Success emits
        // true and completes. A failure is logged and wrapped in a Throwable whose message carries
        // both error values.
        return Observable.create<Boolean> { obs ->
            volleyHandler.requestQueue.add(DeleteRequest(url,
                    headers,
                    Response.Listener {
                        obs.onNext(true)
                        obs.onComplete()
                    },
                    ValberexErrorListener { error, e ->
                        Utils.loge("Error deleting document : " + error)
                        obs.onError(Throwable("Error deleting document : " + error + " : " + e))
                    }
            ))
        }
    }


}

/**
 * The user API version path is appended to the BACKEND_URL from the build configuration. Every URL
 * below starts from this value.
 */
private val BASE_URL = com.valberex.architecture.BuildConfig.BACKEND_URL + "/userapi/v1"

// Type token describing the expected response type for Gson parsing
private fun <T> type() = object : TypeToken<T>() {}

/**
 * The request is enqueued on each subscription, and each response is emitted with onNext only; the
 * stream never calls onComplete. A null response makes data!! throw inside the listener.
 */
internal fun <T> getFromServer(volleyHandler: VolleyHandler, headers: Map<String, String>, url : String): Observable<T> {
    val observable = Observable.create<T> { obs ->

            volleyHandler.requestQueue.add( GetRequest(url,
                    type<T>(), headers, Response.Listener { data ->
                obs.onNext(data!!)
            }, ValberexErrorListener { ex, error ->
                    Utils.loge("data error : $ex : $error")
                // The Volley error is kept as the cause of the emitted Throwable.
                obs.onError(Throwable(ex))
            }))

    }
    return observable
}

/**
 * The reply is parsed into responseType. Failures are sorted into three kinds of error so that
 * callers can tell them apart.
 */
internal fun <T> postToServer(volleyHandler: VolleyHandler, headers: Map<String, String>, url : String, doc : Any?, responseType: Class<T>): Observable<T> {

    val observable = Observable.create<T> { obs ->

            volleyHandler.requestQueue.add( PostRequest(url,
                    doc, responseType,
                    headers, Response.Listener{ data ->
                Utils.logd("Response : $data")
                obs.onNext(data)
            }, ValberexErrorListener { ex, error ->
                Utils.loge(" Error : $ex RequestError : $error")
                ex?.printStackTrace()
                // A connection failure is passed on unchanged, so subscribers can check for
                // NoConnectionError to detect that the device is offline.
                if(ex is NoConnectionError){
                    obs.onError(ex)
                }else if(ex is ClientError && (error?.statusCode == 400 || error?.statusCode == 500) && error!!.errorCode != null) {
                    val errorCode = error.errorCode
                    val message = error.message ?: "Error getting from server : $ex : $error"
                            obs.onError(toInsuranceCreationThrowable(errorCode,message))
                }else{
                    // All other failures become a plain Throwable. It uses the request error's
                    // message if there is one, or otherwise a text built from both error objects.
                    obs.onError(Throwable(error?.message ?: "Error getting from server : $ex : $error"))
                }
            }))
    }

    return observable
}

fun toInsuranceCreationThrowable(errorCode: Int, message: String): Throwable = InsuranceCreationThrowable(message, errorCode)

/**
 * For example, userId 7 and apiKey "k" give BASE_URL + "/user/7/insurance/pricing?apiKey=k".
 */
internal fun getPricingUrl(userId: Long, apiKey: String): String = getBaseInsuranceUrl(userId) + "pricing" + getApiKeyArg(apiKey)

private fun getBaseInsuranceUrl(userId: Long) = BASE_URL + "/user/$userId/insurance/"

private fun getApiKeyArg(apiKey: String) = "?apiKey=$apiKey"

/**
 * This produces the same URL as getInsuranceUrl. The POST or GET method alone tells the backend
 * whether to create or list policies.
 */
internal fun postInsuranceUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance" + "?apiKey=" + data

internal fun getPostDocumentsUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/document" + "?apiKey=" + data

internal fun getInsuranceUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance" + "?apiKey=" + data

internal fun getVehicleModelUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance/manufacturer" + "?apiKey=" + data

private fun getToolTipUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance/tooltip" + "?apiKey=" + data

/**
 * For example, user 7, policy "p1" and document 3 give BASE_URL +
 * "/user/7/insurance/p1/file/3?apiKey=…".
 */
internal fun getAttachDocumentUrl(userId: Long, policyId: String, docId: String, apiKey : String) =
        BASE_URL + "/user/" + userId + "/insurance/" + policyId + "/file/" + docId + "?apiKey=" + apiKey

/**
 * Deleting reuses the attach URL. Only the HTTP method differs: DELETE instead of POST.
 */
internal fun getDeleteDocumentUrl(userId: Long, policyId: String, docId: Long, apiKey : String) = getAttachDocumentUrl(userId,policyId,docId.toString(),apiKey)
