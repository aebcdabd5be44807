/*
 * Holds an insurance sign-up form as a SignUpInfo in a BehaviorSubject. The form is restored from
 * stored JSON at construction, and its tariff cost is recomputed whenever interval, price range or
 * tariff name change. A recompute fetches the pricing packages on first need, caches them in
 * packages, and reads the cost from the matching package's table. The cost is written back into
 * the same form. Photo upload and delete pair the user id with the API key before calling the
 * insurance access, and they record or clear the photo id in local storage. saveInfo writes the
 * JSON that the constructor later reads.
 */
package com.valberex.arch.repository

import android.content.Context
import android.graphics.Bitmap

import com.valberex.InsuranceDetailsStorageAccess
import com.valberex.arch.access.ApiKeyAccessImp
import com.valberex.arch.access.InsuranceAccessImp
import com.valberex.arch.access.UserAccessImp
import com.valberex.arch.data.Document
import com.valberex.arch.data.InfoValue
import com.valberex.arch.data.Pricing
import com.valberex.arch.data.SignUpInfo
import com.valberex.arch.data.getDefaultInfoMap
import com.valberex.architecture.Utils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject

import java.util.EnumMap

import kotlin.math.roundToInt

class InsurancePreparationRepositoryImp(val context: Context) : InsuranceRepo {

    internal val userAccess = UserAccessImp(context)
    internal val apiKeyAccess = ApiKeyAccessImp(context)
    internal val insuranceAccess = InsuranceAccessImp(context)

    /**
     * Starts at 12 and is overwritten with the numeric INTERVAL each time the pricing chain below
     * passes a change.
     */
    val duration = BehaviorSubject.createDefault<Int>(12)
    /**
     * Rounded to a whole number and turned into a string, this is the inner key of a pricing
     * table, e.g. 1499.6 becomes "1500".
     */
    val bikePriceRance = BehaviorSubject.createDefault<Double>(1500.0)
    val signupInfo = BehaviorSubject.createDefault<SignUpInfo>(getDefaultInfoMap())
    /**
     * Created without a value so that getInsurancePackages can use hasValue to decide whether
     * pricing still has to be fetched.
     */
    internal val packages = BehaviorSubject.create<ArrayList<Pricing>>()
    val disposables = CompositeDisposable()
    private var insuranceDetailStorageAccess = InsuranceDetailsStorageAccess()

    init {
        // Stored values are laid over a fresh default map, so keys absent from storage keep their
        // defaults; with nothing stored the defaults are used as they are.
        getStoredInfo(context)?.let {
            if (it.isNotEmpty())
                signupInfo.onNext((mergeWithDefault(getDefaultInfoMap(), it)))
            else signupInfo.onNext(getDefaultInfoMap())
        }?: kotlin.run {
            signupInfo.onNext(getDefaultInfoMap())
        }
        signupInfo.subscribe {
            Utils.logd("KLTest INTERVAL :" + it.getValue(InfoValue.INTERVAL))
        }

        // The object keeps the last interval, range and tariff it let through, so the first
        // emission passes unless all three are null.
        disposables.add(signupInfo.filter(object : Predicate<SignUpInfo> {
                    var oldInterval: String? = null
                    var oldRange: String? = null
                    var oldTariff: String? = null

                    // Passes only when interval, price range or tariff changed since the last emission.
                    override fun test(it: SignUpInfo): Boolean {
                        val oldInt = oldInterval
                        val oldR = oldRange
                        val oldT = oldTariff

                        val isSameInterval = (it.getValue(InfoValue.INTERVAL) == oldInt)
                        val isSameRange = (it.getValue(InfoValue.PRICE_RANGE) == oldR)
                        val isSameTariff = (it.getValue(InfoValue.TARIFF_NAME) == oldT)

                        return if (!isSameInterval || !isSameRange || !isSameTariff) {
                            oldInterval = it.getValue(InfoValue.INTERVAL)
                            oldRange = it.getValue(InfoValue.PRICE_RANGE)
                            oldTariff = it.getValue(InfoValue.TARIFF_NAME)
                            true
                        } else false
                    } //end test
                }) // end filter
                .map { duration.onNext(it.getValue(InfoValue.INTERVAL)!!.toIntOrNull()!!); it } // interval
                .switchMap { signUpInfo ->  getInsurancePackages().map { Pair(signUpInfo,it) }}
                .map { pair ->
                    pair.second.forEach {
                        // For each package whose name equals the chosen tariff, the cost is
                        // table[interval][range]; with interval "12" and a bike price of 1499.6
                        // the keys are "12" and "1500". A missing key throws on !!, is logged, and
                        // the loop goes on; if nothing matches, -1.0 becomes the cost.
                        if (it.name == pair.first.getValue(InfoValue.TARIFF_NAME)) {
                            val interval = pair.first.getValue(InfoValue.INTERVAL)!!
                            val range = bikePriceRance.getValue()!!.roundToInt().toString()
                            try {
                                return@map it.table!![interval]!![range]!!
                            } catch (e: Exception) {
                                Utils.loge("error getting value : " + e)
                                e.printStackTrace()
                            }
                        }
                    } // end forEach
                    -1.0
                } // end map
                .onErrorReturn {
                    // A non-numeric or null INTERVAL in the duration step throws there, and so
                    // does any error from the packages stream; either one ends up here. The
                    // current TARIFF_COST is then reused and the chain completes, so later form
                    // changes no longer update the cost.
                    getSignupInfoValue()!!.getValue(InfoValue.TARIFF_COST)!!.toDouble()
                }
                .subscribe {
                    // This emits the form again into the filter; since interval, range and tariff
                    // are unchanged, the filter drops it and no loop arises.
                    setInfoValue(InfoValue.TARIFF_COST, it.toString())
                }
        )
    }

