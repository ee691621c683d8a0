/*
 * Answers form-environment queries at design time from the rows of the owner panel's tree table,
 * not from a running installer. Every lookup first stops cell editing, turns the root's child rows
 * into bean configs and walks them, descending into ActionItem groups. Services that only make
 * sense at run time, such as form variables, saving and scrolling, do nothing or give fixed
 * answers. Design-time change listeners are kept here and are notified by fireChangeEvent.
 */
package com.install4j.formcomponents;

import com.install4j.api.beans.ReplacementMode;
import com.install4j.api.beans.VariableErrorHandlingDescriptor;
import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.context.NotSupportedInElevationException;
import com.install4j.api.formcomponents.ComponentTuple;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.formcomponents.LayoutGroup;
import com.install4j.api.formcomponents.WidgetStyleHandler;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.Screen;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.beans.propertypanel.TreeRows;
import com.jidesoft.grid.ExpandableRow;
import com.install4j.runtime.installer.frontend.LayoutGroupImpl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DesignTimeFormEnvironment implements FormEnvironment {
    private FormComponentsPanel2 owner;
    /**
     * Listeners are weak keys with null values, so a listener that nothing else references can be
     * dropped without being removed.
     */
    private WeakHashMap<ChangeListener, Object> designTimeListeners = new WeakHashMap<>();

    public DesignTimeFormEnvironment(FormComponentsPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public FormComponent[] getFormComponents() {
        return getFormComponents(null);
    }

    @Override
    public List<?> getFormComponentTree() {
        // The tree is rebuilt from the current rows on every call rather than cached.
        return LayoutGroupImpl.createChildren(getElementConfigs());
    }

    @Override
    public String getId(FormComponent formComponent) {
        // Matches by identity, so an equal but different instance is not found; a component that
        // is not in the tree yields null.
        for (FormComponentConfig componentConfig : getAllComponentConfigs()) {
            if (componentConfig.getFormComponent() == formComponent) {
                return componentConfig.getId();
            }
        }
        return null;
    }

    @Override
    public FormComponent getFormComponentById(String id) {
        for (FormComponentConfig componentConfig : getAllComponentConfigs()) {
            // Accepts either the internal id or the displayed id and returns the first config that
            // matches either one.
            if (componentConfig.getId().equals(id) || componentConfig.getDisplayedId().equals(id)) {
                return componentConfig.getFormComponent();
            }
        }
        return null;
    }

    @Override
    public <T> T[] getFormComponents(Class<T> clazz) {
        List<FormComponentConfig> configs = getComponentConfigs(clazz);
        // A null class collects every component and types the array as FormComponent[]. Otherwise
        // the array has the requested component type, so two matching configs give a two-element
        // array of that class.
        return configs.stream().map(BeanConfig::getOrInstantiateBean).toArray(size -> (T[]) Array.newInstance(clazz == null ? (Class<T>) FormComponent.class : clazz, size));
    }

    @Override
    public <T> T getFirstFormComponent(Class<T> clazz) throws NotSupportedInElevationException {
        List<FormComponentConfig> componentConfigs = getComponentConfigs(clazz);
        // Only the first config in tree order is instantiated here; with no match the result is
        // null.
        return componentConfigs.stream().findFirst().map(BeanConfig::getOrInstantiateBean).map(clazz::cast).orElse(null);
    }

    @Override
    public LayoutGroup getLayoutGroupById(String id) {
        return LayoutGroupImpl.findLayoutGroupById(id, getFormComponentTree());
    }

    @Override
    public ComponentTuple getComponentTuple(FormComponent formComponent) {
        return null;
    }

    @Override
    public void scrollComponentToVisible(FormComponent formComponent) {
    }

    @Override
    public boolean isDesignTime() {
        return true;
    }

    @Override
    public void addDesignTimeChangeListener(ChangeListener changeListener) {
        designTimeListeners.put(changeListener, null);
    }

    @Override
    public void removeDesignTimeChangeListener(ChangeListener changeListener) {
        designTimeListeners.remove(changeListener);
    }

    @Override
    public String getDesignTimeName(FormComponent formComponent) {
        for (FormComponentConfig componentConfig : getAllComponentConfigs()) {
            if (componentConfig.getFormComponent() == formComponent) {
                return componentConfig.toString();
            }
        }
        return null;
    }

    @Override
    public String getDesignTimeName(LayoutGroup layoutGroup) {
        // The cast requires a LayoutGroupImpl; any other LayoutGroup throws ClassCastException.
        return ((LayoutGroupImpl) layoutGroup).getGroupProvider().toString();
    }

    @Override
    public Screen getScreen() {
        VisualContainerBean bean = owner.getDialog().getConfig().getVisualContainerBean();
        // Returns null when the container being edited is not a screen.
        return bean instanceof Screen ? (Screen) bean : null;
    }

    @Override
    public void resetFormComponents() {
    }

    @Override
    public void reinitializeFormComponents() {
    }

    @Override
    public boolean saveFormComponents() {
        return true;
    }

    @Override
    public void makeParentGroupVisible(FormComponent formComponent) {
    }

    @Override
    public void bindTextWithVariables(String s, JComponent jComponent) {
    }

    @Override
    public void setFormVariable(String s, Object o) {
    }

    @Override
    public Object getFormVariable(String s) {
        return null;
    }

    @Override
    public Set<String> getFormVariableNames() {
        return Collections.emptySet();
    }

    @Override
    public String replaceFormVariables(String s, ReplacementMode replacementMode, VariableErrorHandlingDescriptor variableErrorHandlingDescriptor) {
        // There are no form variables at design time, so the text comes back unchanged.
        return s;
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

    public void fireChangeEvent() {
        ChangeEvent event = new ChangeEvent(this);
        // Every live listener receives the same event, with this environment as its source.
        for (ChangeListener changeListener : designTimeListeners.keySet()) {
            changeListener.stateChanged(event);
        }
    }

    private List<FormComponentConfig> getAllComponentConfigs() {
        return getComponentConfigs(null);
    }

    private List<FormComponentConfig> getComponentConfigs(Class<?> matchingClass) {
        List<FormComponentConfig> configs = new ArrayList<>();
        collectComponents(getElementConfigs(), configs, matchingClass);
        return configs;
    }

    private List<BeanConfig> getElementConfigs() {
        // This runs at the start of every lookup, so each query ends any cell editing in the owner
        // panel before its rows are read.
        owner.stopEditing();
        return owner.toConfigs(TreeRows.getChildNodes((ExpandableRow) owner.getModel().getTableModel().getRoot()));
    }

    private void collectComponents(List<BeanConfig> beanConfigs, List<FormComponentConfig> result, Class<?> matchingClass) {
        for (BeanConfig beanConfig : beanConfigs) {
            // The class test is exact, so subclasses of matchingClass are not collected, and
            // making the test instantiates each component's bean; with a null class no bean is
            // created here. A config that is a form component is not searched further.
            if (beanConfig instanceof FormComponentConfig && (matchingClass == null || (((FormComponentConfig) beanConfig).getOrInstantiateBean().getClass() == matchingClass))) {
                result.add((FormComponentConfig) beanConfig);
            } else if (beanConfig instanceof ActionItem) {
                // Groups are flattened in place, so nested components appear in the results where
                // their group stands.
                collectComponents(((ActionItem) beanConfig).getBeanConfigs(), result, matchingClass);
            }
        }
    }
}
