/*
 * Sets up the message detail fragment. The message URL travels from the builder as a Bundle
 * argument and is copied into messageDetailUrl before beans are injected and afterInject runs, all
 * ahead of the base onCreate. The view comes from the base class, and a class-keyed map holds
 * beans.
 */
package com.valberex.architecture.component.events.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.events.model.MessageDetailsModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and arguments before the base class's onCreate runs.
 */
public final class MessageDetailFragment_
    extends MessageDetailFragment
    implements HasViews, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * One key is used both to write and to read the URL argument, so the two cannot drift apart.
     */
    public final static String MESSAGE_DETAIL_URL_ARG = "messageDetailUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while injecting, and restores the previous one
        // after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((T)(contentView_ == null ? null : contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class's view, possibly null, is used as is; no fallback layout is inflated.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view so lookups return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first, so messageDetailUrl is already set when afterInject runs.
        injectFragmentArguments_();
        this.modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        this.topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        this.userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        this.messageDetailsModel = MessageDetailsModel_.getInstance_(getActivity());
        this.volleyHandler = VolleyHandler_.getInstance_(getActivity());
        this.headerHelper = HeaderHelper_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        // With no arguments, or no URL key among them, messageDetailUrl keeps whatever value it
        // held. A key stored with a null value yields null.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(MESSAGE_DETAIL_URL_ARG)) {
                this.messageDetailUrl = args_.getString(MESSAGE_DETAIL_URL_ARG);
            }
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Replaces any earlier bean for the class.
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MessageDetailFragment>
    {

        @Override
        public MessageDetailFragment build() {
            MessageDetailFragment_ fragment_ = new MessageDetailFragment_();
            // The Bundle filled by messageDetailUrl below becomes the fragment's arguments before
            // it is attached.
            fragment_.setArguments(args);
            return fragment_;
        }
        /**
         * Stores the URL under MESSAGE_DETAIL_URL_ARG and returns the builder for chaining. For
         * example, builder().messageDetailUrl(url).build() yields a fragment whose
         * messageDetailUrl equals url once onCreate has run.
         */
        public FragmentBuilder_ messageDetailUrl(String messageDetailUrl) {
            args.putString(MESSAGE_DETAIL_URL_ARG, messageDetailUrl);
            return this;
        }
    }

}
