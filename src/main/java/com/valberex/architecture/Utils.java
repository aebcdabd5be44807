/*
 * Gathers static helpers that share little state. Logging goes to one tag. Analytics only sends
 * once setFirebase has stored an instance, and logEventOnce filters repeated events through a
 * shared set. The rest are stateless conversions for views, resources, text, streams, permissions
 * and map geometry. The geometry helpers work together: germanyPolyline builds an open vertex list
 * that insideRegion treats as a closed polygon.
 */
package com.valberex.architecture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * App-wide helpers: logging, analytics, view and resource helpers, permissions and geometry.
 */
public final class Utils {

    /**
     * Every logd and loge message goes out under this one tag.
     */
    private static final String TAG = "Valberex";

    /**
     * Two-digit day and month and a four-digit year, separated by dots; this single instance is
     * shared by all callers.
     */
    public static final DateFormat BIRTHDAY_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /** The minimum length of a password. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Stays null until setFirebase runs, and logEvent does nothing while it is null.
     */
    private static FirebaseAnalytics firebase;
    /**
     * Holds the names of events already sent by logEventOnce; guarded by synchronizing on the set
     * itself.
     */
    private static final Set<String> loggedOnce = new HashSet<>();

    public enum LocationPermissionStatus {
        NO_PERMISSION, FG_ALLOWED_BG_NOT_ALLOWED, PERMISSION_DENIED_CAN_ASK, PERMISSION_GRANTED
    }

    private Utils() {
    }

    // ---------------------------------------------------------------------------------------
    // Logging and analytics
    // ---------------------------------------------------------------------------------------

    public static void logd(String message) {
        // String.valueOf turns a null message into the text "null", because Log.d does not accept
        // a null message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void setFirebase(FirebaseAnalytics firebaseAnalytics) {
        firebase = firebaseAnalytics;
    }

    /** Logs an analytics event; the parameter, if any, goes in as "value". No-op before setFirebase. */
    public static void logEvent(String event, String param) {
        if (firebase == null) {
            return;
        }
        // Without a parameter the event is sent with a null bundle rather than an empty one.
        Bundle bundle = null;
        if (param != null) {
            bundle = new Bundle();
            bundle.putString("value", param);
        }
        firebase.logEvent(event, bundle);
    }

    /** Logs an analytics event only the first time it is seen in this process. */
    public static void logEventOnce(String event, String param) {
        synchronized (loggedOnce) {
            // Only the event name is recorded, so a later call with the same event and a different
            // param is dropped as well. The send happens outside the lock.
            if (!loggedOnce.add(event)) {
                return;
            }
        }
        logEvent(event, param);
    }

    /** Opens a mail app with the last lines of the log. */
    public static void emailLog(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log " + getAppVersionNameString(context));
        intent.putExtra(Intent.EXTRA_TEXT, LoggingHelper.getLog());
        Intent chooser = Intent.createChooser(intent, "Send log");
        // A chooser started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // ---------------------------------------------------------------------------------------
    // Views, resources, input
    // ---------------------------------------------------------------------------------------

    public static float dpToPx(Context context, float dp) {
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Same rule as in emailLog: a non-Activity context needs its own task flag to start the
        // viewer.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input manager or the view is missing. The view serves only to
        // supply the window token.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus comes first because showSoftInput only opens the keyboard for a view that has
            // focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isPasswordValid(String password) {
        // Only the length is checked; for example, "abcde" fails and "abcdef" passes.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean notNullNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static int getThemeColor(Context context, int attr) {
        // Resolves the attribute against the context's current theme. If the attribute is missing
        // or is no colour, getColor falls back to 0, which is transparent.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            // Recycled in finally so that the TypedArray is returned to the pool even when
            // getColor throws.
            a.recycle();
        }
    }

