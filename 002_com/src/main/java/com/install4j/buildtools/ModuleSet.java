package com.install4j.buildtools;

/**
 * The module sets that the createbundle command can add to a JRE bundle (its -s option): the
 * default module sets of the IDE's JRE bundle wizard, by their keys.
 */
public enum ModuleSet {
    JRE("jre"), JDK("jdk");

    private final String optionValue;

    ModuleSet(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public static ModuleSet getFromOptionValue(String optionValue) {
        for (ModuleSet moduleSet : values()) {
            if (moduleSet.optionValue.equalsIgnoreCase(optionValue)) {
                return moduleSet;
            }
        }
        return null;
    }
}
