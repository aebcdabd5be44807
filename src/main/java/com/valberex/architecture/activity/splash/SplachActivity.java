package com.valberex.architecture.activity.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.user.repository.model.UserModel;

/**
 * Launcher: opens the main screen when a user is stored (the session is renewed from the stored
 * credentials), otherwise the welcome screen.
 */
public class SplachActivity extends AppCompatActivity {

    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userModel.isDataAvailable()) {
            MainActivity_.intent(this).start();
        } else {
            WelcomeActivity_.intent(this).start();
        }
        finish();
    }
}
