/*
 * Turns navigation state, distance to the next advice and next-turn data into a 10-byte frame and
 * queues it as a write to the register characteristic through the wrapper. The listener runs
 * whenever any of the three bound models changes and rebuilds the whole frame from their current
 * values. Bytes 0-1 hold a fixed header, 2-3 the turn degrees and 4-7 the distance, both
 * big-endian, byte 8 the status and byte 9 the roundabout exit number.
 */
package com.valberex.architecture.component.externaldisplay;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.bluetooth.library.internal.system.CMInternalConstants;

public class ExternalDisplayComponent extends BaseComponent {

  private static final byte NAVIGATING = 0x01;
  private static final byte NOT_NAVIGATING = 0x00;

  NavigationStateModel navigationStateModel;
  NavigationInfoModel navigationInfoModel;
  NextTurnInfoModel nextTurnInfoModel;
  CMBTWrapper cmbtWrapper;

  @Override protected void bindModels() {
    bind(new Observable[] { navigationStateModel, navigationInfoModel, nextTurnInfoModel }, observableListener);
  }

  private final ObservableListener observableListener = new ObservableListener() {
    @Override public void onDataChanged() {
      // When not navigating, every field after the header is zero and only the status byte marks
      // the state.
      if (!navigationStateModel.getData()) {
        byte[] bytes = new byte[10];
        // Header
        bytes[0] = (byte) 0xf0;
        bytes[1] = (byte) 0xaa;
        // Turn Direction
        bytes[2] = 0;
        bytes[3] = 0;
        // Distance
        bytes[4] = 0;
        bytes[5] = 0;
        bytes[6] = 0;
        bytes[7] = 0;
        // Status
        bytes[8] = NOT_NAVIGATING;
        // Roundabout exit number
        bytes[9] = 0;

        cmbtWrapper.addWriteAction(CMInternalConstants.UUID_CHARACTERISTIC_REGISTER, bytes);
      } else {
        // Missing info or turn data falls back to 0 rather than skipping the frame.
        int distanceToNextAdvice = 0;
        if (navigationInfoModel.isDataAvailable()) {
          distanceToNextAdvice = navigationInfoModel.getData().getDistanceToNextAdvice();
        }

        int turnDegrees = 0;
        if (nextTurnInfoModel.isDataAvailable()) {
          turnDegrees = nextTurnInfoModel.getData().turnDegrees;
        }

        byte[] bytes = new byte[10];
        // Header
        bytes[0] = (byte) 0xf0;
        bytes[1] = (byte) 0xaa;
        // Turn Direction
        bytes[2] = (byte) (turnDegrees >> 8);
        bytes[3] = (byte) turnDegrees;
        // Distance
        bytes[4] = (byte) (distanceToNextAdvice >> 24);
        bytes[5] = (byte) (distanceToNextAdvice >> 16);
        bytes[6] = (byte) (distanceToNextAdvice >> 8);
        bytes[7] = (byte) distanceToNextAdvice;
        // Status
        bytes[8] = NAVIGATING;
        // Roundabout exit number
        bytes[9] = nextTurnInfoModel.isDataAvailable() ? (byte) nextTurnInfoModel.getData().getRoundaboutNumber() : 0;

        cmbtWrapper.addWriteAction(CMInternalConstants.UUID_CHARACTERISTIC_REGISTER, bytes);
      }
    }
  };
}
