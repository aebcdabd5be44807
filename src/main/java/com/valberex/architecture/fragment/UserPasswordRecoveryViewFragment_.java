/*
 * Supplies a builder that returns this subclass with the builder's Bundle set as its arguments.
 */
package com.valberex.architecture.fragment;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Generated subclass; the fragment has no arguments, beans or views to inject.
 */
public final class UserPasswordRecoveryViewFragment_
    extends UserPasswordRecoveryViewFragment
{

    public static UserPasswordRecoveryViewFragment_.FragmentBuilder_ builder() {
        return new UserPasswordRecoveryViewFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserPasswordRecoveryViewFragment_.FragmentBuilder_, UserPasswordRecoveryViewFragment>
    {

        @Override
        public UserPasswordRecoveryViewFragment build() {
            UserPasswordRecoveryViewFragment_ fragment_ = new UserPasswordRecoveryViewFragment_();
            // Arguments are set before the fragment is returned, so they are in place before any
            // add.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
