/*
 * Declares the insurance operations as Observables. Vehicle models and pricing are looked up by
 * user id and a data string. The other calls also take an API key: listing and creating policies,
 * uploading a photo as a document, and attaching a document to a policy or deleting one from it.
 */
package com.valberex.arch.access

import com.valberex.arch.data.Document
import com.valberex.arch.data.InsurancePolicy
import com.valberex.arch.data.Pricing
import com.valberex.arch.data.SignUpInfo
import io.reactivex.Observable

interface InsuranceAccess {
    fun getVehicleModels(userId: Long, data: String): Observable<ArrayList<String>>
    fun getPricing(userId: Long, data: String): Observable<ArrayList<Pricing>>
    fun getInsurancePolicy(userId: Long, apiKey: String): Observable<ArrayList<InsurancePolicy>>
    fun createPolicy(signUpInfo: SignUpInfo, documents: ArrayList<Long>, userId: Long, apiKey: String): Observable<InsurancePolicy>
    fun uploadPhoto(userId: Long, apiKey: String, encodedBitmap: String): Observable<Document>
    fun attachDocumentToPolicy(userId: Long, policyId: String, apiKey: String, documentId: Long): Observable<InsurancePolicy>
    fun deleteDocumentFromPolicy(userId: Long, policyId: String, docId: Long, apiKey: String): Observable<Boolean>
}
