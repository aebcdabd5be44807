/*
 * Shows one FAQ entry. showFaqDetails writes the group name into the toolbar title and the
 * question and answer into two text views. The contact support click is forwarded to a listener
 * set through setListener.
 */
package com.valberex.architecture.view.faqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.component.support.domain.Faq;
import com.valberex.architecture.component.support.fragment.FaqDetailViewListener;
import com.valberex.architecture.component.support.fragment.FaqDetailViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * One FAQ entry: the question, its answer, and a way to contact support if it does not help.
 */
public class FaqDetailView extends BaseView implements FaqDetailViewPresenter {

    Toolbar toolbar;
    TextView tvQuestion;
    TextView tvAnswer;

    private FaqDetailViewListener listener;

    public FaqDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The toolbar gets a back icon and an up callback that only returns false.
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);
    }

    public void setListener(FaqDetailViewListener listener) {
        this.listener = listener;
    }

    /**
     * setListener must have been called before the button can be clicked, since listener starts
     * out null and is used directly here.
     */
    void bContactSupportClicked() {
        listener.onContactSupportClicked();
    }

    @Override
    public void showFaqDetails(Faq faq) {
        toolbar.setTitle(faq.getGroupName());
        tvQuestion.setText(faq.getQuestion());
        tvAnswer.setText(faq.getAnswer());
    }
}
