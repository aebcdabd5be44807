package com.valberex.arch.repository

import android.content.Context
import android.graphics.Bitmap
import io.reactivex.Observable

/**
 * Photos of the insurance application: kept locally before a policy exists, attached to it after.
 */
interface InsuranceRepo {
    fun getAllImageIds(context: Context): Observable<ArrayList<Long>>
    fun deleteImage(index: Int): Observable<Boolean>
    fun getPhotoUrl(context: Context): Observable<ArrayList<String>>
    fun addPhoto(resultBitmap: Bitmap, index: Int): Observable<Boolean>
}
