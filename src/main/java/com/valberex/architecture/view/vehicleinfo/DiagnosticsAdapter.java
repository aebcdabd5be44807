/*
 * Feeds a list with diagnostics entries, one plain text row per entry. Rows are built with the
 * context field, which a subclass or caller must set before the list draws. setData swaps in the
 * list and tells any attached list view to redraw.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valberex.architecture.Utils;
import com.valberex.architecture.standinModels.Diagnostics;

import java.util.List;

/**
 * Rows of the diagnostics warnings dialog: each warning's name and value.
 */
public class DiagnosticsAdapter extends BaseAdapter {

    Context context;
    private List<Diagnostics> diagnostics;

    public void setData(List<Diagnostics> diagnostics) {
        this.diagnostics = diagnostics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn before setData runs.
        return diagnostics == null ? 0 : diagnostics.size();
    }

    @Override
    public Diagnostics getItem(int position) {
        return diagnostics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; any other row is replaced by a new
        // one.
        TextView row = view instanceof TextView ? (TextView) view : new TextView(context);
        Diagnostics item = getItem(position);
        row.setText(Utils.getStringByResId(item.getNameRes(), context) + ": " + item.getValue());
        return row;
    }
}
