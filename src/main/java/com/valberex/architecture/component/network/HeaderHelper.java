/*
 * Builds the header map for API requests from three singleton models: the API key, the user's
 * language and the current session. Each call returns a new map, so callers such as the password
 * recovery fragment get fresh session values for every request.
 */
package com.valberex.architecture.component.network;

import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.HashMap;
import java.util.Map;

@EBean(scope = EBean.Scope.Singleton)
public class HeaderHelper {

    @Bean
    ApiKeyModel apiKeyModel;

    @Bean
    SessionModel sessionModel;

    @Bean
    UserLanguageModel userLanguageModel;

    public Map<String,String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        headers.put("X-CM-Api-Key", apiKeyModel.getData());
        headers.put("Accept-Language", userLanguageModel.getData());
        // Both session headers are added only when a session exists and its id is non-empty.
        // Otherwise X-Session-Id is still sent as an empty string and X-CM-Session-Id is left out.
        if(sessionModel.isDataAvailable() && !sessionModel.getData().getSessionId().isEmpty()){
            headers.put("X-Session-Id", sessionModel.getData().getSessionId());
            headers.put("X-CM-Session-Id", sessionModel.getData().getSessionId());
        }else{
            headers.put("X-Session-Id", "");
        }
        return headers;
    }
}
