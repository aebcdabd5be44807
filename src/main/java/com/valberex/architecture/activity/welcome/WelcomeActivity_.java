/*
 * This is the concrete welcome activity. It fills WelcomeActivity's model binder, initial login
 * handler and network state model, then calls afterInject, all before the base onCreate runs. No
 * views are bound and no listener is registered, so the notifier swap only scopes registrations
 * made by objects created in init_. The builder can start the screen from a context or a support
 * fragment, and a fragment caller gets the result.
 */
package com.valberex.architecture.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.user.login.InitialLoginHandler_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects the beans before the activity is created.
 */
public final class WelcomeActivity_
    extends WelcomeActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The fields must be set first, because the base onCreate may use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // null is passed as the second argument, where the nearby device list fragment passes
        // itself.
        simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this, null);
        initialLoginHandler = InitialLoginHandler_.getInstance_(this);
        networkStateModel = NetworkStateModel_.getInstance_(this);
        // Runs once all three fields are set.
        afterInject();
    }

    public static WelcomeActivity_.IntentBuilder_ intent(Context context) {
        return new WelcomeActivity_.IntentBuilder_(context);
    }

    public static WelcomeActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WelcomeActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WelcomeActivity_.IntentBuilder_>
    {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WelcomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WelcomeActivity_.class);
            // The fragment must be attached so that getActivity() gives the builder a context.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment caller takes priority, so the result reaches that fragment's
            // onActivityResult. A non-activity context starts the screen without a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
