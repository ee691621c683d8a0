/*
 * Base config for beans that carry a run-time condition expression, an elevation mode, a rollback
 * barrier with an exit code, a style reference by ID, and a list of per-property style overrides.
 * Each setter fires a property change with the old and new value before it stores the new one.
 * readElement and writeElement map the state to and from an XML element. onBeanInfoLoaded takes
 * defaults from the bean descriptor and resolves a default style name to a style ID.
 * getOverriddenActions and accept walk the styles that the referenced style overrides; for each
 * enabled override with a matching title, they build copies of the original configs with the
 * selected properties replaced, or visit the property group. The root must be a ProjectConfig,
 * because style lookups cast it.
 */
package com.install4j.config.beans;

import com.welneria.internal.util.BeanInfoUtil;
import com.melmedor.ProgressListener;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.Bean;
import com.install4j.config.ProjectConfig;
import com.install4j.config.InstallerGuiConfig;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom2.Element;
import org.jetbrains.annotations.Nullable;

public abstract class StyleContainerConfig<T extends Bean> extends BeanConfig<T> implements StyleContainer {

    /**
     * An empty ID means no style; getOverriddenActions, accept, updateStyleName and writeObject
     * all test styleId.isEmpty() for this.
     */
    public final static String DEFAULT_STYLE_ID = "";

    /**
     * Matched by configured name in findStyleOverride. It is created in each constructor after
     * super(...) returns, so it is still null while the superclass constructor runs.
     */
    private List<StyleOverrideConfig> styleOverrides;
    private ElevationMode elevationType;
    private String styleId;

    /**
     * A style name waiting to be resolved into styleId. resolveStyle clears it once styles exist,
     * and updateStyleName refreshes it from styleId. It is read from XML, but writeElement writes
     * only styleId.
     */
    private String styleName;

    /**
     * Serves both as the XML attribute name and as the property-change name.
     */
    protected final static String ELEVATION_TYPE_KEY = "actionElevationType";

    private static final String STYLE_ID_KEY = "styleId";
    private static final String STYLE_NAME_KEY = "styleName";
    private static final String STYLE_OVERRIDES_KEY = "styleOverrides";
    /**
     * Serves both as the child element name for the condition text and as the property-change name
     * in setConditionExpression.
     */
    private static final String CONDITION_ELEMENT = "condition";
    private static final String ROLLBACK_BARRIER_KEY = "rollbackBarrier";
    private static final String ROLLBACK_BARRIER_EXIT_CODE_KEY = "rollbackBarrierExitCode";
    private static final int DEFAULT_ROLLBACK_BARRIER_EXIT_CODE = 1;

    /**
     * The script that decides at run time whether the screen or action runs; "" runs it always.
     * Set in afterInit (no field initializers: the bean, and with it onBeanInfoLoaded, is set while
     * the superclass constructor runs).
     */
    private String conditionExpression;
    private boolean rollbackBarrier;
    private int rollbackBarrierExitCode;

    protected StyleContainerConfig(TransformableConfig root, T bean, String elementName) {
        super(root, bean, elementName);
        styleOverrides = new ArrayList<StyleOverrideConfig>();
    }

    protected StyleContainerConfig(TransformableConfig root, T bean, String id, String elementName) {
        super(root, bean, id, elementName);
        styleOverrides = new ArrayList<StyleOverrideConfig>();
    }

    protected StyleContainerConfig(TransformableConfig root, String elementName) {
        super(root, elementName);
        styleOverrides = new ArrayList<StyleOverrideConfig>();
    }

    @Override
    public boolean isStyleContainer() {
        // Returns false here, so writeElement writes the style ID and the overrides only for a
        // subclass that returns true.
        return false;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Subclasses can override getDefaultElevationType; writeElement uses the same default.
        elevationType = getDefaultElevationType();
        conditionExpression = "";
        rollbackBarrier = false;
        rollbackBarrierExitCode = DEFAULT_ROLLBACK_BARRIER_EXIT_CODE;
    }

    public ElevationMode getDefaultElevationType() {
        return ElevationMode.INHERIT;
    }

    public ElevationMode getElevationType() {
        return elevationType;
    }

    public void setElevationType(ElevationMode elevationType) {
        firePropertyChange(ELEVATION_TYPE_KEY, this.elevationType, elevationType);
        this.elevationType = elevationType;
    }

    public String getConditionExpression(boolean resolve) {
        return resolvePath(conditionExpression, resolve);
    }

    public void setConditionExpression(String conditionExpression) {
        firePropertyChange(CONDITION_ELEMENT, this.conditionExpression, conditionExpression);
        this.conditionExpression = conditionExpression;
    }

