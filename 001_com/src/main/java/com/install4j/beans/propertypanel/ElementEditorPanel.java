/*
 * Abstract view that pairs a tree table selector of bean configs, made by createModel, with a card
 * area that shows the editor for the selection. select decides between the add-on message, the
 * error or disabled cards, the shared group editor for ActionItem configs and an editor made by
 * createEditor. Rows are read from the configuration through getRows and written back through
 * applyRows unless the model is locked. A "beanChanged" event from the installer GUI config
 * commits pending edits, stores the current bean and reloads the rows. Validation walks a config's
 * bean, its nested beans, launcher references, child configs and style id; at the first failure it
 * selects the element and points the editor at the faulty property or tab.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.CardPanel;
import com.welneria.internal.gui.lazy.LazyHolder;
import com.welneria.internal.lazy.Lazy;
import com.welneria.internal.util.ObjectCopier;
import com.welneria.internal.util.PropertyAccess;
import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionValidator;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beans.Bean;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanConfigContext;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.ui.views.ViewPanel;
import com.install4j.dialog.BeanSelectorSplitPane;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.ui.MainFrame;
import com.melmedor.config.ExecutableType;
import com.melmedor.undo.UndoConfigHandler;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class ElementEditorPanel extends ViewPanel implements PropertyChangeListener {

    /**
     * Used as both the preferred and the minimum size of the card area.
     */
    private final static Dimension DEFAULT_SIZE = new Dimension(300, 300);

    private BeanTreeTableSelector model;
    /**
     * Each card is a lazy holder whose component is built the first time it is shown or fetched.
     */
    private com.welneria.internal.gui.CardPanel<JComponent> contentPanel;
    /**
     * Set by select, reset by clearCurrent; it can be set while currentEditor is null, when a
     * message, error or disabled card stands in for an editor.
     */
    private BeanConfig currentElement;
    private BeanPanel<?> currentEditor;

    /**
     * The cards are null until createCards runs during layoutComponents.
     */
    private LazyHolder<DisabledElementPanel> emptyCard;
    private LazyHolder<GroupStyleOptionsBase> groupCard;
    private LazyHolder<InstantiationErrorPanel> unavailableCard;
    private LazyHolder<MessagePanel> singleSelectionCard;
    private LazyHolder<MessagePanel> multiSelectionCard;
    private LazyHolder<MessagePanel> addOnCard;

    protected ElementEditorPanel(MainFrame frame, boolean closeable) {
        super(frame, closeable);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "beanChanged" events whose source is the project's installer GUI config are
        // handled.
        if (evt.getSource() == getFrame().getProject().getInstallerGuiConfig() && evt.getPropertyName().equals("beanChanged")) {
            // The order matters: pending edits are committed and the rows written back first, then
            // the editor stores its bean, and only then does refresh run, which clears the current
            // editor and reloads the rows.
            Runnable runnable = () -> {
                if (shouldCommitOnChange()) {
                    commitAndRefresh();
                }
                if (currentEditor != null) {
                    currentEditor.storeCurrentBean();
                }
                refresh();
            };
            // Runs at once on the event dispatch thread, else it is queued there, so Swing state
            // is only touched on that thread.
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                EventQueue.invokeLater(runnable);
            }
        }
    }

    @Override
    protected void cleanup() {
    }

    @Override
    public void stopEditing() {
        if (currentEditor != null) {
            currentEditor.commitEdits();
        }
    }

    public BeanTreeTableSelector getModel() {
        return model;
    }

    public BeanPanel<?> getCurrentEditor() {
        return currentEditor;
    }

    public GroupStyleOptionsBase<?> getGroupEditor() {
        return groupCard.get();
    }

    public Window getOwnerWindow() {
        return SwingUtilities.getWindowAncestor(this);
    }

    public String getSelectedId() {
        BeanConfig beanConfig = getCurrentElement();
        // Only screen configs have an id here; other elements and an empty selection give null.
        if (beanConfig instanceof BeanScreenConfig s) {
            return s.getId();
        } else {
            return null;
        }
    }

    /**
     * Disabled configs are skipped, the first failure ends the loop, and an empty list passes.
     */
    protected boolean validateAll(List<? extends BeanConfig> configs) {
        for (BeanConfig config : configs) {
            if (config.isEnabled() && !validate(config)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disabled configs and configs whose bean cannot be created pass. Other exceptions are printed
     * and treated like a pass, and the ActionItem children and style id are still checked
     * afterwards.
     */
    protected boolean validate(BeanConfig beanConfig) {
        if (!beanConfig.isEnabled()) {
            return true;
        }
        Bean bean = beanConfig.getOrInstantiateBean();
        if (bean == null) {
            return true;
        }
        BeanInfo beanInfo = beanConfig.getBeanInfo();
        try {
            validateBean(bean, beanInfo, beanConfig, "");
            beanConfig.validate();
        } catch (ValidationFailure e) {
            // getTabName returns the nested-property prefix given at construction, so prefix "a#"
            // and property "b" select "a#b" in the editor.
            showValidationError(e.getMessage(), beanConfig, e.getTabName() + e.getPropertyName(), e.getCustomizerTabName());
            return false;
        } catch (BeanValidationException e) {
            showValidationError(e.getMessage(), beanConfig, e.getPropertyName(), e.getCustomizerTabName());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beanConfig instanceof ActionItem) {
            for (BeanConfig childConfig : ((ActionItem<?>)beanConfig).getBeanConfigs()) {
                if (!validate(childConfig)) {
                    return false;
                }
            }
        }
        if (beanConfig instanceof StyleContainerConfig) {
            final String styleId = ((StyleContainerConfig) beanConfig).getStyleId();
            // An empty style id means no style; a non-empty id that the GUI config no longer knows
            // fails, pointing the editor at the internal style id property.
            if (!styleId.isEmpty() && getInstallerConfig().getInstallerGuiConfig().findStyleById(styleId) == null) {
                showValidationError("The selected screen style does not exist anymore", beanConfig, "__install4j$styleId", null);
                return false;
            }
        }
        return true;
    }

    private void showValidationError(String message, BeanConfig beanConfig, String propertyName, String tabName) {
        // The element is selected first, so the deferred property or tab selection acts on
        // whichever editor is current once that selection has been processed.
        lateInit();
        model.selectElement(beanConfig);
        // A property is selected only when no customizer tab is given and the name is not blank;
        // otherwise the tab, possibly null, is selected.
        if (tabName == null && propertyName != null && !propertyName.trim().isEmpty()) {
            SwingUtilities.invokeLater(() -> {
                if (currentEditor != null) {
                    currentEditor.selectProperty(propertyName);
                }
            });
        } else {
            SwingUtilities.invokeLater(() -> {
                if (currentEditor != null) {
                    currentEditor.selectTab(tabName);
                }
            });

        }
        // The error is anchored at the editor's description panel, or at null when there is no
        // editor.
        showError(message, getEditorComponent());
    }

    private JComponent getEditorComponent() {
        return currentEditor != null ? currentEditor.getDescriptionPanel() : null;
    }

    /**
     * Checks run in order: the bean validator, with the config set as its context only for the
     * call; the action validator for actions; then launcher references. A BeanValidationException
     * is rewrapped with the prefix, and nested beans are checked only after the outer bean passes.
     */
    private void validateBean(Bean bean, BeanInfo beanInfo, BeanConfig beanConfig, String propertyPrefix)
            throws ValidationFailure {
        try {
            BeanValidator beanValidator = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(),
                    "beanValidator", null, BeanValidator.class);
            if (beanValidator != null) {
                BeanConfigContext.setBeanConfig(beanValidator, beanConfig);
                try {
                    beanValidator.validateBean(bean);
                } finally {
                    // In finally, so the context is cleared even when the validator throws.
                    BeanConfigContext.setBeanConfig(beanValidator, null);
                }
            }
            if (bean instanceof Action action) {
                ActionValidator actionValidator = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(),
                        "actionValidator", null, ActionValidator.class);
                if (actionValidator != null) {
                    actionValidator.validateAction(action, getContextNames());
                }
            }
            validateLaunchers(bean, beanInfo);
        } catch (BeanValidationException e) {
            throw new ValidationFailure(e, propertyPrefix);
        }

        for (PropertyDescriptor d : beanInfo.getPropertyDescriptors()) {
            // Only properties flagged as nested beans are followed; null or non-Bean values are
            // skipped.
            Boolean isNestedBean = ObjectCopier.getAttribute(d, "nestedBean", false, Boolean.class);
            if (isNestedBean) {
                Object nestedBean = ObjectCopier.readProperty(bean, d);
                if (nestedBean instanceof Bean nestedBeanObject) {
                    try {
                        // The prefix grows by the property name and '#': prefix "" with property
                        // "x" gives "x#", and one level deeper "x#y#".
                        validateBean(nestedBeanObject, Introspector.getBeanInfo(nestedBean.getClass()), beanConfig, propertyPrefix + d.getName() + "#");
                    } catch (IntrospectionException e) {
                        // A nested bean whose class cannot be introspected is skipped after
                        // printing the error.
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Names handed to action validators; none by default.
     */
    protected List<String> getContextNames() {
        return Collections.emptyList();
    }

    public List<ScriptParameter> getScriptParameters() {
        return Collections.emptyList();
    }

    /**
     * Checks only String properties whose "context" attribute is "serviceLauncher" or
     * "nonServiceLauncher".
     */
    private void validateLaunchers(Bean bean, BeanInfo beanInfo) throws BeanValidationException {
        for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
            if (descriptor.getPropertyType() != String.class)
                continue;
            final String context = ObjectCopier.getAttribute(descriptor, "context", "", String.class);
            boolean serviceLauncher = context.equals("serviceLauncher");
            if (context.equals("nonServiceLauncher") || serviceLauncher) {
                String launcherId = (String) PropertyAccess.getValue(bean, descriptor);
                // A service launcher reference may be null and then passes; a non-service
                // reference is looked up even when null.
                if (launcherId != null || !serviceLauncher) {
                    LauncherConfig launcherConfig = getFrame().getProject().getLauncherSettings()
                            .findItemById(launcherId);
                    if (launcherConfig == null) {
                        throw new BeanValidationException("The selected launcher has been deleted.", descriptor.getName());
                    }
                    // A service launcher reference also fails when the launcher is external or its
                    // executable type is not SERVICE.
                    if (serviceLauncher && (launcherConfig.isExternal() || launcherConfig.getSettings().getExecutableSettings().getExecutableType() != ExecutableType.SERVICE)) {
                        throw new BeanValidationException("The selected launcher is no longer a service.", descriptor.getName());
                    }
                }
            }
        }
    }

    public BeanConfig getCurrentElement() {
        return currentElement;
    }

    public void showMultipleSelection() {
        clearCurrent();
        contentPanel.showCard(multiSelectionCard);
    }

    public void clearCurrent() {
        currentElement = null;
        // initBean(null) detaches the editor from its bean before it is dropped.
        if (currentEditor != null) {
            currentEditor.initBean(null);
        }
        currentEditor = null;
    }

    public void showSingleSelection() {
        clearCurrent();
        contentPanel.showCard(singleSelectionCard);
    }

    public void select(BeanConfig element) {
        // A removable add-on always gets the add-on message card, with no editor, even when it is
        // already selected.
        boolean isFlat = TreeRows.isRemovableAddOn(element);
        // Selecting the element that is already shown with an editor does nothing.
        if (element != currentElement || currentEditor == null || isFlat) {
            clearCurrent();
            if (isFlat) {
                contentPanel.showCard(addOnCard);
                currentElement = element;
            } else {
                // Error and disabled cards take the place of an editor, so currentEditor stays
                // null for them.
                if (showCardFor(element)) {
                    currentElement = element;
                } else {
                    showEditorFor(element);
                }
            }
        }
    }

    protected boolean showCardFor(BeanConfig element) {
        // The error is checked before the enabled state, so a disabled element that has an error
        // shows the error card.
        if (element.getError() != null) {

            unavailableCard.get().showInstantiationError(element);
            contentPanel.showCard(unavailableCard);

            return true;
        } else if (!element.isEnabled()) {

            emptyCard.get().showDisabledMessage(element.getConfigType());
            contentPanel.showCard(emptyCard);

            return true;
        }
        return false;
    }

    private void showEditorFor(BeanConfig element) {
        // ActionItem configs all reuse the single group card editor; other configs get a fresh
        // editor from createEditor on every call.
        if (element instanceof ActionItem) {
            contentPanel.showCard(groupCard);
            currentEditor = groupCard.get();
        } else {
            currentEditor = createEditor(element);
        }
        currentEditor.initBean(element);
        currentElement = element;
    }

    @Override
    public void activated() {
        super.activated();
        // The placeholder card is shown first, then the model reapplies its selection state.
        model.getEditorContext().showSingleSelection();
        model.updateSelectionState();
    }

    @Override
    protected void initView(boolean fireEvent) {
        super.initView(fireEvent);
        // Only without fireEvent are the row components dropped, this panel registered for change
        // events and the rows reloaded.
        if (!fireEvent) {
            model.removeRowComponents();
            getFrame().getProject().getInstallerGuiConfig().addChangeListener(this);

            refresh();
        }
    }

    @Override
    public void saveView() {
        super.saveView();
        commitAndRefresh();
    }

    protected CardPanel<JComponent> getContentPanel() {
        return contentPanel;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The model and card area must exist before layoutComponents, which places both and adds
        // the cards.
        model = createModel();
        contentPanel = new CardPanel<>();
        contentPanel.setBorder(BorderUtils.createEmptyBorder(0, 3, 2, 3));
        contentPanel.setPreferredSize(DEFAULT_SIZE);
        contentPanel.setMinimumSize(DEFAULT_SIZE);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        add(new BeanSelectorSplitPane(model, contentPanel), "grow");

        // The cards must be added before a card can be shown.
        createCards();
        contentPanel.showCard(singleSelectionCard);
    }

    @Override
    protected void registerActions() {
        super.registerActions();
        // Alt+F1 on the model calls its updateFocus.
        ActionBindings.register(1, model, this, e -> model.updateFocus(), KeyEvent.VK_F1, InputEvent.ALT_DOWN_MASK);
    }

    /**
     * The project of the frame this editor belongs to.
     */
    public com.install4j.config.ProjectConfig getProject() {
        return getFrame().getProject();
    }

    protected InstallerGuiConfig getGuiConfig() {
        return getFrame().getProject().getInstallerGuiConfig();
    }


    public void refresh() {
        refreshView();
    }

    /**
     * Reloads the rows from the configuration. Subclasses extend this for their own view state,
     * e.g. to expand the tree after the reload.
     */
    public void refreshView() {
        // The current editor is cleared before reloading so it does not keep a bean from the old
        // rows; the placeholder card is shown afterwards.
        clearCurrent();
        model.setElements(getRows());
        contentPanel.showCard(singleSelectionCard);
    }

    /**
     * Builds the page now if it belongs to a frame and is not built yet.
     */
    protected void initPanel() {
        if (shouldInit() && !isBuilt()) {
            initialize();
        }
    }

    /**
     * When this returns false, "beanChanged" events skip the commit but still store the current
     * bean and refresh.
     */
    protected boolean shouldCommitOnChange() {
        return true;
    }

    /**
     * A change made in this page (an edited property, a moved row) keeps the current editor and
     * rows; refresh would drop them.
     */
    @Override
    protected void refreshBindings() {
    }

    protected void createCards() {
        emptyCard = contentPanel.addCard(DisabledElementPanel::new);
        groupCard = contentPanel.addCard(createEditorFactory());
        unavailableCard = contentPanel.addCard(InstantiationErrorPanel::new);
        // The title is read when the card is first built, not when it is added.
        singleSelectionCard = contentPanel.addCard(() -> new MessagePanel(getPanelTitle()));
        multiSelectionCard = contentPanel.addCard(() -> new MessagePanel("Multiple selection"));
        addOnCard = contentPanel.addCard(() -> new MessagePanel(
                BorderUtils.toHtml("<div align=\"center\">Add-on installers <b>only have an installer</b>. Uninstaller, updater<br/>and custom applications are not supported for add-on installers.<br/><br/><br/>You can change the installer type on the <b>Update Options</b> step.</div>")));
    }

    /**
     * The vertical scroll position of the current editor's property table. Undo saves it together
     * with the selected row and restores both.
     */
    public ScrollState getScrollState() {
        // Holds no state of its own: each call reads the current editor's scroll bar at that
        // moment.
        return new ScrollState();
    }

    public final class ScrollState {

        /**
         * 0 without an editor or when the table is not in a scroll pane.
         */
        public int getPosition() {
            JScrollBar scrollBar = getScrollBar();
            return scrollBar == null ? 0 : scrollBar.getValue();
        }

        public void setPosition(int position) {
            JScrollBar scrollBar = getScrollBar();
            if (scrollBar != null) {
                scrollBar.setValue(position);
            }
        }

        private JScrollBar getScrollBar() {
            if (currentEditor == null) {
                return null;
            }
            // The nearest scroll pane enclosing the property table supplies the vertical scroll
            // bar.
            JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, currentEditor.getPropertyTable());
            return scrollPane == null ? null : scrollPane.getVerticalScrollBar();
        }
    }

    /**
     * Access to the editor cards for subclasses that add cards of their own in createCards.
     */
    protected CardManager getCardManager() {
        // A new stateless wrapper over the card area on each call.
        return new CardManager();
    }

    /**
     * Adds lazily built cards to the editor area of this panel and shows them.
     */
    protected final class CardManager {

        /**
         * Registers a card; it is built the first time it is shown.
         */
        @SuppressWarnings("unchecked")
        public <T extends JComponent> LazyHolder<T> addCard(Lazy.Factory<T> factory) {
            return contentPanel.addCard(factory);
        }

        /**
         * Shows the card, building it if needed, and returns its panel.
         */
        public <T extends JComponent> T getCard(LazyHolder<T> card) {
            contentPanel.showCard(card);
            return card.get();
        }
    }

    @Localizable
    protected abstract String getPanelTitle();

    protected Lazy.Factory<GroupStyleOptionsBase> createEditorFactory() {
        // The group editor is built with this panel as its owner.
        return () -> new GroupStyleOptions(this);
    }

    protected abstract BeanTreeTableSelector createModel();

    /**
     * getRows reads rows from the configuration and applyRows writes the model's rows back;
     * updateElements pairs them.
     */
    protected abstract List<PropertyRow> getRows();

    protected abstract void applyRows(List<PropertyRow> list);

    public List<BeanConfig> getConfigs() {
        return toConfigs(getRows());
    }

    /**
     * One config per row, in row order.
     */
    public List<BeanConfig> toConfigs(List<PropertyRow> rows) {
        List<BeanConfig> configs = new ArrayList<>(rows.size());
        for (PropertyRow row : rows) {
            configs.add(row.getProperty());
        }
        return configs;
    }

    public void commitAndRefresh() {
        // Edits are committed before the rows are written back, so the written rows include them.
        BorderUtils.invokeSafely(this::stopEditing);
        updateElements();
    }

    public void updateElements() {
        // While the model is locked, its rows are not written back.
        if (!model.isLocked()) {
            applyRows(model.getElements());
        }
    }

    /**
     * Shows the editor for the rows selected in the model again.
     */
    public void updateEditor() {
        model.updateSelectionState();
    }

    /**
     * Refreshes the current editor, if there is one.
     */
    public void refreshEditor() {
        if (currentEditor != null) {
            currentEditor.refresh();
        }
    }

    public void navigateTo(List<TreeItem> pathElements) {
        if (currentEditor != null) {
            currentEditor.navigateTo(pathElements);
        }
    }

    public List<BeanConfig> getSelectedElements() {
        return null;
    }

    public UndoConfigHandler getWindow() {
        // The main frame acts as the undo handler.
        return getFrame();
    }

    protected abstract BeanPanel createEditor(BeanConfig config);

    /**
     * Copies the message, property name and customizer tab of the wrapped exception and adds the
     * nested-property prefix.
     */
    private static class ValidationFailure extends BeanValidationException {

        private final String tabName;

        public ValidationFailure(BeanValidationException e, String tabName) {
            super(e.getMessage(), e.getPropertyName());
            setCustomizerTabName(e.getCustomizerTabName());
            this.tabName = tabName;
        }

        public String getTabName() {
            return tabName;
        }
    }
}
