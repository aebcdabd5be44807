/*
 * Passes chipId and token through the fragment arguments. FragmentBuilder_ writes them under
 * CHIP_ID_ARG and TOKEN_ARG, and onCreate reads them back into the fields before
 * UserRegisteringViewFragment's onCreate runs.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Generated subclass that injects the fragment arguments before the controller is created.
 */
public final class UserRegisteringViewFragment_
    extends UserRegisteringViewFragment
{

    public static final String CHIP_ID_ARG = "chipId";
    public static final String TOKEN_ARG = "token";

    public static UserRegisteringViewFragment_.FragmentBuilder_ builder() {
        return new UserRegisteringViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because SimpleViewFragment.onCreate calls createMainFragment, which
        // reads chipId and token.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Each key is read only if it is present; a missing key leaves its field null.
            if (args.containsKey(CHIP_ID_ARG)) {
                chipId = args.getString(CHIP_ID_ARG);
            }
            if (args.containsKey(TOKEN_ARG)) {
                token = args.getString(TOKEN_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserRegisteringViewFragment_.FragmentBuilder_, UserRegisteringViewFragment>
    {

        @Override
        public UserRegisteringViewFragment build() {
            UserRegisteringViewFragment_ fragment_ = new UserRegisteringViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Both setters write into one Bundle, so their order does not matter, and calling the same
         * setter twice overwrites the first value.
         */
        public UserRegisteringViewFragment_.FragmentBuilder_ chipId(String chipId) {
            args.putString(CHIP_ID_ARG, chipId);
            return this;
        }

        public UserRegisteringViewFragment_.FragmentBuilder_ token(String token) {
            args.putString(TOKEN_ARG, token);
            return this;
        }

    }

}