    /**
     * Adds a condition that must hold as well: it is joined with && to an existing expression.
     */
    public void addCondition(String expression) {
        // Example: with the existing "a > 1", adding "b" gives "(a > 1) && (b)". A blank or
        // whitespace-only existing expression is replaced outright. The change goes through the
        // setter, so listeners are notified.
        setConditionExpression(conditionExpression.trim().isEmpty() ? expression : "(" + conditionExpression + ") && (" + expression + ")");
    }

    public boolean isRollbackBarrier() {
        return rollbackBarrier;
    }

    public void setRollbackBarrier(boolean rollbackBarrier) {
        firePropertyChange(ROLLBACK_BARRIER_KEY, this.rollbackBarrier, rollbackBarrier);
        this.rollbackBarrier = rollbackBarrier;
    }

    public int getRollbackBarrierExitCode() {
        return rollbackBarrierExitCode;
    }

    public void setRollbackBarrierExitCode(int rollbackBarrierExitCode) {
        firePropertyChange(ROLLBACK_BARRIER_EXIT_CODE_KEY, this.rollbackBarrierExitCode, rollbackBarrierExitCode);
        this.rollbackBarrierExitCode = rollbackBarrierExitCode;
    }

    public StyleOverrideConfig findStyleOverride(String overridePropertyName) {
        // Compares each override's getConfiguredName(false) with the given name; the first match
        // wins, and the result is null when none matches.
        return styleOverrides.stream().filter(styleOverrideConfig -> styleOverrideConfig.getConfiguredName(false).equals(overridePropertyName)).findFirst().orElse(null);
    }

    public void addStyleOverride(StyleOverrideConfig styleOverride) {
        styleOverrides.add(styleOverride);
    }

