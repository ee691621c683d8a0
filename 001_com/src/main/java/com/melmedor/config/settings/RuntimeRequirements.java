package com.melmedor.config.settings;

/** What a launcher asks of the Java runtime beyond its version range. */
public class RuntimeRequirements {
    private final boolean allowBeta;
    private final SearchSequence jdkSearch;

    public RuntimeRequirements(boolean allowBeta, SearchSequence jdkSearch) {
        this.allowBeta = allowBeta;
        this.jdkSearch = jdkSearch;
    }

    public boolean isAllowBeta() {
        return allowBeta;
    }

    public SearchSequence getJdkSearch() {
        return jdkSearch;
    }
}
