/*
 * This is the launcher activity that is actually started. It gives SplachActivity its user model
 * and builds intents for it. onCreate sets userModel before the base onCreate, which reads the
 * model at once to choose the next screen. With the two steps swapped, userModel would still be
 * null when it is read. No views are bound, and the notifier swap only scopes registrations made
 * while init_ runs.
 */
package com.valberex.architecture.activity.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects the beans before the activity is created.
 */
public final class SplachActivity_
    extends SplachActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before this activity was created.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        userModel = UserModel_.getInstance_(this);
    }

    /**
     * There is no fragment variant, so a result can only go back to an activity.
     */
    public static SplachActivity_.IntentBuilder_ intent(Context context) {
        return new SplachActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplachActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SplachActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An activity context gets a result request with the request code. Any other context
            // starts the screen plainly and ignores the code.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
