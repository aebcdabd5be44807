package com.valberex.architecture.component.triprecording.domain;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * One recorded trip: the upload body sent to the user's "trip" link and, when that upload fails,
 * the row kept in the local cache until it can be sent. Per-point lists run in step with the
 * polyline's points; times are seconds since startTime.
 */
@Entity
@TypeConverters(RecordedTripConverters.class)
public class RecordedTrip {

    @PrimaryKey
    public long startTime;
    public String polyline;
    public int duration;
    public int distance;
    public double avgSpeed;
    public double maxSpeed;
    public double energyConsumption;
    public List<Integer> times = new ArrayList<>();
    public List<Integer> socs = new ArrayList<>();
    public List<Double> speeds = new ArrayList<>();
    public List<Double> torques = new ArrayList<>();
    public List<Double> cadences = new ArrayList<>();
    public List<Double> powers = new ArrayList<>();
    public List<Double> riderPowers = new ArrayList<>();

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDurationInMillis() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDistanceInMeters() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getAvgSpeedInKmH() {
        return avgSpeed;
    }

    public double getMaxSpeedInKmH() {
        return maxSpeed;
    }

    public List<Integer> getTimes() {
        return times;
    }

    public List<Integer> getSocs() {
        return socs;
    }

    public List<Double> getSpeeds() {
        return speeds;
    }

    @Override
    public String toString() {
        return "RecordedTrip{startTime=" + startTime + ", distance=" + distance + ", duration=" + duration + ", points=" + times.size() + "}";
    }
}
