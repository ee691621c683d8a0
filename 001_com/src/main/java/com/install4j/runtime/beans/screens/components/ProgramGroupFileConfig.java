/*
 * Stores a program group entry's target file, argument string and run-as-administrator flag, in
 * addition to the name and icon it inherits. Arguments default to an empty string and the flag to
 * false.
 */
package com.install4j.runtime.beans.screens.components;

import java.io.File;

/**
 * A program group entry that starts an installed file with arguments.
 */
public class ProgramGroupFileConfig extends ProgramGroupWithIconConfig {
    /**
     * Null until set; there is no default target.
     */
    private File target;
    private String arguments = "";
    private boolean runAsAdministrator;

    public File getTarget() {
        return target;
    }

    public void setTarget(File target) {
        this.target = target;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public boolean isRunAsAdministrator() {
        return runAsAdministrator;
    }

    public void setRunAsAdministrator(boolean runAsAdministrator) {
        this.runAsAdministrator = runAsAdministrator;
    }
}
