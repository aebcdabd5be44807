/*
 * Exposes the API key held by the ApiKeyModel instance obtained from ApiKeyModel_ as a
 * single-value Observable.
 */
package com.valberex.arch.access

import android.content.Context
import com.valberex.architecture.component.shared.model.ApiKeyModel
import com.valberex.architecture.component.shared.model.ApiKeyModel_
import io.reactivex.Observable

class ApiKeyAccessImp(context: Context) : ApiKeyAccess {

    override fun getApiKey(): Observable<String> {
        // Observable.just reads the key when getApiKey is called, not when someone subscribes.
        return Observable.just(apiKeyModel.data)
    }

    private var apiKeyModel: ApiKeyModel = ApiKeyModel_.getInstance_(context)
}
