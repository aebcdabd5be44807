/*
 * Adds extra handling and an intent builder to TripDetailActivity. The builder's tripDetailUrl
 * writes under TRIP_DETAIL_URL_EXTRA, and injectExtras_ reads from that same key. setIntent reads
 * the extra again, but the fragment was built in onCreate with the earlier URL and is not rebuilt.
 */
package com.valberex.architecture.activity.tripdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete activity to start: reads the tripDetailUrl extra before the base onCreate.
 */
public final class TripDetailActivity_
    extends TripDetailActivity
{

    /**
     * The builder writes this extra key and injectExtras_ reads it, so changing it changes both
     * sides.
     */
    public static final String TRIP_DETAIL_URL_EXTRA = "tripDetailUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate because that method builds the fragment from
        // tripDetailUrl.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TRIP_DETAIL_URL_EXTRA)) {
                // Missing extras or a missing key leave the field as it was, which is null on
                // first creation.
                this.tripDetailUrl = extras_.getString(TRIP_DETAIL_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The base call must come first so that getIntent() returns the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, TripDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An activity context gets a result request. Any other context starts the screen
            // plainly, and the request code is not used.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ tripDetailUrl(String tripDetailUrl) {
            // Stores the URL under the key that injectExtras_ reads back.
            return super.extra(TRIP_DETAIL_URL_EXTRA, tripDetailUrl);
        }
    }

}
