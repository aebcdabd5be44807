package com.valberex.architecture.activity.welcome;

import com.valberex.architecture.component.user.fragment.RegisterParams;

/**
 * Told when a registration is refused because the account exists already.
 */
public interface AlreadyRegisteredNotificationListener {
    void showAlreadyRegisteredNotification(RegisterParams registerParams);
}
