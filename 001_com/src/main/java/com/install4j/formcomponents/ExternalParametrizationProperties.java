/*
 * Builds the property-sheet entries that expose a form component or group for external
 * parametrization. addExternalParametrizationProperties creates a top-level boolean toggle and
 * hangs a name child and a mode child under it. The mode child in turn gets a list-of-names child
 * whose visibility follows the selected mode. Each entry is an anonymous StyleProperty whose
 * getter and setter read and write the same ExternalParametrization object directly, so sheet
 * edits change that object at once. Nothing is added unless the panel has a dialog and that
 * dialog's form supplies a components view for labels.
 */
package com.install4j.formcomponents;

import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.StyleProperty;
import com.install4j.config.beans.ExternalParametrization;
import com.install4j.config.beans.ParametrizationMode;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExternalParametrizationProperties {
    public static final String USE_EXTERNAL_PARAMETRIZATION = "__install4j$useExternalParametrization";
    public static final String EXTERNAL_PARAMETRIZATION_MODE = "__install4j$externalParametrizationMode";
    public static final String EXTERNAL_PARAMETRIZATION_PROPERTY_NAMES = "__install4j$externalParametrizationPropertyNames";

    /**
     * Order value given to the toggle; FormComponentProperties uses values from 10 to 30 for its
     * own entries.
     */
    private static final Integer EXTERNAL_PARAMETRIZATION_ORDER = 100000;

    /**
     * Only the toggle is added to the given list; the other three entries reach the sheet as its
     * descendants. Returns silently and adds nothing when the panel has no dialog or the form has
     * no components view, so callers can invoke it unconditionally.
     */
    public static void addExternalParametrizationProperties(List<Property> properties, ExternalParametrization externalParametrization, FormComponentsPanel2 formComponentsPanel, BeanPanel beanPanel) {
        FormComponentsDialog dialog = formComponentsPanel.getDialog();
        if (dialog == null) {
            return;
        }
        FormComponentAccess formComponentsView = dialog.getForm().getFormComponentsView();
        if (formComponentsView == null) {
            return;
        }
        // The components view supplies the toggle's label and description, which is why both null
        // checks must come first.
        StyleProperty<Boolean> useExternalParametrization = createUseExternalParametrizationProperty(externalParametrization, formComponentsView);
        properties.add(useExternalParametrization);
        // Name and mode both become children of the toggle; the names list later becomes a
        // grandchild under the mode entry.
        addExternalParametrizationNameProperty(formComponentsView, externalParametrization, useExternalParametrization);
        addExternalParametrizationModeProperty(externalParametrization, useExternalParametrization, beanPanel);
    }

    @NotNull
    private static StyleProperty<Boolean> createUseExternalParametrizationProperty(final ExternalParametrization externalParametrization, final FormComponentAccess formComponentsView) {
        // Default false; the current value is read from and written to the shared
        // ExternalParametrization, so the sheet keeps no copy of its own.
        StyleProperty<Boolean> useExternalParametrization = new StyleProperty<>(USE_EXTERNAL_PARAMETRIZATION, Boolean.class, EXTERNAL_PARAMETRIZATION_ORDER) {
            public Boolean getDefaultValue() {
                return false;
            }

            public void setCurrentValue(Boolean value) {
                externalParametrization.setUseExternal(value);
            }

            public Boolean getCurrentValue() {
                return externalParametrization.isUseExternal();
            }
        };
        useExternalParametrization.setCategory("Configuration");
        useExternalParametrization.setDisplayName(formComponentsView.getLabel());
        useExternalParametrization.setDescription(formComponentsView.getDescription());
        return useExternalParametrization;
    }

    private static void addExternalParametrizationNameProperty(FormComponentAccess formComponentsView, final ExternalParametrization externalParametrization, Property parent) {
        // The name entry gets no explicit order or category, and its key is a literal rather than
        // one of the public constants.
        StyleProperty<String> externalParametrizationName = new StyleProperty<>("__install4j$externalParametrizationName", String.class) {
            public String getDefaultValue() {
                // The reported default is the empty string, while the current value always comes
                // from getName.
                return "";
            }

            public void setCurrentValue(String value) {
                externalParametrization.setName(value);
            }

            public String getCurrentValue() {
                return externalParametrization.getName();
            }
        };
        externalParametrizationName.setDisplayName(formComponentsView.getPropertyName());
        externalParametrizationName.setDescription(formComponentsView.getPropertyDescription());
        parent.addChild(externalParametrizationName);
    }

    private static void addExternalParametrizationModeProperty(final ExternalParametrization externalParametrization, final Property parent, BeanPanel beanPanel) {
        // Enum editor context from the bean panel, so the mode is picked from
        // ParametrizationMode's constants.
        EditorContext enumContext = beanPanel.getEnumContext(ParametrizationMode.class);
        StyleProperty<ParametrizationMode> externalParametrizationMode = new StyleProperty<>(EXTERNAL_PARAMETRIZATION_MODE, ParametrizationMode.class) {
            public ParametrizationMode getDefaultValue() {
                return ExternalParametrization.DEFAULT_MODE;
            }

            public void setCurrentValue(ParametrizationMode value) {
                externalParametrization.setMode(value);
            }

            public ParametrizationMode getCurrentValue() {
                return externalParametrization.getMode();
            }
        };
        externalParametrizationMode.setEditorContext(enumContext);
        externalParametrizationMode.setDisplayName("Property selection mode");
        externalParametrizationMode.setDescription("Determines what properties are included. Apart from selecting all properties, you can include or exclude a list of properties.");
        parent.addChild(externalParametrizationMode);
        // The names list is attached beneath the mode entry, not the toggle, so the visibility
        // discriminator receives the mode as its parent value.
        addExternalParametrizationPropertyNamesProperty(externalParametrization, externalParametrizationMode);
    }

    private static void addExternalParametrizationPropertyNamesProperty(final ExternalParametrization externalParametrization, final Property parent) {
        StyleProperty<String[]> externalParametrizationPropertyNames = new StyleProperty<String[]>(EXTERNAL_PARAMETRIZATION_PROPERTY_NAMES, String[].class) {
            public String[] getDefaultValue() {
                // The default list comes from getDefaultPropertyNames and is converted to a new
                // array on each call.
                return toArray(externalParametrization.getDefaultPropertyNames());
            }

            @Override
            public void setCurrentValue(String[] value) {
                // Arrays.asList only gives a fixed-size view over the editor's array; wrapping it
                // in a new ArrayList hands the config a separate, resizable list.
                externalParametrization.setPropertyNames(new ArrayList<>(Arrays.asList(value)));
            }

            public String[] getCurrentValue() {
                return toArray(externalParametrization.getPropertyNames());
            }

            private String[] toArray(List<String> list) {
                // Passing new String[0] lets toArray allocate an array of the right size; an empty
                // list yields an empty array.
                return list.toArray(new String[0]);
            }
        };
        externalParametrizationPropertyNames.setDisplayName("Selected properties");
        externalParametrizationPropertyNames.setDescription("The selected properties that should be included or excluded.");
        externalParametrizationPropertyNames.configureContexts("properties");
        parent.addChild(externalParametrizationPropertyNames);
        // The list is visible only while the mode's appliesTo() returns true; the cast of
        // parentValue to ParametrizationMode holds because this entry is a child of the mode
        // entry.
        externalParametrizationPropertyNames.setVisibilityDiscriminator((o, parentValue) -> ((ParametrizationMode) parentValue).appliesTo());
    }
}
