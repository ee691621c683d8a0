/*
 * Edits one configuration bean in a Swing panel. initBean wraps the config, registers cell editors
 * built from the current project (launchers, components, file sets, styles), introspects the bean
 * into a tree of table properties, and shows them in a tab selector next to any customizer and
 * comments tabs. Edits from the table or the customizer come back through propertyChange, which
 * marks the project modified and flags the owning config dirty. It then works out again which
 * child rows the parent's value hides, and reloads the whole panel when a top-level row's
 * visibility flips. Per-bean lookup maps are cleared on each load, and every load first stores the
 * previous bean, committing its edits and remembering its selected tab.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.propertygrid.CategoryProperty;
import com.welneria.internal.gui.selector.TabSelector;
import com.welneria.internal.gui.selector.TabView;
import com.welneria.internal.gui.selector.TreeTabSelector;
import com.welneria.internal.util.ObjectCopier;
import com.melmedor.config.ExecutableType;
import com.install4j.Dialogs;
import com.install4j.api.beaninfo.CustomizerCallback;
import com.install4j.api.beaninfo.CustomizerPlacement;
import com.install4j.api.beaninfo.EnumerationMapper;
import com.install4j.api.beaninfo.FileContentType;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.PropertyConverter;
import com.install4j.api.beaninfo.PropertyFilter;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.install4j.api.beans.ActionList;
import com.install4j.api.beans.Anchor;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.LocalizedExternalFile;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.config.ConfigItem;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanConfigContext;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.config.tree.Component2;
import com.install4j.propertyeditor.ActionListContext;
import com.install4j.propertyeditor.ActionListPropertyEditor;
import com.install4j.propertyeditor.AutoCompletionEditorContext;
import com.install4j.propertyeditor.BorderSidesCellEditor;
import com.install4j.propertyeditor.ColorCellRenderer;
import com.install4j.propertyeditor.ColorEditorCell;
import com.install4j.propertyeditor.ContentTypeOption;
import com.install4j.propertyeditor.ConverterPropertyEditor;
import com.install4j.propertyeditor.ConverterlessPropertyEditor;
import com.install4j.propertyeditor.EnumIconCellEditor;
import com.install4j.propertyeditor.EnumIconTableRenderer;
import com.install4j.propertyeditor.FileCellEditor;
import com.install4j.propertyeditor.FileChooserCellEditor;
import com.install4j.propertyeditor.FileChooserHandler;
import com.install4j.propertyeditor.FileObjectConverter;
import com.install4j.propertyeditor.FileStorageMode;
import com.install4j.propertyeditor.InsetsChooser;
import com.install4j.propertyeditor.InstallerVariableEditor;
import com.install4j.propertyeditor.ListValueEditor;
import com.install4j.propertyeditor.MultilineStringCellEditor;
import com.install4j.propertyeditor.NullableFontCellEditor;
import com.install4j.propertyeditor.ObjectEditorCellEditor;
import com.install4j.propertyeditor.OverridablePropertyTable;
import com.install4j.propertyeditor.PropertyConverterCellRenderer;
import com.install4j.propertyeditor.PropertyTableModel2;
import com.install4j.propertyeditor.PropertyDescriptionPane;
import com.install4j.propertyeditor.ScriptEditorCellEditor;
import com.install4j.propertyeditor.ScriptEditorContext;
import com.install4j.propertyeditor.TextFieldCellEditor2;
import com.install4j.propertyeditor.TextValueMapper;
import com.install4j.ui.files.FileDialogCache;
import com.install4j.ui.localized.LocalizedFileCellEditor;
import com.install4j.ui.properties.PropertyLabelRenderer;
import com.install4j.ui.properties.PropertyListCellEditor;
import com.install4j.dialog.FileChooserButtons;
import com.install4j.dialog.EditorFactory.EditorType;
import com.install4j.gui.configtree.CommentItem;
import com.install4j.gui.configtree.PropertyItem;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.runtime.beans.formcomponents.AxisType;
import com.install4j.runtime.beans.formcomponents.BorderSides;
import com.install4j.runtime.beans.mappers.DefaultEnumerationMapper;
import com.install4j.runtime.beans.mappers.MapPropertyConverter;
import com.install4j.runtime.beans.propertycustomizers.map.MapCustomizer;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DateConverter;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.DateCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.grid.TextFieldCellEditor;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel subscribes to two kinds of source, its own table model and the active customizer. T is
 * the wrapper type that wrapConfig builds around each edited config.
 */
public abstract class BeanPanel<T extends BeanConfig> extends JPanel implements PropertyChangeListener {
    public static final String tabSelectorName = "tabSelectorTree";
    public static final String beanPanelName = "beanPanel";
    public static final String propertiesCategory = "Properties";
    protected static final String internalPrefix = "__install4j$";

    /**
     * Context under which registerStringEditors files the renderer and editor for ActionList
     * values.
     */
    protected static final EditorContext beanEditorContext = new ActionListContext();
    /**
     * Named contexts under which registerAllEditors files String, String[] and map editors;
     * filesetEditor's name also keys the file-set choice list built in registerFileSetEditor.
     */
    protected static final EditorContext variableNameEditor = new EditorContext("variableName");
    protected static final EditorContext environmentVariableEditor = new EditorContext("environmentVariable");
    protected static final EditorContext noInstallerVariablesEditor = new EditorContext("noInstallerVariables");
    protected static final EditorContext filesetEditor = new EditorContext("fileset");
    protected static final EditorContext styleIdEditor = new EditorContext("styleId");
    protected static final EditorContext propertiesEditor = new EditorContext("properties");
    protected static final EditorContext stringToStringMapEditor = new EditorContext("stringToStringMap");

    /**
     * Labels for the extra null-keyed entry that addChoiceProperty appends to the service-launcher
     * and the any-launcher choice lists.
     */
    public static final String otherServiceExecutable = "[Other service executable]";
    public static final String otherExecutable = "[Other executable]";
    
    private static final Icon propertiesIcon = Dialogs.loadSvgIcon("tab_properties.svg");
    private static final Icon customizerIcon = Dialogs.loadSvgIcon("tab_customizer.svg");
    private static final Icon commentsIcon = Dialogs.loadSvgIcon("comment.svg");

    /**
     * Serves both as the comments tab title and as the id that refreshComments selects the tab by.
     */
    private static final String commentsTitle = "Comments";

    private static final LauncherFilter allLaunchers = (l)-> true;
    private static final LauncherFilter serviceLaunchers = (config) -> config.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE;
    /**
     * External launchers pass before their executable type is read, so only non-external launchers
     * are checked for the service type.
     */
    private static final LauncherFilter nonServiceLaunchers = (config) -> config.isExternal() || config.getSettings().getExecutableSettings().getExecutableType() != ExecutableType.SERVICE;

    private static final ComponentFilter allComponents = (c) -> true;
    private static final ComponentFilter downloadableComponents = (c) -> c.isDownloadable();

    /**
     * Fallback that updateProperty uses for children of a boolean parent that have no
     * discriminator of their own: such a child shows only while the parent's value is true.
     */
    private static final VisibilityDiscriminator booleanDiscriminator =
            (bean, value) -> ((Boolean)value).booleanValue();

    /**
     * Both overloads cut a dotted name down to its last segment first, so "a.b.timeout" and
     * "timeout" reach the same descriptor.
     */
    public static PropertyDescriptor findDescriptor(String bareName, PropertyDescriptor[] pds) {
        return HelpGenerator.findProperty(simpleName(bareName), pds);
    }

    public static PropertyDescriptor findDescriptor(String bareName, Map<String, PropertyDescriptor> pds) {
        return pds.get(simpleName(bareName));
    }

    /**
     * Keeps everything after the last dot, e.g. "x.y.z" gives "z"; a name without a dot is
     * returned as is, and a '#' in a nested name is not touched.
     */
    private static String simpleName(String name) {
        final int index = name.lastIndexOf('.');
        if (index > -1) {
            return name.substring(index + 1);
        } else {
            return name;
        }
    }

    /**
     * Extra component set through setCustomizerComponent; initBean removes it on every load, so a
     * caller has to set it again for each bean.
     */
    private JComponent customizerComponent;
    /**
     * One customizer per customizer class, created on first use and reused for later beans with
     * the same class, so whatever state a customizer holds carries over between those beans.
     */
    private HashMap<Class<?>, Customizer> customizers = new HashMap<>();
    /**
     * Tabs lifted out of a tabbed customizer by applyCustomizer; addCustomizerTabs hands them back
     * to the tabbed pane and empties the list.
     */
    private List<TabEntry> tabEntries = new ArrayList<>();
    private ElementEditorPanel projectContext;
    private T currentBean;
    /**
     * Descriptors keyed by property name, using the prefixed name for renamed nested style
     * properties; buildPropertyList fills it, and the lookups for parents, discriminators,
     * categories and editors read it.
     */
    private Map<String, PropertyDescriptor> propertyDescriptors;
    /**
     * Child name to parent name for nested-bean properties, written once per name by
     * expandNestedBeans; getParentProperty checks it before the descriptor's own parentProperty
     * attribute.
     */
    private Map<String, String> parentProperties;
    /**
     * Discriminators that nested properties inherit from their container's descriptor when their
     * own descriptor has none; getVisibilityDiscriminator looks here first.
     */
    private Map<String, VisibilityDiscriminator> visibilityDiscriminators;
    /**
     * Categories forced onto nested properties by the container's nestedBeanCategory attribute;
     * getCategory prefers these over the descriptor's category.
     */
    private Map<String, String> nestedCategories;

