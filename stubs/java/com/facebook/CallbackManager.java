// Stand-in for the Facebook SDK's com.facebook.CallbackManager: the stand-in LoginManager answers without an
// activity result, so there is nothing to route here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
