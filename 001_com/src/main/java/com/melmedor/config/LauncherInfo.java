package com.melmedor.config;

import com.melmedor.b.settings.LanguageSettings;

import java.io.Serializable;

/**
 * The general settings of an executable: the name of the application it starts, the home
 * directory its relative paths start from, and its languages.
 */
public class LauncherInfo implements Serializable {
    private String name = "";
    private String homeDir = "";
    private final LanguageSettings languageSettings;

    public LauncherInfo(TransformableConfig root) {
        languageSettings = new LanguageSettings(root);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomeDir() {
        return homeDir;
    }

    public void setHomeDir(String homeDir) {
        this.homeDir = homeDir;
    }

    public LanguageSettings getLanguageSettings() {
        return languageSettings;
    }
}