    public static int getPrimaryTextColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorPrimary);
    }

    public static int getSecondaryTextColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorSecondary);
    }

    public static int getWindowBackgroundColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        // A colour given inline in the theme is returned directly from data.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A reference is resolved as a colour resource. A reference that cannot be read as a
        // colour ends in the catch and then in the opaque white default.
        if (value.resourceId != 0) {
            try {
                return ContextCompat.getColor(context, value.resourceId);
            } catch (RuntimeException e) {
                // a drawable background: no single colour
            }
        }
        return 0xFFFFFFFF;
    }

    public static Drawable getColouredDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable getCustomCircleButtonBackground(Context context) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getSecondaryTextColor(context));
        return circle;
    }

    /** The string resource of that name; throws Resources.NotFoundException when there is none. */
    public static String getStringByResId(String name, Context context) {
        // The lookup is by name among the string resources of the app's own package.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(resId);
    }

    public static String getCapitalizedString(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // Only the first character changes; for example, "hello" becomes "Hello". Null and empty
        // strings come back unchanged.
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static String getAppVersionNameString(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The installed package's version name is preferred; the build-time constant is used only
        // when the package info or its name is missing.
        return info != null && info.versionName != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    public static String getAppBuildNumberString(Context context) {
        PackageInfo info = getPackageInfo(context);
        return String.valueOf(info != null ? info.versionCode : BuildConfig.VERSION_CODE);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A register value as the text it holds: its 8 bytes, big-endian, as characters (as the Bluetooth library reads it). */
    public static String longToString(Long value) {
        // A null value gives "". Otherwise the 8 bytes are decoded with the platform default
        // charset, and zero bytes are kept as NUL characters rather than trimmed.
        return value == null ? "" : new String(ByteBuffer.allocate(8).putLong(value).array());
    }

    /** When the vehicle was last seen, relative to now ("5 minutes ago"). */
    public static String getOurCoolTimeString(Context context, Date date) {
        // Counts in whole minutes relative to the current clock. The context argument is not used,
        // and a null date throws.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String toCurrencyString(Context context, double value) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // The currency is fixed to euro, while the number layout follows the default locale.
        format.setCurrency(Currency.getInstance("EUR"));
        return format.format(value);
    }

    public static String toCurrencyString(Context context, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            // Double.parseDouble accepts only a dot as decimal mark, so "12.5" is formatted while
            // "12,5" fails to parse and is returned unchanged. Null or empty input gives "".
            return toCurrencyString(context, Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed as JPEG at quality 90, so any transparency is lost. NO_WRAP keeps the Base64
        // text on one line without line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static byte[] convertStreamToByteArray(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            // Reads 8 KB chunks until read reports the end of the stream. After an IOException the
            // bytes read so far are still returned.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            loge("convertStreamToByteArray " + e);
        } finally {
            try {
                // The stream is closed in every case, so callers must not use it afterwards.
                in.close();
            } catch (IOException e) {
                loge("convertStreamToByteArray " + e);
            }
        }
        return out.toByteArray();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two upper-case hex digits, and negative bytes print as unsigned; for
            // example, {0x0A, -1} gives "0AFF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Permissions
    // ---------------------------------------------------------------------------------------

    public static String[] getRuestLocationPermissionTypes() {
        // Fine and coarse location are requested together in one array.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location counts; a user who granted only coarse location is treated as having
        // no permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Foreground (fine) location first, then background location from Android 10 on. CAN_ASK only
     * where an Activity is given and the system would show a rationale for the missing permission.
     */
    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {
        String missing;
        LocationPermissionStatus status;
        if (!hasLocationPermission(context)) {
            missing = Manifest.permission.ACCESS_FINE_LOCATION;
            status = LocationPermissionStatus.NO_PERMISSION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            status = LocationPermissionStatus.FG_ALLOWED_BG_NOT_ALLOWED;
        } else {
            return LocationPermissionStatus.PERMISSION_GRANTED;
        }
        // Example: fine granted on Android 10 or later, background denied, and the call made from
        // an Activity whose rationale check is true gives PERMISSION_DENIED_CAN_ASK; the same case
        // from a Service gives FG_ALLOWED_BG_NOT_ALLOWED.
        if (context instanceof Activity && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, missing)) {
            return LocationPermissionStatus.PERMISSION_DENIED_CAN_ASK;
        }
        return status;
    }

    // ---------------------------------------------------------------------------------------
    // Geometry
    // ---------------------------------------------------------------------------------------

    public static com.mapbox.mapboxsdk.geometry.LatLng convertToMapBox(LatLng latLng) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.latitude, latLng.longitude);
    }

    public static List<com.mapbox.mapboxsdk.geometry.LatLng> convertToMapBox(List<LatLng> latLngs) {
        // Builds a new list in the same order, and leaves the input untouched.
        List<com.mapbox.mapboxsdk.geometry.LatLng> result = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            result.add(convertToMapBox(latLng));
        }
        return result;
    }

    /** Distance in metres between two points. */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // The distance comes as a float in results[0] and is widened to double on return.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** The geographic midpoint of two points. */
    public static LatLng getMidPoint(double lat1, double lon1, double lat2, double lon2) {
        double dLon = Math.toRadians(lon2 - lon1);
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double lambda1 = Math.toRadians(lon1);
        double bx = Math.cos(phi2) * Math.cos(dLon);
        double by = Math.cos(phi2) * Math.sin(dLon);
        // Spherical midpoint; for example, (0, 0) and (0, 90) give bx = 0 and by = 1, so phi3 = 0
        // and lambda3 = atan2(1, 1) = 45°, that is (0, 45).
        double phi3 = Math.atan2(Math.sin(phi1) + Math.sin(phi2), Math.sqrt((Math.cos(phi1) + bx) * (Math.cos(phi1) + bx) + by * by));
        double lambda3 = lambda1 + Math.atan2(by, Math.cos(phi1) + bx);
        return new LatLng(Math.toDegrees(phi3), Math.toDegrees(lambda3));
    }

    public static double logOfBase(double base, double value) {
        // Change of base; for example, logOfBase(2, 8) = 3. Base 1 divides by log(1) = 0.
        return Math.log(value) / Math.log(base);
    }

    /** A route geometry of the directions service (polyline, precision 6) as the app's polyline (precision 5). */
    public static String geoToPoly(String geometry) {
        List<LatLng> points = new ArrayList<>();
        // Each decoded Point is copied into the app's LatLng with latitude and longitude in that
        // order, keeping the point order for the re-encoding.
        for (Point point : PolylineUtils.decode(geometry, 6)) {
            points.add(new LatLng(point.latitude(), point.longitude()));
        }
        return PolyUtil.encode(points);
    }

    /** Whether the point lies inside the polygon (ray casting). */
    public static boolean insideRegion(double lat, double lon, List<LatLng> polygon) {
        boolean inside = false;
        // j trails i and starts at the last vertex, so the closing edge from the last point to the
        // first is tested too. The polygon need not repeat its first point, and an empty list
        // gives false.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            // An edge counts only when it crosses the point's latitude and the crossing lies east
            // of the point. That same condition keeps b.latitude - a.latitude from being zero.
            // Example: square (0,0),(0,2),(2,2),(2,0) and point (1,1): only the edge at longitude
            // 2 counts, so the result is inside.
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lon < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** A coarse outline of Germany's borders and coast. */
    public static List<LatLng> germanyPolyline() {
        // Each pair is latitude then longitude. The ring is left open because insideRegion closes
        // it.
        double[][] outline = {
                {53.60, 6.65}, {54.10, 8.30}, {54.90, 8.30}, {54.80, 9.45}, {54.45, 11.30}, {54.15, 12.10},
                {54.68, 13.40}, {53.95, 14.25}, {53.30, 14.40}, {52.60, 14.60}, {51.80, 14.70}, {51.05, 14.95},
                {50.85, 14.80}, {50.90, 14.35}, {50.70, 13.90}, {50.30, 12.30}, {50.10, 12.10}, {49.60, 12.50},
                {48.95, 13.60}, {48.55, 13.75}, {48.20, 13.00}, {47.75, 13.05}, {47.55, 12.90}, {47.60, 12.20},
                {47.40, 11.10}, {47.50, 10.20}, {47.55, 9.65}, {47.70, 8.60}, {47.58, 7.60}, {48.20, 7.60},
                {48.97, 8.20}, {49.15, 6.75}, {49.50, 6.35}, {50.10, 6.10}, {50.75, 6.05}, {51.30, 6.20},
                {51.85, 6.05}, {52.10, 7.00}, {52.45, 7.05}, {53.20, 7.20}, {53.35, 7.00}};
        // A fresh list is built on each call, so callers may change it.
        List<LatLng> polygon = new ArrayList<>();
        for (double[] p : outline) {
            polygon.add(new LatLng(p[0], p[1]));
        }
        return polygon;
    }

    // ---------------------------------------------------------------------------------------
    // Switches
    // ---------------------------------------------------------------------------------------

    /** Debug switch: show the insurance menu entry whatever the language and place. */
    public static boolean forceInsuranceShowInsuranceButton() {
        return false;
    }

    /** Debug switch: act as if the user had no insurance policy. */
    public static boolean forceInsuranceNoPolicy() {
        return false;
    }

    /** The vehicle reports its range in kilometres, while the unit printer takes metres. */
    public static boolean needsDoubleMultipleBug() {
        // Fixed at true, so every caller always takes this branch.
        return true;
    }
}
