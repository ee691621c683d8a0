package com.welneria.codeeditor.actions;

import java.util.EnumSet;

/**
 * The built-in keymaps of the code editor, each modelled on the key bindings of another editor.
 * The macOS variant of IntelliJ is offered on macOS only.
 */
public enum KeymapStyle {
    INTELLIJ("IntelliJ IDEA", "intellij"),
    INTELLIJ_MACOS("IntelliJ IDEA (macOS)", "intellijMacos"),
    ECLIPSE("Eclipse", "eclipse"),
    VS_CODE("Visual Studio Code", "vsCode");

    public static final EnumSet<KeymapStyle> SELECTABLE_STYLES = EnumSet.of(INTELLIJ, ECLIPSE, VS_CODE);

    private final String schemaName;
    private final String configName;

    KeymapStyle(String schemaName, String configName) {
        this.schemaName = schemaName;
        this.configName = configName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getConfigName() {
        return configName;
    }

    public boolean isAvailable() {
        return this != INTELLIJ_MACOS || System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /**
     * The style saved under the given name, or null.
     */
    public static KeymapStyle fromConfigName(String configName) {
        for (KeymapStyle style : values()) {
            if (style.configName.equals(configName)) {
                return style;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return schemaName;
    }
}
