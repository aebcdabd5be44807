/*
 * Holds the lists of languages and speed and temperature units that settings offer. It also writes
 * a default language or unit set into the user models, but only when they hold nothing. The
 * generated subclass injects the two models.
 */
package com.valberex.architecture.component.settings;

import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;

/**
 * Holds the languages and units the app offers, and seeds the user's language and units with the
 * defaults while they are empty.
 */
public class ValberexUserSettingsComponent extends BaseComponent {

    UserLanguageModel userLanguageModel;

    UserUnitsModel userUnitsModel;

    /**
     * All three lists start as empty arrays. Callers can read their length before any setter has
     * run.
     */
    private String[] supportedLanguages = new String[0];
    private String[] supportedSpeedUnits = new String[0];
    private String[] supportedTempUnits = new String[0];

    /**
     * This component binds no models, so there is nothing to attach here.
     */
    @Override
    protected void bindModels() {
    }

    /**
     * Only an empty model is written to, so a language the user chose, or one read back from
     * storage, stays as it is. Calling this at each start is therefore harmless.
     */
    public void setDefaultLanguage(String language) {
        if (!userLanguageModel.isDataAvailable()) {
            userLanguageModel.setData(language);
        }
    }

    public void setDefaultUnits(UnitSet unitSet) {
        if (!userUnitsModel.isDataAvailable()) {
            userUnitsModel.setData(unitSet);
        }
    }

    /**
     * The stored array itself is returned. A caller that changes its elements changes what later
     * callers see.
     */
    public String[] getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(String[] supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public String[] getSupportedSpeedUnits() {
        return supportedSpeedUnits;
    }

    public void setSupportedSpeedUnits(String[] supportedSpeedUnits) {
        this.supportedSpeedUnits = supportedSpeedUnits;
    }

    public String[] getSupportedTempUnits() {
        return supportedTempUnits;
    }

    public void setSupportedTempUnits(String[] supportedTempUnits) {
        this.supportedTempUnits = supportedTempUnits;
    }
}
