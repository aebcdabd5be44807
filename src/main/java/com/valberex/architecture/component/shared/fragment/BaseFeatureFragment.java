/*
 * Tracks, for each concrete fragment class, the parent fragments hosting its attached instances,
 * in a static map that all instances in the process share. onAttach records a parent once and
 * onDetach removes it, so getListeners and getPresenters reflect only hosts that are currently
 * attached. The single-parent getters bypass the map. Parents are cast unchecked to the listener
 * type L, and their views to the presenter type P.
 */
package com.valberex.architecture.component.shared.fragment;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.component.shared.unitprinter.MetricUnitPrinter;
import com.valberex.architecture.component.shared.unitprinter.UnitPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFeatureFragment<L, P> extends BaseObserverFragment {

    protected static UnitPrinter unitPrinter = new MetricUnitPrinter();
    private static Map<Class<?>, List<Fragment>> parentsMap = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fragments nested inside another feature fragment are not registered, so only hosts of
        // other kinds appear in the lists.
        if (getParentFragment() instanceof BaseFeatureFragment) {
            return;
        }
        List<Fragment> currentParents = parentsMap.get(getClass());
        if (currentParents == null) {
            currentParents = new ArrayList<>();
        }
        // When two instances of the same class sit under one parent, that parent is added once.
        // With no parent fragment, null is stored, and getPresenters skips it.
        if (!currentParents.contains(getParentFragment())) {
            currentParents.add(getParentFragment());
        }
        parentsMap.put(getClass(), currentParents);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (parentsMap.get(getClass()) == null) {
            return;
        }
        // Removing a parent that is not in the list leaves the list unchanged, which covers nested
        // fragments that onAttach skipped.
        parentsMap.get(getClass()).remove(getParentFragment());
    }

    protected List<L> getListeners() {
        // Returns the shared live list itself rather than a copy, so callers see later attach and
        // detach changes.
        List parents = parentsMap.get(getClass());
        if (parents == null) {
            return new ArrayList<>();
        }
        return parents;
    }

    protected List<P> getPresenters() {
        List<P> presenters = new ArrayList<>();
        if (parentsMap.get(getClass()) == null) {
            return presenters;
        }
        for (Fragment fragment : parentsMap.get(getClass())) {
            if (fragment != null) {
                presenters.add((P)fragment.getView());
            }
        }
        return presenters;
    }

    protected L getListener() {
        return (L)getParentFragment();
    }

    protected P getPresenter() {
        // Requires a parent fragment; with none, getParentFragment returns null and this call
        // throws.
        return (P)getParentFragment().getView();
    }

    @AfterInject
    protected void afterInject() {
    }

    /**
     * Notifies all bound model listeners so the view is refreshed.
     */
    public void updateView() {
        if (modelListenerBinder != null) {
            modelListenerBinder.notifyAllListeners();
        }
    }
}
