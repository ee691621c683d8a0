/*
 * Enumerates the extra setup choices for a package: none, default launcher handling, or custom
 * installer applications. Each constant stores a label returned by toString, an XML value and
 * optional HTML help text. The INSTALLER_APPS help is assembled once when the enum is initialised,
 * by inserting the escaped ScreensAndActionsStep.TITLE between quotes.
 */
package com.install4j.config.platform;

import com.welneria.internal.annotations.Nullable;
import com.welneria.internal.util.HelpTextProvider;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.XMLEnum;
import com.install4j.editor.application.ScreensAndActionsStep;

/**
 * Chooses which extra actions a Unix package performs for its launchers. PackageArchiveFile
 * defaults to DEFAULT.
 */
public enum SetupType implements XMLEnum, HelpTextProvider {
    /**
     * NONE has no help text, so getHelpText returns null for it.
     */
    NONE("No additional actions", "none", null),
    DEFAULT("Default actions for installed launchers", "default", "Services will be installed for all service launchers and symlinks in <tt>/usr/local/bin</tt> will be created for other launchers. For GUI launchers, menu integrations into the desktop environment will be performed."),
    /**
     * The step title goes through StringEscaper.escape before it is joined into this HTML string,
     * and the closing paragraph is appended as a second literal.
     */
    INSTALLER_APPS("Run custom installer applications", "apps", "You can run a custom installer applications during the post-install and the pre-uninstall phases of the package manager. Custom installer applications are configured on the \"" + StringEscaper.escape(ScreensAndActionsStep.TITLE) + "\" step." +
            "<p>The uninstaller application should include an \"Uninstall files\" action to revert the changes of those actions in the installation application that perform an auto-uninstallation, like the \"Install a service\" action.</p>");

    private final String smartName;
    private final String xmlName;
    @Nullable
    private final String tooltip;

    SetupType(String smartName, String xmlName, @Nullable String tooltip) {
        this.smartName = smartName;
        this.xmlName = xmlName;
        this.tooltip = tooltip;
    }

    @Override
    public String getHelpText() {
        return tooltip;
    }

    @Override
    public String getXMLValue() {
        return xmlName;
    }

    public SetupType[] getConstants() {
        return values();
    }

    @Override
    public String toString() {
        return smartName;
    }

    /**
     * Returns the SetupType array from getConstants typed as Enum[], which Java array covariance
     * allows.
     */
    @Override
    public Enum[] getXMLEnums() {
        return getConstants();
    }
}
