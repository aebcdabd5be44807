/*
 * Subclass of MapView that injects system services and model instances, binds the map widget, and
 * moves style and range-blob calls onto the UI thread. The constructor runs init_, which fills
 * layoutInflater, sensorManager, the listener binder and six model fields from the context, then
 * calls afterInject. onFinishInflate inflates no layout of its own, so mapViewWidget must already
 * be a child when its one-time notify looks it up and calls afterViews. Each overridden display
 * method wraps the superclass call in a Runnable and hands it to UiThreadExecutor with zero delay.
 */
package com.valberex.architecture.view.map;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.architecture.component.navigation.info.fragment.ArriveModel_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.widget.MapViewWidget;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapView_
    extends MapView implements HasViews,
    OnViewChangedListener
{


  /**
   * This flag is set on the first onFinishInflate, so the widget lookup and afterViews run once;
   * later calls only reach super.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public MapView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Factory for instances created in code: it calls onFinishInflate itself, which binds
   * mapViewWidget and runs afterViews.
   */
  public static MapView build(Context context, AttributeSet attrs) {
    MapView_ instance = new MapView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The inflater and sensor manager are system services taken from the view's context at
    // construction time.
    this.layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.sensorManager = ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE));
    this.modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getContext(), null);
    this.navigationStateModel = NavigationStateModel_.getInstance_(getContext());
    this.nextTurnInfoModel = NextTurnInfoModel_.getInstance_(getContext());
    this.navigationInfoModel = NavigationInfoModel_.getInstance_(getContext());
    this.followLocationModel = FollowLocationModel_.getInstance_(getContext());
    this.routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(getContext());
    this.arriveModel = ArriveModel_.getInstance_(getContext());
    // afterInject runs with every injected field set, but before mapViewWidget is bound.
    afterInject();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // This cast is unchecked. A wrong view type surfaces as a ClassCastException where the caller
    // assigns the result, not here.
    return ((T) findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mapViewWidget = ((MapViewWidget) hasViews.internalFindViewById(com.valberex.architecture.R.id.mapViewWidget));
    afterViews();
  }

  @Override
  public void showRangeBlob(final Location location, final int range) {
    // location and range are final so the Runnable can capture them. The superclass call then runs
    // on the UI thread rather than on the caller's thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MapView_.super.showRangeBlob(location, range);
      }
    }, 0);
  }

  @Override
  public void setMapStyle2D() {
    // This uses the same pattern as showRangeBlob: only the superclass style call is moved onto
    // the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MapView_.super.setMapStyle2D();
      }
    }, 0);
  }

  @Override
  public void setMapStyle3D() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MapView_.super.setMapStyle3D();
      }
    }, 0);
  }

  @Override
  public void setMapNightStyle() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MapView_.super.setMapNightStyle();
      }
    }, 0);
  }

  @Override
  public void setMapDefaultStyle() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MapView_.super.setMapDefaultStyle();
      }
    }, 0);
  }

}
