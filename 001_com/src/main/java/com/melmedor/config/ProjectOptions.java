package com.melmedor.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Overrides that apply to one run of the exe maker: the -r release name and build options. */
public class ProjectOptions implements Serializable {
    private final VersionInfo versionInfo = new VersionInfo();
    private final Map<String, Boolean> options = new HashMap<>();

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /** The option key if set, otherwise fallback. */
    public boolean getOption(String key, boolean fallback) {
        return options.getOrDefault(key, fallback);
    }

    public void setOption(String key, boolean value) {
        options.put(key, value);
    }

    public static class VersionInfo implements Serializable {
        private String releaseName;

        public String getReleaseName() {
            return releaseName;
        }

        public void setReleaseName(String releaseName) {
            this.releaseName = releaseName;
        }
    }
}
