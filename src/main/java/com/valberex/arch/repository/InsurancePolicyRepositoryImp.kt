/*
 * Caches the user's insurance policies and vehicle model names in behavior subjects, and wraps the
 * server calls that create policies and add or remove policy photos. Every server call first pairs
 * the latest user id and API key through combineLatest, then flatMaps into the matching
 * InsuranceAccess call. The read methods merge an error subject with a cache subject, so
 * subscribers get either cached data or a load failure. The write methods push the updated policy
 * back into the policies subject so readers see the change. Photo and document work only ever
 * touches the first policy in the list.
 */
package com.valberex.arch.repository

import android.content.Context
import android.graphics.Bitmap

import com.valberex.arch.access.ApiKeyAccessImp
import com.valberex.arch.access.InsuranceAccess
import com.valberex.arch.access.InsuranceAccessImp
import com.valberex.arch.access.UserAccessImp
import com.valberex.arch.data.Document
import com.valberex.arch.data.InsurancePolicy
import com.valberex.arch.data.SignUpInfo
import com.valberex.architecture.Utils

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class InsurancePolicyRepositoryImp(context: Context) : InsuranceRepo {

    private val userAccess = UserAccessImp(context)
    private val apiKeyAccess = ApiKeyAccessImp(context)
    private val insuranceAccess: InsuranceAccess = InsuranceAccessImp(context)
    /**
     * Replays its latest list to each new subscriber, and hasValue on it decides whether a server
     * load is needed.
     */
    private val policies = BehaviorSubject.create<ArrayList<InsurancePolicy>>()
    private val manufacturers = BehaviorSubject.create<Array<String>>()
    /**
     * A PublishSubject does not replay, so a subscriber that arrives after a failure never sees
     * that old error.
     */
    private val policyErrors = PublishSubject.create<Throwable>()
    private val manufacturerErrors = PublishSubject.create<Throwable>()
    /**
     * Holds the background load subscriptions started by getInsurancePolicy and getVehicleModels.
     */
    private val disposables = CompositeDisposable()

    fun createPolicy(
        signUpInfo: SignUpInfo,
        documents: java.util.ArrayList<Long>
    ): Observable<InsurancePolicy> {
        // combineLatest emits again whenever the user id or the API key emits, and each emission
        // sends another create request. Each created policy replaces the whole cache with a
        // one-element list.
        return Observable.combineLatest(userAccess.userId,
            apiKeyAccess.apiKey,
            BiFunction<Long, String, Pair<Long, String>> { id, key ->
                Pair(id, key)
            })
            .flatMap { (id, key) ->
                insuranceAccess.createPolicy(signUpInfo, documents, id, key)
            }
            .doOnNext { policies.onNext(arrayListOf(it)) }
    }


    // Loads the policies from the server on subscription while nothing is cached.
    fun getInsurancePolicy(): Observable<ArrayList<InsurancePolicy>> {
        // The server load starts only while nothing is cached. On failure the error goes to the
        // current subscribers only, and the next subscription starts a new load.
        return policyErrors.flatMap { Observable.error<ArrayList<InsurancePolicy>>(it) }
            .mergeWith(policies.doOnSubscribe { disposable ->
            if (!policies.hasValue()) {
                // The load subscription is kept here rather than tied to the caller. It keeps
                // running if the caller disposes, and its result still fills the cache.
                disposables.add(
                    Observable.combineLatest(userAccess.userId,
                        apiKeyAccess.apiKey,
                        BiFunction<Long, String, Pair<Long, String>> { id, key ->
                            Pair(id, key)
                        })
                        .flatMap { (id, key) ->
                            insuranceAccess.getInsurancePolicy(id, key)
                        }
                        .subscribe(
                            {
                                // Each result replaces the cache and reaches all current
                                // subscribers and any later ones.
                                policies.onNext(it)
                            },
                            {
                                policyErrors.onNext(it)
                            }
                        )
                )
            }
        })
    }

    // Loads the vehicle models from the server on subscription while nothing is cached.
    fun getVehicleModels(): Observable<Array<String>> {
        return manufacturerErrors.flatMap { Observable.error<Array<String>>(it) }
            .mergeWith(manufacturers.doOnSubscribe { disposable ->
            if (!manufacturers.hasValue()) {
                disposables.add(
                    Observable.combineLatest(userAccess.userId,
                        apiKeyAccess.apiKey,
                        BiFunction<Long, String, Pair<Long, String>> { id, key ->
                            Pair(id, key)
                        })
                        .flatMap { (id, key) ->
                            insuranceAccess.getVehicleModels(id, key)
                        }
                        .map {
                            // Converts the returned collection to the array type the manufacturers
                            // subject holds.
                            it.toTypedArray()
                        }
                        .subscribe(
                            {
                                manufacturers.onNext(it)
                            },
                            {
                                manufacturerErrors.onNext(it)
                            }
                        )
                )
            }
        })
    }

    /**
     * Because this builds on getInsurancePolicy, it emits a new id list whenever the cache
     * changes, for example after addPhoto or deleteImage. An empty policy list gives an empty id
     * list.
     */
    override fun getAllImageIds(context: Context): Observable<ArrayList<Long>> {
        return getInsurancePolicy()
            .map {
                if (it.isNotEmpty()) {
                    it[0].documents
                } else {
                    ArrayList<Document>()
                }
            }
            .map { it ->
                val docIds = ArrayList<Long>()
                for (i in it) {
                    // The !! means a document without a url throws and ends the stream with an
                    // error.
                    if (!i.url!!.isPdf()) {
                        docIds.add(i.id)
                    }
                }
                docIds
            }
    }

    /**
     * The index counts only non-PDF documents, the same order getPhotoUrl uses. For documents
     * [a.jpg, b.pdf, c.png], index 1 resolves to c.png. The server delete happens first, and only
     * then is the document removed from the cache.
     */
    override fun deleteImage(index: Int): Observable<Boolean> {
        return Observable.combineLatest(
            userAccess.userId,
            apiKeyAccess.apiKey,
            BiFunction<Long, String, Pair<Long, String>> { id, key ->
                Pair(id, key)
            }
        )
            .flatMap { (id, apiKey) ->
                getInsurancePolicy()
                    .take(1)
                    .map {
                        val doc = getPhotoIdFromIndex(it[0].documents, index)
                            ?: throw RuntimeException("Doc Id Not Found")
                        return@map PolicyDocumentParams(it[0].id!!, doc, id, apiKey)
                    }
            }
            .flatMap {
                insuranceAccess.deleteDocumentFromPolicy(
                    it.userId, it.policyId, it.doc.id, it.apiKey
                )
                    .map { _ ->
                        return@map it.doc
                    }
            }
            .doOnNext { doc ->
                val p = policies.value?.get(0)
                // Removes the document from the cached policy's list in place, matching by
                // Document equality. The re-emit on the next line is what tells subscribers about
                // the change.
                p?.documents?.remove(doc)
                p?.let { policies.onNext(arrayListOf(it)) }
            }
            .map { _ ->
                true
            }
    }

    // Returns the document of the index-th photo, skipping PDF documents.
    private fun getPhotoIdFromIndex(
        documents: Collection<Document>?,
        index: Int
    ): Document? {
        // i counts only non-PDF documents, so it equals the photo position of the current doc.
        var i = 0
        documents?.forEach { doc ->
            if (!doc.url!!.isPdf()) {
                if (i == index) {
                    return doc
                }
                i += 1
            }
        }
        return null
    }


    /**
     * Works like getAllImageIds but returns the urls of the non-PDF documents of the first policy.
     */
    override fun getPhotoUrl(context: Context): Observable<ArrayList<String>> {
        return getInsurancePolicy()
            .map {
                if (it.isNotEmpty()) {
                    it[0].documents
                } else {
                    ArrayList<Document>()
                }
            }
            .map { it ->
                val photos = ArrayList<String>()
                for (i in it) {
                    if (!i.url!!.isPdf()) {
                        photos.add(i.url)
                    }
                }
                photos
            }
    }

    private fun String.isPdf(): Boolean {
        // The check ignores case, so "scan.PDF" counts as a PDF. A url with a query string after
        // ".pdf" does not.
        return this.endsWith(".pdf", true)
    }

    override fun addPhoto(resultBitmap: Bitmap, index: Int): Observable<Boolean> {
        return Observable.combineLatest(
            userAccess.userId,
            apiKeyAccess.apiKey,
            BiFunction<Long, String, Pair<Long, String>> { id, apiKey ->
                Pair(id, apiKey)
            }
        )
            .flatMap { (userId, apiKey) ->
                insuranceAccess.uploadPhoto(userId, apiKey, Utils.bitmapToBase64(resultBitmap))
                    .zipWith(getInsurancePolicy().take(1),
                        BiFunction<Document, ArrayList<InsurancePolicy>,
                                PolicyDocumentParams> { doc, policies ->
                            return@BiFunction PolicyDocumentParams(
                                policies[0].id!!, doc, userId, apiKey
                            )
                        }
                    )
            }
            .flatMap {
                insuranceAccess.attachDocumentToPolicy(it.userId, it.policyId, it.apiKey, it.doc.id)
            }
            .doOnNext {
                // The policy returned by the attach call replaces the whole cached list.
                policies.onNext(arrayListOf(it))
            }
            .map {
                true
            }

    }

    fun getInsuranceNumber(): String? {
        // Reads the cache synchronously. Returns null when nothing is loaded yet, when the list is
        // empty, or when the policy has no number.
        return policies.value?.getOrNull(0)?.policyNumber
    }

    /**
     * Carries the ids and the document from one flatMap step to the next in deleteImage and
     * addPhoto.
     */
    data class PolicyDocumentParams(
        val policyId: String,
        val doc: Document,
        val userId: Long,
        val apiKey: String
    )
}
