package com.melmedor.config;

import com.melmedor.config.settings.RuntimeRequirements;

/** The general settings of the project that holds embedded launcher projects. */
public interface BaseSettings extends Cloneable {
    Object clone();

    void setName(String name);

    String getApplicationName(boolean resolve);

    String getVersion(boolean resolve);

    String getJavaMinVersion();

    String getJavaMaxVersion();

    RuntimeRequirements getRuntimeRequirements();

    boolean isRequireJdk();
}
