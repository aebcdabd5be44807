// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push message read from a Bundle in the
// wire form of FCM ("gcm.notification.*" keys for the notification part, every other string extra is data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String N = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.startsWith(N) && !key.startsWith("google.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(N)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + getData();
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString(N + "title");
        }

        public String getBody() {
            return bundle.getString(N + "body");
        }

        public String getClickAction() {
            return bundle.getString(N + "click_action");
        }

        public String getSound() {
            return bundle.getString(N + "sound");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString(N + "title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            return bundle.getStringArray(N + "title_loc_args");
        }

        public String getBodyLocalizationKey() {
            return bundle.getString(N + "body_loc_key");
        }

        public String[] getBodyLocalizationArgs() {
            return bundle.getStringArray(N + "body_loc_args");
        }
    }
}
