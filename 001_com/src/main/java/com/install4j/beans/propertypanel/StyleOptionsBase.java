/*
 * Abstract bean panel that appends style rows to a property grid once the bean's own properties
 * are loaded. When elevation is supported, it adds an action elevation row whose allowed modes
 * come from the bean descriptor. When the bean is a style container, it adds a screen style row
 * and, beneath it, one checkbox per overridable property group of every style in this project and
 * in each enabled, resolved merged project. Ticking a checkbox finds or creates a
 * StyleOverrideConfig on the bean and rebinds the nested style bean properties to that override's
 * config.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.util.DescriptorUtil;
import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.ElevationMode;
import com.install4j.config.beans.PropertyGroup;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.config.beans.StyleOverrideConfig;
import com.install4j.config.beans.StyleSource;
import com.install4j.config.advanced.MergedProject;
import com.install4j.propertyeditor.TextValueMapper;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Property;

import java.beans.BeanDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class StyleOptionsBase<T extends StyleContainerConfig> extends BeanPanel<T> {
    public static final String PRIVILEGES_CATEGORY = "Privileges";
    public static final String DEFAULT_STYLE_NAME = "Default style";

    /**
     * Names of synthetic grid rows that are not bean properties.
     */
    public static final String ELEVATION_TYPE_PROPERTY = "__install4j$actionElevationType";
    public static final String STYLE_ID_PROPERTY = "__install4j$styleId";
    /**
     * Override rows are named this prefix + title + "#" + style id, and merged projects qualify
     * the id; e.g. title T, style s1, merged project m gives prefix + "T#m:s1".
     */
    public static final String EXTERNAL_PARAMETRIZATION_PREFIX = "__install4j$externalParametrizationEnabled#";
    private static final Integer ELEVATION_SORT_ORDER = 10;
    private static final Integer STYLE_SORT_ORDER = 10;
    public static final String ACTION_ELEVATION_TYPE_LABEL = "Action elevation type";

    protected StyleOptionsBase(ElementEditorPanel context) {
        super(context);
    }

    @Override
    protected boolean isPropertyVisible(Property property) {
        // Hides every property that has an ancestor named STYLE_ID_PROPERTY, on top of whatever
        // the base class hides; the override checkboxes and their children are nested there.
        return super.isPropertyVisible(property) && !configureEditors(property);
    }

    // true if the property is nested below the style id property
    private boolean configureEditors(Property property) {
        // Walks up only while the parent is a Property; the first non-Property ancestor ends the
        // search with false.
        Expandable parent = property.getParent();
        while (parent instanceof Property) {
            if (Objects.equals(((Property) parent).getName(), STYLE_ID_PROPERTY)) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    protected void onPropertiesLoaded(List<Property> properties) {
        // Base properties load first; the elevation row is appended next, then the style rows.
        super.onPropertiesLoaded(properties);
        if (supportsElevation()) {
            applyEditors(properties);
        }
        if (getBean().isStyleContainer()) {
            addStyleProperties(properties);
        }
    }

    protected boolean supportsElevation() {
        // Elevation is offered by default; subclasses can turn it off.
        return true;
    }

    private void applyEditors(List<Property> properties) {
        // The allowed modes restrict the enum editor's choices, and for an action with exactly one
        // allowed mode they also make the row read-only.
        Object[] allowedTypes = markModified();
        EditorContext context = createEnumContext(ElevationMode.class, allowedTypes, new TextValueMapper() {
            @Override
            public String transform(Object v, String text) {
                // For the INHERIT choice, the inherited mode from the context's model is appended
                // in brackets using styled-label markup; when the model reports none, the text is
                // left unchanged.
                if (v == ElevationMode.INHERIT) {
                    ElevationMode inherited = getContext().getModel().getInheritedStyleKind();
                    if (inherited != null) {
                        text += " {[" + inherited + "]:f:(128,128,128)}";
                    }
                }
                return text;
            }

            @Override
            public boolean isPassThrough() {
                return true;
            }
        });
        // Anonymous row that reads and writes the elevation type directly on the bean and takes
        // its default from the bean's getDefaultElevationType.
        Property elevationTypeProperty = new StyleProperty<ElevationMode>(ELEVATION_TYPE_PROPERTY, ElevationMode.class, ELEVATION_SORT_ORDER) {
            public ElevationMode getElevationType() {
                return getBean().getElevationType();
            }

            public void setElevationType(ElevationMode elevationType) {
                getBean().setElevationType(elevationType);
            }

            public ElevationMode getDefaultElevationType() {
                return getBean().getDefaultElevationType();
            }

            @Override
            public void setCurrentValue(ElevationMode currentValue) {
                setElevationType(currentValue);
            }

            @Override
            public ElevationMode getCurrentValue() {
                return getElevationType();
            }

            @Override
            public ElevationMode getDefaultValue() {
                return getDefaultElevationType();
            }
        };
        elevationTypeProperty.setCategory(PRIVILEGES_CATEGORY);
        elevationTypeProperty.setDisplayName(ACTION_ELEVATION_TYPE_LABEL);
        StringBuilder description = new StringBuilder();
        // Actions get wording about themselves; any other root type, such as GROUP, gets wording
        // about contained actions whose own elevation is set to INHERIT.
        if (getRootConfig() == ConfigType.ACTION) {
            // A single allowed mode means the type is fixed, so the text says "runs" instead of
            // "should run".
            if (allowedTypes.length == 1) {
                description.append("If the action runs in the elevated helper process.");
            } else {
                description.append("If the action should run in the elevated helper process.");
            }
        } else {
            description.append("If any contained actions should run in the elevated helper process, if their ")
                    .append("\"").append(ACTION_ELEVATION_TYPE_LABEL).append("\"").append(" property is set to ")
                    .append("\"").append(ElevationMode.INHERIT).append("\"").append(".");
        }
        description.append("An elevated helper process is available on Windows and macOS if the process has been started without admin ")
                .append("privileges and the \"Request privileges\" action has been configured to require full privileges.");
        // Only actions are locked; a non-action root with one allowed mode keeps an editable row.
        if (getRootConfig() == ConfigType.ACTION && allowedTypes.length == 1) {
            description.append("<br><br>Note: For this action, the elevation type is fixed.");
            elevationTypeProperty.setEditable(false);
        }
        elevationTypeProperty.setDescription(description.toString());
        elevationTypeProperty.setEditorContext(context);
        properties.add(elevationTypeProperty);
    }

    protected Object[] markModified() {
        // Unrestricted beans (restrictActionElevationType false by default) allow every
        // ElevationMode constant. Restricted beans that require full privileges allow only
        // ELEVATE. Other restricted beans allow only the mode whose id matches
        // defaultActionElevationType (INHERIT by default), and fall back to all constants when no
        // mode has that id.
        BeanDescriptor beanDescriptor = getBean().getBeanInfo().getBeanDescriptor();
        boolean restricted = DescriptorUtil.getDescriptorValue(beanDescriptor, "restrictActionElevationType", false, Boolean.class);
        if (restricted) {
            boolean fullPrivilegesRequired = DescriptorUtil.getDescriptorValue(beanDescriptor, "fullPrivilegesRequired", false, Boolean.class);
            if (fullPrivilegesRequired) {
                return new Object[]{ElevationMode.ELEVATE};
            } else {
                ActionElevationType defaultActionElevationType = DescriptorUtil.getDescriptorValue(beanDescriptor, "defaultActionElevationType", ActionElevationType.INHERIT, ActionElevationType.class);
                ElevationMode elevation = ElevationMode.fromId(defaultActionElevationType.getId());
                if (elevation != null) {
                    return new Object[]{elevation};
                }
            }
        }
        return ElevationMode.class.getEnumConstants();
    }

    private void addStyleProperties(List<Property> properties) {
        // Choices for the style selector come from the installer GUI config's standalone styles.
        List<? extends ScreenListItem> styles = ScreenListItem.createItems(this, config -> config.getInstallerGuiConfig().getStandaloneStyles());
        ProjectConfig projectConfig = getProjectConfig();
        // Registers the choice editor under styleIdEditor's name, passing the text built by
        // addPropertiesTab.
        addChoiceProperty(styleIdEditor.getName(), styles, addPropertiesTab());
        Property comments = addCommentsTab();
        properties.add(comments);
        // Override rows for this project use no id prefix (null launcherId); rows for merged
        // projects follow, qualified with each project's id.
        addOverrideProperties(projectConfig, comments, null);
        for (MergedProject filter : projectConfig.getApplicationSettings().getMergedProjects().getMergedProjects()) {
            // Disabled or unresolved merged projects are skipped. A project whose load throws
            // IOException gets its stack trace printed to stderr and is skipped, and the remaining
            // projects are still processed.
            if (filter.isEnabled() && filter.isResolved()) {
                try {
                    ProjectConfig projectFor = projectConfig.getProjectFor(filter);
                    addOverrideProperties(projectFor, comments, filter.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NotNull
    private Property addCommentsTab() {
        // Row that edits the bean's style id directly, with "" as its default; the override
        // checkboxes are later added as its children.
        Property comments = new StyleProperty<String>(STYLE_ID_PROPERTY, String.class, STYLE_SORT_ORDER) {
            public String getDefaultStyleId() {
                return "";
            }

            public void setStyleId(String selectedId) {
                getBean().setStyleId(selectedId);
            }

            public String getStyleId() {
                return getBean().getStyleId();
            }

            @Override
            public void setCurrentValue(String currentValue) {
                setStyleId(currentValue);
            }

            @Override
            public String getCurrentValue() {
                return getStyleId();
            }

            @Override
            public String getDefaultValue() {
                return getDefaultStyleId();
            }
        };
        comments.setEditorContext(styleIdEditor);
        comments.setCategory("GUI Options");
        comments.setDisplayName("Screen Style");
        comments.setDescription("The default screen style for this installer application. Screens and screen groups can override this style.");
        return comments;
    }

    private void addOverrideProperties(ProjectConfig projectConfig, Property comments, String launcherId) {
        if (hasNoFrame()) {
            return;
        }
        for (StyleConfig style : projectConfig.getInstallerGuiConfig().getAllStyles()) {
            // Override titles must be unique per style: a later entry with a title already seen is
            // logged to stderr and removed, so titles A, B, A give rows for A and B only. Removal
            // goes through the iterator, which avoids ConcurrentModificationException.
            List<StyleSource> overrides = style.collectOverriddenStyles();
            Set<String> overrideNames = new HashSet<>();
            Iterator<StyleSource> entries = overrides.iterator();
            while (entries.hasNext()) {
                StyleSource override = entries.next();
                String name = override.getPropertyGroup().getOverrideTitle();
                if (overrideNames.contains(name)) {
                    System.err.println("Duplicate override name " + name);
                    entries.remove();
                }
                overrideNames.add(name);
            }
            // This id is what the row's visibility discriminator compares against, e.g. "m:s1" for
            // style s1 in merged project m.
            String id = launcherId != null ? launcherId + ":" + style.getId() : style.getId();
            for (StyleSource override : overrides) {
                addOverrideProperty(override, id, comments);
            }
        }
    }

    private void addOverrideProperty(StyleSource entry, String id, Property comments) {
        final String name = entry.getPropertyGroup().getOverrideTitle();
        // Child rows are built from the source's default config, limited to the properties the
        // group has selected for overriding.
        final List<Property> properties = collectOverrideProperties(entry);
        final StyleProperty override = new StyleProperty(EXTERNAL_PARAMETRIZATION_PREFIX + name + "#" + id, Boolean.class) {
            public Boolean getDefaultFlag() {
                return false;
            }

            // Ticking finds or creates the named override on the bean and enables it, then rebinds
            // the child rows to the override's config. Unticking only disables the override; it is
            // neither removed nor are the child rows rebound.
            public void setCurrentValue(Boolean flag) {
                StyleOverrideConfig override = simpleName(name);
                override.setEnabled(flag);
                if (flag) {
                    applyOverride(override, entry, properties);
                }
            }

            // Checked only if the bean has an override with this title and that override is
            // enabled; a missing override reads as false.
            public Boolean getStoredValue() {
                StyleOverrideConfig override = getBean().findStyleOverride(name);
                return override != null && override.isEnabled();
            }

            // The anonymous StyleProperty is raw, so these Object signatures are the ones getValue
            // and setValue reach; they cast and delegate to the Boolean versions above.
            @Override
            public void setCurrentValue(Object currentValue) {
                setCurrentValue((Boolean) currentValue);
            }

            @Override
            public Object getCurrentValue() {
                return getStoredValue();
            }

            @Override
            public Object getDefaultValue() {
                return getDefaultFlag();
            }
        };

        override.setDisplayName(name);
        override.setDescription("A form component in the selected screen style is configured to allow customization of selected properties.");
        // The row shows only when the discriminator value equals this row's style id, qualified
        // for merged projects.
        override.setVisibilityDiscriminator((bean, discriminatorValue) -> discriminatorValue.equals(id));
        // Override checkboxes hang under the screen style row, and each override's properties hang
        // under its checkbox.
        comments.addChild(override);
        for (Property property : properties) {
            override.addChild(property);
        }

        // Overrides that are already enabled are applied at load time, so their child rows show
        // the stored override config instead of the source defaults.
        if ((Boolean) override.getValue()) {
            applyOverride(simpleName(name), entry, properties);
        }
    }

    public StyleOverrideConfig simpleName(String name) {
        // Looks up the bean's override by title, and creates, names and registers a new one when
        // none exists, so callers always get a non-null override and repeated calls reuse the same
        // object.
        StyleOverrideConfig styleOverride = getBean().findStyleOverride(name);
        if (styleOverride == null) {
            styleOverride = new StyleOverrideConfig(getProjectConfig());
            styleOverride.setName(name);
            getBean().addStyleOverride(styleOverride);
        }
        return styleOverride;
    }

    public void applyOverride(StyleOverrideConfig styleOverride, StyleSource entry, List<Property> properties) {
        // Points the override at the style source, then binds every StyleBeanProperty in the list,
        // recursively, to the resulting config.
        styleOverride.setStyleConfig(entry);
        BeanConfig instance = styleOverride.getStyleConfig();
        setInstances(properties, instance);
    }

    public void setInstances(@NotNull List<?> properties, BeanConfig instance) {
        // Entries that are not StyleBeanProperty, and their subtrees, are skipped. Each
        // StyleBeanProperty gets the config's bean object and the config itself before its
        // children are bound the same way.
        properties.forEach(p -> {
            if (p instanceof StyleBeanProperty) {
                StyleBeanProperty styleBeanProperty = (StyleBeanProperty) p;
                styleBeanProperty.setInstance(instance.getOrInstantiateBean());
                styleBeanProperty.setStyle(instance);
                List<?> children = styleBeanProperty.getChildren();
                if (children != null) {
                    setInstances(children, instance);
                }
            }
        });
    }

    @NotNull
    protected List<Property> collectOverrideProperties(StyleSource override) {
        BeanConfig defaultInstance = override.getConfig();

        PropertyGroup group = override.getPropertyGroup();
        List<Property> properties = new ArrayList<>();
        // A fresh map is passed on every call, so nothing collected for one override carries into
        // the next.
        collectProperties(defaultInstance, properties, new HashMap<>(), pd -> group.getOverriddenProperties().isSelected(pd.getName(), group.getSelectedElements()));
        return properties;
    }

    protected String addPropertiesTab() {
        // Builds the inherit-from-parent label from the model's selected style, or "Default style"
        // when none is selected, e.g. "Inherit from parent {[Default style]:f:(128,128,128)}".
        StringBuilder sb = new StringBuilder("Inherit from parent {[");
        StyleConfig inheritedStyle = getContext().getModel().getSelectedStyle();
        if (inheritedStyle != null) {
            sb.append(getDisplayName(inheritedStyle, false));
        } else {
            sb.append(DEFAULT_STYLE_NAME);
        }
        sb.append("]:f:(128,128,128)}");
        return sb.toString();
    }
}
