package com.valberex.architecture.component.shared.topic;

/**
 * The app-wide events that screens and services publish to each other.
 */
public enum Topic {
    EVENT_DELETED,
    FOLLOW_CLICKED,
    FOLLOW_CLICKED_WHILE_FOLLOWING,
    NAVIGATION_STARTED,
    NAVIGATION_STOPPED,
    ROUTE_CALCULATION_COMPLETE,
    ROUTE_HIGHLIGHTED,
    TRIP_RECORDING_STARTED
}
