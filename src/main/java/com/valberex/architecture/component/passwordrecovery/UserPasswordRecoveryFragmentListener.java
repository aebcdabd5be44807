/*
 * Callback the recovery fragment uses to ask its host to close the recovery view.
 */
package com.valberex.architecture.component.passwordrecovery;

public interface UserPasswordRecoveryFragmentListener {

    void hidePasswordRecoveryView();
}
