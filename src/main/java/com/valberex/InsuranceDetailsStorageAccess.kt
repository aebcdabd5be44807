/*
 * Stores up to three insurance photos (a URL and an id per slot index 0 to 2) and an insurance
 * info JSON string in the default SharedPreferences, and republishes the stored photos through two
 * BehaviorSubjects. Every store or clear of a slot writes or removes that slot's keys and then
 * calls refreshImages, which rereads all three slots and pushes a new id list and URL list. The
 * two Observable getters trigger that first read lazily when a subscriber arrives and the subject
 * has no value yet. The subjects belong to this instance, so only subscribers of the same instance
 * see the pushed updates.
 */
package com.valberex

import android.content.Context
import android.preference.PreferenceManager
import com.valberex.arch.data.Document
import com.valberex.architecture.Utils
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class InsuranceDetailsStorageAccess {

    private fun getString(key: String, context: Context): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString(key, null)
    }

    fun getPhotoId(index: Int, context: Context): Long? {
        return getLong("INSURANCE_PHOTO_ID_$index", context)
    }

    private fun getLong(key: String, context: Context): Long? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 is used as the "absent" marker, so an id actually stored as -1 reads back as null,
        // just like a missing key.
        val result = prefs.getLong(key, -1)
        return if (result != -1L) result else null
    }

    fun clearStoredPhoto(index: Int, context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = prefs.edit()
        edit.remove("INSURANCE_PHOTO_URL_$index")
        edit.remove("INSURANCE_PHOTO_ID_$index")
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // refreshImages call below already reads the removed keys.
        edit.apply()

        refreshImages(context)
    }

    fun storePhoto(photo: Document, index: Int, context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = prefs.edit()
        edit.putString("INSURANCE_PHOTO_URL_$index", photo.url)
        edit.putLong("INSURANCE_PHOTO_ID_$index", photo.id)
        edit.apply()

        refreshImages(context)
    }

    private fun loadString(key: String, context: Context): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val data = prefs.getString(key, null)
        Utils.logd("Loading String : $data")
        return data
    }

    private fun saveString(infoKey: String, input: String?, context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString(infoKey, input)
        Utils.logd("Saving String : $input")
        editor.apply()
    }

    /**
     * imageIds only holds the ids that exist, so its size is 0 to 3 and its positions need not
     * match slots, while imageUrls always has 3 entries with null for empty slots; with only slot
     * 2 filled they become [id2] and [null, null, url2].
     */
    private val imageIds = BehaviorSubject.create<ArrayList<Long?>>()
    private val imageUrls = BehaviorSubject.create<ArrayList<String?>>()

    fun getAllImageIds(context: Context): Observable<ArrayList<Long?>> {
        // refreshImages emits before the subject delivers its latest value to the new subscriber,
        // so the first subscriber still receives the freshly loaded list.
        return imageIds.doOnSubscribe {
            if (!imageIds.hasValue()) refreshImages(context)
        }
    }

    fun getPhotoUrl(context: Context): Observable<ArrayList<String?>> {
        return imageUrls.doOnSubscribe {
            if (!imageUrls.hasValue()) refreshImages(context)
        }
    }

    private fun refreshImages(context: Context) {
        val completeIds = ArrayList<Long?>()
        // The slot range 0..2 is fixed here and in the URL loop below, so indices outside it are
        // stored but never published.
        for (i in 0..2) {
            val photoId = getPhotoId(i, context)
            if (photoId != null) completeIds.add(photoId)
        }
        imageIds.onNext(completeIds)

        val imageUrls = ArrayList<String?>()
        for (i in 0..2) {
            imageUrls.add(getString("INSURANCE_PHOTO_URL_$i", context))
        }
        this.imageUrls.onNext(imageUrls)
    }

    /**
     * A null json is passed to putString, which removes the key, so loadInfoJson then returns
     * null.
     */
    fun saveInfoJson(json: String?, context: Context) {
        saveString("INSURANCE_INFO_ID_", json, context)
    }

    fun loadInfoJson(context: Context): String? {
        return loadString("INSURANCE_INFO_ID_", context)
    }

}
