package com.valberex.architecture.component.shared.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A model whose value outlives the process: it is read from the default shared preferences under
 * getStorageKey() when the bean is created, and written there on every change (removed when the
 * value becomes null).
 */
public abstract class PersistentModel<T> extends Model<T> {

    private SharedPreferences preferences;

    protected abstract T parseFromString(String input);

    protected abstract String parseToString(T data);

    protected abstract String getStorageKey();

    public void getDataFromStorage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = preferences.getString(getStorageKey(), null);
        if (stored != null) {
            try {
                setData(parseFromString(stored));
            } catch (RuntimeException e) {
                // unreadable value of an older form: start from the initial value
                preferences.edit().remove(getStorageKey()).apply();
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        store();
        super.notifyDataChanged();
    }

    private void store() {
        if (preferences == null) {
            return;
        }
        T data = getData();
        if (data == null) {
            preferences.edit().remove(getStorageKey()).apply();
        } else {
            preferences.edit().putString(getStorageKey(), parseToString(data)).apply();
        }
    }
}
