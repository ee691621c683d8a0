package com.install4j.runtime.beans.screens.components;

/**
 * An entry of the program group. The name is the path of the entry in the group, folders separated
 * by "/"; a trailing "/" marks a folder.
 */
public abstract class ProgramGroupEntryConfig {
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The last path element of the name.
     */
    public String getSimpleName() {
        String path = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
