/*
 * Extends FaqDetailFragment to wire it up. onCreate reads the faq argument and injects the shared
 * singletons, and onViewCreated fires a view-changed notification that ends in afterViews. The
 * nested builder packs the faq into the arguments Bundle that injectFragmentArguments_ later reads
 * back, and the bean map lets other code store and look up objects by class.
 */
package com.valberex.architecture.component.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.support.ValberexUserSupportComponent_;
import com.valberex.architecture.component.support.domain.Faq;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqDetailFragment_ extends FaqDetailFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String FAQ_ARG = "faq";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle bundle) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call inside
        // init_ register with it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the FAQ detail layout when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_support_faq_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups stop reaching into the destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first so faq is already set when afterInject runs.
        injectFragmentArguments_();
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        supportComponent = ValberexUserSupportComponent_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged and so to afterViews each time a view is created for this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> bean) {
        // Returns null for a class that was never put.
        return (T) beans_.get(bean);
    }

    @Override
    public <T> void putBean(Class<T> type, T bean) {
        beans_.put(type, bean);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FaqDetailFragment> {

        @Override
        public FaqDetailFragment build() {
            FaqDetailFragment_ fragment_ = new FaqDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ faq(Faq faq) {
            // Stored as a Serializable under FAQ_ARG, the same key injectFragmentArguments_ reads.
            args.putSerializable(FAQ_ARG, faq);
            return this;
        }

    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments or without the key, faq keeps its current value, which is null on a
        // fresh instance.
        if (args != null) {
            if (args.containsKey(FAQ_ARG)) {
                faq = (Faq) args.getSerializable(FAQ_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

}
