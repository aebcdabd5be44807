/*
 * Starts MyFirebaseInstanceIdService_ with the instance-id event intent and checks that the
 * current Firebase token ends up as the result held by NotificationKeyModel_, which is where each
 * login reads its notification key.
 */
package com.valberex.architecture.component.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.notification.service.MyFirebaseInstanceIdService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: a token refresh reaches the model every login takes its notification key from. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void refreshedTokenIsTheKeyOfTheNextLogin() {
        // create followed by startCommand runs the service's handling of the event intent.
        Robolectric.buildService(MyFirebaseInstanceIdService_.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The token must exist for the equality check below to prove anything.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, NotificationKeyModel_.getInstance_(RuntimeEnvironment.getApplication()).getData().getResult());
    }
}
