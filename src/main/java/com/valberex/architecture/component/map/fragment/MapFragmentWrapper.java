/*
 * Hosts the map screen as a child fragment in frameLayout, adding a MapFragment only when no child
 * carries its tag, so a restored instance is reused instead of duplicated.
 */
package com.valberex.architecture.component.map.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;

public class MapFragmentWrapper extends Fragment {

  NightStateModel nightStateModel;

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getChildFragmentManager().findFragmentByTag(MapFragment.MAP_VIEW_FRAGMENT_TAG) == null) {
      addMapFragment();
    }
  }

  private void addMapFragment() {
    // Commits even if the state is already saved, at the risk of the add being lost on restore.
    getChildFragmentManager().beginTransaction()
        .add(R.id.frameLayout, MapFragment_.builder().build(), MapFragment.MAP_VIEW_FRAGMENT_TAG)
        .commitAllowingStateLoss();
  }
}
