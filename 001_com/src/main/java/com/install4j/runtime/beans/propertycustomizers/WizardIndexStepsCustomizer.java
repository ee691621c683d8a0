/*
 * Labels the entries of a string map edited through MapCustomizer, where every step key is unique:
 * the singular and plural item names and the key label.
 */
package com.install4j.runtime.beans.propertycustomizers;

import com.install4j.runtime.beans.propertycustomizers.map.MapCustomizer;

/**
 * Edits the steps of a bean.
 */
public class WizardIndexStepsCustomizer extends MapCustomizer {
    @Override
    protected String getItemName() {
        return "step";
    }

    @Override
    protected String getItemNamePlural() {
        return "steps";
    }

    @Override
    protected String getKeyName() {
        return "Step key";
    }
}
