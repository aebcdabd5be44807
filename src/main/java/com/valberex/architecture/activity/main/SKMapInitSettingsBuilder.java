/*
 * Builds Skobbler map start-up settings with a dark and a normal map style, both registered for
 * fast switching, with one made current by the caller's theme flag. Each style name comes from the
 * mapStyle attribute of its app theme. The resource directory is the app's internal files dir when
 * the data partition has at least 50 MiB free, otherwise the external files dir if that has 50
 * MiB. Failing both, it falls back to internal, then external. A path saved in Skobbler's shared
 * preferences overrides the computed one.
 */
package com.valberex.architecture.activity.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.StatFs;

import com.valberex.architecture.R;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.util.SKLogging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SKMapInitSettingsBuilder {

    /**
     * darkTheme must be non-null: the if below unboxes it, which throws NullPointerException on
     * null.
     */
    public static SKMapsInitSettings build(Context context, Boolean darkTheme) {

        final SKMapsInitSettings mapsInitSettings = new SKMapsInitSettings();

        List<SKMapViewStyle> mapViewStyleList = new ArrayList<SKMapViewStyle>();

        // Each TypedArray is read at index 0, the only requested attribute, and recycled before
        // the variable is reused.
        TypedArray attrs = context.getTheme().obtainStyledAttributes(R.style.Theme_Valberex_Dark, new int[]{R.attr.mapStyle});
        String darkStyle = attrs.getString(0);
        attrs.recycle();
        attrs = context.getTheme().obtainStyledAttributes(R.style.Theme_Valberex, new int[]{R.attr.mapStyle});
        String style = attrs.getString(0);
        attrs.recycle();

        // A style lives in a folder named after it, holding a json file of the same name. For a
        // style "grey" and path ".../files/SKMaps2/", the folder is ".../files/SKMaps2/grey/" and
        // the file "grey.json". Each getMapResourcesPath call re-checks storage and preferences.
        SKMapViewStyle mapViewStyleDark = new SKMapViewStyle(String.format("%s%s/", getMapResourcesPath(context), darkStyle), String.format("%s.json", darkStyle));
        mapViewStyleList.add(mapViewStyleDark);

        SKMapViewStyle mapViewStyle = new SKMapViewStyle(String.format("%s%s/", getMapResourcesPath(context), style), String.format("%s.json", style));
        mapViewStyleList.add(mapViewStyle);
        mapsInitSettings.setMapResourcesPath(getMapResourcesPath(context));
        // The current style must be one of these two list entries; both branches below pass the
        // same instances.
        mapsInitSettings.setFastSwitchMapStyles(mapViewStyleList);
        if (darkTheme) {
            mapsInitSettings.setCurrentMapViewStyle(mapViewStyleDark);
        } else {
            mapsInitSettings.setCurrentMapViewStyle(mapViewStyle);
        }

        return mapsInitSettings;

    }

    private static String getMapResourcesPath(Context context) {
        final StringBuilder builderMapResourcesPath = new StringBuilder();
        final String preferencesFile = "comSkobblerNgxPrefsName";
        final String mapResourcesPathKey = "comSkobblerNgxMapResourcesPathKey2";
        long availableMemory = getAvailableMemory(Environment.getDataDirectory().getPath());
        String mapsDirectory1 = null;
        String mapsDirectory2 = null;
        String mapsDirectory3 = null;

        // 50 * 1024 * 1024 is 52,428,800 bytes. External storage is measured only when the data
        // partition falls short of this.
        if (availableMemory >= 50 * 1024 * 1024) {
            if (context.getFilesDir() != null) {
                mapsDirectory1 = context.getFilesDir().getPath();
            }
        } else if (context.getExternalFilesDir(null) != null && getAvailableMemory(context.getExternalFilesDir(null).toString()) >= 50 * 1024 * 1024) {
            mapsDirectory2 = context.getExternalFilesDir(null).toString();
        }

        // Neither location had room, so one is used anyway: internal if it exists, otherwise
        // external.
        if (mapsDirectory1 == null && mapsDirectory2 == null) {
            SKLogging.writeLog("SKmaps", "There is not enough memory on any storage, but return internal memory", 0);

            if (context.getFilesDir() != null) {
                mapsDirectory3 = context.getFilesDir().getPath();
            } else if (context.getExternalFilesDir(null) != null) {
                mapsDirectory3 = context.getExternalFilesDir(null).toString();
            }
        }

        if (mapsDirectory1 != null) {
            builderMapResourcesPath.append(mapsDirectory1);
        } else if (mapsDirectory2 != null) {
            builderMapResourcesPath.append(mapsDirectory2);
        } else {
            builderMapResourcesPath.append(mapsDirectory3);
        }
        // The trailing slash lets callers append a style folder name directly, as build does with
        // "%s%s/".
        builderMapResourcesPath.append("/SKMaps2/");

        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesFile, 0);
        // The computed path is only the default; a value stored under this key wins.
        return sharedPreferences.getString(mapResourcesPathKey, builderMapResourcesPath.toString());
    }

    /**
     * Returns free bytes at storagePath, or 0 when StatFs rejects the path.
     */
    private static long getAvailableMemory(String storagePath) {
        StatFs stat = null;

        try {
            stat = new StatFs(storagePath);
        } catch (IllegalArgumentException e) {
            SKLogging.writeLog("SKmaps", "Exception when creating StatF ; message = " + e, 0);
        }

        if (stat != null) {
            Method method = null;
            try {
                // getAvailableBytes is looked up by reflection. Where it is absent, the
                // NoSuchMethodException is logged, method stays null and the block-count branch
                // runs.
                method = stat.getClass().getMethod("getAvailableBytes");
            } catch (NoSuchMethodException e) {
                SKLogging.writeLog("SKmaps", "Exception at getAvailableMemorySize method = " + e.getMessage(), 0);
            }

            if (method != null) {
                try {
                    SKLogging.writeLog("SKmaps", "Using new API for getAvailableMemorySize method !!!", 0);
                    return (Long) method.invoke(stat);
                } catch (IllegalAccessException e) {
                    // Casting the block count to long before multiplying keeps the product from
                    // overflowing int: 1,000,000 blocks of 4096 bytes is 4,096,000,000, above
                    // int's 2,147,483,647.
                    return (long) stat.getAvailableBlocks() * stat.getBlockSize();
                } catch (InvocationTargetException e) {
                    return (long) stat.getAvailableBlocks() * stat.getBlockSize();
                }
            } else {
                return (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }

        // Reached only when StatFs could not be built. Zero makes both 50 MiB checks in
        // getMapResourcesPath fail, leading to its fallback directory.
        return 0;
    }
}
