/*
 * Feeds a list with FAQ entries filtered by the selected group. setData, showGroup and showAll
 * each change the source list or the group, then rebuild the shown list through update, which
 * notifies the list view.
 */
package com.valberex.architecture.view.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valberex.architecture.component.support.domain.Faq;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the FAQ. At the top level each group shows once, by its name, and entries without a group
 * show their question; showGroup lists the questions of one group.
 */
public class FaqAdapter extends BaseAdapter {

    Context context;

    private List<Faq> faqs = new ArrayList<>();
    private final List<Faq> shown = new ArrayList<>();
    private String group;

    public void setData(List<Faq> faqs) {
        // A null list becomes an empty one, so update and getCount never meet null.
        this.faqs = faqs == null ? new ArrayList<>() : faqs;
        update();
    }

    public boolean showingGroup() {
        return group != null;
    }

    public void showGroup(String group) {
        this.group = group;
        update();
    }

    public void showAll() {
        group = null;
        update();
    }

    private void update() {
        shown.clear();
        List<String> groups = new ArrayList<>();
        for (Faq faq : faqs) {
            // Example: entries A in g1, B with no group, C in g1 and D in g2 give A, B, D at the
            // top level, shown as g1, B's question and g2. showGroup of g1 gives A and C.
            if (group != null) {
                if (group.equals(faq.getGroupName())) {
                    shown.add(faq);
                }
            } else if (faq.getGroupName() == null) {
                shown.add(faq);
            } else if (!groups.contains(faq.getGroupName())) {
                groups.add(faq.getGroupName());
                shown.add(faq);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Faq getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        Faq faq = getItem(position);
        // At the top level a grouped entry stands for its whole group and shows the group name; in
        // every other case the question is shown.
        view.setText(group == null && faq.getGroupName() != null ? faq.getGroupName() : faq.getQuestion());
        return view;
    }
}