    @Override
    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        firePropertyChange(STYLE_ID_KEY, this.styleId, styleId);
        this.styleId = styleId;
    }

    public void resolveStyle() {
        // Does nothing while the project has no styles, so a pending name survives and can be
        // resolved later, for example from setRoot. Once styles exist, the name is cleared even if
        // no style matched, and styleId is then left as it was.
        if (!styleName.isEmpty()) {
            InstallerGuiConfig styleConfigs = ((ProjectConfig) getRoot()).getInstallerGuiConfig();
            if (!styleConfigs.getStyles().isEmpty()) {
                StyleConfig matchingStyle = styleConfigs.findStyleByName(styleName);
                if (matchingStyle != null) {
                    // The ID is assigned directly, so no property change fires here.
                    styleId = matchingStyle.getId();
                    applyStyle(matchingStyle);
                }
                styleName = "";
            }
        }
    }

    public void applyStyle(StyleConfig matchingStyle) {
        // This can be null when the superclass constructor's onBeanInfoLoaded reaches here through
        // initDefaultStyle and resolveStyle, before the constructor has created the list.
        if (styleOverrides == null) {
            return;
        }
        for (StyleOverrideConfig styleOverrideConfig : this.styleOverrides) {
            // Only overrides whose style config has the ID "#" are handled. Each gets the ID of
            // the config of the overridden style whose override title equals its configured name;
            // if several titles match, the last assignment wins.
            if (styleOverrideConfig.getStyleConfig() != null && styleOverrideConfig.getStyleConfig().getId().equals("#")) {
                String propertyName = styleOverrideConfig.getConfiguredName(false);
                for (StyleSource overriddenStyle : matchingStyle.collectOverriddenStyles()) {
                    if (overriddenStyle.getPropertyGroup().getOverrideTitle().equals(propertyName)) {
                        styleOverrideConfig.getStyleConfig().assignId(overriddenStyle.getConfig().getId());
                    }
                }
            }
        }
    }

    public void updateStyleName() {
        // If no style has this ID, the previous styleName is kept.
        if (!styleId.isEmpty()) {
            StyleConfig s = ((ProjectConfig) getRoot()).getInstallerGuiConfig().findStyleById(styleId);
            if (s != null) {
                styleName = s.getConfiguredName(false);
            }
        }
    }

    @Override
    protected void readElement(Element parent) {
        super.readElement(parent);
        // A missing attribute falls back to the current value, which is the default set in
        // afterInit.
        elevationType = (ElevationMode) getEnumAttribute(parent, ELEVATION_TYPE_KEY, elevationType);
        styleId = readStringAttribute(parent, STYLE_ID_KEY, DEFAULT_STYLE_ID);
        styleName = readStringAttribute(parent, STYLE_NAME_KEY, "");
        // Clears the list first, so reading again replaces the overrides rather than appending to
        // them.
        readStyleOverrides(parent);
        Element conditionElement = parent.getChild(CONDITION_ELEMENT);
        // A missing condition element yields "", which also drops any default taken from the bean
        // info.
        conditionExpression = conditionElement != null ? conditionElement.getText() : "";
        rollbackBarrier = readBoolean(parent, ROLLBACK_BARRIER_KEY, false);
        rollbackBarrierExitCode = readInt(parent, ROLLBACK_BARRIER_EXIT_CODE_KEY, DEFAULT_ROLLBACK_BARRIER_EXIT_CODE);
    }

    private void readStyleOverrides(Element parent) {
        styleOverrides.clear();
        Element e = parent.getChild(STYLE_OVERRIDES_KEY);
        if (e == null) {
            return;
        }
        for (Object o : e.getChildren("styleOverride")) {
            // Each styleOverride child becomes a new override config under the same root.
            StyleOverrideConfig styleOverrideConfig = new StyleOverrideConfig(getRoot());
            styleOverrideConfig.readFrom((Element) o);
            styleOverrides.add(styleOverrideConfig);
        }
    }

    @Override
    protected void writeElement(Element parent) {
        super.writeElement(parent);
        writeAttribute(parent, ELEVATION_TYPE_KEY, elevationType, getDefaultElevationType());
        writeBoolean(parent, ROLLBACK_BARRIER_KEY, rollbackBarrier, false);
        writeValue(parent, ROLLBACK_BARRIER_EXIT_CODE_KEY, rollbackBarrierExitCode, DEFAULT_ROLLBACK_BARRIER_EXIT_CODE);
        // The condition is written only when non-empty, which matches readElement turning an
        // absent element into "".
        if (!conditionExpression.isEmpty()) {
            writeText(parent, CONDITION_ELEMENT, conditionExpression);
        }
        if (isStyleContainer()) {
            writeAttribute(parent, STYLE_ID_KEY, styleId, DEFAULT_STYLE_ID);
            writeStyleOverrides(parent);
        }
    }

    private void writeStyleOverrides(Element parent) {
        Element e = new Element(STYLE_OVERRIDES_KEY);
        for (StyleOverrideConfig styleOverrideConfig : styleOverrides) {
            // Disabled overrides are not written, so they are gone after the next read.
            if (styleOverrideConfig.isEnabled()) {
                styleOverrideConfig.writeTo(e);
            }
        }
        addChild(e, parent);
    }

    @Override
    protected void onBeanInfoLoaded(BeanInfo beanInfo) {
        super.onBeanInfoLoaded(beanInfo);

        // A screen's bean info can give a default condition expression.
        conditionExpression = BeanInfoUtil.getStringValue(beanInfo.getBeanDescriptor(), "defaultConditionExpression", conditionExpression);
        // Custom defaults are applied before the default style is resolved.
        initCustomDefaults(beanInfo);
        initDefaultStyle(beanInfo);
    }

    @Override
    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        boolean changed = super.makeAllPathsRelative(oldRoot, newRoot);
        for (StyleOverrideConfig styleOverride : styleOverrides) {
            // The non-short-circuit |= relativizes every override's style config and reports true
            // if any of them changed.
            changed |= styleOverride.getStyleConfig().makeAllPathsRelative(oldRoot, newRoot);
        }
        return changed;
    }

    /**
     * A no-op hook for subclasses, called from onBeanInfoLoaded.
     */
    protected void initCustomDefaults(BeanInfo beanInfo) {}

    protected void initDefaultStyle(BeanInfo beanInfo) {
        // Resets to no style, then resolves the descriptor's defaultStyleName. If the project has
        // no styles yet, that name stays pending in styleName.
        styleId = DEFAULT_STYLE_ID;
        styleName = BeanInfoUtil.getStringValue(beanInfo.getBeanDescriptor(), "defaultStyleName", "");
        resolveStyle();
    }

    public boolean hasStyleOverrides() {
        return !styleOverrides.isEmpty();
    }

    /**
     * Returns a map keyed by the IDs of the original bean configs
     */
    public Map<String,BeanConfig> getOverriddenActions(@Nullable ProgressListener pl) {
        // There is nothing to override without a style ID, or when the ID no longer names a style.
        if (styleId.isEmpty()) {
            return Collections.emptyMap();
        }

        StyleConfig style = ((ProjectConfig) getRoot()).getInstallerGuiConfig().findStyleById(styleId);
        if (style == null) {
            return Collections.emptyMap();
        }
        List<StyleSource> overriddenStyles = style.collectOverriddenStyles();

        // A LinkedHashMap keeps entries in the order of collectOverriddenStyles.
        Map<String,BeanConfig> result = new LinkedHashMap<String,BeanConfig>();
        Set<String> overrideTitleProperties = new HashSet<String>();
        for (StyleSource overriddenStyle : overriddenStyles) {
            PropertyGroup propertyGroup = overriddenStyle.getPropertyGroup();
            String overrideId = propertyGroup.getOverrideTitle();
            // Only the first occurrence of each override title is used. Example: titles A, B, A
            // process A and B, and the second A only triggers a warning, and only when a listener
            // was given.
            if (!overrideTitleProperties.contains(overrideId)) {
                overrideTitleProperties.add(overrideId);

                StyleOverrideConfig styleOverride = findStyleOverride(overrideId);
                if (styleOverride != null && styleOverride.isEnabled()) {
                    BeanConfig origAction = overriddenStyle.getConfig();
                    // A title with no enabled override of the same name adds nothing. Entries are
                    // keyed by the original config's ID.
                    result.put(origAction.getId(), createOverriddenAction(origAction, styleOverride, propertyGroup));
                }
            } else {
                if (pl != null) {
                    pl.warning("The \"Override title\" property has been set to \"" + overrideId + "\" more than once in the configured styles. Only the first occurrence will be used.", "overrideTitlePropertyMultipleTimes");
                }
            }
        }
        return result;
    }

    private BeanConfig createOverriddenAction(BeanConfig origAction, StyleOverrideConfig styleOverride, PropertyGroup propertyGroup) {
        Bean overridenBean = copyOverriddenProperties(origAction, styleOverride, propertyGroup);
        // The result is origAction.copy() with its bean replaced by the bean that has the
        // overridden properties.
        BeanConfig copy = origAction.copy();
        copy.setBean(overridenBean);
        return copy;
    }

    private Bean copyOverriddenProperties(BeanConfig origAction, StyleOverrideConfig styleOverrideConfig, PropertyGroup propertyGroup) {
        // The target bean comes from a copy of the original config; selected properties are
        // written into it, and it is returned.
        Bean origBean = origAction.copy().getOrInstantiateBean();
        Bean styleBean = styleOverrideConfig.getStyleConfig().getOrInstantiateBean();
        PropertySelection overriddenProperties = propertyGroup.getOverriddenProperties();
        List selectedElements = propertyGroup.getSelectedElements();
        for (PropertyDescriptor propertyDescriptor : styleOverrideConfig.getStyleConfig().getBeanInfo().getPropertyDescriptors()) {
            // Only properties that the group's PropertySelection marks as selected for its
            // selected elements are taken from the style bean.
            if (overriddenProperties.isSelected(propertyDescriptor.getName(), selectedElements)) {
                copyProperty(propertyDescriptor, styleBean, origBean);
            }
        }
        return origBean;
    }

    private void copyProperty(PropertyDescriptor propertyDescriptor, Bean styleBean, Bean origBean) {
        try {
            // Reads with the style bean's getter and writes with the target's setter. Any
            // exception, including a missing accessor, is printed and that property is skipped,
            // while the rest still copy.
            Object o = propertyDescriptor.getReadMethod().invoke(styleBean);
            propertyDescriptor.getWriteMethod().invoke(origBean, o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // refresh the stored style name before serializing
        if (!styleId.isEmpty()) {
            updateStyleName();
        }
        // The refreshed styleName is what the default serialization then writes.
        out.defaultWriteObject();
    }

    @Override
    public void setRoot(TransformableConfig root, boolean storeBeans) {
        super.setRoot(root, storeBeans);
        // The overrides are rerooted together with this config, so they use the same root.
        for (StyleOverrideConfig styleOverride : styleOverrides) {
            styleOverride.setRoot(root, storeBeans);
        }
        if (storeBeans) {
            // Style names are resolved only when storeBeans is true.
            resolveStyle();
        }
    }

    @Override
    public void accept(BeanConfig.Visitor visitor) {
        super.accept(visitor);
        // Walks the same styles as getOverriddenActions, but repeated override titles are each
        // visited rather than reduced to the first.
        if (!styleId.isEmpty()) {
            StyleConfig style = ((ProjectConfig) getRoot()).getInstallerGuiConfig().findStyleById(styleId);
            if (style == null) {
                return;
            }
            List<StyleSource> overriddenStyles = style.collectOverriddenStyles();
            for (StyleSource overriddenStyle : overriddenStyles) {
                PropertyGroup propertyGroup = overriddenStyle.getPropertyGroup();
                StyleOverrideConfig styleOverride = findStyleOverride(propertyGroup.getOverrideTitle());
                if (styleOverride != null && styleOverride.isEnabled()) {
                    propertyGroup.accept(visitor, styleOverride);
                }
            }
        }
    }
}
