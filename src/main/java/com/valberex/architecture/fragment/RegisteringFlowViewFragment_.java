/*
 * Feeds RegisteringFlowViewFragment its token argument, a layout inflater and its bound views.
 * onCreate runs init_ with this fragment's notifier current, so the registration there makes this
 * fragment its own view-change listener; after onViewCreated the notifier calls onViewChanged,
 * which binds ivLogo and registeringFlowIndicator and then runs afterViews. onDestroyView clears
 * the root and both bound views.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.widget.FlowIndicator;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects the token argument and the layout inflater, and binds views by
 * id.
 */
public final class RegisteringFlowViewFragment_
    extends RegisteringFlowViewFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key written by the builder's token method and read by injectFragmentArguments_.
     */
    public static final String TOKEN_ARG = "token";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    public static RegisteringFlowViewFragment_.FragmentBuilder_ builder() {
        return new RegisteringFlowViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this fragment's own must be
        // installed first; the previous one is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Bound views are cleared with the root so the old hierarchy is not kept; the next
        // onViewChanged binds new ones.
        ivLogo = null;
        registeringFlowIndicator = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is set here because a fragment is attached before onCreate runs.
        layoutInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Runs before the base onCreate, so token is already set when that executes.
        injectFragmentArguments_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T)beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups use the kept root, so a missing id leaves that field null; afterViews runs
        // only after both fields are assigned, once per created view.
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        registeringFlowIndicator = ((FlowIndicator) hasViews.internalFindViewById(R.id.registeringFlowIndicator));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey(TOKEN_ARG)) {
                // Without arguments or without the key, token keeps its value, null on a new
                // instance.
                token = args.getString(TOKEN_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisteringFlowViewFragment_.FragmentBuilder_, RegisteringFlowViewFragment>
    {

        @Override
        public RegisteringFlowViewFragment build() {
            RegisteringFlowViewFragment_ fragment_ = new RegisteringFlowViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RegisteringFlowViewFragment_.FragmentBuilder_ token(String token) {
            args.putString(TOKEN_ARG, token);
            return this;
        }

    }

}
