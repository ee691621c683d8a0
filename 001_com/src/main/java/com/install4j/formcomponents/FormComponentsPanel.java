/*
 * Panel in a screen's property editor that sums up the screen's form components and opens either
 * the configuration dialog or a preview. setConfigs must supply the screen and the style container
 * first; it resets the dialogs in the map and refreshes the bold count. Configuring copies the
 * component list and shows a dialog kept per main frame. Afterwards it either restores the copy or
 * stores the dialog's list and records an undo edit. Subclasses name the component kind and own
 * the dialog map.
 */
package com.install4j.formcomponents;

import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.BasePanel;
import com.welneria.internal.gui.ResponsiveButton;
import com.melmedor.undo.UndoConfigHandler;
import com.install4j.Dialogs;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.ui.MainFrame;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.formcomponents.styles.FormComponentsApplier;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.undo.ConfigRegistryAdapter;
import com.install4j.undo.FormComponentsChange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class FormComponentsPanel extends BasePanel {
    public static final Icon FORM_COMPONENT_ICON = Dialogs.loadIcon("form_component.svg");
    public static final Icon FORM_PREVIEW_ICON = Dialogs.loadIcon("form_preview.svg");

    /**
     * Component names by which the panel and its configure button can be found.
     */
    public static final String COMPONENTS_PANEL_NAME = "formComponentsCustomizerPanel";
    public static final String CONFIGURE_BUTTON_NAME = "configureFormComponentsButton";

    private FormComponentHost editor;
    private ComponentHolder screenConfig;
    private StyleContainerConfig installerConfig;

    private StyledLabel summaryLabel;
    private JButton configureButton;
    private JButton previewButton;

    /**
     * Subclasses supply the noun for the preview button, which reads "Preview" followed by this
     * name.
     */
    protected abstract String getComponentName();

    protected abstract boolean supportsComponents();

    /**
     * Through this map, owned by the subclass, one dialog per main frame is shared by every panel
     * that uses the same map.
     */
    protected abstract WeakHashMap<MainFrame, FormComponentsDialog> getDialogsByFrame();

    public abstract String getComponentTitle();

    public FormComponentsPanel(FormComponentHost editor) {
        this.editor = editor;
        initComponents();
        layoutComponents();
        addListeners();
        setName(COMPONENTS_PANEL_NAME);
        BalloonUtils.install(this);
    }

    public void setConfigs(ComponentHolder screenConfig, StyleContainerConfig installerConfig) {
        this.screenConfig = screenConfig;
        this.installerConfig = installerConfig;
        // Every dialog in the map is reset whenever the configs change; null entries are skipped.
        for (FormComponentsDialog formComponentsDialog : getDialogsByFrame().values()) {
            if (formComponentsDialog != null) {
                formComponentsDialog.reset();
            }
        }
        refreshSummary();
    }

    public ComponentHolder getScreenConfig() {
        return screenConfig;
    }

    public void applyFormComponents(List<TreeItem> skipItems) {
        // Takes the same path as the configure button, which passes null for the skip items.
        openCustomizer(skipItems);
    }

    private void initComponents() {
        summaryLabel = new StyledLabel();
        configureButton = new ResponsiveButton("Configure Form Components", "Configure", FORM_COMPONENT_ICON, summaryLabel);
        configureButton.setName(CONFIGURE_BUTTON_NAME);
        previewButton = new ResponsiveButton("Preview " + getComponentName(), "Preview", FORM_PREVIEW_ICON, summaryLabel);
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets unrel", "[grow][][]"));
        add(summaryLabel, "growx");
        add(configureButton);
        add(previewButton);

        setOpaque(false);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Reapplied on every look-and-feel update so that the border follows the current scroll
        // pane border, with a 4 pixel gap below.
        setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(0, 0, 4, 0), UIManager.getBorder("ScrollPane.border")));
    }

    private void refreshSummary() {
        // Until setConfigs has run, the label is left as it is.
        if (screenConfig != null) {
            int count = countComponents(screenConfig.getFormComponentConfigs());
            StringBuilder summary = new StringBuilder();
            summary.append("Contains ");
            // The braces with :b mark the count as bold. For example, 1 gives "Contains {1 form
            // component:b}" and 3 gives "Contains {3 form components:b}"; zero reads "Contains no
            // form components".
            if (count > 0) {
                summary.append("{");
                summary.append(count);
                summary.append(" form component");
                summary.append(count != 1 ? "s" : "");
                summary.append(":b}");
            } else {
                summary.append("no form components");
            }
            StyledLabelBuilder.setStyledText(summaryLabel, summary.toString());
        }
    }

    private int countComponents(List<BeanConfig> beanConfigs) {
        // A group counts itself plus everything nested in it, so [A, group{B, C}] gives 2 + 2 = 4.
        int count = beanConfigs.size();
        for (BeanConfig beanConfig : beanConfigs) {
            if (beanConfig instanceof ActionItem) {
                count += countComponents(((ActionItem) beanConfig).getBeanConfigs());
            }
        }
        return count;
    }

    private void addListeners() {
        configureButton.addActionListener(e -> openCustomizer(null));
        previewButton.addActionListener(actionEvent -> openPreview());
    }

    private void openCustomizer(List<TreeItem> skipItems) {
        ElementEditorPanel editor = getEditorSession();
        // The property editor is committed first, before the components are copied.
        editor.commitAndRefresh();
        MainFrame frame = editor.getFrame();
        FormComponentsDialog dialog = getDialogsByFrame().computeIfAbsent(frame, formConfig -> new FormComponentsDialog(formConfig, this.editor));
        // Each config is copied with copy(), so the backup holds separate config objects from the
        // ones the dialog receives.
        List<BeanConfig> copyOfScreenConfig = copyFormComponents();
        StyleContainerConfig context = this.editor.getContext().getModel().getSelectedStyleContainer();
        dialog.open(screenConfig, context, skipItems);
        // The code below reads the dialog's outcome, so it relies on setVisible returning only
        // after the dialog has closed.
        dialog.setVisible(true);
        // A canceled dialog restores the components as they were before it was opened
        if (dialog.isCanceled()) {
            screenConfig.setFormComponentConfigs(copyOfScreenConfig);
        } else if (dialog.isModified()) {
            List<BeanConfig> newComponentsConfig = dialog.getComponentConfigs();
            // The undo edit gets both the old copy and the new list, with a label naming the
            // edited bean.
            screenConfig.setFormComponentConfigs(newComponentsConfig);
            UndoConfigHandler undoConfigHandler = editor.getWindow();
            undoConfigHandler.getUndoManager().addEdit(new FormComponentsChange(screenConfig, copyOfScreenConfig, newComponentsConfig, this, configureButton, new ConfigRegistryAdapter(editor.getModel()), "Edited form components of " + this.editor.getBean().getLabel(), undoConfigHandler));
            editor.modified();
        }
        // When the dialog is neither canceled nor modified, nothing is stored or recorded, but the
        // editor is still refreshed.
        refresh();
    }

    public void refresh() {
        final ElementEditorPanel editor = this.getEditorSession();
        BeanPanel panel = editor.getCurrentEditor();
        // The editor is rebuilt, so the selected tab is restored afterwards
        int selectedIndex = panel.getSelectedTabIndex();
        editor.showSingleSelection();
        editor.updateEditor();
        panel.selectTabAt(selectedIndex);

        // The summary count is worked out again after the rebuild.
        refreshSummary();
    }

    private ElementEditorPanel getEditorSession() {
        return this.editor.getContext();
    }

    private List<BeanConfig> copyFormComponents() {
        List<BeanConfig> copy = new ArrayList<>();
        for (BeanConfig beanConfig : screenConfig.getFormComponentConfigs()) {
            copy.add(beanConfig.copy());
        }
        return copy;
    }

    private void openPreview() {
        // The preview is built from the screen's live configs rather than a copy, and the editor
        // is refreshed afterwards.
        editor.getContext().stopEditing();
        FormComponentsApplier.showPreview(screenConfig.getFormComponentConfigs(), screenConfig, installerConfig, editor, getEditorSession().getFrame());
        refresh();
    }
}
