/*
 * Persistent holder for a single language code string, kept under a fixed storage key.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

/**
 * The ISO code of the language the user chose (sent as Accept-Language), kept across starts.
 */
public class UserLanguageModel extends PersistentModel<String> {

    private static final String STORAGE_KEY = "com.valberex.architecture.component.user.repository.model.UserLanguageModel.STORAGE_KEY";

    @Override
    protected String clone(String data) {
        // Strings are immutable, so the value itself serves as the copy.
        return data;
    }

    @Override
    protected String getInitialData() {
        // No default language: starts as null.
        return null;
    }

    @Override
    protected String parseFromString(String input) {
        // The stored text is the code itself, with no encoding either way.
        return input;
    }

    @Override
    protected String parseToString(String data) {
        return data;
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}
