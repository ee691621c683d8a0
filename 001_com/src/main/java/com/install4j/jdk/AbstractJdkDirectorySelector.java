package com.install4j.jdk;

import com.install4j.config.editor.JdkConfig;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A local JDK selector: no provider, the release is the JDK home folder. By default the folder is
 * the one of the given configured JDK.
 */
public abstract class AbstractJdkDirectorySelector implements JdkDirectorySelector {
    private final JdkConfig jdkConfig;

    protected AbstractJdkDirectorySelector(JdkConfig jdkConfig) {
        this.jdkConfig = jdkConfig;
    }

    @Override
    public File getJdkDirectory() {
        return jdkConfig == null ? null : new File(jdkConfig.getJavaHome());
    }

    @Override
    @NotNull
    public String getProviderId() {
        return "";
    }

    @Override
    @NotNull
    public String getReleaseText() {
        File directory = getJdkDirectory();
        return directory == null ? "" : directory.getPath();
    }
}
