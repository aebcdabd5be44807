/*
 * Carries messageDetailsUrl through the fragment arguments and wires up view lookup.
 * FragmentBuilder_ puts the url into the arguments Bundle, and onCreate copies it into the field
 * before SocialViewFragment's code runs. This fragment's OnViewChangedNotifier is installed only
 * while it is being created. onCreateView keeps the root view so internalFindViewById can search
 * it, onViewCreated tells registered listeners that the views exist, and onDestroyView drops the
 * root again. getBean and putBean keep one bean per class in a map.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialViewFragment_
        extends SocialViewFragment
        implements BeanHolder, HasViews {

    public static final String MESSAGE_DETAILS_URL_ARG = "messageDetailsUrl";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was in place before; it is put back after
        // super.onCreate, so the swap covers only this fragment's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, so the url is in the field by the time onViewCreated
        // checks it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so listeners run once the base class has set up the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // An absent key leaves the field as it was; a key stored with a null value sets it to
            // null.
            if (args_.containsKey(MESSAGE_DETAILS_URL_ARG)) {
                messageDetailsUrl = args_.getString(MESSAGE_DETAILS_URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SocialViewFragment> {

        @Override
        public SocialViewFragment build() {
            SocialViewFragment_ fragment_ = new SocialViewFragment_();
            // args is the builder's Bundle, filled by messageDetailsUrl(). The arguments have to
            // be set before the fragment is added.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ messageDetailsUrl(String messageDetailsUrl) {
            args.putString(MESSAGE_DETAILS_URL_ARG, messageDetailsUrl);
            return this;
        }
    }

}
