/*
 * Declares what a form component can learn about its form and do to it. It can find other
 * components and layout groups by id or class, reach the Swing components created for a component,
 * and check design-time state and names. It can reset, reinitialize or save all components, and
 * read, write and replace form variables. It also gives access to the screen that owns the form,
 * the widget style handler and console handling.
 */
package com.install4j.api.formcomponents;

import com.install4j.api.beans.ReplacementMode;
import com.install4j.api.beans.VariableErrorHandlingDescriptor;
import com.install4j.api.context.NotSupportedInElevationException;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.Screen;

import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * The form of a screen, as its form components see it: the other components, layout groups and
 * form variables.
 */
public interface FormEnvironment {
    FormComponent[] getFormComponents();

    List getFormComponentTree();

    String getId(FormComponent formComponent);

    FormComponent getFormComponentById(String id);

    <T> T[] getFormComponents(Class<T> formComponentClass);

    <T> T getFirstFormComponent(Class<T> formComponentClass) throws NotSupportedInElevationException;

    LayoutGroup getLayoutGroupById(String id);

    /**
     * Gives the left and center Swing components that were created for the given form component.
     */
    ComponentTuple getComponentTuple(FormComponent formComponent);

    void scrollComponentToVisible(FormComponent formComponent);

    boolean isDesignTime();

    /**
     * Listeners registered here must be removed with the matching remove method.
     */
    void addDesignTimeChangeListener(ChangeListener changeListener);

    void removeDesignTimeChangeListener(ChangeListener changeListener);

    String getDesignTimeName(FormComponent formComponent);

    String getDesignTimeName(LayoutGroup layoutGroup);

    Screen getScreen();

    void resetFormComponents();

    void reinitializeFormComponents();

    boolean saveFormComponents();

    void makeParentGroupVisible(FormComponent formComponent);

    void bindTextWithVariables(String text, JComponent component);

    void setFormVariable(String variableName, Object value);

    Object getFormVariable(String variableName);

    Set<String> getFormVariableNames();

    /**
     * The mode chooses plain, XML or Java properties escaping of the values, and the descriptor
     * decides whether an undefined variable fails the replacement.
     */
    String replaceFormVariables(String text, ReplacementMode replacementMode, VariableErrorHandlingDescriptor variableErrorHandlingDescriptor);

    boolean isInitialized();

    WidgetStyleHandler getWidgetStyleHandler();

    boolean handleConsole(Console console);
}
