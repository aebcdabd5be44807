/*
 * Derives whether the app should currently be in night mode. DARK gives true, BRIGHT gives false,
 * and AUTOMATIC compares the next sunrise with the next sunset at the last known location. Without
 * a location, AUTOMATIC falls back to the application theme. Results are written through the
 * nightStateModel field. createBindings subscribes only to the setting model, so recomputation
 * happens on setting changes and at afterInject.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import com.valberex.architecture.R;
import com.valberex.architecture.component.location.model.LastKnownLocationModel;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;

public class NightStateModel extends SmartModel<Boolean> {

    LastKnownLocationModel lastKnownLocationModel;
    NightModeSettingStateModel nightModeSettingStateModel;
    Context context;
    NightStateModel nightStateModel;

    private NightModeSettingStateModel.State defaultState;

    /**
     * defaultState is set before updateState because the no-location branch reads it.
     */
    @Override
    protected void afterInject() {
        super.afterInject();
        defaultState = context.getApplicationInfo().theme == R.style.Theme_Valberex_Dark ?
                NightModeSettingStateModel.State.DARK : NightModeSettingStateModel.State.BRIGHT;
        updateState();
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }

    @Override
    public void onDataChanged() {
        updateState();
    }

    /**
     * Any non-AUTOMATIC value is treated as a fixed choice. Only DARK gives true, so BRIGHT gives
     * false.
     */
    private void updateState() {
        if (nightModeSettingStateModel.getData() != NightModeSettingStateModel.State.AUTOMATIC) {
            nightStateModel.setData(nightModeSettingStateModel.getData() == NightModeSettingStateModel.State.DARK);
        } else {
            LatLng latLng = lastKnownLocationModel.getData();
            if (latLng == null) {
                nightStateModel.setData(defaultState == NightModeSettingStateModel.State.DARK);
                return;
            }
            // Uses the device's default time zone, so the computed times line up with
            // Calendar.getInstance().
            SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(
                    new Location(latLng.latitude, latLng.longitude),
                    Calendar.getInstance().getTimeZone()
            );
            Calendar sunriseTimeToday = getNextSunrise(sunriseSunsetCalculator, Calendar.getInstance());
            Calendar sunsetTimeToday = getNextSunset(sunriseSunsetCalculator, Calendar.getInstance());
            nightStateModel.setData(isNight(sunriseTimeToday, sunsetTimeToday));
        }
    }

    @Override
    protected void createBindings() {
        nightModeSettingStateModel.addListener(this);
    }

    /**
     * The next sunrise coming before the next sunset means the sun is down now. At 22:00, the next
     * sunrise is tomorrow 06:00 and the next sunset tomorrow 19:00, so it is night. At 12:00, the
     * next sunset is today 19:00, ahead of tomorrow's sunrise, so it is day.
     */
    private boolean isNight(Calendar sunriseTimeToday, Calendar sunsetTimeToday) {
        return sunriseTimeToday.before(sunsetTimeToday);
    }

    /**
     * Starts from today's sunrise. If that is already past, it moves the date forward an hour at a
     * time until the computed sunrise is not before now, which means the result is today's sunrise
     * or the first one after it.
     */
    private Calendar getNextSunrise(SunriseSunsetCalculator sunriseSunsetCalculator, Calendar now) {
        Calendar startingDate = Calendar.getInstance();
        Calendar nextSunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(startingDate);
        while (nextSunrise.before(now)) {
            // increment time until we find a sunrise time that is in the future
            startingDate.add(Calendar.HOUR, 1);
            nextSunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(startingDate);
        }
        return nextSunrise;
    }

    /**
     * Mirrors getNextSunrise, but for sunset.
     */
    private Calendar getNextSunset(SunriseSunsetCalculator sunriseSunsetCalculator, Calendar now) {
        Calendar startingDate = Calendar.getInstance();
        Calendar nextSunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(startingDate);
        while (nextSunset.before(now)) {
            // increment time until we find a sunset time that is in the future
            startingDate.add(Calendar.HOUR, 1);
            nextSunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(startingDate);
        }
        return nextSunset;
    }

    @Override
    protected Boolean clone(Boolean model) {
        return model;
    }

}
