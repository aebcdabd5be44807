/*
 * Creates InitialLoginHandler instances with their dependencies filled in from a Context. Each
 * getInstance_ call builds a new handler whose constructor runs init_, which makes a new
 * UserPersistentStorage_ and fetches the session, notification key, network, header and API
 * context instances through their own getInstance_ methods. rebind switches the context and
 * repeats the same lookups.
 */
package com.valberex.architecture.component.user.login;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;

public final class InitialLoginHandler_
  extends InitialLoginHandler
{

  private Context context_;
  private Object rootFragment_;

  private InitialLoginHandler_(Context context) {
    context_ = context;
    init_();
  }

  private InitialLoginHandler_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static InitialLoginHandler_ getInstance_(Context context) {
    // A new handler is built on every call, so callers that want a single handler must keep the
    // returned one.
    return new InitialLoginHandler_(context);
  }

  public static InitialLoginHandler_ getInstance_(Context context, Object rootFragment) {
    return new InitialLoginHandler_(context, rootFragment);
  }

  private void init_() {
    persistentStorage = new UserPersistentStorage_(context_);
    sessionModel = SessionModel_.getInstance_(context_);
    notificationKeyModel = NotificationKeyModel_.getInstance_(context_);
    volleyHandler = VolleyHandler_.getInstance_(context_);
    headerHelper = HeaderHelper_.getInstance_(context_);
    userApiContextModel = UserApiContextModel_.getInstance_(context_);
  }

  /**
   * Replaces every dependency field, including a new persistent storage built on the new context.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
