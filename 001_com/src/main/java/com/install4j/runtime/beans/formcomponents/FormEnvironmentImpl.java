/*
 * Serves the form components of one form panel at run time. Components, keys and component tuples
 * are parallel arrays looked up by index, and a component is found by identity. Form variables
 * live in an insertion-ordered map seeded from the given names, and replaceFormVariables resolves
 * them before installer variables. The design-time methods report run time.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beans.ReplacementMode;
import com.install4j.api.beans.VariableErrorHandlingDescriptor;
import com.install4j.api.formcomponents.ComponentTuple;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.formcomponents.LayoutGroup;
import com.install4j.api.formcomponents.WidgetStyleHandler;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.Screen;
import com.install4j.runtime.installer.InstallerVariables;
import com.install4j.runtime.installer.frontend.FormPanel;

import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * The environment of the form components of one form panel. Form variables ("${form:name}") are
 * kept per form.
 */
public class FormEnvironmentImpl implements FormEnvironment {
    /**
     * Captures the name between "${form:" and the next "}"; an empty name such as "${form:}" does
     * not match.
     */
    private static final Pattern FORM_VARIABLE_PATTERN = Pattern.compile("\\$\\{form:([^}]+)}");

    private final FormPanel formPanel;
    private final FormComponent[] formComponents;
    /**
     * Indexed like formComponents: keys[i] and componentTuples[i] belong to formComponents[i], so
     * all three arrays must have the same length.
     */
    private final String[] keys;
    private final ComponentTuple[] componentTuples;
    private final Map<String, Object> formVariables = new LinkedHashMap<>();

    public FormEnvironmentImpl(FormPanel formPanel, FormComponent[] formComponents, String[] keys, String[] variableNames, ComponentTuple[] componentTuples,
                               List uiBehaviours, boolean performManagement) {
        this.formPanel = formPanel;
        this.formComponents = formComponents;
        this.keys = keys;
        this.componentTuples = componentTuples;
        // Each declared name starts with a null value; duplicate names collapse into one entry.
        for (String variableName : variableNames) {
            formVariables.put(variableName, null);
        }
    }

    public FormPanel getFormPanel() {
        return formPanel;
    }

    @Override
    public FormComponent[] getFormComponents() {
        // Returns a copy of the array, so callers cannot reorder the stored components.
        return formComponents.clone();
    }

    @Override
    public List getFormComponentTree() {
        // Returns a fixed-size view backed by the stored array rather than a copy; it is flat and
        // holds no groups.
        return Arrays.asList(formComponents);
    }

    @Override
    public String getId(FormComponent formComponent) {
        // Matched by identity (==), so an equal but different instance yields null.
        int index = indexOf(formComponent);
        return index < 0 ? null : keys[index];
    }

    private int indexOf(FormComponent formComponent) {
        for (int i = 0; i < formComponents.length; i++) {
            if (formComponents[i] == formComponent) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FormComponent getFormComponentById(String id) {
        // Linear search in key order; the first matching key wins.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(id)) {
                return formComponents[i];
            }
        }
        return null;
    }

    @Override
    public <T> T[] getFormComponents(Class<T> formComponentClass) {
        List<T> result = new ArrayList<>();
        for (FormComponent formComponent : formComponents) {
            if (formComponentClass.isInstance(formComponent)) {
                result.add(formComponentClass.cast(formComponent));
            }
        }
        // The array is created with the requested component type, so the cast to T[] holds at run
        // time.
        return result.toArray((T[])Array.newInstance(formComponentClass, 0));
    }

    @Override
    public <T> T getFirstFormComponent(Class<T> formComponentClass) {
        T[] found = getFormComponents(formComponentClass);
        // Null when no component is an instance of the class; otherwise the earliest one in array
        // order.
        return found.length == 0 ? null : found[0];
    }

    @Override
    public LayoutGroup getLayoutGroupById(String id) {
        return null;
    }

