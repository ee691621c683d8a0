package com.install4j.api.context;

/**
 * An installation component and whether the user selected it.
 */
public interface InstallationComponentSetup {
    String getId();

    String getName();

    boolean isSelected();

    void setSelected(boolean selected);
}
