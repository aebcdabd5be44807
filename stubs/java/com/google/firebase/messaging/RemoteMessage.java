// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here): a received push
// message, its data payload and its notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;
        private final String sound;
        private final String titleLocKey;
        private final String[] titleLocArgs;
        private final String bodyLocKey;
        private final String[] bodyLocArgs;

        public Notification(String title, String body, String clickAction, String sound,
                            String titleLocKey, String[] titleLocArgs, String bodyLocKey, String[] bodyLocArgs) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
            this.sound = sound;
            this.titleLocKey = titleLocKey;
            this.titleLocArgs = titleLocArgs;
            this.bodyLocKey = bodyLocKey;
            this.bodyLocArgs = bodyLocArgs;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getSound() {
            return sound;
        }

        public String getTitleLocalizationKey() {
            return titleLocKey;
        }

        public String[] getTitleLocalizationArgs() {
            return titleLocArgs;
        }

        public String getBodyLocalizationKey() {
            return bodyLocKey;
        }

        public String[] getBodyLocalizationArgs() {
            return bodyLocArgs;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? new HashMap<>() : data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