    fun getSignupInfoValue() = signupInfo.value

    /**
     * Mutates the current SignUpInfo instance in place and re-emits that same object, so holders
     * of earlier emissions see the change as well.
     */
    fun setInfoValue(key: InfoValue, value: String?) {
        val newInfo = signupInfo.value!!
        newInfo.setValue(key, value)
        signupInfo.onNext(newInfo)
    }

    /**
     * Changes and returns base itself; every stored entry overwrites the default for its key.
     */
    private fun mergeWithDefault(base: SignUpInfo, storedValue: SignUpInfo): SignUpInfo {
        storedValue.info.forEach { base.setValue(it.key, it.value) }
        return base
    }

    fun getInsurancePackages(): Observable<ArrayList<Pricing>> {
        // Pricing is fetched only when a subscriber arrives and packages holds no value. Later
        // subscribers get the cached list. A fetch error is logged and the next subscriber fetches again.
        return packages.doOnSubscribe {
            if (!packages.hasValue()) {
                disposables.add(
                        Observable.combineLatest(
                                userAccess.getUserId(), apiKeyAccess.getApiKey()
                        ) { i1, i2 -> Pair<Long, String>(i1, i2) }
                        .flatMap { insuranceAccess.getPricing(it.first, it.second) }
                        .subscribe(
                                { packages.onNext(it) },
                                { Utils.loge("error getting pricing : " + it) }
                        )
                )
            }
        }
    }

    //##################### Photo Upload ##########################################################

    override fun getAllImageIds(context: Context): Observable<ArrayList<Long>> {
        return insuranceDetailStorageAccess.getAllImageIds(context) as Observable<ArrayList<Long>>
    }

    override fun getPhotoUrl(context: Context): Observable<ArrayList<String>> {
        return insuranceDetailStorageAccess.getPhotoUrl(context) as Observable<ArrayList<String>>
    }

    /**
     * Emits true once the uploaded document is stored at index; an upload error reaches the
     * subscriber as an error, not as false.
     */
    override fun addPhoto(resultBitmap: Bitmap, index: Int): Observable<Boolean> {
        return uploadPhoto(resultBitmap).map {
            insuranceDetailStorageAccess.storePhoto(it!!, index, context)
        }.map { true }
    }

    override fun deleteImage(index: Int): Observable<Boolean> {
        insuranceDetailStorageAccess.getPhotoId(index, context)?.let {
            // The stored id is cleared only when the delete returns true.
            return deletePhoto(it).map { if (it) insuranceDetailStorageAccess.clearStoredPhoto(index, context); it }
        } ?: run {
            // No network call is made when no photo id is stored for this index.
            Utils.loge("Can not delete, no stored id found")
            return Observable.just(false)
        }
    }

    private fun uploadPhoto(resultBitmap: Bitmap): Observable<Document> {
        // combineLatest fires again whenever the user id or API key emits again, and each firing
        // starts another upload.
        return Observable.combineLatest(userAccess.getUserId(), apiKeyAccess.getApiKey()
        ) { i1, i2 -> Pair<Long, String>(i1, i2) }
                .flatMap {
                    insuranceAccess.uploadPhoto(it.first, it.second, Utils.bitmapToBase64(resultBitmap))
                }
    }

    private fun deletePhoto(photoId: Long): Observable<Boolean> {
        return Observable.combineLatest(userAccess.getUserId(), apiKeyAccess.getApiKey()
        ) { i1, i2 -> Pair<Long, String>(i1, i2) }
                .flatMap { insuranceAccess.deletePhoto(photoId) }

    }

    //##################### save Data #############################################################
    fun saveInfo(data: SignUpInfo, context: Context) {
        // Only the info map is serialized, which is the shape getStoredInfo parses back.
        val dataJson = GsonBuilder().create().toJson(data.info)
        insuranceDetailStorageAccess.saveInfoJson(dataJson, context)
    }

    private fun getStoredInfo(context: Context): SignUpInfo? {
        val storedJson = insuranceDetailStorageAccess.loadInfoJson(context)
        // The token names an EnumMap, but the result is read as a LinkedHashMap and copied into a
        // fresh EnumMap by convertToInfo.
        val type = object : TypeToken<EnumMap<InfoValue, String>>() {
        }.type
        var d: EnumMap<InfoValue, String>? = null

        // Malformed JSON is caught here, so d stays null and the caller falls back to defaults.
        try {
            d = convertToInfo(Gson().fromJson<LinkedHashMap<InfoValue, String>>(storedJson, type))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A map that parsed but holds no entries is treated like missing data and yields null.
        return if (d != null && !d.isEmpty()) SignUpInfo(EnumMap<InfoValue, String?>(d)) else null
    }

    private fun convertToInfo(input: LinkedHashMap<InfoValue, String>?): EnumMap<InfoValue, String> {
        // A null input gives an empty map, which getStoredInfo then turns into null.
        var map = EnumMap<InfoValue, String>(InfoValue::class.java)
        input?.forEach {
            map.put(it.key, it.value)
        }
        return map
    }

    fun clearInfo(context: Context) {
        insuranceDetailStorageAccess.saveInfoJson("", context)
    }

    fun getIntervals() = insuranceAccess.getIntervals()

    fun getPriceRanges() = insuranceAccess.getPriceRanges()
}