    @Override
    public ComponentTuple getComponentTuple(FormComponent formComponent) {
        int index = indexOf(formComponent);
        return index < 0 ? null : componentTuples[index];
    }

    @Override
    public void scrollComponentToVisible(FormComponent formComponent) {
        ComponentTuple tuple = getComponentTuple(formComponent);
        if (tuple != null && tuple.getCenterComponent() != null) {
            JComponent component = tuple.getCenterComponent();
            // A rectangle at the origin with the component's size covers the whole component in
            // its own coordinates.
            component.scrollRectToVisible(new Rectangle(component.getSize()));
        }
    }

    @Override
    public boolean isDesignTime() {
        return false;
    }

    @Override
    public void addDesignTimeChangeListener(ChangeListener changeListener) {
    }

    @Override
    public void removeDesignTimeChangeListener(ChangeListener changeListener) {
    }

    @Override
    public String getDesignTimeName(FormComponent formComponent) {
        return getId(formComponent);
    }

    @Override
    public String getDesignTimeName(LayoutGroup layoutGroup) {
        return String.valueOf(layoutGroup);
    }

    @Override
    public Screen getScreen() {
        // Null when the panel's bean is not a Screen.
        return formPanel.getBean() instanceof Screen ? (Screen)formPanel.getBean() : null;
    }

    /**
     * Resets the form variables; the components are initialized again.
     */
    @Override
    public void resetFormComponents() {
        // Names are kept and only their values are cleared, so getFormVariableNames is unchanged.
        formVariables.replaceAll((name, value) -> null);
        reinitializeFormComponents();
    }

    @Override
    public void reinitializeFormComponents() {
        // Calls initialize on each component in array order.
        for (FormComponent formComponent : formComponents) {
            formComponent.initialize();
        }
    }

    @Override
    public boolean saveFormComponents() {
        return true;
    }

    @Override
    public void makeParentGroupVisible(FormComponent formComponent) {
        ComponentTuple tuple = getComponentTuple(formComponent);
        // Only the direct Swing parent of the center component is made visible, one level up.
        if (tuple != null && tuple.getCenterComponent() != null && tuple.getCenterComponent().getParent() != null) {
            tuple.getCenterComponent().getParent().setVisible(true);
        }
    }

    @Override
    public void bindTextWithVariables(String text, JComponent component) {
        // The tooltip is set once, from the text as resolved at this call.
        component.setToolTipText(replaceFormVariables(text, null, null));
    }

    @Override
    public void setFormVariable(String variableName, Object value) {
        // An undeclared name is appended after the existing ones; putting an existing name again
        // keeps its position.
        formVariables.put(variableName, value);
    }

    @Override
    public Object getFormVariable(String variableName) {
        // Returns null both for unknown names and for names whose value is null.
        return formVariables.get(variableName);
    }

    @Override
    public Set<String> getFormVariableNames() {
        // Returns the map's live key set, which reflects later additions.
        return formVariables.keySet();
    }

    /**
     * Replaces form variables first, then installer variables. Unknown form variables stay.
     */
    @Override
    public String replaceFormVariables(String text, ReplacementMode replacementMode, VariableErrorHandlingDescriptor variableErrorHandlingDescriptor) {
        if (text == null) {
            return null;
        }
        Matcher matcher = FORM_VARIABLE_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            Object value = formVariables.get(matcher.group(1));
            // quoteReplacement makes "$" and backslashes in values literal, and a name whose value
            // is null is left as written. For example, with dir set to "/opt", "Dir ${form:dir}"
            // becomes "Dir /opt".
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : String.valueOf(value)));
        }
        matcher.appendTail(result);
        // Installer variables are replaced only after all form variables, in the rebuilt text.
        return InstallerVariables.replaceVariables(result.toString());
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public WidgetStyleHandler getWidgetStyleHandler() {
        return null;
    }

    @Override
    public boolean handleConsole(Console console) {
        return false;
    }
}
