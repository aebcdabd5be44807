/*
 * Samples arrive into synchronized lists while the trip summary lives in the model's data. clear
 * empties every list before resetting that data, so a new trip starts with no old samples.
 * prepareData expects duration and distance to be set already, since it derives average speed from
 * them, and it copies the lists into the data so later samples do not change it.
 */
package com.valberex.architecture.component.triprecording.model;

import android.content.Context;

import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.triprecording.domain.RecordedTrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The trip being recorded. Its points and per-point motor samples are collected here as they come
 * and folded into the RecordedTrip by prepareData (polyline, samples, average speed, energy).
 */
public class TripRecordingModel extends Model<RecordedTrip> {

    /**
     * Motor power in watts, one sample a second, for the energy consumption.
     */
    public List<Double> powerInstancesForEccCalc = Collections.synchronizedList(new ArrayList<>());
    private final List<LatLng> latLngs = Collections.synchronizedList(new ArrayList<>());
    private final List<Double> torques = Collections.synchronizedList(new ArrayList<>());
    private final List<Double> cadences = Collections.synchronizedList(new ArrayList<>());
    private final List<Double> powers = Collections.synchronizedList(new ArrayList<>());
    private final List<Double> riderPowers = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected RecordedTrip getInitialData() {
        return new RecordedTrip();
    }

    @Override
    protected RecordedTrip clone(RecordedTrip data) {
        // A JSON round trip gives a deep copy, so lists in the clone are not shared with the live
        // data.
        return GSON.fromJson(GSON.toJson(data), RecordedTrip.class);
    }

    @Override
    public void clear() {
        latLngs.clear();
        torques.clear();
        cadences.clear();
        powers.clear();
        riderPowers.clear();
        powerInstancesForEccCalc.clear();
        super.clear();
    }

    public synchronized void prepareData(Context context) {
        RecordedTrip data = getData();
        // A synchronized list must be locked by hand while it is iterated, which copying does.
        synchronized (latLngs) {
            data.polyline = PolyUtil.encode(new ArrayList<>(latLngs));
        }
        data.torques = new ArrayList<>(torques);
        data.cadences = new ArrayList<>(cadences);
        data.powers = new ArrayList<>(powers);
        data.riderPowers = new ArrayList<>(riderPowers);
        // metres per millisecond times 3600 gives km/h
        data.avgSpeed = data.duration > 0 ? data.distance * 3600d / data.duration : 0;
        double wattSeconds = 0;
        synchronized (powerInstancesForEccCalc) {
            for (Double power : powerInstancesForEccCalc) {
                wattSeconds += power;
            }
        }
        // Summing one-second watt samples gives watt-seconds, and dividing by 3600 gives
        // watt-hours: 3600 samples of 250 W make 900000 Ws, or 250 Wh.
        data.energyConsumption = wattSeconds / 3600;
        setData(data);
    }

    public int latLngsSize() {
        return latLngs.size();
    }

    public void latLngsAdd(LatLng latLng) {
        latLngs.add(latLng);
    }

    public LatLng latLngsGet(int index) {
        return latLngs.get(index);
    }

    public void addTorque(Double torque) {
        torques.add(torque);
    }

    public void addCadence(Double cadence) {
        cadences.add(cadence);
    }

    public void addPower(Double power) {
        powers.add(power);
    }

    public void addRiderPower(Double riderPower) {
        riderPowers.add(riderPower);
    }

    /**
     * Synchronized with prepareData so their read-modify-write of the data cannot interleave; a
     * null argument throws on unboxing.
     */
    public synchronized void setMaxSpeed(Double maxSpeed) {
        RecordedTrip data = getData();
        data.maxSpeed = maxSpeed;
        setData(data);
    }
}
