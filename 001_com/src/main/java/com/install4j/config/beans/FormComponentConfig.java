/*
 * Extends the generic bean config with the settings a form screen needs around each component, and
 * stores them on the component's element next to what the base class writes. readElement and
 * writeElement each call the base class first, then handle the scripts, the reset flag, the four
 * insets and the nested external parametrization in the same order. The bean itself is reached
 * through getOrInstantiateBean, which both getFormComponent and replaceIds use.
 */
package com.install4j.config.beans;

import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.beans.formcomponents.CoupledComponentsHolder;
import com.melmedor.config.TransformableConfig;
import com.welneria.internal.util.ObjectCopier;

import java.awt.Insets;
import java.beans.BeanInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * The config of a form component on a form screen: besides the bean it holds the initialization
 * and visibility scripts, the insets around the component and whether the initialization runs again
 * when the user comes back with "Previous".
 */
public class FormComponentConfig extends BeanConfig<FormComponent> {
    public static final String FORM_COMPONENT_TAG = "formComponent";

    private static final String INIT_SCRIPT_TAG = "initScript";
    private static final String VISIBILITY_SCRIPT_TAG = "visibilityScript";
    private static final String RESET_INIT_ON_PREVIOUS_ATTR = "resetInitOnPrevious";
    private static final String INSETS_TOP_ATTR = "insetTop";
    private static final String INSETS_LEFT_ATTR = "insetLeft";
    private static final String INSETS_BOTTOM_ATTR = "insetBottom";
    private static final String INSETS_RIGHT_ATTR = "insetRight";

    private String initScript = "";
    private String visibilityScript = "";
    private boolean resetInitOnPrevious;
    private Insets insets = new Insets(0, 0, 0, 0);
    /**
     * Field initializers run after the superclass constructor, so getRoot() is called once the
     * base config has been built with the parent.
     */
    private ExternalParametrization externalParametrization = new ExternalParametrization(getRoot());

    public FormComponentConfig(TransformableConfig parent) {
        super(parent, FORM_COMPONENT_TAG);
    }

    public FormComponentConfig(TransformableConfig parent, FormComponent formComponent) {
        super(parent, formComponent, FORM_COMPONENT_TAG);
    }

    public FormComponent getFormComponent() {
        return getOrInstantiateBean();
    }

    /**
     * With resolve true the stored text goes through resolvePath before it is returned; with false
     * it is returned as stored.
     */
    public String getInitScript(boolean resolve) {
        return resolve ? resolvePath(initScript, true) : initScript;
    }

    public void setInitScript(String initScript) {
        setAttributeText(INIT_SCRIPT_TAG, this.initScript, initScript);
        this.initScript = initScript;
    }

    public String getVisibilityScript(boolean resolve) {
        return resolve ? resolvePath(visibilityScript, true) : visibilityScript;
    }

    public void setVisibilityScript(String visibilityScript) {
        setAttributeText(VISIBILITY_SCRIPT_TAG, this.visibilityScript, visibilityScript);
        this.visibilityScript = visibilityScript;
    }

    public boolean isResetInitOnPrevious() {
        return resetInitOnPrevious;
    }

    public void setResetInitOnPrevious(boolean resetInitOnPrevious) {
        setAttributeFlag(RESET_INIT_ON_PREVIOUS_ATTR, this.resetInitOnPrevious, resetInitOnPrevious);
        this.resetInitOnPrevious = resetInitOnPrevious;
    }

    /**
     * The returned object is a copy.
     */
    public Insets getInsets() {
        // Cloning keeps callers from changing the stored insets through the returned object.
        return (Insets) insets.clone();
    }

    public void setInsets(Insets insets) {
        setAttributeValue("insets", this.insets, insets);
        // A clone is stored so later changes to the caller's object do not reach this config.
        this.insets = (Insets) insets.clone();
    }

    /**
     * The insets of a new form component.
     */
    public ExternalParametrization getExternalParametrization() {
        return externalParametrization;
    }

    public Insets getDefaultInsets() {
        return new Insets(0, 0, 0, 0);
    }

    /**
     * Replaces the ids of coupled form components that the map contains (old id to new id), for
     * example after pasting components whose ids were reassigned.
     */
    public void replaceIds(Map<String, String> idMap) {
        // Only beans that keep coupled component ids are changed; for any other bean the method
        // does nothing.
        if (getOrInstantiateBean() instanceof CoupledComponentsHolder holder) {
            List<String> ids = new ArrayList<>();
            for (String id : holder.getCoupledComponentIds()) {
                // Ids missing from the map stay as they are: with the map from "12" to "40", the
                // list ["12", "7"] becomes ["40", "7"].
                ids.add(idMap.getOrDefault(id, id));
            }
            holder.setCoupledComponentIds(ids);
            // Marked dirty whenever the bean holds coupled ids, whether or not any id was actually
            // replaced.
            setDirty(true);
        }
    }

    /**
     * The parameters that the scripts of this form component receive, as declared by its bean
     * info under "scriptParameters".
     */
    public ScriptParameter[] getParameters() {
        BeanInfo beanInfo = getBeanInfo();
        // Without bean info there are no declared parameters, so an empty array is returned; an
        // empty array is also the fallback passed to getAttribute.
        if (beanInfo == null) {
            return new ScriptParameter[0];
        }
        return ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "scriptParameters", new ScriptParameter[0], ScriptParameter[].class);
    }

    @Override
    protected FormComponent toBean(Object o) {
        // A value that is not a FormComponent fails here with a ClassCastException.
        return (FormComponent) o;
    }

    @Override
    public ConfigType getDescriptor() {
        return ConfigType.FORM_COMPONENT;
    }

    @Override
    public ConfigType getDefaultDescriptor() {
        return ConfigType.FORM_COMPONENT;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeString(element, INIT_SCRIPT_TAG, initScript, "");
        writeString(element, VISIBILITY_SCRIPT_TAG, visibilityScript, "");
        writeBoolean(element, RESET_INIT_ON_PREVIOUS_ATTR, resetInitOnPrevious, false);
        // Insets are written on every save, even when all four are zero, each as a decimal
        // attribute: insets (5, 0, 10, 0) give insetTop="5", insetLeft="0", insetBottom="10" and
        // insetRight="0".
        element.setAttribute(INSETS_TOP_ATTR, String.valueOf(insets.top));
        element.setAttribute(INSETS_LEFT_ATTR, String.valueOf(insets.left));
        element.setAttribute(INSETS_BOTTOM_ATTR, String.valueOf(insets.bottom));
        element.setAttribute(INSETS_RIGHT_ATTR, String.valueOf(insets.right));
        externalParametrization.writeTo(element);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        initScript = readString(element, INIT_SCRIPT_TAG, "");
        visibilityScript = readString(element, VISIBILITY_SCRIPT_TAG, "");
        resetInitOnPrevious = readBoolean(element, RESET_INIT_ON_PREVIOUS_ATTR, false);
        // The Insets constructor takes top, left, bottom, right, the order in which the four
        // attributes are read here.
        insets = new Insets(readInset(element, INSETS_TOP_ATTR), readInset(element, INSETS_LEFT_ATTR),
                readInset(element, INSETS_BOTTOM_ATTR), readInset(element, INSETS_RIGHT_ATTR));
        externalParametrization.readFrom(element);
    }

    private static int readInset(Element element, String name) {
        String value = element.getAttributeValue(name);
        // A missing attribute counts as 0; a value that is not an integer makes parseInt throw
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
