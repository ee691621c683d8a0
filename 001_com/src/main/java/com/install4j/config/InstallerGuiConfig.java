/*
 * Holds the installer GUI part of a project configuration: applications, screen styles and widget
 * styles with their default IDs, look-and-feel, custom code and auto-update settings, read from
 * and written to an XML element. Style lists may contain groups, so lookups and collection recurse
 * into ActionItem children, and an ID with a colon is resolved in a merged project. Setters fire a
 * property change before they store the new value, while structural changes go out as
 * beanChangedProperty through a separate change support. Style references are reset and resolved
 * by bean walks over applications and styles, which prepareReload and finishReload pair around a
 * class loader change.
 */
package com.install4j.config;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.ConfigClass;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.Bean;
import com.install4j.api.styles.Style;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.config.beans.TemplateStyles;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.config.beans.behaviors.InstallBehavior;
import com.install4j.config.beans.behaviors.UninstallBehavior;
import com.install4j.config.settings.AutoUpdateConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.install4j.concepts.InstallerStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

@ConfigClass
public class InstallerGuiConfig extends RootedConfig {
    private static final String installerTypeKey = "installerType";
    private static final String addOnAppIdKey = "addOnAppId";
    private static final String autoUpdateDescriptorUrlKey = "autoUpdateDescriptorUrl";
    private static final String useAutoUpdateBaseUrlKey = "useAutoUpdateBaseUrl";
    private static final String autoUpdateBaseUrlKey = "autoUpdateBaseUrl";
    private static final String defaultStyleIdKey = "defaultStyleId";
    private static final String defaultWidgetStyleIdKey = "defaultWidgetStyleId";
    private static final String installerGuiKey = "installerGui";
    private static final String applicationsKey = "applications";
    private static final String stylesKey = "styles";
    private static final String widgetStylesKey = "widgetStyles";
    /**
     * Fired by fireBeanChanged with null old and new values; PropertyChangeSupport always delivers
     * an event whose values are null, so listeners get it on every call.
     */
    public static final String beanChangedProperty = "beanChanged";
    /**
     * These defaults serve both as initial field values and as the default argument in write.
     */
    private static final InstallerType defaultInstallerType = InstallerType.REGULAR;
    private static final String defaultAddOnAppId = "";
    private static final String defaultAutoUpdateDescriptorUrl = "";
    private static final boolean defaultUseAutoUpdateBaseUrl = false;
    private static final String defaultAutoUpdateBaseUrl = "";
    /**
     * The style lists hold BeanConfig rather than the style types because readStyles and
     * readWidgetStyles also add GroupConfig entries to them.
     */
    private List<ApplicationConfig> applicationList;
    private List<BeanConfig> styleList;
    private String defaultStyleId;
    private List<BeanConfig> widgetStyleList;
    private String defaultWidgetStyleId;
    private LookAndFeelConfig lookAndFeel;
    private CustomCodeConfig customResources;
    private InstallerType installerType;
    private String addOnAppId;
    private String autoUpdateDescriptorUrl;
    private boolean useAutoUpdateBaseUrl;
    private String autoUpdateBaseUrl;
    private AutoUpdateConfig autoUpdateOptions;
    /**
     * Used only by addChangeListener, removeAllChangeListeners and fireBeanChanged; the setters'
     * property events go through the superclass listeners instead.
     */
    private PropertyChangeSupport changeSupport;

    public InstallerGuiConfig(TransformableConfig root) {
        super(root);
        applicationList = new ArrayList<>();
        styleList = new ArrayList<>();
        defaultStyleId = "";
        widgetStyleList = new ArrayList<>();
        defaultWidgetStyleId = "";
        lookAndFeel = new LookAndFeelConfig(getRoot());
        installerType = defaultInstallerType;
        customResources = new CustomCodeConfig(getRoot());
        addOnAppId = defaultAddOnAppId;
        autoUpdateDescriptorUrl = defaultAutoUpdateDescriptorUrl;
        useAutoUpdateBaseUrl = defaultUseAutoUpdateBaseUrl;
        autoUpdateBaseUrl = defaultAutoUpdateBaseUrl;
        changeSupport = new PropertyChangeSupport(this);
        autoUpdateOptions = new AutoUpdateConfig(root);
    }

