/*
 * Fills LoginViewFragment's fields from its arguments and from the bound views. FragmentBuilder_
 * writes prefillEmail and prefillPass into the arguments bundle, and onCreate copies them into
 * fields before super.onCreate. After onViewCreated, this fragment's notifier calls onViewChanged,
 * which looks up ivLogo, etPassword and etEmail by id and then calls afterViews. onDestroyView
 * clears those references, so each new view is bound again.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valberex.architecture.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginViewFragment_
    extends LoginViewFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String PREFILL_EMAIL_ARG = "prefillEmail";
    public static final String PREFILL_PASS_ARG = "prefillPass";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Create instances through this builder so the prefill arguments get into the bundle that
     * injectFragmentArguments_ reads.
     */
    public static LoginViewFragment_.FragmentBuilder_ builder() {
        return new LoginViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is made current while init_ registers with it, and the
        // previous notifier is restored afterwards. Because init_ runs first, the prefill fields
        // are already set when super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned container is kept so internalFindViewById has a tree to search.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying only after super.onViewCreated means onViewChanged searches a complete
        // contentView_ before afterViews uses the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references releases the old view tree; onViewChanged sets them again for
        // the next view.
        contentView_ = null;
        ivLogo = null;
        etPassword = null;
        etEmail = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when contentView_ is null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class that was never put.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any field is left null if the content has no view with that id, and afterViews would
        // then fail on it.
        ivLogo = ((View) hasViews.internalFindViewById(R.id.ivLogo));
        etPassword = ((EditText) hasViews.internalFindViewById(R.id.etPassword));
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            // Only keys that are present are copied, so a missing argument leaves its field null,
            // which afterViews treats as no prefill.
            if (args.containsKey(PREFILL_EMAIL_ARG)) {
                prefillEmail = args.getString(PREFILL_EMAIL_ARG);
            }
            if (args.containsKey(PREFILL_PASS_ARG)) {
                prefillPass = args.getString(PREFILL_PASS_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LoginViewFragment_.FragmentBuilder_, LoginViewFragment>
    {


        @Override
        public LoginViewFragment build() {
            // The builder's bundle becomes the fragment's arguments, so the values set through it
            // are available in onCreate.
            LoginViewFragment_ fragment_ = new LoginViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * For example, builder().prefillEmail(x).build() stores x under PREFILL_EMAIL_ARG, and
         * onCreate later copies it into prefillEmail.
         */
        public LoginViewFragment_.FragmentBuilder_ prefillEmail(String prefillEmail) {
            args.putString(PREFILL_EMAIL_ARG, prefillEmail);
            return this;
        }

        /**
         * Stored under PREFILL_PASS_ARG and read back the same way as the email.
         */
        public LoginViewFragment_.FragmentBuilder_ prefillPass(String prefillPass) {
            args.putString(PREFILL_PASS_ARG, prefillPass);
            return this;
        }

    }

}
