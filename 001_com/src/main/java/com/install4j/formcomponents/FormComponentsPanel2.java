/*
 * Tree-table editor behind the form components dialog. It holds the list of component configs
 * being edited. getRows turns that list into property rows through ComponentTreeBuilder, and
 * applyRows turns edited rows back into configs, writing group children into their action items.
 * Each bean in the tree gets the panel's DesignTimeFormEnvironment on refresh and on request. A
 * dirty flag records changes until clearModified resets it, and every selection is edited in one
 * FormComponentProperties card.
 */
package com.install4j.formcomponents;

import com.welneria.internal.gui.lazy.LazyHolder;
import com.welneria.internal.lazy.Factory;
import com.install4j.api.beans.Bean;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.runtime.beans.formcomponents.FormEnvironmentContainer;
import com.install4j.ui.MainFrame;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.FlaggedBaseBean;
import com.install4j.beans.propertypanel.GroupStyleOptionsBase;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormComponentsPanel2 extends FlaggedBaseBean
{
    private static final String HELP_ID = "install4j.beans.formComponents";
    private static final String COMPONENT_KEY = "formComponent";

    /**
     * Top-level configs only; nested configs live inside their action items. setComponents(null)
     * sets this to null.
     */
    private List<BeanConfig> components;
    private boolean dirty;
    /**
     * Created in setupScroll and null before that runs.
     */
    private DesignTimeFormEnvironment formEnvironment;
    private FormComponentsDialog dialog;
    /**
     * Assigned in createCards; getEditorComponent and createEditor both depend on it.
     */
    private LazyHolder<FormComponentProperties> propertiesCard;

    public FormComponentsPanel2(MainFrame project, FormComponentsDialog dialog) {
        // Set before the page is built: built with a frame, it loads its rows at once.
        components = new ArrayList<>();
        super(project);
        this.dialog = dialog;
        initPanel();
    }

    protected boolean showsToolbar() {
        return false;
    }

    public FormComponentProperties getEditorComponent()
    {
        return propertiesCard.get();
    }

    public DesignTimeFormEnvironment getEnvironment() {
        return formEnvironment;
    }

    public FormComponentsDialog getDialog() {
        return dialog;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        formEnvironment = new DesignTimeFormEnvironment(this);
    }

    @Override
    public String getConceptId() {
        return HELP_ID;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    protected BeanTreeTableSelector createModel() {
        return new FormComponentsView(this);
    }

    @Override
    protected String getPanelTitle() {
        return "Please select a form component";
    }

    protected boolean allowsEditing() {
        return false;
    }

    /**
     * Reads the dialog's current holder, so it needs open() to have set one.
     */
    @Override
    public String getSelectedId() {
        return dialog.getConfig().getId();
    }

    @Override
    public boolean allBindingsValid() {
        return validateAll(components) && super.allBindingsValid();
    }

    /**
     * Built anew on each call: top-level configs become root rows in list order, and group
     * contents become child rows.
     */
    @Override
    public List<PropertyRow> getRows() {
        List<PropertyRow> rows = new ArrayList<>();
        for (BeanConfig bean : components) {
            ComponentTreeBuilder.addRow(null, bean, rows);
        }
        return rows;
    }

    @Override
    public void applyRows(List<PropertyRow> rows) {
        components = rebuildConfigs(rows);
    }

    /**
     * Reverse of getRows. Rows [A, G(B, C)] give [A, G], and G's configs are replaced by [B, C],
     * so moves made in the table reach the group beans. A row whose bean is neither kind throws.
     */
    private List<BeanConfig> rebuildConfigs(List<PropertyRow> rows) {
        List<BeanConfig> configs = new ArrayList<>();
        for (PropertyRow row : rows) {
            BeanConfig property = row.getProperty();
            if (property instanceof FormComponentConfig) {
                FormComponentConfig componentBean = (FormComponentConfig) property;
                configs.add(componentBean);
            } else if (property instanceof ActionItem) {
                ActionItem containerBean = (ActionItem) property;
                // next line sets the beans inside the group bean
                containerBean.setBeanConfigs(rebuildConfigs(TreeRows.getChildNodes(row)));
                configs.add(containerBean);
            } else {
                throw new IllegalStateException(property.toString());
            }
        }
        return configs;
    }

    @Override
    protected BeanPanel createEditor(BeanConfig element) {
        // The element is ignored, so every selection shares the one properties card.
        return getCardManager().getCard(propertiesCard);
    }

    public FormComponentNode getFormComponentNode() {
        return (FormComponentNode) super.getGroupEditor();
    }

    @Override
    protected void createCards() {
        super.createCards();
        propertiesCard = getCardManager().addCard(() -> new FormComponentProperties(this));
    }

    @Override
    protected Factory<GroupStyleOptionsBase> createEditorFactory()
    {
        return () -> new FormComponentNode(this);
    }

    public List<BeanConfig> getEditedConfigs() {
        // Commits pending row edits first so the returned configs include them.
        commitAndRefresh();
        return getConfigs();
    }

    @Override
    public void refreshView()
    {
        // The base refresh runs first; then every bean gets the environment and all group rows are
        // expanded.
        super.refreshView();
        applyEnvironment();
        getModel().getTable().expandAll();
    }

    public void applyEnvironment()
    {
        applyEnvironmentTo(components);
    }

    /**
     * Goes depth first through groups, and getOrInstantiateBean may create beans along the way.
     * Only beans that are FormEnvironmentContainers receive the environment. Action items are
     * descended into either way.
     */
    private void applyEnvironmentTo(List<BeanConfig> components) {
        for (BeanConfig config : components) {
            Bean bean = config.getOrInstantiateBean();
            if (bean instanceof FormEnvironmentContainer) {
                ((FormEnvironmentContainer) bean).setFormEnvironment(formEnvironment);
            }
            if (config instanceof ActionItem) {
                applyEnvironmentTo(((ActionItem) config).getBeanConfigs());
            }
        }
    }

    @Override
    public void modified() {
        // Only clearModified resets the flag; the dialog reads it to decide whether Cancel needs a
        // confirmation.
        dirty = true;
    }

    public void clearModified() {
        dirty = false;
    }

    public boolean isModified() {
        return dirty;
    }

    @Override
    public void addToView()
    {
    }

    /**
     * Null clears the table at once. A non-null list is only stored; the table shows it after
     * refreshView.
     */
    public void setComponents(List<BeanConfig> components) {
        this.components = components;
        if (components == null) {
            final BeanTreeTableSelector model = getModel();
            model.setElements(Collections.emptyList());
            model.getTableModel().fireTableDataChanged();
        }
    }

    @Override
    protected boolean shouldAutoEnable() {
        return false;
    }

    @Override
    public GroupStyleOptionsBase getGroupEditor() {
        return getFormComponentNode();
    }
}
