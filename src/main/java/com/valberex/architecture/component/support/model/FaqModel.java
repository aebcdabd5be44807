package com.valberex.architecture.component.support.model;

import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.support.domain.Faq;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The FAQ of the paired vehicle, in the user's language. Empty until loaded.
 */
public class FaqModel extends Model<List<Faq>> {

    @Override
    protected List<Faq> clone(List<Faq> data) {
        return GSON.fromJson(GSON.toJson(data), new TypeToken<List<Faq>>() {
        }.getType());
    }

    @Override
    protected List<Faq> getInitialData() {
        return null;
    }
}
