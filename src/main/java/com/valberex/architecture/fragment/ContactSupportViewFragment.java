/*
 * Supplies SimpleViewFragment with what it needs for the contact form: a new support controller,
 * the tag for that controller, and a ContactSupportView built around the inherited fragment field.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.user.fragment.ContactSupportFragment;
import com.valberex.architecture.component.user.fragment.ContactSupportFragment_;
import com.valberex.architecture.view.support.ContactSupportView_;

/**
 * The in-app contact form, shown from support when neither a support page nor an e-mail address is
 * configured.
 */
public class ContactSupportViewFragment extends SimpleViewFragment<ContactSupportFragment> {
    private static final String CONTACT_SUPPORT_FRAGMENT_TAG = "com.valberex.architecture.fragment.ContactSupportViewFragment.CONTACT_SUPPORT_FRAGMENT_TAG";

    @Override
    protected ContactSupportFragment createMainFragment() {
        // A fresh controller on each call; the builder sets no arguments.
        return ContactSupportFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return CONTACT_SUPPORT_FRAGMENT_TAG;
    }

    @Override
    protected View createView(Context context) {
        // The view gets the inherited fragment field as its controller.
        return ContactSupportView_.build(getContext(), fragment);
    }
}
