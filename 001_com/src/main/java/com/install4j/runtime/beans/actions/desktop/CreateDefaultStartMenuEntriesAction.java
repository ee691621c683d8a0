/*
 * Bean properties for creating program group entries: a list of entry configurations and a flag
 * for adding the default launcher links. The flag can be read with or without its text override,
 * and the no-argument getter reads it with the override applied.
 */
package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the entries of the program group.
 */
public class CreateDefaultStartMenuEntriesAction extends AbstractInstallAction implements SystemLoaded {
    /**
     * Starts as an empty mutable list. The getter returns this list itself and the setter stores
     * the list it is given, so changes made through either are shared with this action.
     */
    private List<ProgramGroupEntryConfig> programGroupEntryConfigs = new ArrayList<>();
    private boolean addDefaultLauncherLinks = true;

    public boolean isAddDefaultLauncherLinks() {
        return isAddDefaultLauncherLinks(true);
    }

    /**
     * With resolve, a text override of the property is applied.
     */
    public boolean isAddDefaultLauncherLinks(boolean resolve) {
        // With resolve true, the stored flag goes through replaceWithTextOverride under the
        // property name "addDefaultLauncherLinks". With false, the stored flag is returned
        // unchanged.
        return resolve ? replaceWithTextOverride("addDefaultLauncherLinks", addDefaultLauncherLinks) : addDefaultLauncherLinks;
    }

    public void setAddDefaultLauncherLinks(boolean addDefaultLauncherLinks) {
        this.addDefaultLauncherLinks = addDefaultLauncherLinks;
    }

    public List<ProgramGroupEntryConfig> getProgramGroupEntryConfigs() {
        return programGroupEntryConfigs;
    }

    public void setProgramGroupEntryConfigs(List<ProgramGroupEntryConfig> programGroupEntryConfigs) {
        this.programGroupEntryConfigs = programGroupEntryConfigs;
    }
}
