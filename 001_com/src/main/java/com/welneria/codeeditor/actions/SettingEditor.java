package com.welneria.codeeditor.actions;

import java.util.List;

/**
 * The list of configured settings, such as the JDKs, that the settings dialogs edit.
 */
public interface SettingEditor<C extends EditableSetting> {

    List<C> getJdks();

    void setJdks(List<C> jdks);

    /**
     * A new setting that isn't in the list yet.
     */
    C getEditorSettings();

    /**
     * Stores the settings.
     */
    void initFiles();
}
