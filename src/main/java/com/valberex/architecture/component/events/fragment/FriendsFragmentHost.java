/*
 * Lets a host hand out the FriendsViewPresenter it holds.
 */
package com.valberex.architecture.component.events.fragment;

public interface FriendsFragmentHost {

    FriendsViewPresenter getPresenter();
}
