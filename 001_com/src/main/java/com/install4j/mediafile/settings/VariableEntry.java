/*
 * One compiler variable row in the overrides table. It shows the variable's name, offers the
 * variable's platform-specific default, and stores any override under that name in the media
 * file's VariableOverrides.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.property.OverridableProperty;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.installer.VariableOverrides;
import com.install4j.ui.mediafile.MediaFileWizard;

public class VariableEntry extends OverridableProperty {

    private final CompilerVariable settingsItem;
    private final MediaFileWizard frame;
    private VariableOverrides variableSettings;

    public VariableEntry(CompilerVariable settingsItem, MediaFileWizard frame, String value, VariableOverrides variableSettings, ModificationListener listener) {
        super(value, listener);
        this.settingsItem = settingsItem;
        this.frame = frame;
        this.variableSettings = variableSettings;
    }

    protected String getDisplayName() {
        return settingsItem.getName();
    }

    @Override
    protected String getDefaultValue() {
        // Evaluated on every call from the wizard's current media file, so a change of platform
        // type changes the default shown.
        return settingsItem.defaultFor(frame.getMediaFile().getPlatformType());
    }

    @Override
    protected void onOverrideChanged() {
        // Keyed by name, matching the name-based lookup that seeded this row's starting value.
        variableSettings.setOverride(getDisplayName(), getOverrideValue());
    }
}
