/*
 * Lists the JDK choices offered as radio buttons, each with a display label, an XML value for
 * storage and an optional description. The runtime JRE description is filled in with the product
 * name and the running Java version when the enum is first loaded, and the plain JDK choice has no
 * description.
 */
package com.welneria.codeeditor.actions;

import com.welneria.internal.ServicesBase;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.FeatureFlags;
import com.welneria.internal.util.XMLEnum;

import org.jetbrains.annotations.Nls;

public enum JdkMode implements XMLEnum, Described {

    AUTO(EditorConfigMessages.getString("jdk.mode.automatic.download.radio"), "auto", EditorConfigMessages.getString("jdk.mode.automatic.download", "A JDK with a major version number will be downloaded that is compatible with your Java project requirements.")),
    RUNTIME_JRE(EditorConfigMessages.getString("jdk.mode.runtime.jre.radio"), "runtimeJre", EditorConfigMessages.getEntry("jdk.mode.runtime.jre", "{0} will use the JRE that is used to run the {0} GUI. The Java version of that JRE is {1}.").format(getProductName(), String.valueOf(FeatureFlags.JAVA_VERSION))),
    JDK(EditorConfigMessages.getString("jdk.mode.jdk.radio"), "jdk", null);

    private final String displayName;
    /**
     * Fixed key returned by getXMLValue; unlike displayName it is not localized.
     */
    private final String xmlValue;
    @Localizable
    private final String description;

    JdkMode(@Nls String displayName, String xmlValue, @Nls @Localizable String description) {
        this.displayName = displayName;
        this.xmlValue = xmlValue;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public JdkMode[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Falls back to a fixed name when no ServicesBase instance exists, so building the constants
     * does not depend on one being registered.
     */
    private static String getProductName() {
        ServicesBase instance = ServicesBase.getInstance();
        return instance == null ? "JProfiler" : instance.getApplicationName();
    }

    /**
     * Exposes all constants, in declaration order, through the XMLEnum interface.
     */
    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