    /**
     * Editors and renderers per type and context; initBean clears its caches and registers
     * everything again, because the choice lists depend on the project of the bean being shown.
     */
    private EditorRegistry editorRegistry = new EditorRegistry();

    private TabSelector tabSelector;
    private JComponent noticeComponent;
    private Customizer customizer;
    private PropertyDescriptionPane descriptionPanel;
    private OverridablePropertyTable propertyTable;
    private PropertyTableModel<Property> propertyModel;
    private CommentPanel commentsPanel;

    /**
     * Title of the last selected tab per bean instance, written by storeCurrentBean and read back
     * in initBean; weak keys let entries go once a bean is no longer referenced elsewhere.
     */
    private Map<Bean, String> selectedTabs = new WeakHashMap<>();
    /**
     * For each top-level row seen at load time, whether it was hidden; refreshIfVisibilityChanged
     * compares these flags with the current state.
     */
    private Map<Property, Boolean> visibilityCache = new HashMap<>();

    /**
     * initComponents must come first, because layoutPanel adds the tab selector and content panel
     * that it creates.
     */
    protected BeanPanel(ElementEditorPanel panel) {
        projectContext = panel;
        initComponents();
        layoutPanel();
    }

    public abstract ConfigType getRootConfig();

    protected abstract T wrapConfig(BeanConfig config);

    public void initBean(BeanConfig beanConfig) {
        // Commits edits on the previous bean and records its tab before anything is torn down. A
        // null config therefore only closes the current bean and leaves the old table model in
        // place.
        storeCurrentBean();

        if (beanConfig == null) {
            return;
        }

        // Has to be set before registerAllEditors, whose launcher, component, file-set and style
        // lists reach the project through currentBean.getRoot().
        currentBean = wrapConfig(beanConfig);

        // The maps are only ever added to with put and putIfAbsent while loading, so entries from
        // the previous bean would otherwise shadow the new bean's data, the putIfAbsent ones in
        // particular.
        propertyDescriptors.clear();
        parentProperties.clear();
        visibilityDiscriminators.clear();
        nestedCategories.clear();

        editorRegistry.clearCaches();
        registerAllEditors();

        // updateProperty pools hidden child rows in this map across calls; a new bean must not
        // inherit the previous bean's pooled rows.
        Map<String,List<Property>> hiddenPropertyMap = propertyTable.getHiddenProperties();
        hiddenPropertyMap.clear();

        // Tabs are rebuilt for each bean: the properties tab goes in first, applyCustomizer may
        // clear and reorder the views, and the comments tab is appended last.
        tabSelector.removeAllViews();
        if (customizerComponent != null) {
            remove(customizerComponent);
            customizerComponent = null;
        }
        addPropertiesTab();

        // Unsubscribes from the previous customizer so its events stop reaching propertyChange;
        // applyCustomizer subscribes whichever customizer the new bean uses.
        if (customizer != null) {
            customizer.removePropertyChangeListener(this);
            customizer = null;
        }
        if (noticeComponent != null) {
            remove(noticeComponent);
        }

        Bean bean = currentBean.getOrInstantiateBean();

        List<Property> propertyList = new ArrayList<>();
        boolean supportsTabs = false;
        BeanInfo beanInfo = null;
        // Without a bean instance the table gets an empty model and no customizer or comments tab
        // is added. beanInfo also stays null, and applyCollapsedCategories handles that case.
        if (bean != null) {
            // Passes the panel's own visibilityCache, which collectProperties clears and refills
            // with the hidden flag of each top-level row.
            beanInfo = collectProperties(currentBean, propertyList, visibilityCache, this::isActionListKeyed);
            applyCustomizer(beanInfo);
            onPropertiesLoaded(propertyList);
            applyEditors(propertyList);
            for (Property p : propertyList) {
                // Runs with evaluateVisibility false because the new table model does not exist
                // yet, so visible children are attached straight to their parent property.
                updateProperty(p, beanInfo, false);
            }
            addCommentsTab();
            // The selector is shown only when there is more than one view, e.g. a customizer tab
            // or a comments tab besides the properties tab.
            supportsTabs = tabSelector.getViewCount() != 1;
            tabSelector.setVisible(supportsTabs);
            if (supportsTabs) {
                // Restores by title the tab last chosen for this bean instance; selectTab ignores
                // a null or unknown id.
                String id = selectedTabs.get(bean);
                selectTab(id);
            }
            // A component from the descriptor's noticePanel attribute wins. The generic
            // multiple-tabs notice appears only when there is none, several tabs exist and the
            // global setting asks for it.
            noticeComponent = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "noticePanel", null, JComponent.class);
            if (noticeComponent == null && supportsTabs && GlobalSettings.getInstance().isShowMultipleTabsNotice()) {
                noticeComponent = new MultipleTabsNotice(beanConfig.getDescriptor(), beanConfig instanceof ActionItem);
            }
            if (noticeComponent != null) {
                BorderUtils.applyDefaultBorder(noticeComponent);
                add(noticeComponent, "North");
            }

            // Lays the panel out again, since the notice and the tab set may have changed.
            invalidate();
            validate();
            repaint();

            // Only the top-level order is set here; children were already sorted by the same
            // comparator inside updateProperty.
            propertyList.sort(new PropertyComparator(beanInfo, propertyDescriptors));
        }

        // Each load gets a new model, and the panel listens to it. Table edits therefore reach
        // propertyChange with this model as source, and listeners on older models are left behind.
        propertyModel = new PropertyTableModel2(propertyList, this);
        propertyTable.setModel(propertyModel);
        descriptionPanel.setEnabled(!propertyList.isEmpty());
        descriptionPanel.resetDescription();
        propertyModel.addPropertyChangeListener(this);

