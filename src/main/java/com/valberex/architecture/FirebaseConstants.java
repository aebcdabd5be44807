/*
 * Holds fixed strings used as Firebase Analytics event names and as parameter values for those
 * events. EVENT_ constants are event names, mostly lowercase snake case. PARAM_ constants describe
 * a choice, such as units, screen-on modes, lock states, color schemes and a few service names.
 * The class has no behavior. Each value is a case-sensitive string, so editing a value changes
 * what every user of the constant receives, while the constant name stays the same.
 */
package com.valberex.architecture;

/**
 * Class with all FireBase analytic event names
 */

public class FirebaseConstants {

    public final static String EVENT_LOGIN_FUNCTION = "log_in_function";
    public final static String EVENT_REG_CANCELLED = "registration_cancelled";
    /**
     * The value carries a _production suffix that the constant name does not show, so tracing
     * logouts by the word logout alone will not find it.
     */
    public final static String EVENT_LOGOUT = "log_out_production";
    public final static String EVENT_TERM_CLICKED = "terms_and_conditions_clicked";
    public final static String EVENT_WEB_LINK_CLICKED = "web_link_clicked";
    public final static String EVENT_INSTAGRAM_LINK_CLICKED = "instagram_link_clicked";
    public final static String EVENT_FACEBOOK_LINK_CLICKED = "facebook_link_clicked";
    public final static String EVENT_TWITTER_LINK_CLICKED = "twitter_link_clicked";
    public final static String EVENT_CONTACT_SUPPORT = "contact_support";
    public final static String EVENT_SUPPORT_MENU = "support_menu";
    public final static String EVENT_TERMS_OPENED = "terms_and_conditions_opened";
    public final static String EVENT_TERMS_AGREED = "terms_and_conditions_agreed";
    public final static String EVENT_TERMS_DISAGREED = "terms_and_conditions_disagreed";
    public final static String EVENT_SET_DESTINATION_BY_ADDRESS = "set_destination_by_address";
    public final static String EVENT_SET_DESTINATION_ON_MAP = "set_destination_on_map";
    public final static String EVENT_START_NAVIGATION = "start_navigation";
    public final static String EVENT_START_TRACKING = "start_tracking";
    public final static String EVENT_START_TRIP_RECORDING = "start_trip_recording";
    public final static String EVENT_SAVE_TRIP = "save_trip";
    /**
     * Unlike most values, this one starts with an uppercase letter, so any exact comparison must
     * keep that case.
     */
    public final static String EVENT_DO_NOT_SAVE_TRIP = "Did_not_save_trip";
    public final static String EVENT_SUMMARY_OPEN = "trip_summary_opened";
    public final static String EVENT_DIST_UNITS = "distance_units";
    public final static String EVENT_TEMP_UNITS = "temperature_units";
    public final static String EVENT_ASSIST_LEVEL_CHANGED = "assist_level_changed";
    public final static String EVENT_LIGHT_BUTTON_PRESSED = "light_button_pressed";
    public final static String EVENT_ASSIST_LEVEL_PRESSED = "assist_level_button_pressed";
    public final static String EVENT_LIGHT_VALUE_CHANGED = "light_value_changed";
    public final static String EVENT_LANGUAGE_CHANGED = "language_changed";
    /**
     * This is a different event from EVENT_START_NAVIGATION because of the _button suffix, so the
     * two constants produce two separate event names.
     */
    public final static String EVENT_START_NAV = "start_navigation_button";
    /**
     * Like EVENT_DO_NOT_SAVE_TRIP, this value starts with an uppercase letter.
     */
    public final static String EVENT_LOCK_FUNCTION = "Lock_function";
    /**
     * The value mixes uppercase letters into an otherwise lowercase name and begins with startup_,
     * which the constant name leaves out.
     */
    public final static String EVENT_12C_FAILURE = "startup_I2C_failure";
    public final static String EVENT_FM_UPDATE_CLICKED = "firmware_update_clicked";
    public final static String EVENT_TRIP_DETAILED_VIEW_OPEN = "trip_detailed_view_opened";
    public final static String EVENT_MANUFAVTURER_NEWS_OPENED = "manufacturer_news_opened";
    public final static String EVENT_COLOR_SCHEME_CHANGED = "color_scheme_changed";
    public final static String EVENT_KEEP_SCREEN_ON = "keep_screen_on";
    public final static String EVENT_LOCK_VALUE_CHANGED = "lock_value_changed";
    public final static String EVENT_TOUCH_ELEVATION_GRAPH = "touch_elevation_graph";
    public final static String EVENT_MOTOR_PARAMETERS_SAVE_CLICKED = "save_motor_parameters_clicked";
    public final static String EVENT_STAVA_PARAMENTER_CLICKED = "strava_parameter_clicked";
    public final static String EVENT_MOTOR_PARAMETERS_RESTORE_DEFAULTS_CLICKED = "restore_motor_parameters_clicked";
    public final static String EVENT_DASHBOARD_VISABLE_METRICS = "dashboard_visible_metrics";
    public final static String EVENT_DASHBOARD_METRIC_LIST_CONFIGURED = "dashboard_metric_list_configured";
    public final static String EVENT_ACTIVITY_FEED_CLICKED = "activity_feed_clicked";
    public final static String EVENT_CENTER_CIRCLE_METRIC_CHANGED = "center_circle_metric_changed";
    public final static String EVENT_VEHICLE_PAIRING_STARTED = "vehicle_pairing_started";
    public final static String EVENT_VEHICLE_PAIRING_FAILED = "vehicle_pairing_failed";
    public final static String EVENT_VEHICLE_NAME_CHANGED = "vehicle_name_changed";
    public final static String EVENT_VEHICLE_PICTURE_CHANGED = "vehicle_picture_changed";

