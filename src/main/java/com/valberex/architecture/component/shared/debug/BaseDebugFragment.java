/*
 * Shows a model's latest state as text over a translucent background, headed by an update label
 * and the time it was rendered. afterInject subscribes the fragment to the model and onDetach
 * unsubscribes it, so afterInject must run before the fragment detaches. Each change rewrites the
 * text.
 */
package com.valberex.architecture.component.shared.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.Date;
import java.util.Objects;

public abstract class BaseDebugFragment<T extends Model> extends Fragment implements ObservableListener {
    private TextView textView;
    private T model;

    protected abstract T getModel();

    protected abstract String modelToString(T model);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        textView = new TextView(getContext());
        Context context = getContext();
        // A fragment with no context fails here with a NullPointerException before the view is
        // returned.
        Objects.requireNonNull(context);
        textView.setBackgroundColor(Utils.getWindowBackgroundColor(context));
        textView.setAlpha(0.8f);
        updateTextView();
        return textView;
    }

    protected void afterInject() {
        model = getModel();
        model.addListener(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        model.removeListener(this);
    }

    public void onDataChanged() {
        updateTextView();
    }

    protected void updateTextView() {
        // Changes that arrive before onCreateView are skipped, and onCreateView then renders the
        // current state itself.
        if (textView == null) {
            return;
        }
        // Without data the text shows "null" and modelToString is not called, so implementations
        // may assume data is present.
        String modelString = model.isDataAvailable() ? modelToString(model) : "null";
        textView.setText(String.format("%s%s\n\n%s", getString(R.string.dbg_updated), new Date().toString(), modelString));
    }
}
