/*
 * Lists the three ways an entry can get a JRE bundle. Each comes with a label returned by toString
 * for display, a value for the XML attribute, and HTML help text. JreBundleConfig stores its
 * source as one of these, and isBundled treats NONE as no bundle.
 */
package com.install4j.config.jre;

import com.welneria.internal.annotations.HelpText;
import com.welneria.internal.util.HelpTextProvider;
import com.welneria.internal.util.XMLEnum;

public enum JreBundleSource implements XMLEnum, HelpTextProvider {
    GENERATED("Generate a JRE bundle", "generated", "A JRE bundle will be created according to the JDK provider configuration on the \"General Settings->JRE Bundles\" step.<p>Below, you can add additional modules from the JDK or from JMOD files.</p>"),
    PRE_CREATED("Use a pre-created JRE bundle", "preCreated", "Use the JRE bundle creation wizard or the command line tool <tt>bin/createbundle</tt> to create JRE bundles from installed JREs or JDKs."),
    /**
     * NONE has no help text, so getHelpText returns null for it.
     */
    NONE("Do not bundle a JRE", "none", null);

    private final String description;
    private final String xmlValue;
    @HelpText
    private final String helpText;

    JreBundleSource(String description, String xmlValue, @HelpText String helpText) {
        this.description = description;
        this.xmlValue = xmlValue;
        this.helpText = helpText;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public JreBundleSource[] getValues() {
        return values();
    }

    @Override
    public Enum[] getXMLEnums() {
        // Returns all constants in declaration order.
        return getValues();
    }

    @Override
    public String getHelpText() {
        return helpText;
    }

    @Override
    public String toString() {
        return description;
    }
}
