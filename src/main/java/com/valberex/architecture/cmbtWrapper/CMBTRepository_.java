/*
 * Lazily creates the single CMBTRepository, bound to the application context, and gives it the
 * shared CMBTAccess.
 */
package com.valberex.architecture.cmbtWrapper;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CMBTRepository_
    extends CMBTRepository
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Created on the first getInstance_ call and returned unchanged by every later call.
     */
    private static CMBTRepository_ instance_;

    private CMBTRepository_(Context context) {
        context_ = context;
    }

    private CMBTRepository_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CMBTRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CMBTRepository_(context.getApplicationContext());
            // Runs while the notifier is cleared, so the nested CMBTAccess creation does not
            // register with the caller's notifier either.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context_ is already the application context. CMBTAccess_ returns its existing instance
        // or creates it, so the repository and every other user share one access object.
        cmbtAccess = CMBTAccess_.getInstance_(this.context_);
    }

}
