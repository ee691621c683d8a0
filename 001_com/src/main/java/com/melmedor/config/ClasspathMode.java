/*
 * Defines the two ways a launched class can be addressed, the class path and the module path. Each
 * constant carries a display name, an XML value, a numeric legacy id and a description, and
 * implements buildPath to turn a class item into the string used for that mode.
 */
package com.melmedor.config;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.LegacyXmlIntIdEnum;
import com.welneria.internal.util.XMLEnum;

public enum ClasspathMode implements LegacyXmlIntIdEnum, XMLEnum, Described {
    CLASSPATH("Class path", "classpath", 1, "The class path must be used for applications that run on Java 8 and lower, as well as for Java 9 and higher if the Java module system is not used.") {
        @Override
        public String buildPath(ClassItem item) {
            return item.getClassName();
        }

        @Override
        public Enum[] getXMLEnums() {
            // Constant bodies are anonymous subclasses, so super.getValues() is the enum's own
            // getValues, and the result matches the base getXMLEnums.
            return super.getValues();
        }
    },
    MODULE("Module path", "module", 2, "The module path can only be used for projects with a minimum Java version of Java 9 and higher. Also, your JAR file must be modularized. If that is not the case, you have to use the class path.") {
        @Override
        public String buildPath(ClassItem item) {
            String moduleName = item.getModule().getName();
            String className = item.getClassName();
            // A non-empty module name yields module/class: module app.core with class com.x.Main
            // gives app.core/com.x.Main. An empty name falls back to the bare class name, as
            // CLASSPATH does.
            if (!moduleName.isEmpty()) {
                return moduleName + "/" + className;
            } else {
                return className;
            }
        }

        @Override
        public Enum[] getXMLEnums() {
            return super.getValues();
        }
    };

    private final String xmlValue;

    private final int intId;

    private final String displayName;

    @Localizable
    private final String description;

    /**
     * Arguments come in the order display name, XML value, int id, description, matching the
     * constant declarations above.
     */
    ClasspathMode(String displayName, String xmlValue, int intId, @Localizable String description) {
        this.xmlValue = xmlValue;
        this.intId = intId;
        this.displayName = displayName;
        this.description = description;
    }

    @Override
    public int getIntId() {
        return intId;
    }

    @Override
    @Localizable
    public String getDescription() {
        return description;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public ClasspathMode[] getValues() {
        return values();
    }

    public abstract String buildPath(ClassItem item);

    @Override
    public String toString() {
        // Returns the display name, so lists that render the constants through toString show it.
        return displayName;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
