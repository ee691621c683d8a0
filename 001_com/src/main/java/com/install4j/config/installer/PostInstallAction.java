/*
 * Lists the choices for what a package runs after installation, each with a short label returned
 * by toString, the value used in XML, and an optional HTML long description that may be null.
 */
package com.install4j.config.installer;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.XMLEnum;
import com.install4j.editor.application.ScreensAndActionsStep;

public enum PostInstallAction implements XMLEnum, Described {
    /**
     * No long description is given, so getLongDescription returns null for this choice.
     */
    NONE("No additional actions", "none", null),
    DEFAULT("Default actions for installed launchers", "default", "Services will be installed for all service launchers and symlinks in <tt>/usr/local/bin</tt> will be created for other launchers. For GUI launchers, menu integrations into the desktop environment will be performed."),
    /**
     * The HTML is built when the enum class initializes, so the step title is read and escaped at
     * that point and embedded as text.
     */
    INSTALLER_APPS("Run custom installer applications", "apps", "You can run a custom installer applications during the post-install and the pre-uninstall phases of the package manager. Custom installer applications are configured on the \"" + StringEscaper.escapeHtml(ScreensAndActionsStep.TITLE_TRANSLATED) + "\" step." +
            "<p>The uninstaller application should include an \"Uninstall files\" action to revert the changes of those actions in the installation application that perform an auto-uninstallation, like the \"Install a service\" action." +
            "</p>")

    ;

    private final String description;
    private final String xmlValue;
    @Localizable
    private final String longDescription;

    PostInstallAction(String description, String xmlValue, @Localizable String longDescription) {

        this.description = description;
        this.xmlValue = xmlValue;
        this.longDescription = longDescription;
    }

    @Override
    public String getLongDescription() {
        return longDescription;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public PostInstallAction[] getConstants() {
        // values() returns a new array on each call, so callers may change the result without
        // affecting the enum.
        return values();
    }

    @Override
    public String toString() {
        // Returns the short label rather than the constant name, so lists and combo boxes show it.
        return description;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getConstants();
    }
}
