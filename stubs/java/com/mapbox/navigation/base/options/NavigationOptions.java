// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation, not served here): navigation client options.
package com.mapbox.navigation.base.options;

import android.content.Context;

public final class NavigationOptions {
    public final Context applicationContext;
    public final String accessToken;

    private NavigationOptions(Context applicationContext, String accessToken) {
        this.applicationContext = applicationContext;
        this.accessToken = accessToken;
    }

    public static final class Builder {
        private final Context context;
        private String accessToken;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public NavigationOptions build() {
            return new NavigationOptions(context, accessToken);
        }
    }
}