        if (customizer != null) {
            customizer.setObject(bean);
        }
        // Collapsed categories are applied after the model is installed, because they act on the
        // table's current rows.
        applyCollapsedCategories(beanInfo);
    }

    public OverridablePropertyTable getPropertyTable() {
        return propertyTable;
    }

    /**
     * Gives each recorded tab component back to the customizer's own tabbed pane, so the cached
     * customizer is whole when a later bean reuses it; the list is emptied in any case.
     */
    private void addCustomizerTabs() {
        if ((JComponent)customizer instanceof JTabbedPane) {
            JTabbedPane ui3Tabs = (JTabbedPane)(JComponent)customizer;
            for (TabEntry tabEntry : tabEntries) {
                ui3Tabs.addTab(tabEntry.title, tabEntry.icon, tabEntry.component);
            }
        }
        tabEntries.clear();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (propertyModel != null) {
            applyEditors(propertyModel.getOriginalProperties());
        }
    }

    protected void refreshProperty(Property originalProperty) {
        propertyTable.refreshRow(originalProperty);
    }

    private void applyEditors(List<Property> properties) {
        for (Property property : properties) {
            configureEditors(property);
        }
    }

    /**
     * Asks the registry for an editor and a renderer by the property's type and editor context,
     * then recurses into child properties. Rows without a type keep what they have, and children
     * that are not Property objects are skipped.
     */
    private void configureEditors(Property property) {
        Class<?> type = property.getType();
        if (type != null) {
            property.setCellEditor(editorRegistry.getCellEditor(type, property.getEditorContext()));
            property.setTableCellRenderer(editorRegistry.getCellRenderer(type, property.getEditorContext()));
        }
        List children = property.getChildren();
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Property) {
                    configureEditors((Property)child);
                }
            }
        }
    }

    public EditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    /**
     * The comments tab is added only when the bean has a comment; commentsPanel is one shared
     * instance that is pointed at each bean in turn.
     */
    private void addCommentsTab() {
        if (currentBean.isCommentSet()) {
            commentsPanel.showComment(currentBean);
            addTab(commentsTitle, commentsIcon, commentsPanel);
        }
    }

    /**
     * Ends a cell edit that is running in the property table, so that a change made from outside,
     * e.g. by undo, is not overwritten by the editor afterwards. An edit whose value is invalid is
     * cancelled.
     */
    public void finishEditing() {
        OverridablePropertyTable table = getPropertyTable();
        if (table != null && table.isEditing() && table.getCellEditor() != null) {
            if (!table.getCellEditor().stopCellEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
        }
    }

    /**
     * Flushes every pending edit source: the description pane, a customizer that implements
     * CustomizerCallback, and the comment text when the bean carries a comment.
     */
    public void commitEdits() {
        descriptionPanel.stopEditing();
        if (customizer instanceof CustomizerCallback) {
            ((CustomizerCallback)customizer).stopEditing();
        }
        if(currentBean!=null) {
            if (currentBean.isCommentSet()) {
                commentsPanel.saveComment();
            }
        }
    }

    /**
     * Only with more than one view is there a tab worth remembering, and the same condition gates
     * returning customizer tabs to their tabbed pane. currentBean is cleared last, after the
     * commit.
     */
    public void storeCurrentBean() {
        if (currentBean != null) {
            if ( tabSelector.getViewCount()>1 ) {
                String id = tabSelector.getSelectedView().getTitle();
                selectedTabs.put(currentBean.getOrInstantiateBean(), id);
                addCustomizerTabs();
            }
            commitEdits();
            currentBean = null;
        }
    }

    public JComponent getDescriptionPanel() {
        return descriptionPanel;
    }

    /**
     * With several tabs the properties view is selected first, since the row could sit on a hidden
     * view; an unknown name does nothing.
     */
    public void selectProperty(String name) {
        Property prop = findProperty(name);
        if (prop == null) {
            return;
        }
        if (tabSelector.getViewCount()>1) {
            tabSelector.selectView(descriptionPanel);
        }
        propertyTable.setSelectedProperty(prop);
    }

    public T getBean() {
        return currentBean;
    }

    public void setBean(T bean) {
        this.currentBean = bean;
    }

    private void markModified() {
        // Marks the whole project as modified through the editor context; the per-config dirty
        // flag is set separately in propertyChange.
        projectContext.modified();
    }

    protected TabSelector getTabSelector() {
        return tabSelector;
    }

    public ElementEditorPanel getContext() {
        return projectContext;
    }

    /**
     * Creates the tab selector, the table, the description pane wrapping that table, the comments
     * panel and the per-bean maps. Overriding versions must still create the maps, which initBean
     * clears without a null check.
     */
    protected void initComponents() {
        tabSelector = new TreeTabSelector(200);
        tabSelector.getSelectorComponent().setName(tabSelectorName);
        // The opaque flag comes from the overridable isOpaqueAllowed, so subclasses that return
        // false get a see-through table and content panel.
        propertyTable = new OverridablePropertyTable(this, isOpaqueAllowed());
        descriptionPanel = new PropertyDescriptionPane(propertyTable);

        commentsPanel = new CommentPanel(projectContext);

        propertyDescriptors = new HashMap<>();
        parentProperties = new HashMap<>();
        nestedCategories = new HashMap<>();
        visibilityDiscriminators = new HashMap<>();
        // The constructor shows one properties tab; initBean later removes all views and adds it
        // again for each bean.
        addPropertiesTab();
    }

    protected boolean isOpaqueAllowed() {
        return true;
    }

    private void addPropertiesTab() {
        addTab(propertiesCategory, propertiesIcon, descriptionPanel);
    }

    protected void layoutPanel() {
        setName(beanPanelName);
        // One growing column with wrap puts the tab selector above the content panel, which takes
        // the remaining space; hidemode 3 makes the hidden selector take no space.
        setLayout(new MigLayout("insets 0, hidemode 3, wrap","[grow]"));
        add(tabSelector, "growx, gapbottom 2");
        JPanel tabbedPanel = tabSelector.getContentPanel();
        if ( !isOpaqueAllowed() ) {
            tabbedPanel.setOpaque(false);
        }
        add(tabbedPanel, "grow, push");
        propertyTable.setOpaque(false);
    }

    public void setCustomizerComponent(JComponent component) {
        customizerComponent = component;
        // Index 0 places the component ahead of the tab selector in the panel's children.
        add(component, "growx", 0);
    }

    public List<Property> getProperties() {
        // Reads the current model, so it must not be called before the first initBean has created
        // one.
        return propertyModel.getProperties();
    }

    /**
     * Allows customizers to configure their components after they've been
     * added to the bean panel.
     */
    protected void onComponentAdded(JComponent component) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        // Events from the table model are property edits; events from the customizer only mark the
        // edited bean dirty, since the customizer changes the bean itself.
        if (source == propertyModel) {
            // The descriptor comes from the bean's own BeanInfo array rather than
            // propertyDescriptors, so a listener attribute is taken only from the edited bean's
            // descriptors.
            PropertyDescriptor propertyDescriptor = findDescriptor(e.getPropertyName(), currentBean.getBeanInfo().getPropertyDescriptors());
            applyPropertyChange(e, propertyDescriptor);
            markModified();
            // Style-backed rows dirty their style config instead of the edited bean, which keeps
            // changes to shared styles attributed to the style.
            getOwnerConfig(findProperty(e.getPropertyName())).setDirty(true);
        } else if (customizer != null && source == customizer) {
            markModified();
            currentBean.setDirty(true);
        }
    }

    private BeanConfig getOwnerConfig(Property property) {
        // StyleBeanProperty rows belong to a style config; every other row belongs to the bean
        // being edited.
        if (property instanceof StyleBeanProperty) {
            return ((StyleBeanProperty)property).getStyle();
        }
        return currentBean;
    }

    protected void applyPropertyChange(final PropertyChangeEvent evt, PropertyDescriptor pd) {
        final String name = evt.getPropertyName();
        final Property property = findProperty(name);
        BeanInfo beanInfo = currentBean.getBeanInfo();
        // Re-sorts the changed row's children first, since its new value may show or hide some of
        // them.
        updateProperty(property, beanInfo, true);
        // A descriptor can carry its own listener, which is fed a second event whose source is the
        // bean instance rather than the table model, with the model's old and new values.
        PropertyChangeListener propertyChangeListener = ObjectCopier.getAttribute(pd, "propertyChangeListener", null, PropertyChangeListener.class);
        if (propertyChangeListener != null) {
            PropertyChangeEvent realEvent = new PropertyChangeEvent(currentBean.getOrInstantiateBean(), name, evt.getOldValue(), evt.getNewValue());
            // Elements are updated before the listener runs, and the table is repainted
            // afterwards, since the listener may change other values of the bean.
            getContext().updateElements();
            BeanConfigContext.withBeanConfig(propertyChangeListener, currentBean, ()->propertyChangeListener.propertyChange(realEvent));
            propertyTable.repaint();
        }
        // Deferred to the event queue so it runs after the current edit has finished. The bean may
        // have been stored or switched by then, hence the null check.
        EventQueue.invokeLater(()->{
            if (currentBean == null)
                return;
            // A child row's visibility depends on its parent's value, so a change below a real
            // parent re-evaluates that parent. Top-level changes can only alter top-level
            // visibility, which triggers a full reload when it changes.
            Expandable parent = property.getParent();
            if (parent instanceof Property && !((Property) parent).isCategoryRow()) {
                updateProperty(((Property) parent), beanInfo, true);
            } else {
                refreshIfVisibilityChanged();
            }
            propertyTable.setSelectedRow(property);
        });
    }

    /**
     * Reloads once the first cached flag differs. Example: a row hidden at load time, cached as
     * true, that a sibling's edit makes visible gives isHidden false, so the panel reloads and the
     * row appears.
     */
    private void refreshIfVisibilityChanged() {
        for (Map.Entry<Property, Boolean> entry : visibilityCache.entrySet()) {
            if (isHidden(entry.getKey()) != entry.getValue()) {
                reload();
                return;
            }
        }
    }

    public void reload() {
        // initBean stores the bean first, so pending edits are committed and the selected tab is
        // recorded, then restored after the rebuild.
        initBean(currentBean);
    }

    protected boolean isPropertyVisible(Property property) {
        return !isHidden(property);
    }

    /**
     * A row is hidden only when it has a discriminator and that discriminator rejects the row's
     * own value. The bean handed over is the style's bean for style-backed rows and the edited
     * bean otherwise.
     */
    private boolean isHidden(Property property) {
        Bean bean;
        if (property instanceof StyleBeanProperty) {
            bean = ((StyleBeanProperty)property).getStyle().getOrInstantiateBean();
        } else {
            bean = currentBean.getOrInstantiateBean();
        }
        VisibilityDiscriminator visibilityDiscriminator = getVisibilityDiscriminator(property);
        return visibilityDiscriminator != null && !visibilityDiscriminator.isVisible(bean, property.getValue());
    }

    private void updateProperty(Property property, BeanInfo beanInfo, boolean evaluateVisibility) {
        // Without a frame nothing is attached or hidden, so rows keep the children they were built
        // with.
        if (hasNoFrame()) {
            return;
        }

        String propertyName = property.getName();
        final Map<String,List<Property>> hiddenPropertyMap = propertyTable.getHiddenProperties();
        List<Property> hiddenProperties = hiddenPropertyMap.get(propertyName);
        // A row counts as a parent when it has children now, or when earlier calls left children
        // pooled for it in hiddenPropertyMap.
        boolean hasChildren = property.hasChildren() || hiddenProperties != null;
        if (hasChildren) {
            List<Property> allChildren = hiddenProperties;
            if (allChildren == null) {
                allChildren = new ArrayList<>();
                hiddenPropertyMap.put(propertyName, allChildren);
            }
            // The pool takes all current children, and the row is emptied. Every child is then
            // judged again, and the ones that pass are moved back out of the pool.
            allChildren.addAll(copyChildren(property));
            property.removeAllChildren();
            List<Property> visibleChildren = new ArrayList<>();
            for (Iterator<Property> it = allChildren.iterator(); it.hasNext();) {
                Property childProperty = it.next();
                Bean bean = currentBean.getOrInstantiateBean();
                if (property instanceof StyleBeanProperty) {
                    bean = ((StyleBeanProperty)property).getStyle().getOrInstantiateBean();
                }
                VisibilityDiscriminator disc = getVisibilityDiscriminator(childProperty);
                // Note that the child's discriminator is given the parent's value, not the child's
                // own. For a boolean parent "enabled" set to false, a child without a
                // discriminator stays pooled until "enabled" turns true.
                if (disc == null && (property.getType() == boolean.class || property.getType() == Boolean.class)) {
                    disc = booleanDiscriminator;
                }
                // A table override on the parent shows every child regardless of discriminators; a
                // visible child also drops any save hook set while it was hidden.
                if (propertyTable.hasOverride(property) || disc == null || disc.isVisible(bean, property.getValue())) {
                    visibleChildren.add(childProperty);
                    it.remove();
                    currentBean.unregisterSaveHook(childProperty.getName());
                } else {
                    // A hidden external-file child that still holds a file gets a save hook that
                    // nulls its value, but only when isClearable allows it for the parent; the
                    // file is dropped on save only if the child stays hidden.
                    if (childProperty.getType() == ExternalFile.class) {
                        if (childProperty.hasValue() && isClearable(property)) {
                            currentBean.registerSaveHook(childProperty.getName(), (Runnable)() -> childProperty.setValue(null));
                        }
                    }
                }
            }

            if (!visibleChildren.isEmpty()) {
                visibleChildren.sort(new PropertyComparator(beanInfo, propertyDescriptors));
                // During live edits the children go through the model so the table updates its
                // rows; on initial load no model exists yet, so they are attached to the row
                // directly.
                if (evaluateVisibility) {
                    propertyModel.setChildren(property, visibleChildren);
                } else {
                    property.addChildren(-1, visibleChildren);
                }
            }
            // Recursion applies the same pooling one level down, so grandchildren follow their own
            // parents' values.
            for (Property childProperty : visibleChildren) {
                updateProperty(childProperty, beanInfo, evaluateVisibility);
            }
        }
    }

    public boolean hasNoFrame() {
        return projectContext.getFrame() == null;
    }

    protected boolean isClearable(Property property) {
        return true;
    }

    /**
     * Inherited discriminators from nested-bean containers win over the descriptor's own
     * attribute.
     */
    public VisibilityDiscriminator getVisibilityDiscriminator(Property p) {
        VisibilityDiscriminator cachedDiscriminator = visibilityDiscriminators.get(p.getName());
        if (cachedDiscriminator != null) {
            return cachedDiscriminator;
        }
        return findVisibilityDiscriminator(p, propertyDescriptors);
    }

    /**
     * StyleProperty rows carry their own discriminator. Without a descriptor map, only
     * StyleBeanProperty rows can still be resolved, through a map built from their style's
     * BeanInfo; all others get null.
     */
    public static VisibilityDiscriminator findVisibilityDiscriminator(Property p, Map<String, PropertyDescriptor> alternativeDescriptors) {
        if (p instanceof StyleProperty) {
            return ((StyleProperty)p).getVisibilityDiscriminator();
        }

        Map<String, PropertyDescriptor> propertyDescriptors = alternativeDescriptors;
        if (propertyDescriptors == null) {
            if (!(p instanceof StyleBeanProperty)) {
                return null;
            }
            propertyDescriptors = mapDescriptorsByName(((StyleBeanProperty)p).getStyle().getBeanInfo());
        }

        PropertyDescriptor descriptor = findDescriptor(p.getName(), propertyDescriptors);
        return ObjectCopier.getAttribute(descriptor, "visibilityDiscriminator", null, VisibilityDiscriminator.class);
    }

    @NotNull
    private static Map<String, PropertyDescriptor> mapDescriptorsByName(BeanInfo beanInfo) {
        // Maps each property descriptor by its name, for rows that have no descriptor map of their
        // own.
        return Arrays.stream(beanInfo.getPropertyDescriptors()).collect(Collectors.toMap(FeatureDescriptor::getName, pd -> pd));
    }

    private List<Property> copyChildren(Property property) {
        // Iterating over a copy keeps the pool independent of the row's list, which
        // removeAllChildren empties right afterwards.
        return new ArrayList<>(property.getChildren());
    }

    /**
     * Launcher, component, file-set and style choices are built from the current project here,
     * which is why initBean runs this for every bean after setting currentBean.
     */
    protected void registerAllEditors() {
        registerStringEditors();
        registerFileEditors();
        // Each launcher context name gets its own choice list; only the service-launcher and the
        // any-launcher lists get the extra "other" entry.
        addLauncherChoice("launcher", filterLaunchers(allLaunchers), null);
        addLauncherChoice("nonServiceLauncher", filterLaunchers(nonServiceLaunchers), null);
        addLauncherChoice("serviceLauncher", filterLaunchers(serviceLaunchers), otherServiceExecutable);
        addLauncherChoice("launcherOrOther", filterLaunchers(allLaunchers), otherExecutable);
        addComponentProperty("component", filterComponents(allComponents));
        addComponentProperty("downloadableComponent", filterComponents(downloadableComponents));
        registerFileSetEditor();
        registerStringArrayEditors();
        registerColorEditors();
        registerStyleEditors();
        // Insets get a spinner editor by default and a chooser under the widget context.
        editorRegistry.registerEditor(Font.class, NullableFontCellEditor::new, EditorContext.DEFAULT_CONTEXT);
        editorRegistry.registerEditor(Insets.class, SpinnerInsetsCellEditor::new, EditorContext.DEFAULT_CONTEXT);
        editorRegistry.registerEditor(Insets.class, InsetsChooser::new, EditorRegistry.widgetContext);
    }

    private List<LauncherConfig> filterLaunchers(LauncherFilter filter) {
        // Keeps launchers in project order and returns a new list, so an empty project gives an
        // empty choice list with just the no-selection entry.
        List<LauncherConfig> allLaunchers = getProjectConfig().getLauncherSettings().getItems();
        List<LauncherConfig> result = new ArrayList<>();
        for (LauncherConfig launcher : allLaunchers) {
            if (filter.accept(launcher)) {
                result.add(launcher);
            }
        }
        return result;
    }

    public ProjectConfig getProjectConfig() {
        // Casts the edited bean's root, so it needs currentBean to be set and rooted in a
        // ProjectConfig.
        return (ProjectConfig) currentBean.getRoot();
    }

    private void addLauncherChoice(String name, List<LauncherConfig> filter, String otherItemLabel) {
        addChoiceProperty(name, filter, "[Select a launcher]", otherItemLabel);
    }

    private List<Component2> filterComponents(ComponentFilter filter) {
        // Only tree items that are Component2 instances are offered; other items in the component
        // list are skipped before the filter is asked.
        List<com.install4j.config.tree.TreeItem> allComponents = getProjectConfig().getFileSettings().getAllComponents();
        List<Component2> result = new ArrayList<>();
        for (com.install4j.config.tree.TreeItem item : allComponents) {
            if (item instanceof Component2 component && filter.accept(component)) {
                result.add(component);
            }
        }
        return result;
    }

    private void addComponentProperty(String name, List<Component2> filter) {
        addChoiceProperty(name, filter, "[Select an installation component]");
    }

    private void registerFileSetEditor() {
        // The file-set choice is registered under filesetEditor's context name, with "Default file
        // set" as the no-selection label.
        ProjectConfig projectConfig = (ProjectConfig)getBean().getRoot();
        List<? extends ConfigItem> fileSets = projectConfig.getFileSettings().getFileSets();
        addChoiceProperty(filesetEditor.getName(), fileSets, "Default file set");
    }

    private void registerStringArrayEditors() {
        // String arrays in the properties context get a list editor and a label renderer, both
        // bound to this panel.
        editorRegistry.registerEditor(String[].class, ()->new PropertyListCellEditor(this), propertiesEditor);
        editorRegistry.registerRenderer(String[].class, new PropertyLabelRenderer(this), propertiesEditor);
    }

    private void registerColorEditors() {
        editorRegistry.registerEditor(Color.class, ColorEditorCell::new, EditorContext.DEFAULT_CONTEXT);
        editorRegistry.registerRenderer(Color.class, new ColorCellRenderer(), EditorContext.DEFAULT_CONTEXT);
    }

    private void registerStyleEditors() {
        // The style that a subclass names through getExcludedStyle is taken out of the choices;
        // the base class excludes none.
        List<StyleConfig> styles = getProjectConfig().getInstallerGuiConfig().getAllStyles();
        StyleConfig excludedStyle = getExcludedStyle();
        if (excludedStyle != null) {
            styles.remove(excludedStyle);
        }
        addChoiceProperty("style", styles, "[Select a style]");
    }

    protected StyleConfig getExcludedStyle() {
        return null;
    }

    protected void addChoiceProperty(String name, List<? extends ConfigItem> choices, String noSelectionLabel) {
        addChoiceProperty(name, choices, noSelectionLabel, null);
    }

    protected void addChoiceProperty(String name, List<? extends ConfigItem> choices, String noSelectionLabel, String otherItemLabel) {
        // Insertion order is display order: the "" key first for no selection, then each item's
        // id, then an optional null key. A duplicate id overwrites the earlier label but keeps its
        // position. Example: launchers with ids "a" and "b" plus an other label give the keys "",
        // "a", "b", null.
        final LinkedHashMap<String,String> values = new LinkedHashMap<>();
        values.put("", noSelectionLabel);
        for (ConfigItem item : choices) {
            final String id = item.getId();
            String displayedValue;
            // Bean configs get the styled display name from getDisplayName. Items that supply a
            // styled label use it as is, and everything else has its configured name escaped for
            // the styled label.
            if (item instanceof BeanConfig) {
                displayedValue = getDisplayName((BeanConfig)item, true);
            } else if (item instanceof StyledLabelUtil.StyledLabelSource) {
                displayedValue = ((StyledLabelUtil.StyledLabelSource)item).getStyledLabel();
            } else {
                displayedValue = StyledLabelUtil.escape(item.getConfiguredName(false));
            }
            values.put(id, displayedValue);
        }
        if (otherItemLabel != null) {
            values.put(null, otherItemLabel);
        }
        // The choice list becomes an enum editor whose context name equals the choice name, e.g.
        // "launcher".
        registerEnumEditor(name, values, TextValueMapper.IDENTITY);
    }

    protected void registerEnumEditor(String contextName, LinkedHashMap<String, String> values, TextValueMapper textValueMapper) {
        // The map keys become the String values the property stores, and the map values become the
        // labels shown for them.
        EnumConverter converter = new EnumConverter(contextName, String.class, values.keySet().toArray(new String[0]),
                values.values().toArray(new String[0]));
        registerEnumConverter(textValueMapper, converter);
    }

    protected String getDisplayName(BeanConfig item, boolean html) {
        // A configured name wins. Otherwise the type's display name is used, followed by "[ID x]"
        // when the global show-ids setting is on; in HTML mode that ID part is wrapped in a styled
        // segment.
        String displayName = item.getConfiguredName(false);
        if (displayName.isEmpty()) {
            StringBuilder result = new StringBuilder();
            result.append(item.getTypeDisplayName());
            if (GlobalSettings.getInstance().isShowIds()) {
                result.append(" ");
                if (html) {
                    result.append("{");
                }
                result.append("[ID ").append(StyledLabelUtil.escape(item.getDisplayedId()));
                result.append("]");
                if (html) {
                    result.append(":f:(128,128,128)}");
                }
            }
            return result.toString();
        }
        return displayName;
    }

    private void registerFileEditors() {
        // Each File editor is keyed by a content-type option, and each factory creates a fresh
        // file-chooser handler bound to the current frame and owner window.
        editorRegistry.registerEditor(File.class, ()->new FileCellEditor(projectContext, new FileChooserHandler(projectContext.getFrame(), projectContext.getOwnerWindow())), ContentTypeOption.OTHER);
        editorRegistry.registerEditor(File.class, ()->new FileChooserCellEditor(projectContext, new FileChooserHandler(projectContext.getFrame(), projectContext.getOwnerWindow()), projectContext.getFrame(), projectContext, EditorType.TEXT), ContentTypeOption.TEXT);
        editorRegistry.registerEditor(File.class, ()->new FileChooserCellEditor(projectContext, new FileChooserHandler(projectContext.getFrame(), projectContext.getOwnerWindow()), projectContext.getFrame(), projectContext, EditorType.HTML), ContentTypeOption.HTML);
        editorRegistry.registerEditor(LocalizedExternalFile.class, ()->new LocalizedFileCellEditor(projectContext), EditorContext.DEFAULT_CONTEXT);
        // Registered globally with the converter manager rather than in editorRegistry;
        // configureEditor gives external-file rows this same converter context.
        ObjectConverterManager.registerConverter(File.class, new FileObjectConverter(), EditorRegistry.externalFileContext);
        editorRegistry.registerEditor(File[].class, ()->new FileDialogCache(projectContext), ContentTypeOption.OTHER);
        editorRegistry.registerEditor(BorderSides.class, BorderSidesCellEditor::new, EditorContext.DEFAULT_CONTEXT);
    }

    private void registerStringEditors() {
        // Plain strings get a text field. The other String contexts pick multiline, HTML, rich
        // text, variable-name and environment-variable editors; the two extra boolean-flagged text
        // fields differ only in their last argument.
        editorRegistry.registerEditor(String.class, ()->new TextFieldCellEditor2(projectContext), EditorContext.DEFAULT_CONTEXT);
        editorRegistry.registerEditor(String.class, ()->new TextFieldCellEditor2(String.class, projectContext, false, true, false), noInstallerVariablesEditor);
        editorRegistry.registerEditor(String.class, ()->new ObjectEditorCellEditor(projectContext), EditorRegistry.multilineContext);
        editorRegistry.registerEditor(String.class, ()->new ConverterlessPropertyEditor(projectContext), EditorRegistry.htmlContext);
        editorRegistry.registerEditor(String.class, ()->new ScriptEditorCellEditor(projectContext), EditorRegistry.richTextContext);
        editorRegistry.registerEditor(String.class, ()->new InstallerVariableEditor(projectContext), variableNameEditor);
        editorRegistry.registerEditor(String.class, ()->new TextFieldCellEditor2(String.class, projectContext, false, true, true), environmentVariableEditor);
        editorRegistry.registerEditor(String[].class, ()->new MultilineStringCellEditor(projectContext), EditorContext.DEFAULT_CONTEXT);
        editorRegistry.registerEditor(String[].class, ()->new MultilineStringCellEditor(projectContext), variableNameEditor);
        editorRegistry.registerEditor(ScriptProperty.class, ()->new ScriptEditorCellEditor(projectContext), EditorRegistry.richTextContext);
        editorRegistry.registerRenderer(ActionList.class, new ActionListPropertyEditor(this), beanEditorContext);
        editorRegistry.registerEditor(ActionList.class, ()->new ListValueEditor(projectContext, this), beanEditorContext);
        // String-to-String maps are edited through a converter that names MapCustomizer as its
        // property customizer.
        MapPropertyConverter converter = new MapPropertyConverter("defaultConverterContext", MapCustomizer.class);
        editorRegistry.registerEditor(LinkedHashMap.class, ()->new ConverterPropertyEditor(projectContext, converter), stringToStringMapEditor);
    }

    public EditorContext getEnumContext(Class<?> enumType) {
        // Labels are the constants' toString values under the shared "defaultEnumContext" name,
        // which getContextForType gives to enum rows that have no context attribute.
        return createEnumContext(enumType, enumType.getEnumConstants(), null);
    }

    protected EditorContext createEnumContext(Class<?> enumType, Object[] values, TextValueMapper textValueMapper) {
        // Labels line up index by index with values, e.g. constants {LEFT, RIGHT} give the labels
        // "LEFT" and "RIGHT".
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = values[i].toString();
        }
        EnumConverter converter = new EnumConverter("defaultEnumContext", enumType, values, labels);
        return registerEnumConverter(textValueMapper, converter);
    }

    private EditorContext registerEnumConverter(TextValueMapper textValueMapper, EnumConverter converter) {
        // The context is named after the converter, so any row whose editor context carries that
        // name finds this renderer and editor; the editor is created per request, the renderer is
        // shared.
        EditorContext editorContext = new EditorContext(converter.getName());
        EnumIconTableRenderer renderer = new EnumIconTableRenderer(converter, textValueMapper);
        editorRegistry.registerRenderer(converter.getType(), renderer, editorContext);
        editorRegistry.registerEditor(converter.getType(), ()->new EnumIconCellEditor(converter, textValueMapper), editorContext);
        return editorContext;
    }

    private void applyCustomizer(BeanInfo beanInfo) {
        // Without a frame no customizer is created, so only property rows and comments show.
        if (hasNoFrame()) {
            return;
        }

        Class<?> customizerClass = beanInfo.getBeanDescriptor().getCustomizerClass();
        if (customizerClass == null) {
            return;
        }
        try {
            customizer = getCustomizer(customizerClass);
            JComponent customizerComponent = (JComponent) customizer;
            // With the default BEFORE_PROPERTIES placement the properties tab is dropped here and
            // added back after the customizer tabs, so the customizer comes first; any other
            // placement leaves the properties tab in front.
            CustomizerPlacement placement = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "customizerPlacement", CustomizerPlacement.BEFORE_PROPERTIES, CustomizerPlacement.class);
            if (placement == CustomizerPlacement.BEFORE_PROPERTIES) {
                tabSelector.removeAllViews();
            }
            Icon icon = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "customizerIcon", customizerIcon, Icon.class);
            // A tabbed customizer becomes one view per tab, each keeping the tab's own icon when
            // it has one and falling back to the descriptor's icon; the views are recorded so
            // addCustomizerTabs can give them back.
            if (customizerComponent instanceof JTabbedPane) {
                final JTabbedPane tabbedPane = (JTabbedPane)customizerComponent;
                for (int i=0; i<tabbedPane.getTabCount(); i++) {
                    final JComponent component = (JComponent)tabbedPane.getComponentAt(i);
                    applyPanelBorder(component);
                    if ( !isOpaqueAllowed() )
                        component.setOpaque(false);
                    Icon tabIcon = tabbedPane.getIconAt(i);
                    if (tabIcon == null) {
                        tabIcon = icon;
                    }
                    TabEntry tabEntry = addTab(tabbedPane.getTitleAt(i), tabIcon, component);

                    tabEntries.add(tabEntry);
                }
            } else {
                applyPanelBorder(customizerComponent);
                // A customizer that is not tabbed becomes a single view titled by its component
                // name.
                addTab(customizerComponent.getName(), icon, customizerComponent);
            }
            if (placement == CustomizerPlacement.BEFORE_PROPERTIES) {
                addPropertiesTab();
            }
            // Subscribed only when setup succeeds; initBean unsubscribes before the next bean.
            customizer.addPropertyChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyPanelBorder(JComponent component) {
        // Applies a compound border, the scroll pane's standard border around 7-pixel padding,
        // through BalloonUtils' scroll-pane handling.
        BalloonUtils.applyToScrollPane(component, (inner)->inner.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("ScrollPane.border"), BorderUtils.createEmptyBorder(7, 7, 7, 7))));
    }

    @NotNull
    private Customizer getCustomizer(Class<?> customizerClass) throws Exception {
        // The parent window is set only when the customizer is first created, so a cached one
        // keeps the frame from that time.
        Customizer customizer = customizers.get(customizerClass);
        if (customizer == null) {
            customizer = instantiateCustomizer(customizerClass);

            if (customizer instanceof CustomizerCallback) {
                ((CustomizerCallback)customizer).setParentWindow(projectContext.getFrame());
            }

            customizers.put(customizerClass, customizer);
        }
        return customizer;
    }

    @NotNull
    private Customizer instantiateCustomizer(Class<?> customizerClass) throws Exception {
        // The constructor taking the editor panel is tried first. Any exception from that path,
        // including one thrown inside the constructor, falls back to the no-argument constructor.
        try {
            Constructor<?> constructor = customizerClass.getDeclaredConstructor(ElementEditorPanel.class);

            return  (Customizer) constructor.newInstance(projectContext);
        } catch (Exception e) {
            return (Customizer) customizerClass.getDeclaredConstructor().newInstance();
        }
    }

    protected BeanInfo collectProperties(BeanConfig beanConfig, List<Property> properties, Map<Property, Boolean> visibilityCache, Predicate<PropertyDescriptor> isActionListKeyed) {
        // Introspects the instance that the config holds or creates.
        return collectProperties(beanConfig, beanConfig.getOrInstantiateBean(), properties, visibilityCache, isActionListKeyed);
    }

    protected BeanInfo collectProperties(BeanConfig beanConfig, Object bean, List<Property> properties, Map<Property, Boolean> visibilityCache, Predicate<PropertyDescriptor> isActionListKeyed) {
        BeanInfo beanInfo = null;
        try {
            // Results are gathered per runtime class of the bean, so a subclass instance is
            // described by its own BeanInfo.
            beanInfo = Introspector.getBeanInfo(bean.getClass());
            List<Property> allProperties = buildPropertyList(beanConfig, bean, visibilityCache, beanInfo, "", null);
            // Cleared only after buildPropertyList, then refilled below for top-level rows.
            visibilityCache.clear();
            for (Property property : allProperties) {
                // Each non-flat enum type gets its default enum editor registered here, before the
                // rows are configured.
                if (property.getType().isEnum() && !isFlatType(property.getType())) {
                    getEnumContext(property.getType());
                }
                String bareName = property.getName();
                PropertyDescriptor pd = findDescriptor(property.getName(), propertyDescriptors);
                // Rows with action-list keys or excluded by the subclass are dropped before any
                // visibility or parent handling.
                if (pd != null && (isActionListKeyed.test(pd) || isExcludedProperty(pd))) {
                    continue;
                }
                String parentName = getParentProperty(bareName, pd);
                boolean isAttached = parentName != null;
                // Only top-level rows are checked here; rows with a parent stay and are hidden or
                // shown later by updateProperty.
                if (!isAttached) {
                    // hidden top-level properties are skipped, their state is remembered to detect visibility changes
                    if (!isPropertyVisible(property)) {
                        visibilityCache.put(property, true);
                        continue;
                    } else {
                        visibilityCache.put(property, false);
                    }
                }
                // A row with the same name already in the output is replaced, so the last row
                // built for a name wins.
                for (Iterator<Property> it = properties.iterator(); it.hasNext();) {
                    Property existing = it.next();
                    if (existing.getName().equals(bareName)) {
                        it.remove();
                        break;
                    }
                }
                // Rows whose parent exists go under it, or under a category of it, whatever their
                // editable flag; top-level rows are kept only when editable.
                if (!attachToCategory(property, allProperties) && property.isEditable()) {
                    properties.add(property);
                }
            }
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
        return beanInfo;
    }

    @Nullable
    private String getParentProperty(final String bareName, PropertyDescriptor pd) {
        String parentName = parentProperties.get(bareName);
        if (parentName != null) {
            return parentName;
        }
        return ObjectCopier.getAttribute(pd, "parentProperty", null, String.class);
    }

    @NotNull
    private List<Property> buildPropertyList(final BeanConfig beanConfig, final Object bean, Map<Property, Boolean> visibilityCache, final BeanInfo beanInfo, final String visibilityPrefix, String nestedParentProperty) throws IntrospectionException {
        // Raw rows come from ConfigBeanIntrospector; each name is then bound to its descriptor
        // before nested beans are expanded.
        final List<Property> rawProperties = new ConfigBeanIntrospector(beanConfig, bean.getClass(), beanInfo).createPropertyList(bean);
        List<Property> allProperties = new ArrayList<>();
        final PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        for (Property property : rawProperties) {
            // Inside a nested bean, style rows are copied and renamed with the container prefix,
            // e.g. "font" in container "header" becomes "header#font". Other nested rows keep
            // their bare names, so identical names from different containers collide.
            if (property instanceof StyleBeanProperty && !visibilityPrefix.isEmpty()) {
                String bareName = visibilityPrefix+property.getName();
                StyleBeanProperty styleBeanProperty = ((StyleBeanProperty)property).copy();
                styleBeanProperty.setName(bareName);
                allProperties.add(styleBeanProperty);
                propertyDescriptors.put(styleBeanProperty.getName(), styleBeanProperty.getPropertyDescriptor());
            } else {
                propertyDescriptors.put(property.getName(), findDescriptor(property.getName(), descriptors));
                allProperties.add(property);
            }
        }
        // Expansion must come after the descriptor binding, since it reads the nestedBean
        // attribute from propertyDescriptors.
        allProperties = expandNestedBeans(allProperties, beanConfig, visibilityCache, nestedParentProperty);
        applyDescriptors(allProperties, beanInfo);
        // Enumeration mappers and converters of this BeanInfo are registered on each call, nested
        // beans included.
        registerEnumerationMappers(beanInfo);
        registerConverters(beanInfo);
        return allProperties;
    }

    private List<Property> expandNestedBeans(List<Property> flatProperties, final BeanConfig beanConfig, Map<Property, Boolean> visibilityCache, String nestedParentProperty) throws IntrospectionException {
        List<Property> allProperties = new ArrayList<>();
        for (Property property : flatProperties) {
            PropertyDescriptor pd = findDescriptor(property.getName(), propertyDescriptors);
            // A nestedBean row is replaced by its nested rows; the container row itself is never
            // returned.
            if (ObjectCopier.getAttribute(pd, "nestedBean", false, Boolean.class)) {
                String nestedParentName = getNestedParent(pd, nestedParentProperty);
                VisibilityDiscriminator parentDisc = ObjectCopier.getAttribute(pd, "visibilityDiscriminator", null, VisibilityDiscriminator.class);
                Object nestedBean = property.getValue();
                // A container whose value is null disappears along with its nested rows.
                if (nestedBean != null) {
                    List<Property> nestedProperties = buildPropertyList(beanConfig, nestedBean, visibilityCache, Introspector.getBeanInfo(nestedBean.getClass()), property.getName()+"#", nestedParentName);
                    List<Property> filtered = new ArrayList<>();
                    // Without a nestedBeanPropertyFilter every nested row with a descriptor is
                    // kept.
                    PropertyFilter nestedBeanPropertyFilter = ObjectCopier.getAttribute(pd, "nestedBeanPropertyFilter", (PropertyFilter)(name)->true, PropertyFilter.class);
                    for (Property nestedProperty : nestedProperties) {
                        PropertyDescriptor nestedPd = findDescriptor(nestedProperty.getName(), propertyDescriptors);
                        if (nestedPd != null && nestedBeanPropertyFilter.isPropertyIncluded(nestedPd.getName())) {
                            filtered.add(nestedProperty);
                            String parentProperty = ObjectCopier.getAttribute(nestedPd, "parentProperty", null, String.class);
                            String nestedPropertyParentName;
                            // A nested parentProperty is made relative to the container, e.g.
                            // container "opts" with "parentProperty" "mode" gives "opts#mode".
                            // Without it, the container's parent, or the inherited one, is used.
                            if (parentProperty != null) {
                                nestedPropertyParentName = property.getName() + "#" + parentProperty;
                            } else {
                                nestedPropertyParentName = nestedParentName;
                            }
                            if (nestedPropertyParentName != null) {
                                // putIfAbsent keeps the first parent recorded for a name, so a
                                // deeper or later bean cannot move an already placed row.
                                parentProperties.putIfAbsent(nestedProperty.getName(), nestedPropertyParentName);
                            }
                            VisibilityDiscriminator disc = ObjectCopier.getAttribute(findDescriptor(nestedProperty.getName(), propertyDescriptors), "visibilityDiscriminator", null, VisibilityDiscriminator.class);
                            // The container's discriminator carries over only to nested rows that
                            // have none of their own.
                            if (parentDisc != null && disc == null) {
                                visibilityDiscriminators.putIfAbsent(nestedProperty.getName(), parentDisc);
                            }
                        }
                    }
                    String nestedBeanCategory = ObjectCopier.getAttribute(pd, "nestedBeanCategory", null, String.class);
                    if (nestedBeanCategory != null) {
                        for (Property f : filtered) {
                            // All kept nested rows share the container's category unless an
                            // earlier container already set one for that name.
                            nestedCategories.putIfAbsent(f.getName(), nestedBeanCategory);
                        }
                    }
                    allProperties.addAll(filtered);
                }
            } else {
                allProperties.add(property);
            }
        }
        return allProperties;
    }

    @Nullable
    private String getNestedParent(PropertyDescriptor nestedContainer, String defaultValue) {
        String parentProperty = ObjectCopier.getAttribute(nestedContainer, "parentProperty", null, String.class);
        if (parentProperty != null) {
            return parentProperty;
        }
        return defaultValue;
    }

    protected boolean isFlatType(Class<?> type) {
        // These two enum types are left out of default enum context registration in
        // collectProperties.
        return type == Anchor.class || type == AxisType.class;
    }

    private boolean attachToCategory(Property property, List allProperties) {
        String bareName = property.getName();
        PropertyDescriptor pd = findDescriptor(bareName, propertyDescriptors);
        // Returns false when there is no parent name or no row of that name, and the caller then
        // treats the row as top level.
        String parentName = getParentProperty(bareName, pd);
        if (parentName == null) {
            return false;
        }
        for (Property otherProperty : (List<Property>)allProperties) {
            if (otherProperty.getName().equals(parentName)) {
                // The category is read from this row's own descriptor, so sibling rows can land in
                // different categories under one parent.
                String categoryName = ObjectCopier.getAttribute(pd, "propertyCategory", null, String.class);
                getOrCreateCategory(otherProperty, categoryName).addChild(property);
                return true;
            }
        }
        return false;
    }

    protected Property getOrCreateCategory(Property parentProperty, String categoryName) {
        // A null category attaches the row straight to the parent.
        if (categoryName == null) {
            return parentProperty;
        }

        List children = parentProperty.getChildren();
        if (children != null) {
            for (Property child : (List<Property>)children) {
                if (child instanceof CategoryProperty) {
                    if (child.getName().equals(categoryName)) {
                        return child;
                    }
                }
            }
        }

        // A category child is created once per name and reused by later rows.
        CategoryProperty category = new CategoryProperty(categoryName);
        parentProperty.addChild(category);

        return category;
    }

    protected boolean isActionListKeyed(PropertyDescriptor pd) {
        // By default a row counts as action-list keyed exactly when its descriptor has action-list
        // keys; subclasses can override this.
        return hasActionListKeys(pd);
    }

    protected boolean hasActionListKeys(PropertyDescriptor pd) {
        return ObjectCopier.getAttribute(pd, "actionListShownKeys", null, String[].class) != null;
    }

    protected void onPropertiesLoaded(List<Property> allProperties) {
    }

    private void applyCollapsedCategories(BeanInfo beanInfo) {
        String[] categories = null;
        if (beanInfo != null) {
            // Without a BeanInfo, null is passed, and the table gets no collapsed categories from
            // the descriptor.
            categories = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "collapsedPropertyCategories", null, String[].class);
        }
        propertyTable.setCollapsedCategories(categories);
    }

    private void applyDescriptors(List allProperties, BeanInfo beanInfo) {
        for (Object obj : allProperties) {
            Property property = (Property)obj;
            // Rows without a descriptor keep their defaults and get no category or editor context.
            PropertyDescriptor pd = findDescriptor(property.getName(), propertyDescriptors);
            if (pd != null) {
                configureEditor(property, pd, beanInfo);
            }
        }
    }

    private void configureEditor(Property property, PropertyDescriptor pd, BeanInfo beanInfo) {
        property.setCategory(getCategory(pd, property));
        final String ug = ObjectCopier.getStringAttribute(pd, "context", (String)null);
        final String emptyMessage = ObjectCopier.getAttribute(pd, "emptyMessage", "", String.class);
        final String[] suggestedValues = ObjectCopier.getAttribute(pd, "suggestedValues", null, String[].class);
        final Class<?> type = property.getType();
        // The context attribute becomes the usage group, which may be replaced for enums and
        // mapped enumeration types.
        String usageGroup = getContextForType(ug, type, beanInfo);
        // File-like rows get a content-type option built from the descriptor: selection mode
        // (files only by default), filter name and suffixes, content type, whether installer
        // variables are offered, and a storage mode.
        if (File.class.isAssignableFrom(type) || LocalizedExternalFile.class.isAssignableFrom(type) || File[].class.isAssignableFrom(type)) {
            FileSelectionMode selectionMode = ObjectCopier.getAttribute(pd, "selectionMode", FileSelectionMode.FILES_ONLY, FileSelectionMode.class);
            String filterName = ObjectCopier.getStringAttribute(pd, "filterName", "All files");
            String[] patterns = ObjectCopier.getAttribute(pd, "suffixes", FileChooserButtons.ALL_FILES_PATTERNS, String[].class);
            // Only the external-file types are stored externally; a plain File or File[] is always
            // INTERNAL, and "externalOrInternal" widens external rows to either mode.
            final boolean external = type == ExternalFile.class || type == LocalizedExternalFile.class;
            // Installer variables are offered unless the usage group is exactly
            // "noInstallerVariables".
            boolean showInstallerVariables = !"noInstallerVariables".equals(usageGroup);
            FileStorageMode storageMode;
            if (external) {
                if ("externalOrInternal".equals(usageGroup)) {
                    storageMode = FileStorageMode.INTERNAL_OR_EXTERNAL;
                } else {
                    storageMode = FileStorageMode.EXTERNAL;
                }
            } else {
                storageMode = FileStorageMode.INTERNAL;
            }
            FileContentType fileContentType = ObjectCopier.getAttribute(pd, "fileContentType", FileContentType.OTHER, FileContentType.class);
            property.setEditorContext(new ContentTypeOption(storageMode, selectionMode.getJFileChooserMode(), filterName, patterns, fileContentType, showInstallerVariables, emptyMessage));
            if (external) {
                // Pairs external rows with the file converter registered under externalFileContext
                // in registerFileEditors.
                property.setConverterContext(EditorRegistry.externalFileContext);
            }
        } else if (ScriptProperty.class.isAssignableFrom(type)) {
            Class<?> returnType = ObjectCopier.getAttribute(pd, "returnType", null, Class.class);
            ScriptParameter[] scriptParameters = ObjectCopier.getAttribute(pd, "scriptParameters", null, ScriptParameter[].class);
            property.setEditorContext(new ScriptEditorContext(returnType, scriptParameters));
        } else if (ActionList.class.isAssignableFrom(type)) {
            // Action lists carry the allowed action types, their keys and extra script parameters;
            // elevation stays configurable unless the descriptor turns it off.
            Class<?>[] allowedTypes = ObjectCopier.getAttribute(pd, "allowedActions", null, Class[].class);
            String[] actionKeys = ObjectCopier.getAttribute(pd, "actionsKeys", new String[0], String[].class);
            ScriptParameter[] scriptParameters = ObjectCopier.getAttribute(pd, "extraScriptParameters", new ScriptParameter[0], ScriptParameter[].class);
            boolean supportsElevation = ObjectCopier.getBooleanAttribute(pd, "configurableElevationType", true);
            property.setEditorContext(new ActionListContext(allowedTypes, actionKeys, scriptParameters, supportsElevation));
        } else if (usageGroup != null) {
            // Dates with the "dateTime" group use the date-time converter and editor contexts; any
            // other group becomes an auto-completion context with suggestions and the empty
            // message.
            if (type == Date.class && usageGroup.equals("dateTime")) {
                property.setConverterContext(DateConverter.DATETIME_CONTEXT);
                property.setEditorContext(DateCellEditor.DATETIME_CONTEXT);
            } else {
                property.setEditorContext(new AutoCompletionEditorContext(usageGroup, emptyMessage, suggestedValues));
                // String arrays get no converter context from the group; every other type gets one
                // named after it.
                if (type != String[].class) {
                    property.setConverterContext(new ConverterContext(usageGroup));
                }
            }
        } else {
            property.setEditorContext(new AutoCompletionEditorContext(emptyMessage, suggestedValues));
        }
    }

    @NotNull
    protected String getCategory(PropertyDescriptor pd, Property property) {
        // Categories forced by a nested container win, then the descriptor's propertyCategory,
        // then "Configuration".
        String usageGroup = nestedCategories.get(property.getName());
        if (usageGroup != null) {
            return usageGroup;
        }
        usageGroup = ObjectCopier.getStringAttribute(pd, "propertyCategory", (String)null);
        if (usageGroup == null) {
            usageGroup = "Configuration";
        }
        return usageGroup;
    }

    private String getContextForType(String ug, Class<?> type, BeanInfo beanInfo) {
        // An enum row without a context attribute gets the shared default enum context. Otherwise
        // a DefaultEnumerationMapper for exactly this type supplies its own context, and every
        // other row keeps its attribute, possibly null.
        if (type.isEnum() && ug == null) {
            return "defaultEnumContext";
        }
        EnumerationMapper[] enumerationMappers = getEnumerationMappers(beanInfo);
        if (enumerationMappers == null) {
            return ug;
        }
        for (EnumerationMapper enumerationMapper : enumerationMappers) {
            final Class<?> enumerationClass = enumerationMapper.getEnumerationClass();
            if (enumerationMapper instanceof DefaultEnumerationMapper && enumerationClass == type) {
                return enumerationMapper.getContext();
            }
        }
        return ug;
    }

    private void registerEnumerationMappers(BeanInfo beanInfo) {
        // A BeanInfo without the enumerationMapper attribute registers nothing.
        EnumerationMapper[] enumerationMappers = getEnumerationMappers(beanInfo);
        if (enumerationMappers == null) {
            return;
        }
        for (EnumerationMapper enumerationMapper : enumerationMappers) {
            editorRegistry.registerEnumeration(enumerationMapper);
        }
    }

    private EnumerationMapper[] getEnumerationMappers(BeanInfo beanInfo) {
        return ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "enumerationMapper", null, EnumerationMapper[].class);
    }

    private void registerConverters(BeanInfo beanInfo) {
        PropertyConverter[] propertyConverters = getPropertyConverters(beanInfo);
        if (propertyConverters == null) {
            return;
        }
        for (PropertyConverter propertyConverter : propertyConverters) {
            registerConverter(propertyConverter);
        }
    }

    private PropertyConverter[] getPropertyConverters(BeanInfo beanInfo) {
        return ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "propertyConverters", null, PropertyConverter[].class);
    }

    protected void registerConverter(final PropertyConverter propertyConverter) {
        // "defaultConverterContext" maps to the default context, so that converter replaces the
        // type's plain renderer and editor; any other name gets its own context.
        String context = propertyConverter.getContext();
        EditorContext editorContext;
        if (context.equals("defaultConverterContext")) {
            editorContext = EditorContext.DEFAULT_CONTEXT;
        } else {
            editorContext = new EditorContext(context);
        }
        Class<?> propertyClass = propertyConverter.getPropertyClass();
        editorRegistry.registerRenderer(propertyClass, new PropertyConverterCellRenderer(propertyConverter), editorContext);
        // A converter with a property customizer gets the dialog-style editor, one that supports
        // fromString gets a text field, and one with neither gets only the renderer.
        if (propertyConverter.getPropertyCustomizerClass() != null) {
            editorRegistry.registerEditor(propertyClass, ()->new ConverterPropertyEditor(projectContext, propertyConverter), editorContext);
        } else if (propertyConverter.supportsFromString()) {
            editorRegistry.registerEditor(propertyClass, ()->new TextFieldCellEditor(propertyClass), editorContext);
        }
    }

    protected Property findProperty(String bareName) {
        // Matches on the last dotted segment against each row the model reports, returning the
        // first hit or null.
        bareName = simpleName(bareName);
        int rowCount = propertyModel.getRowCount();
        for (int i=0; i<rowCount; i++) {
            Property property = propertyModel.getPropertyAt(i);
            if (property != null && property.getName().equals(bareName)) {
                return property;
            }
        }
        return null;
    }

    public void selectTab(String id) {
        if (id==null) { return; }
        if (tabSelector.containsView(id)) {
            tabSelector.selectView(id);
        }
    }

    public void onPropertyChanged(Property p) {
    }

    public int getTabCount() {
        return tabSelector.getTabCount();
    }

    public int getSelectedTabIndex() {
        return tabSelector.getSelectedIndex();
    }

    public void selectTabAt(int tabIndex) {
        // An index past the last view is ignored.
        if (tabSelector.getViewCount()>tabIndex ) {
            tabSelector.selectView(tabIndex);
        }
    }

    public String formatValue(String propertyName, Object propertyValue) {
        // Returns null for a null name, an unknown name, a missing converter, or a value the
        // converter cannot format.
        if (propertyName==null) { return null; }
        Property property = null;
        for (Property existingProperty : getProperties()) {
            if (propertyName.equals(existingProperty.getName())) {
                property = existingProperty;
                break;
            }
        }
        if (property==null) {
            return null;
        }
        ConverterContext converterContext = property.getConverterContext();
        final CellEditor cellEditor = property.getCellEditor();
        ObjectConverter c = null;
        // The converter of the row's context-sensitive editor wins; the converter manager is asked
        // by type and converter context only when the editor has none.
        if (cellEditor instanceof ContextSensitiveCellEditor) {
            c = ((ContextSensitiveCellEditor)cellEditor).getConverter();
        }
        if (c == null) {
            c = ObjectConverterManager.getConverter(property.getType(), converterContext);
        }
        if (c==null) {
            return null;
        }
        if (!c.supportToString(propertyValue, converterContext))
            return null;
        return c.toString(propertyValue, converterContext);
    }

    public String getPropertyDisplayName(String propertyName) {
        // Returns the display name of the first row with that exact name, or null when none
        // matches.
        for (Property existingProperty : getProperties()) {
            if (propertyName.equals(existingProperty.getName())) {
                return existingProperty.getDisplayName();
            }
        }
        return null;
    }

    public Class getPropertyType(String propertyName) {
        if (propertyName==null) { return null; }
        for (Property existingProperty : getProperties()) {
            if (propertyName.equals(existingProperty.getName())) {
                Class type = existingProperty.getType();
                // A row without a declared type reports its value's runtime class, or null when
                // the value is null too.
                if (type == null) {
                    Object propertyValue = existingProperty.getValue();
                    if (propertyValue != null) {
                        return propertyValue.getClass();
                    }
                }
                return type;
            }
        }
        return null;
    }

    public void refreshComments(boolean focusComment) {
        // Selects the comments tab by title; nothing changes when the bean has no comment tab.
        selectTab(commentsTitle);
        if (focusComment) {
            commentsPanel.focusComment();
        }
    }

    public void refresh() {
        reload();
    }

    public boolean navigateTo(List<TreeItem> path) {
        // A property head selects and focuses that row, and a longer path opens the editor in the
        // second column. A list editor is handed the rest of the path, taken from the caller's
        // list by removing its head. A comment head shows the comments but still returns false.
        if (!path.isEmpty()) {
            TreeItem item = path.get(0);
            if ( item instanceof PropertyItem) {
                selectProperty(((PropertyItem)item).getName());
                propertyTable.requestFocus();
                if (path.size() > 1) {
                    propertyTable.editCellAt(propertyTable.getSelectedRow(), 1);
                    TableCellEditor cellEditor = propertyTable.getCellEditor();
                    if (cellEditor instanceof ListValueEditor) {
                        path.remove(0);
                        ((ListValueEditor)cellEditor).setPendingItems(path);
                    }
                }
                return true;
            } else if (item instanceof CommentItem) {
                refreshComments(true);
            }
        }
        return false;
    }

    protected String getWidgetStyleLabel(String id) {
        // Falls back to a readable marker that names the ID when no widget style has it.
        WidgetStyleConfig widgetStyleRoot = getProjectConfig().getInstallerGuiConfig().findWidgetStyleById(id);
        if (widgetStyleRoot != null) {
            return getDisplayName(widgetStyleRoot, false);
        }
        return "<unknown widget style ID " + id + ">";
    }

    private interface LauncherFilter {
        boolean accept(LauncherConfig config);
    }

    /** True for properties of the bean that the panel does not show. */
    protected boolean isExcludedProperty(PropertyDescriptor propertyDescriptor) {
        return false;
    }

    /** Called when the tab showing the given component is refreshed. */
    protected void refreshPanel(JComponent tabPanel) {
    }

    protected TabEntry addTab(String title, Icon icon, JComponent component) {
        // The first view added is selected at once, so the selector never shows without a
        // selection.
        TabEntry entry = new TabEntry(title, icon, component);
        tabSelector.addView(entry);
        if (tabSelector.getViewCount()==1) {
            getTabSelector().selectView(0);
        }
        revalidate();
        return entry;
    }

    private interface ComponentFilter {
        boolean accept(Component2 c);
    }

    /**
     * A flat tab: no children, never collapsible or highlighted; adding and refreshing are passed
     * on to the panel's hooks with the tab's component.
     */
    public class TabEntry implements TabView {
        private String title;
        private Icon icon;
        private JComponent component;

        public TabEntry(String title, Icon icon, JComponent component) {
            this.title = title;
            this.icon = icon;
            this.component = component;
        }

        @Override
        public JComponent getComponent() {
            return component;
        }

        @Override
        public Collection<? extends TabView> getChildren() {
            return null;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Icon getIcon(boolean selected) {
            return icon;
        }

        @Override
        public void added() {
            // Lets subclasses adjust the component once the selector has taken it in.
            onComponentAdded(component);
        }

        @Override
        public void removed() {
        }

        @Override
        public boolean isHighlighted() {
            return false;
        }

        @Override
        public void refresh() {
            refreshPanel(component);
        }

        @Override
        public boolean isCollapsible() {
            return false;
        }
    }


}
