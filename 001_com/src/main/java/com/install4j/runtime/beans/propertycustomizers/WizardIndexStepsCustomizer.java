package com.install4j.runtime.beans.propertycustomizers;

public class WizardIndexStepsCustomizer extends com.install4j.runtime.beans.propertycustomizers.map.MapCustomizer {
}
