/*
 * Reads and writes three strings in the preferences file named UserPersistentStorage. Each reader
 * returns a field whose get yields an empty string when the key is absent, and edit returns an
 * editor whose same-named methods write those keys, kept until the editor is applied.
 */
package com.valberex.architecture.component.user;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * One preferences file for the whole app, whatever context builds it.
 */
public final class UserPersistentStorage_
    extends SharedPreferencesHelper
{

    public UserPersistentStorage_(Context context) {
        // Mode 0 is private mode, so only this app can read the file.
        super(context.getSharedPreferences("UserPersistentStorage", 0));
    }

    public UserPersistentStorage_.UserPersistentStorageEditor_ edit() {
        // Each call returns a fresh editor on the same preferences.
        return new UserPersistentStorage_.UserPersistentStorageEditor_(getSharedPreferences());
    }

    public StringPrefField username() {
        return stringField("username", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public StringPrefField stravaCode() {
        return stringField("stravaCode", "");
    }

    public static final class UserPersistentStorageEditor_
        extends EditorHelper<UserPersistentStorage_.UserPersistentStorageEditor_>
    {

        UserPersistentStorageEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPersistentStorage_.UserPersistentStorageEditor_> username() {
            // Key names must match the reader's exactly, or a write lands under a key that is
            // never read.
            return stringField("username");
        }

        public StringPrefEditorField<UserPersistentStorage_.UserPersistentStorageEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<UserPersistentStorage_.UserPersistentStorageEditor_> stravaCode() {
            return stringField("stravaCode");
        }

    }

}
