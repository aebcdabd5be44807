/*
 * Holds an authenticated flag on top of BaseDomain; Gson builds it from the API context response.
 */
package com.valberex.architecture.component.network.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

public class UserApiContext extends BaseDomain{
    private boolean authenticated;
}
