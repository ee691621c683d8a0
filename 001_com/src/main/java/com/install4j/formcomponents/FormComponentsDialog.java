/*
 * Dialog for editing a form's components. open() loads a component holder into a
 * FormComponentsPanel2 and shows it. The preview button commits edits, checks bindings and passes
 * the configs to FormComponentsApplier to render a preview. OK commits and checks the same way,
 * then clears the form context and environment from every component bean. Cancel asks before
 * throwing changes away. The config and style settings given to open are kept for previews until
 * reset() clears the config.
 */
package com.install4j.formcomponents;

import com.welneria.internal.gui.BaseDialog2;
import com.melmedor.undo.UndoSupport;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.ui.MainFrame;
import com.install4j.formcomponents.styles.FormComponentsApplier;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.gui.configtree.TreeItem;
import com.jidesoft.swing.JideSplitButton;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FormComponentsDialog extends BaseDialog2
{
    private static final String HELP_ID = "install4j.beans.formComponents";

    public static final int FRAME_WIDTH = 1000;
    public static final int FRAME_HEIGHT = 800;

    public static final String PREVIEW_NAME = "preview";
    public static final String UNDO_BUTTON_NAME = "formComponentsUndoButton";
    public static final String REDO_BUTTON_NAME = "formComponentsRedoButton";

    private MainFrame project;
    private FormComponentHost formModel;
    private FormComponentsPanel2 componentEditor;
    private JButton previewButton;
    private ComponentHolder config;
    private StyleContainerConfig settings;

    public FormComponentsDialog(MainFrame project, FormComponentHost formModel) {
        super(project);
        this.project = project;
        this.formModel = formModel;
        initDialog();
    }

    public FormComponentHost getForm() {
        return formModel;
    }

    public ComponentHolder getConfig() {
        return config;
    }

    /**
     * Returns whatever the host's addCustomizerTabs gives; the dialog does not look at the value.
     */
    public BeanMode getPhase() {
        return formModel.addCustomizerTabs();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the preview button is handled here; every other action source goes to the
        // superclass.
        if (e.getSource() == previewButton) {
            applyChanges();
        }
        else {
            super.actionPerformed(e);
        }
    }

    public MainFrame getProject() {
        return project;
    }

    public boolean isModified() {
        return componentEditor.isModified();
    }

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getTitleText() {
        return "Configure Form Components";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // Both fields are set here because setupEventHandlers and createCenterPanel use
        // componentEditor and previewButton.
        componentEditor = new FormComponentsPanel2(getProject(), this);
        previewButton = new JButton("Preview " + formModel.getFormComponentPanel().getComponentName(), FormComponentType.FORM_PREVIEW_ICON);
        previewButton.setName(PREVIEW_NAME);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        previewButton.addActionListener(this);
        componentEditor.getUndoManager().bindDialog(this);
    }

    @Override
    protected JComponent createCenterPanel() {
        // First row: the label on the left, then undo and redo pushed right by "gapleft push",
        // then the preview button, which ends the row. The editor fills the row below and takes
        // all extra space.
        JPanel centerPanel = new JPanel(new MigLayout("insets 0", "[grow]"));

        centerPanel.add(new JLabel("Form components:"), "gapleft 8, aligny bottom, split");

        UndoSupport undoManager = componentEditor.getUndoManager();
        JideSplitButton undoButton = undoManager.getUndoAction().createSplitButton(false);
        undoButton.setName(UNDO_BUTTON_NAME);
        centerPanel.add(undoButton, "gapleft push");
        JideSplitButton redoButton = undoManager.getRedoAction().createSplitButton(false);
        redoButton.setName(REDO_BUTTON_NAME);
        centerPanel.add(redoButton);

        centerPanel.add(previewButton, "gapright 8, wrap 0");
        centerPanel.add(componentEditor, "grow, push");
        return centerPanel;
    }

    @Override
    protected int getFrameWidth() {
        return Install4JApplication.isScreencast() ? FRAME_WIDTH : FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        // In screencast mode the height drops by 20, so 800 becomes 780.
        return Install4JApplication.isScreencast() ? FRAME_HEIGHT - 20 : FRAME_HEIGHT;
    }

    /**
     * Must run before previewing or pressing OK, since both read config. setComponents only stores
     * the list, so refreshView is what fills the table. clearModified comes after the refresh so
     * the dialog starts out unmodified. A null selectedItems skips restoring a selection.
     */
    public void open(ComponentHolder config, StyleContainerConfig settings, List<TreeItem> selectedItems) {
        this.config = config;
        this.settings = settings;
        List<BeanConfig> componentConfigs = config.getFormComponentConfigs();
        componentEditor.setComponents(componentConfigs);
        componentEditor.refreshView();
        componentEditor.clearModified();
        if (selectedItems != null) {
            componentEditor.getModel().accept(selectedItems);
        }
    }

    public List<BeanConfig> getComponentConfigs() {
        return componentEditor.getConfigs();
    }

    @Override
    protected void doOk() {
        // Edits are committed before the check so bad bindings are caught. If the check fails the
        // method returns and the dialog stays open.
        componentEditor.commitAndRefresh();
        if (!componentEditor.allBindingsValid()) {
            return;
        }
        super.doOk();
        componentEditor.stopEditing();
        // clear out the context from the form components
        for (PropertyRow componentRow : componentEditor.getRows()) {
            // getRows builds fresh rows from the committed list, and each top-level bean is handed
            // on; nested beans are reached by the recursion in clearFormContexts.
            clearFormContexts(componentRow.getProperty());
        }
    }

    @Override
    protected void doCancel() {
        // Closes at once if nothing changed; otherwise it closes only if the user agrees to
        // discard the changes.
        if (!componentEditor.isModified() || Dialogs.confirmDiscard()) {
            super.doCancel();
        }
    }

    /**
     * Walks groups recursively, and getOrInstantiateBean may create a bean just so it can be
     * cleared. Beans that are neither component configs nor action items are left alone. A
     * FormComponentConfig is handled as a component and is not descended into.
     */
    private void clearFormContexts(BeanConfig b) {
        if (b instanceof FormComponentConfig) {
            FormComponentConfig cc = (FormComponentConfig) b;
            FormComponent formComponent = cc.getOrInstantiateBean();
            formComponent.setContext(null);
            formComponent.setFormEnvironment(null);
        }
        else if (b instanceof ActionItem) {
            ActionItem actionItem = (ActionItem) b;
            for (BeanConfig child : (List<BeanConfig>) actionItem.getBeanConfigs()) {
                clearFormContexts(child);
            }
        }
    }

    private void applyChanges() {
        // stopEditing comes first so a value still in an open cell editor is included in the
        // commit.
        componentEditor.stopEditing();
        componentEditor.commitAndRefresh();
        if (!componentEditor.allBindingsValid()) {
            return;
        }
        FormComponentsApplier.showPreview(getComponentConfigs(), config, settings, this, formModel, getProject());
        // After the preview, every bean is given the design-time environment again, and the open
        // property card, if there is one, reloads its values.
        BeanPanel currentCard = componentEditor.getCurrentEditor();
        componentEditor.applyEnvironment();
        if (currentCard != null) {
            currentCard.reload();
        }
    }

    @Override
    protected String getPersistenceKey() {
        return "FormComponentsDialog";
    }

    /**
     * Passing null makes the editor empty its table at once.
     */
    public void reset() {
        config=null;
        componentEditor.setComponents(null);
    }
}