    public List<ApplicationConfig> getApplications() {
        return applicationList;
    }

    public void setApplications(List<ApplicationConfig> applications) {
        // An empty list is ignored and the current list is kept; otherwise the change is announced
        // with null values and then the list is replaced.
        if (applications.isEmpty()) {
            return;
        }

        firePropertyChange(applicationsKey, null, null);
        applicationList = applications;
    }

    public List<BeanConfig> getStyles() {
        return styleList;
    }

    public void setStyles(List<BeanConfig> styles) {
        firePropertyChange(stylesKey, null, null);
        styleList = styles;
    }

    public StyleConfig findStyleById(String styleId) {
        // Plain IDs are looked up in styleList, while an ID such as "p1:s7" is passed to the
        // merged project's own findStyleById.
        return resolveById(styleId, styleList, (id, config) -> config.getInstallerGuiConfig().findStyleById(id), this::findStyle);
    }

    public StyleConfig findStyleByName(String styleName) {
        return findStyle(styleList, (styleConfig) -> {
            // The comparison is exact and case-sensitive on getConfiguredName(false), and the
            // first match in tree order wins.
            return styleConfig.getConfiguredName(false).equals(styleName);
        });
    }

    private StyleConfig findStyle(List<BeanConfig> configs, Predicate<StyleConfig> predicate) {
        return findBean(configs, StyleConfig.class, predicate);
    }

    public List<StyleConfig> getStandaloneStyles() {
        return collectStyles(styleConfig -> {
            // A style whose bean comes back null is left out.
            final Style style = styleConfig.getOrInstantiateBean();
            return style != null && style.isStandalone();
        });
    }

    public List<StyleConfig> getAllStyles() {
        return collectStyles(styleConfig -> true);
    }

    private List<StyleConfig> collectStyles(@NotNull Predicate<StyleConfig> filter) {
        // Only enabled styles end up in the result because of the check in collectBeans, so
        // getAllStyles returns all enabled styles, not every style.
        List<StyleConfig> result = new ArrayList<>();
        collectStyles(result, styleList, filter);
        return result;
    }

    private void collectStyles(List<StyleConfig> result, List<BeanConfig> configs, @NotNull Predicate<StyleConfig> filter) {
        collectBeans(result, configs, StyleConfig.class, filter);
    }

    public String getDefaultStyleId() {
        return defaultStyleId;
    }

    public void setDefaultStyleId(String defaultStyleId) {
        firePropertyChange(defaultStyleIdKey, this.defaultStyleId, defaultStyleId);
        this.defaultStyleId = defaultStyleId;
    }

    public String getDefaultWidgetStyleId() {
        return defaultWidgetStyleId;
    }

    public void setDefaultWidgetStyleId(String defaultWidgetStyleId) {
        firePropertyChange(defaultWidgetStyleIdKey, this.defaultWidgetStyleId, defaultWidgetStyleId);
        this.defaultWidgetStyleId = defaultWidgetStyleId;
    }

    public List<BeanConfig> getWidgetStyles() {
        return widgetStyleList;
    }

    public void setWidgetStyles(List<BeanConfig> widgetStyles) {
        firePropertyChange(widgetStylesKey, null, null);
        widgetStyleList = widgetStyles;
    }

    private WidgetStyleConfig findWidgetStyle(List<BeanConfig> configs, Predicate<WidgetStyleConfig> predicate) {
        return findBean(configs, WidgetStyleConfig.class, predicate);
    }

    /**
     * The first widget style with this name in tree order, or null.
     */
    public WidgetStyleConfig findWidgetStyleByName(String styleName) {
        return findWidgetStyle(widgetStyleList, styleConfig -> styleConfig.getConfiguredName(false).equals(styleName));
    }

    public WidgetStyleConfig findWidgetStyleById(String styleId) {
        return resolveById(styleId, widgetStyleList, (id, config) -> config.getInstallerGuiConfig().findWidgetStyleById(id), this::findWidgetStyle);
    }

