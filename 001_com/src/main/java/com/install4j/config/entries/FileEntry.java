/*
 * Configures a single top-level file entry, adding a file mode override and an optional icon
 * position to the shared FileSource behavior. Each setter fires a property change with the old and
 * new value before storing the new one. The stored mode only takes effect while overrideMode is
 * true; otherwise the project-wide default from the root's FileSettings applies.
 */
package com.install4j.config.entries;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.FileSettings;
import com.install4j.config.ProjectConfig;

import org.jdom2.Element;

public class FileEntry extends FileSource implements IconLocation {
    public static final String FILE = "file";
    private static final String OVERRIDE_MODE_KEY = "overrideMode";
    private static final String MODE_KEY = "mode";
    public static final String DEFAULT_MODE = "644";

    private static final boolean DEFAULT_OVERRIDE_MODE = false;

    private boolean overrideMode = DEFAULT_OVERRIDE_MODE;
    private String mode = DEFAULT_MODE;
    private boolean useIconLocation = false;
    private int iconX = 0;
    private int iconY = 0;

    public FileEntry(TransformableConfig parentNode) {
        super(parentNode, FILE);
    }

    public boolean isOverrideMode() {
        return overrideMode;
    }

    public void setOverrideMode(boolean overrideMode) {
        firePropertyChange(OVERRIDE_MODE_KEY, this.overrideMode, overrideMode);
        this.overrideMode = overrideMode;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        firePropertyChange(MODE_KEY, this.mode, mode);
        this.mode = mode;
    }

    /**
     * For example, with overrideMode false and mode "755" the result is the project's default file
     * mode. The stored "755" is not cleared, so turning the override back on restores it.
     */
    public String getEffectiveMode() {
        return overrideMode ? mode : getFileSettings().getDefaultFileMode();
    }

    @Override
    public boolean isUseIconLocation() {
        return useIconLocation;
    }

    @Override
    public void setUseIconLocation(boolean useIconLocation) {
        firePropertyChange("useIconLocation", this.useIconLocation, useIconLocation);
        this.useIconLocation = useIconLocation;
    }

    @Override
    public int getIconX() {
        return iconX;
    }

    @Override
    public void setIconX(int iconX) {
        firePropertyChange("iconX", this.iconX, iconX);
        this.iconX = iconX;
    }

    @Override
    public int getIconY() {
        return iconY;
    }

    @Override
    public void setIconY(int iconY) {
        firePropertyChange("iconY", this.iconY, iconY);
        this.iconY = iconY;
    }

    /**
     * Assumes getRoot() is a ProjectConfig; any other root type makes this cast throw
     * ClassCastException.
     */
    private FileSettings getFileSettings() {
        return ((ProjectConfig) getRoot()).getFileSettings();
    }

    @Override
    protected void writeXml(Element element) {
        super.writeXml(element);
        // Each value is written together with the same default the field starts with.
        writeBoolean(element, OVERRIDE_MODE_KEY, overrideMode, DEFAULT_OVERRIDE_MODE);
        writeString(element, MODE_KEY, mode, DEFAULT_MODE);

        saveIconLocation(element);
    }

    @Override
    protected void readXml(Element element) {
        super.readXml(element);
        // The current field value is passed as the fallback, which on a fresh entry is the
        // declared default.
        overrideMode = readBoolean(element, OVERRIDE_MODE_KEY, overrideMode);
        mode = readString(element, MODE_KEY, mode);

        readIconLocation(element);
    }

    @Override
    protected String getSourceSuffix() {
        // Appends the icon description and then the mode suffix to the base suffix; for example,
        // an overridden mode "755" ends the text with " mode 755".
        return super.getSourceSuffix() + getIconVerbose() + getModeSuffix();
    }

    private String getModeSuffix() {
        if (overrideMode) {
            return " mode " + mode;
        } else {
            return "";
        }
    }
}
