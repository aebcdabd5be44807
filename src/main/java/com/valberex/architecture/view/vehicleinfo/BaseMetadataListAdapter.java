/*
 * Supplies list rows for vehicle metadata. setData sorts the given entries and stores a map of
 * values keyed by each entry's unique identifier. getView then builds or reuses a
 * ListItemVehicleMetadata row per entry and fills it with the entry's name and a formatted value.
 * The context field must be set before rows are built, since getView passes it to the row factory.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valberex.architecture.Utils;
import com.valberex.architecture.standinModels.Metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMetadataListAdapter extends BaseAdapter {

    protected Context context;
    public List<Metadata> metadataList;
    public HashMap<String, Long> valueMap;

    @Override
    public int getCount() {
        if (metadataList == null) {
            return 0;
        }

        return metadataList.size();
    }

    @Override
    public Metadata getItem(int i) {
        return metadataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; since it is cast below, any view handed back here must
        // be a ListItemVehicleMetadata.
        if (view == null) {
            view = ListItemVehicleMetadata_.build(context);
        }

        ListItemVehicleMetadata listItemVehicleMetadata = (ListItemVehicleMetadata) view;

        listItemVehicleMetadata.setData(getValueStringForMetadata(getItem(i)), getItem(i).getNameRes());

        return view;
    }

    private String getValueStringForMetadata(final Metadata metadata) {
        // Entries with no map or no stored value show "--". Otherwise "text_bike_model" goes
        // through Utils.longToString and any other key prints the number, e.g. 42L shows as "42".
        if (valueMap == null || valueMap.get(metadata.getUniqueIdentifier()) == null) {
            return "--";
        }

        return isTypeString(metadata) ? stringValueToString(valueMap, metadata.getUniqueIdentifier()) : longValueToString(metadata.getUniqueIdentifier());
    }

    private String longValueToString(final String key) {
        final Long value = valueMap.get(key);

        return String.valueOf(value);
    }

    private String stringValueToString(final HashMap<String, Long> valueMap, final String uniqueIdentifier) {
        return Utils.longToString(valueMap.get(uniqueIdentifier));
    }

    private boolean isTypeString(final Metadata metadata) {
        return metadata.getUniqueIdentifier().equals("text_bike_model");
    }

    public void setData(final List<Metadata> metadata, HashMap<String,Long> valueMap) {
        // The caller's list is sorted in place and kept, not copied.
        this.metadataList = sort(metadata);
        this.valueMap = valueMap;
        notifyDataSetChanged();
    }

    private List<Metadata> sort(final List<Metadata> metadataList) {
        // Orders each row by its name, or by its unique identifier when the row has no name.
        Collections.sort(metadataList, (l, r) -> {
            String leftSide = l.getNameRes() != null ? l.getNameRes() : l.getUniqueIdentifier();
            String rightSide = r.getNameRes() != null ? r.getNameRes() : r.getUniqueIdentifier();
            // String comparison is case-sensitive, so a name "Zeta" sorts before "alpha".
            return leftSide.compareTo(rightSide);
        });

        return metadataList;
    }
}