    //trips
    public final static String EVENT_LIKE_TRIP = "like_trip";
    /**
     * Pairs with EVENT_LIKE_TRIP; the two values differ only by the un prefix.
     */
    public final static String EVENT_UNLIKE_TRIP = "unlike_trip";

    //Insurance
    public final static String EVENT_INSURANCE_OPENED = "insurance_view_opened";
    /**
     * Several insurance values, this one included, lack an insurance prefix, so the string alone
     * does not mark them as insurance events; customer_support_clicked, for example, sits beside
     * contact_support from EVENT_CONTACT_SUPPORT.
     */
    public final static String EVENT_INSURANCE_SEE_PLANS_CLICKED = "see_the_plans";
    public final static String EVENT_INSURANCE_SUPPORT_CLICKED = "customer_support_clicked";
    public final static String EVENT_INSURANCE_THEFT_CLAIM_CLICKED = "report_theft_claim_clicked";
    public final static String EVENT_INSURANCE_ACCIDENT_CLAIM_CLICKED = "report_accident_claim_clicked";
    /**
     * All three plan-choice values end in _plan_chosen, although the constant for the full kasko
     * plan leaves PLAN out of its name.
     */
    public final static String EVENT_INSURANCE_THEFT_PLAN_CHOSEN = "theft_plan_chosen";
    public final static String EVENT_INSURANCE_KASKO_PLAN_CHOSEN = "kasko_plan_chosen";
    public final static String EVENT_INSURANCE_FULL_KASKO_CHOSEN = "full_kasko_plan_chosen";
    public final static String EVENT_INSURANCE_CANCEL_CLICKED = "cancel_insurance_clicked";
    public final static String EVENT_INSURANCE_PROCEED_WITH_FORM = "proceed_with_insurance_form";
    public final static String EVENT_INSURANCE_BIKE_DETAILS_SUBMITTED = "bike_details_submitted";
    public final static String EVENT_INSURANCE_CONTACT_DETAILS_SUBMITTED = "contact_details_submitted";
    /**
     * At 39 characters this is the longest value in the class; the credit card value below has 38.
     */
    public final static String EVENT_INSURANCE_DIRECT_DEBIT_PAYMENT_SELECTED = "direct_debit_insurance_payment_selected";
    public final static String EVENT_INSURANCE_CREDIT_CARD_PAYMENT_SELECTED = "credit_card_insurance_payment_selected";
    public final static String EVENT_INSURANCE_INSURANCE_POLICY_CREATED = "insurance_policy_created";

    //Parameters
    public final static String PARAM_STRAVA_ON = "on";
    /**
     * Parameter values are lowercase like the events, except for the two capitalized service names
     * at the end.
     */
    public final static String PARAM_STRAVA_OFF = "off";

    public final static String PARAM_UNIT_KM = "km";
    /**
     * The unit values are full words except km, so the distance pair is km and miles rather than
     * two abbreviations.
     */
    public final static String PARAM_UNIT_Mi = "miles";
    public final static String PARAM_UNIT_C = "celsius";
    public final static String PARAM_UNIT_F = "fahrenheit";
    public final static String PARAM_SCREEN_NEVER = "never";
    /**
     * At 35 characters this is the longest parameter value, and it names the middle of the three
     * screen-on modes between never and always.
     */
    public final static String PARAM_SCREEN_NAVIGATING = "while_navigaion_or_recording_a_trip";
    public final static String PARAM_SCREEN_AlWAYS = "always";
    /**
     * Both lock values end in _pressed, unlike the other parameter values.
     */
    public final static String PARAM_LOCKED = "bike_locked_pressed";
    public final static String PARAM_UNLOCKED = "bike_unlocked_pressed";
    public final static String PARAM_COLOR_AUTO = "automatic";
    public final static String PARAM_COLOR_BRIGHT = "bright";
    public final static String PARAM_COLOR_DARK = "dark";
    /**
     * These two are the only capitalized parameter values, and e-mail below is the only value in
     * the class that contains a hyphen.
     */
    public final static String PARAM_STRAVA = "Strava";
    public final static String PARAM_FACEBOOK = "Facebook";
    public final static String PARAM_EMAIL = "e-mail";

}
