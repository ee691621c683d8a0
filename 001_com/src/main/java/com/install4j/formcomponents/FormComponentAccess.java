package com.install4j.formcomponents;

/**
 * Two ways a form component's properties can be exposed outside the form. Each carries a label and
 * description, plus the name and description of the property it adds. The texts use "&amp;" for an
 * ampersand, so they are meant for HTML display.
 */
public enum FormComponentAccess {
    STYLE("Allow external overriding",
            "If selected, some or all properties of this form component can be overridden when the screen style is explicitly selected on the Installer->Screens &amp; actions step.",
            "Override title", "The name for the boolean property that enables overriding. The property is shown below the \"Style\" property on the Installer->Screens &amp; actions step if this screen style is selected explicitly."),
    SCREEN("Allow configuration on screen",
            "If selected, some or all properties of this form component can be configured directly on the screen in the Installer->Screens &amp; actions step.",
            "Category title", "The name for the category header that groups the configurable properties in the property panel of the screen on the Installer->Screens &amp; actions step.");

    private final String label;
    private final String description;
    private final String propertyName;
    private final String propertyDescription;

    FormComponentAccess(String label, String description, String propertyName, String propertyDescription) {
        this.label = label;
        this.description = description;
        this.propertyName = propertyName;
        this.propertyDescription = propertyDescription;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyDescription() {
        return propertyDescription;
    }
}
