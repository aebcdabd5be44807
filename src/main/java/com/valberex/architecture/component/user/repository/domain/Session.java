package com.valberex.architecture.component.user.repository.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * A signed-in session: its id (sent as X-Session-Id), the signed-in user, and links self (DELETE
 * signs out) and user.
 */
public class Session extends BaseDomain {

    private String sessionId;
    private User user;

    public String getSessionId() {
        return sessionId;
    }

    public User getUser() {
        return user;
    }
}
