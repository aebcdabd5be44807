package com.valberex.arch.access

import com.android.volley.ClientError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.valberex.architecture.Utils
import com.valberex.architecture.component.network.network.ValberexErrorListener
import com.valberex.architecture.component.network.network.GetRequest
import com.valberex.architecture.component.network.network.PostRequest
import com.valberex.architecture.component.network.network.VolleyHandler
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

/**
 * Every endpoint URL below is built on this root.
 */
private const val BASE_URL = "https://api.fleet.example/userapi/v1"

// Type token describing the expected response type for Gson parsing
private fun <T> type() = object : TypeToken<T>() {}

/**
 * Each subscription adds a new GET to the queue. A null response body throws at the non-null
 * assertion instead of being emitted.
 */
internal fun <T> getFromServer(volleyHandler: VolleyHandler, headers: Map<String, String>, url : String): Observable<T> {
    val observable = Observable.create<T> { obs ->

            volleyHandler.requestQueue.add( GetRequest(url,
                    type<T>(), headers, Response.Listener { data ->
                obs.onNext(data!!)
            }, ValberexErrorListener { ex, error ->
                    Utils.loge("data error : $ex : $error")
                // Any GET failure is wrapped in a plain Throwable around the Volley exception.
                obs.onError(Throwable(ex))
            }))

    }
    return observable
}

/**
 * Each subscription adds a new POST to the queue. The error listener picks which Throwable the
 * subscriber receives.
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
                // Connectivity failures pass through unwrapped, so callers can tell them apart by
                // type.
                if(ex is NoConnectionError){
                    obs.onError(ex)
                }else if(ex is ClientError && (error?.statusCode == 400 || error?.statusCode == 500) && error!!.errorCode != null) {
                    val errorCode = error.errorCode
                    val message = error.message!!
                            obs.onError(toInsuranceCreationThrowable(errorCode,message))
                }else{
                    // Falls back to the server message, then to a text built from the exception
                    // and error.
                    obs.onError(Throwable(error?.message ?: "Error getting from server : $ex : $error"))
                }
            }))
    }

    return observable
}

fun toInsuranceCreationThrowable(errorCode: Int, message: String): Throwable = InsuranceCreationThrowable(message, errorCode)

/**
 * For user 5 and key "k" this gives BASE_URL + "/user/5/insurance/pricing?apiKey=k". The base
 * already ends with a slash.
 */
internal fun getPricingUrl(userId: Long, apiKey: String): String = getBaseInsuranceUrl(userId) + "pricing" + getApiKeyArg(apiKey)

private fun getBaseInsuranceUrl(userId: Long) = BASE_URL + "/user/$userId/insurance/"

private fun getApiKeyArg(apiKey: String) = "?apiKey=$apiKey"

internal fun postInsuranceUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance" + "?apiKey=" + data

internal fun getPostDocumentsUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/document" + "?apiKey=" + data

internal fun getInsuranceUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance" + "?apiKey=" + data

internal fun getVehicleModelUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance/manufacturer" + "?apiKey=" + data

private fun getToolTipUrl(userId: Long, data : String) = BASE_URL + "/user/" + userId + "/insurance/tooltip" + "?apiKey=" + data

internal fun getAttachDocumentUrl(userId: Long, policyId: String, docId: String, apiKey : String) =
        BASE_URL + "/user/" + userId + "/insurance/" + policyId + "/file/" + docId + "?apiKey=" + apiKey

/**
 * Same path as the attach URL, with the numeric id turned into text.
 */
internal fun getDeleteDocumentUrl(userId: Long, policyId: String, docId: Long, apiKey : String) = getAttachDocumentUrl(userId,policyId,docId.toString(),apiKey)
