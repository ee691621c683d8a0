/*
 * Pairs a Unix package builder with the launchers that package installs, so both travel as one
 * value; the constructor sets them once and the getters only return them.
 */
package com.install4j.compiler.build;

import com.install4j.compiler.unix.UnixInstallerBuilder;
import com.install4j.config.associations.LauncherConfig;

import java.util.List;

/**
 * The launchers a Unix package installs, with the builder of the package.
 */
public class Installables {
    private final UnixInstallerBuilder builder;
    private final List<LauncherConfig> launchers;

    public Installables(UnixInstallerBuilder builder, List<LauncherConfig> launchers) {
        this.builder = builder;
        // The list is stored as passed, not copied, so later changes made through the caller's
        // reference show up in getLaunchers.
        this.launchers = launchers;
    }

    public UnixInstallerBuilder getBuilder() {
        return builder;
    }

    public List<LauncherConfig> getLaunchers() {
        return launchers;
    }
}