    public List<WidgetStyleConfig> getAllWidgetStyles() {
        List<WidgetStyleConfig> result = new ArrayList<>();
        // As with screen styles, disabled widget styles are left out.
        collectBeans(result, widgetStyleList, WidgetStyleConfig.class, t -> true);
        return result;
    }

    // IDs of the form "projectId:styleId" refer to a style in a merged project
    private <T extends BeanConfig> T resolveById(String id, List<BeanConfig> configList, BiFunction<String, ProjectConfig, T> finder, BiFunction<List<BeanConfig>, Predicate<T>, T> listFinder) {
        // For "p1:s7" the split gives project "p1" and style "s7". An unknown merged project, or
        // an IOException while loading it, is logged and yields null.
        if (id.contains(":")) {
            String[] split = id.split(":");
            String projectId = split[0];
            String styleId = split[1];
            final MergedProject configFilter = ((ProjectConfig) getRoot()).getApplicationSettings().getMergedProjects().findById(projectId);
            if (configFilter == null) {
                System.err.println("Merged project with ID " + projectId + " not found");
                return null;
            }
            try {
                return finder.apply(styleId, ((ProjectConfig) getRoot()).getProjectFor(configFilter));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // Without a colon the ID is compared exactly with each bean's ID, nested groups
            // included.
            return listFinder.apply(configList, bean -> bean.getId().equals(id));
        }
    }

    /**
     * Depth-first search: a bean of the wanted type is tested and not descended into, and any
     * other ActionItem is searched recursively. It returns the first match or null and, unlike
     * collectBeans, also finds disabled beans.
     */
    private <T extends BeanConfig> T findBean(List<BeanConfig> configs, Class<T> type, Predicate<T> predicate) {
        for (BeanConfig bean : configs) {
            if (type.isInstance(bean)) {
                T typedBean = type.cast(bean);
                if (predicate.test(typedBean)) {
                    return typedBean;
                }
            } else if (bean instanceof ActionItem) {
                T result = findBean(((ActionItem<?>) bean).getBeanConfigs(), type, predicate);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as findBean, but it gathers all matches in tree order. Beans of the wanted type
     * must also be enabled, while containers are descended into whatever their own enabled state.
     */
    private <T extends BeanConfig> void collectBeans(List<T> result, List<BeanConfig> configs, Class<T> type, @NotNull Predicate<T> filter) {
        for (BeanConfig bean : configs) {
            if (type.isInstance(bean)) {
                T typedBean = type.cast(bean);
                if (typedBean.isEnabled() && filter.test(typedBean)) {
                    result.add(typedBean);
                }
            } else if (bean instanceof ActionItem) {
                collectBeans(result, ((ActionItem) bean).getBeanConfigs(), type, filter);
            }
        }
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeAllChangeListeners() {
        // getPropertyChangeListeners returns an array copy, so removing inside the loop does not
        // disturb the iteration.
        for (PropertyChangeListener propertyChangeListener : changeSupport.getPropertyChangeListeners()) {
            changeSupport.removePropertyChangeListener(propertyChangeListener);
        }
        customResources.releaseThreads();
    }

    public void makeAllPathsRelative(File configDir, File projectDir) {
        customResources.copyEntries(configDir, projectDir);
        autoUpdateOptions.copyCommentFiles(configDir, projectDir);
        // The non-short-circuit | runs both lists even when the first already changed, and a
        // single beanChanged event follows if either list changed.
        if (makeListPathsRelative(applicationList, configDir, projectDir) | makeListPathsRelative(styleList, configDir, projectDir)) {
            fireBeanChanged();
        }
    }

    public void fireBeanChanged() {
        changeSupport.firePropertyChange(beanChangedProperty, null, null);
    }

    /**
     * |= keeps the loop going over every bean instead of stopping at the first change.
     */
    private boolean makeListPathsRelative(List<? extends BeanConfig> list, File configDir, File projectDir) {
        boolean changed = false;
        for (BeanConfig beanConfig : list) {
            changed |= beanConfig.makeAllPathsRelative(configDir, projectDir);
        }
        return changed;
    }

    /**
     * The listener is registered on this config and on the look-and-feel and custom code configs,
     * so one listener sees changes from all three; removeListener undoes the same three
     * registrations.
     */
    public void addListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
        lookAndFeel.addPropertyChangeListener(listener);
        customResources.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
        lookAndFeel.removePropertyChangeListener(listener);
        customResources.removePropertyChangeListener(listener);
    }

    public InstallerType getInstallerType() {
        return this.installerType;
    }

    public void setInstallerType(InstallerType installerType) {
        // beanChanged fires only when the type really differs, and before the installerType
        // property event; the new value is stored after both events.
        if (this.installerType != installerType) {
            fireBeanChanged();
        }
        firePropertyChange(installerTypeKey, this.installerType, installerType);
        this.installerType = installerType;
    }

    public String getAddOnAppId(boolean expand) {
        return resolvePath(addOnAppId, expand);
    }

    public void setAddOnAppId(String addOnAppId) {
        firePropertyChange(addOnAppIdKey, this.addOnAppId, addOnAppId);
        this.addOnAppId = addOnAppId;
    }

    public String getAutoUpdateDescriptorUrl(boolean resolve) {
        return resolvePath(autoUpdateDescriptorUrl, resolve);
    }

    public void setAutoUpdateDescriptorUrl(String autoUpdateDescriptorUrl) {
        firePropertyChange(autoUpdateDescriptorUrlKey, this.autoUpdateDescriptorUrl, autoUpdateDescriptorUrl);
        this.autoUpdateDescriptorUrl = autoUpdateDescriptorUrl;
    }

    public boolean isUseAutoUpdateBaseUrl() {
        return useAutoUpdateBaseUrl;
    }

    public void setUseAutoUpdateBaseUrl(boolean useAutoUpdateBaseUrl) {
        firePropertyChange(useAutoUpdateBaseUrlKey, this.useAutoUpdateBaseUrl, useAutoUpdateBaseUrl);
        this.useAutoUpdateBaseUrl = useAutoUpdateBaseUrl;
    }

    public String getAutoUpdateBaseUrl(boolean resolve) {
        return resolvePath(autoUpdateBaseUrl, resolve);
    }

    public void setAutoUpdateBaseUrl(String autoUpdateBaseUrl) {
        firePropertyChange(autoUpdateBaseUrlKey, this.autoUpdateBaseUrl, autoUpdateBaseUrl);
        this.autoUpdateBaseUrl = autoUpdateBaseUrl;
    }

    public AutoUpdateConfig getAutoUpdateOptions() {
        return autoUpdateOptions;
    }

    public ApplicationConfig findApplicationByType(BeanMode beanMode) {
        return findApplicationById(beanMode.getKey());
    }

    public ApplicationConfig findApplicationById(String appId) {
        for (ApplicationConfig applicationConfig : applicationList) {
            if (applicationConfig.getId().equals(appId)) {
                return applicationConfig;
            }
        }
        return null;
    }

    public ApplicationConfig findApplicationTemplate(String templateAppId) {
        return ((ProjectConfig) getRoot()).findIn(templateAppId, (config, id) -> config.getInstallerGuiConfig().findApplicationById(id));
    }

    public LookAndFeelConfig getLookAndFeel() {
        return lookAndFeel;
    }

    public CustomCodeConfig getCustomResources() {
        return customResources;
    }

    @Override
    public void write(Element installerGui) {
        Element e = new Element(installerGuiKey);
        // When the root project uses templates, only the applications and the two style lists are
        // written; the scalar settings, look-and-feel, custom code and auto-update options are
        // left out.
        if (!isAddOnMode()) {
            writeValue(e, installerTypeKey, installerType, defaultInstallerType);
            writeValue(e, addOnAppIdKey, addOnAppId, defaultAddOnAppId);
            writeValue(e, autoUpdateDescriptorUrlKey, autoUpdateDescriptorUrl, defaultAutoUpdateDescriptorUrl);
            writeValue(e, useAutoUpdateBaseUrlKey, useAutoUpdateBaseUrl, defaultUseAutoUpdateBaseUrl);
            writeValue(e, autoUpdateBaseUrlKey, autoUpdateBaseUrl, defaultAutoUpdateBaseUrl);
            lookAndFeel.write(e);
            customResources.write(e);
            autoUpdateOptions.writeTo(e);
        }
        // writeApplications also writes both style lists after the applications element.
        writeApplications(e);
        addElement(e, installerGui);
    }

    private void writeApplications(Element e) {
        Element apps = new Element(applicationsKey);
        for (ApplicationConfig applicationConfig : applicationList) {
            applicationConfig.writeTo(apps);
        }
        addElement(apps, e);
        writeStyleList(e, stylesKey, defaultStyleIdKey, defaultStyleId, styleList);
        writeStyleList(e, widgetStylesKey, defaultWidgetStyleIdKey, defaultWidgetStyleId, widgetStyleList);
    }

    private void writeStyleList(Element installerGui, String listKey, String defaultStyleKey, String defaultStyleId, List<BeanConfig> styles) {
        Element stylesElem = new Element(listKey);
        // The default ID is written inside the list element ahead of the entries, which is where
        // readStyles and readWidgetStyles look for it.
        writeText(stylesElem, defaultStyleKey, defaultStyleId);
        for (BeanConfig style : styles) {
            style.writeTo(stylesElem);
        }
        addElement(stylesElem, installerGui);
    }

    @Override
    public void read(Element root) {
        Element gui = root.getChild(installerGuiKey);
        // Without an installerGui element the applications get only the built-in entries, unless
        // templates are used, both style lists stay empty, and the scalar fields keep their
        // current values.
        if (gui == null) {
            applicationList.clear();
            addDefaultApplications();
            styleList.clear();
            widgetStyleList.clear();
            return;
        }

        // Current values serve as fallbacks, so an absent key leaves its field unchanged.
        installerType = (InstallerType) readEnum(gui, installerTypeKey, installerType);
        addOnAppId = readString(gui, addOnAppIdKey, addOnAppId);
        autoUpdateDescriptorUrl = readString(gui, autoUpdateDescriptorUrlKey, autoUpdateDescriptorUrl);
        useAutoUpdateBaseUrl = readBoolean(gui, useAutoUpdateBaseUrlKey, useAutoUpdateBaseUrl);
        autoUpdateBaseUrl = readString(gui, autoUpdateBaseUrlKey, autoUpdateBaseUrl);

        lookAndFeel.read(gui);
        customResources.read(gui);
        autoUpdateOptions.readFrom(gui);

        // List reading runs through the event thread helper. initConfigs and initStyleBindings
        // come last because they resolve references into the styles and widget styles that were
        // just read.
        BorderUtils.runOnEventThread(() -> {
            readApplications(gui);
            readStyles(gui);
            readWidgetStyles(gui);
            initConfigs();
            initStyleBindings();
        });
    }

    private void readApplications(Element gui) {
        Element applications = gui.getChild(applicationsKey);
        // Loaded applications come first, and addDefaultApplications then inserts any built-in
        // ones that are missing.
        applicationList.clear();
        if (applications != null) {
            for (Element appEl : applications.getChildren("application")) {
                ApplicationConfig applicationConfig = new ApplicationConfig(getRoot());
                applicationConfig.readFrom(appEl);
                applicationConfig.initAfterLoad();
                applicationList.add(applicationConfig);
            }
        }
        addDefaultApplications();
    }

    private void readStyles(Element gui) {
        Element styles = gui.getChild(stylesKey);
        styleList.clear();
        if (styles != null) {
            // The default ID keeps its current value when the element lacks it.
            defaultStyleId = readText(styles, defaultStyleIdKey, defaultStyleId);
            for (Element elem : styles.getChildren()) {
                BeanConfig bean;
                switch (elem.getName()) {
                    case "style" -> bean = new StyleConfig(getRoot());
                    case "group" -> bean = new GroupConfig(getRoot());
                    // Unknown child elements, including the default ID element itself, are
                    // skipped.
                    default -> {
                        continue;
                    }
                }
                bean.readFrom(elem);
                styleList.add(bean);
            }
        } else {
            // With no styles element, the template styles are copied in instead.
            loadDefaultStyles();
        }
    }

    public void loadDefaultStyles() {
        final InstallerGuiConfig templateInstallerGui = ProjectConfig.getTemplates().getInstallerGuiConfig();
        // The list object is replaced rather than refilled, so a list obtained earlier from
        // getStyles is no longer the one this config uses.
        styleList = TemplateStyles.copyStyles(templateInstallerGui.getStyles(), getRoot());
        // The template's default ID is mapped to the matching copied style; null means the copy
        // has no counterpart, and an IllegalStateException follows.
        defaultStyleId = TemplateStyles.findMatchingId(templateInstallerGui.getDefaultStyleId(), styleList);
        if (defaultStyleId == null) {
            throw new IllegalStateException("Default screen style ID " + templateInstallerGui.getDefaultStyleId() + " not found in application templates");
        }
        // Style references are resolved again against the new list.
        initConfigs();
    }

    private void readWidgetStyles(Element gui) {
        Element widgetStyles = gui.getChild(widgetStylesKey);
        widgetStyleList.clear();
        if (widgetStyles != null) {
            defaultWidgetStyleId = readText(widgetStyles, defaultWidgetStyleIdKey, defaultWidgetStyleId);
            for (Element elem : widgetStyles.getChildren()) {
                BeanConfig bean;
                switch (elem.getName()) {
                    case "widgetStyle" -> bean = new WidgetStyleConfig(getRoot());
                    case "group" -> bean = new GroupConfig(getRoot());
                    default -> {
                        continue;
                    }
                }
                bean.readFrom(elem);
                widgetStyleList.add(bean);
            }
        } else {
            loadDefaultWidgetStyles();
        }
    }

    public void loadDefaultWidgetStyles() {
        final InstallerGuiConfig templateInstallerGui = ProjectConfig.getTemplates().getInstallerGuiConfig();
        widgetStyleList = TemplateStyles.copyStyles(templateInstallerGui.getWidgetStyles(), getRoot());
        // As with screen styles, a missing counterpart for the template's default ID ends in an
        // IllegalStateException.
        defaultWidgetStyleId = TemplateStyles.findMatchingId(templateInstallerGui.getDefaultWidgetStyleId(), widgetStyleList);
        if (defaultWidgetStyleId == null) {
            throw new IllegalStateException("Default widget style ID " + templateInstallerGui.getDefaultWidgetStyleId() + " not found in application templates");
        }
        // Widget style bindings are resolved again against the new list.
        initStyleBindings();
    }

    /**
     * Before the custom code class loader is replaced: style references are kept by name and every
     * bean instance is released, so the beans are built again with the new loader.
     */
    public void prepareReload() {
        resetConfigs();
        resetStyleBindings();
        releaseAllInstances();
    }

    /**
     * After the class loader was replaced: style references are resolved again by name and the
     * listeners learn that the beans changed.
     */
    public void finishReload() {
        initConfigs();
        initStyleBindings();
        fireBeanChanged();
    }

    public void resetConfigs() {
        // The matcher never reports a match, so findConfigMatching serves only to visit every bean
        // under the applications (false: styles are not searched) and to call updateStyleName on
        // each style container.
        findConfigMatching(new BeanConfig.BeanMatcher() {
            @Override
            public boolean matches(BeanConfig bean) {
                if (bean instanceof StyleContainerConfig) {
                    ((StyleContainerConfig<?>) bean).updateStyleName();
                }
                return false;
            }
        }, false);
    }

    public void initConfigs() {
        // Same walk as resetConfigs but calling resolveStyle; styleList must already be filled
        // when it runs.
        findConfigMatching(new BeanConfig.BeanMatcher() {
            @Override
            public boolean matches(BeanConfig bean) {
                if (bean instanceof StyleContainerConfig) {
                    ((StyleContainerConfig<?>) bean).resolveStyle();
                }
                return false;
            }
        }, false);
    }

    public void resetStyleBindings() {
        // Passing true also walks styleList after the applications, since nothing matches there;
        // that is where the StyleConfig beans are reached.
        findConfigMatching(new BeanConfig.BeanMatcher() {
            @Override
            public boolean matches(BeanConfig bean) {
                if (bean instanceof StyleConfig) {
                    ((StyleConfig) bean).resolveWidgetStyleName();
                }
                return false;
            }
        }, true);
    }

    public void initStyleBindings() {
        // Same walk as resetStyleBindings but calling resolveWidgetStyleId; widgetStyleList must
        // already be filled.
        findConfigMatching(new BeanConfig.BeanMatcher() {
            @Override
            public boolean matches(BeanConfig bean) {
                if (bean instanceof StyleConfig) {
                    ((StyleConfig) bean).resolveWidgetStyleId();
                }
                return false;
            }
        }, true);
    }

    /**
     * Add-on mode here means that the root project uses templates.
     */
    private boolean isAddOnMode() {
        return ((ProjectConfig) getRoot()).isUsingTemplates();
    }

    private void addDefaultApplications() {
        // The built-in install and uninstall applications are ensured only outside add-on mode.
        if (!isAddOnMode()) {
            addApplication(new ApplicationConfig(getRoot(), BeanMode.INSTALL, new InstallBehavior()));
            addApplication(new ApplicationConfig(getRoot(), BeanMode.UNINSTALL, new UninstallBehavior()));
        }
    }

    // Inserts after the applications that have a built-in mode, unless already present
    private void addApplication(ApplicationConfig app) {
        // With [install, custom], adding uninstall counts one built-in ID, so it goes to index 1
        // and the list becomes [install, uninstall, custom].
        int insertPos = 0;
        for (ApplicationConfig applicationConfig : applicationList) {
            String id = applicationConfig.getId();
            if (id.equals(app.getId())) return;
            if (BeanMode.fromId(id) != null) {
                insertPos++;
            }
        }
        applicationList.add(insertPos, app);
    }

    public void writeDescription(final PrintWriter pw, MainFrame mainFrame, final ProjectSetting projectSetting) {
        // The heading is taken from the view of the installer step in the main frame's content
        // panel.
        HtmlReport.writeHeading(pw, mainFrame.getContentPanel().getView(InstallerStep.class));
        HtmlReport.writeTableOpen(pw);
        final ConfigReportWriter configReportWriter = new ConfigReportWriter(projectSetting, (ProjectConfig) getRoot());
        for (ApplicationConfig applicationConfig : applicationList) {
            // Disabled applications are left out of the report.
            if (applicationConfig.isEnabled()) {
                configReportWriter.writeBeanReport(pw, applicationConfig);
            }
        }

        HtmlReport.writeSection(pw, "Styles", null);
        writeStyleSummary(pw);
        configReportWriter.writeEntryList(pw, styleList);
        HtmlReport.writeSectionEnd(pw);

        HtmlReport.writeSection(pw, "Look and Feel", null);
        lookAndFeel.writeSummary(pw);
        HtmlReport.writeSectionEnd(pw);

        HtmlReport.writeSection(pw, "Custom Code & Resources", null);
        customResources.writeSummary(pw);
        HtmlReport.writeSectionEnd(pw);

        HtmlReport.writeSection(pw, "Update options", null);
        writeUpdateOptions(pw);
        HtmlReport.writeSectionEnd(pw);

        HtmlReport.writeSection(pw, "Auto-update options", null);
        List<String[]> updateOptionsList = new ArrayList<>();
        // The descriptor URL is HTML-escaped, and the base URL is shown through optionalValue
        // together with its use flag.
        updateOptionsList.add(new String[]{"URL for updates.xml", StringEscaper.escape(autoUpdateDescriptorUrl)});
        updateOptionsList.add(new String[]{"Base URL", HtmlReport.optionalValue(useAutoUpdateBaseUrl, autoUpdateBaseUrl)});
        autoUpdateOptions.writeSummary(pw, updateOptionsList);
        HtmlReport.writeSectionEnd(pw);

        HtmlReport.writeTableClose(pw);
    }

    private void writeStyleSummary(PrintWriter pw) {
        List<String[]> optionList = new ArrayList<>();
        // The default style is looked up through the root project's installer GUI config; an ID
        // that resolves to nothing is reported as "<not found>".
        final InstallerGuiConfig installerGuiConfig = ((ProjectConfig) getRoot()).getInstallerGuiConfig();
        StyleConfig defaultStyle = installerGuiConfig.findStyleById(installerGuiConfig.getDefaultStyleId());
        optionList.add(new String[]{"Default style", defaultStyle == null ? "<not found>" : defaultStyle.toString()});
        HtmlReport.writeTable(pw, optionList);
    }

    private void writeUpdateOptions(PrintWriter pw) {
        List<String[]> updateOptionList = new ArrayList<String[]>();
        updateOptionList.add(new String[]{"Application ID", ((ProjectConfig) getRoot()).getApplicationSettings().getApplicationId(false)});

        List<String[]> addOnInfo = new ArrayList<String[]>();
        // The add-on target ID is listed only for add-on installers, in the row after the
        // installer type.
        if (installerType == InstallerType.ADD_ON) {
            addOnInfo.add(new String[]{"Add-on target application ID", StringEscaper.escape(addOnAppId)});
        }

        updateOptionList.add(new String[]{"Installer type", installerType.toString()});
        updateOptionList.addAll(addOnInfo);
        HtmlReport.writeTable(pw, updateOptionList);
    }

    public boolean releaseAllInstances() {
        boolean changed = false;
        for (ApplicationConfig applicationConfig : applicationList) {
            // The non-short-circuit | makes every application's screens and startup screen get
            // released even after a change was already seen.
            changed = changed | releaseInstances(applicationConfig.getScreens());
            changed = changed | releaseInstance(applicationConfig.getStartupScreen());
        }
        changed = changed | releaseInstances(styleList);
        return changed;
    }

    private boolean releaseInstances(List<? extends BeanConfig> beans) {
        boolean changed = false;
        for (BeanConfig bean : beans) {
            changed |= releaseInstance(bean);
        }
        return changed;
    }

    private boolean releaseInstance(BeanConfig bean) {
        // The true argument is passed to releaseBeanInstance; for screens, their actions and form
        // components are released as well.
        boolean changed = bean.releaseBeanInstance(true);
        if (bean instanceof BeanScreenConfig) {
            changed = changed | releaseInstances(((BeanScreenConfig) bean).getActions());
            changed = changed | releaseInstances(((BeanScreenConfig) bean).getFormComponentConfigs());
        }
        return changed;
    }

    public <C extends Bean> BeanConfig<C> findBeanConfig(Class<C> cls) {
        // Only the applications are searched, not the style lists.
        return BeanConfig.findMatching(new BeanConfig.ClassMatcher(cls), applicationList);
    }

    public BeanConfig findConfigMatching(BeanConfig.BeanMatcher beanMatcher, boolean lookInStyles) {
        BeanConfig matching = BeanConfig.findMatching(beanMatcher, applicationList);
        // Styles are searched only when asked for and only if nothing matched among the
        // applications.
        if (matching == null && lookInStyles) {
            matching = BeanConfig.findMatching(beanMatcher, styleList);
        }
        return matching;
    }

    public BeanConfig findConfigById(String id) {
        return BeanConfig.findMatching(new BeanConfig.IdMatcher(id), applicationList);
    }

    public ApplicationConfig findApplicationFor(BeanConfig bean) {
        for (ApplicationConfig applicationConfig : applicationList) {
            // Returns the first application that contains a bean with the same ID, or null.
            if (applicationConfig.findMatch(new BeanConfig.IdMatcher(bean.getId())) != null) return applicationConfig;
        }
        return null;
    }

    public Set<String> collectRequiredNames() {
        // LinkedHashSet drops duplicate class names and keeps the order in which they were first
        // seen.
        Set<String> requiredNames = new LinkedHashSet<String>();
        for (ApplicationConfig applicationConfig : applicationList) {
            collectNames(applicationConfig.getScreens(), requiredNames);
        }
        return requiredNames;
    }

    private void collectNames(List<BeanConfig> beans, Set<String> names) {
        for (BeanConfig bean : beans) {
            // Enabled actions add their bean class name, groups are descended into, and screens
            // are descended through their action list only; other beans add nothing.
            if (bean instanceof ActionConfig) {
                ActionConfig actionConfig = (ActionConfig) bean;
                if (actionConfig.isEnabled()) {
                    names.add(actionConfig.getBeanClassName());
                }
            } else if (bean instanceof ActionItem) {
                collectNames(((ActionItem) bean).getBeanConfigs(), names);
            } else if (bean instanceof BeanScreenConfig) {
                collectNames(((BeanScreenConfig) bean).getActions(), names);
            }
        }
    }

}
