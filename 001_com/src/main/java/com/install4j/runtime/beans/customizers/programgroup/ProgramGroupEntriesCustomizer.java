/*
 * Hosts the start menu entries editor for a CreateDefaultStartMenuEntriesAction bean: a tab
 * holding the entry tree, a vertical toolbar and a checkbox for default launcher links.
 * setupControls must run before setupComponent and setObject, since both use the tree and checkbox
 * it creates. setObject binds the checkbox to the bean and loads the tree, and save writes the
 * tree back through synchronizeConfig. getEntryConfigs and setEntryConfigs connect the tree to the
 * bean's entry list, and modified signals changes to listeners.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.Dialogs;
import com.install4j.api.beaninfo.ProjectReportProperty;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.runtime.beans.actions.desktop.CreateDefaultStartMenuEntriesAction;
import com.install4j.runtime.beans.customizers.AbstractCustomizer;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.undo.ConfigRegistryAdapter;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.ValueGetter;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import net.miginfocom.swing.MigLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ProgramGroupEntriesCustomizer extends AbstractCustomizer {

    private static final Icon ICON_PROGRAM_GROUP_ENTRIES = Dialogs.loadIcon("tab_additional_entries.svg");

    /**
     * Used here only for the add button's tooltip text.
     */
    private static final KeyStroke KEYSTROKE_ADD = GuiConstants.ADD_KEYSTROKE;

    public static final String TITLE = "Windows Start Menu Entries";

    /**
     * Component name given to the add button so it can be located by name.
     */
    public static final String ADD_BUTTON_NAME = "addButton";

    /**
     * Bean being edited; null until setObject, and while it is null the entry getter returns an
     * empty list and the setter does nothing.
     */
    private CreateDefaultStartMenuEntriesAction action;
    private ProgramGroupDefinitionTree definitionTree;
    private UndoableCheckBox chkAddDefaultLauncherLinks;
    private ElementEditorPanel view;

    public ProgramGroupEntriesCustomizer(ElementEditorPanel view) {
        this.view = view;
    }

    public ElementEditorPanel getView() {
        return view;
    }

    @Override
    protected void save() {
        definitionTree.synchronizeConfig();
    }

    @Override
    public void stopEditing() {
        super.stopEditing();
        definitionTree.stopEditing();
    }

    @Override
    public void setObject(Object bean) {
        action = (CreateDefaultStartMenuEntriesAction) bean;
        // A checkbox change first saves the tree so pending edits reach the bean. It then reloads
        // the tree so the tree reflects the new flag, and finally signals the change.
        chkAddDefaultLauncherLinks.bind((ValueGetter<Boolean>) action::isAddDefaultLauncherLinks,
                value -> {
                    action.setAddDefaultLauncherLinks(value);
                    save();
                    definitionTree.read();
                    modified();
               });
        // Initial load; after reading, the tree also clears its modified flag.
        definitionTree.read();
    }

    public boolean isAddDefaultLauncherLinks() {
        return chkAddDefaultLauncherLinks.isSelected();
    }

    /**
     * Returns a new empty list when no bean is set, otherwise whatever the bean returns.
     */
    public List<ProgramGroupEntryConfig> getEntryConfigs() {
        if (action == null) {
            return new ArrayList<>();
        } else {
            return action.getProgramGroupEntryConfigs();
        }
    }

    public void setEntryConfigs(List<ProgramGroupEntryConfig> entryConfigs) {
        if (action != null) {
            action.setProgramGroupEntryConfigs(entryConfigs);
        }
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        definitionTree = new ProgramGroupDefinitionTree(this);

        // The adapter for undoing checkbox changes is built from the view's model each time it is
        // needed.
        chkAddDefaultLauncherLinks = new UndoableCheckBox("Show default launcher links", () -> new ConfigRegistryAdapter(view.getModel()), view.getFrame());
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        addTab(TITLE, ICON_PROGRAM_GROUP_ENTRIES, createPanel());
    }

    private JPanel createPanel() {
        // Two columns, the growing tree and the toolbar; three rows, the label, the growing tree
        // and the checkbox.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]0[]", "[][grow][]"));
        panel.add(new MultiLineLabel("Use drag and drop to move entries in the tree. Please note that the order of entries in a " +
                "start menu folder is not enforceable by the installer. "), "spanx, growx");
        panel.add(definitionTree, "grow");
        ToolBarBuilder toolBarBuilder = new ToolBarBuilder(false);
        buildToolbar(toolBarBuilder);
        panel.add(toolBarBuilder.createVerticalBox(), "growy");
        ComponentUtils.addWithHelpText(chkAddDefaultLauncherLinks, "newline", panel,
                "If selected, generated launchers are placed into the start menu automatically with their default menu integration properties.<p>You can rename" +
                        " and move the default menu integrations in the start menu entries tree. If you delete them, the default menu integration can be enabled again on the \"Executable info->Menu integration\" step of the launcher wizard.</p>");
        return panel;
    }

    private void buildToolbar(ToolBarBuilder toolBarBuilder) {
        AppPopupMenu menu = new AppPopupMenu();
        menu.add(definitionTree.getNewContentAction());
        menu.add(definitionTree.getAddUrlEntryAction());
        // The add button opens a menu holding the file and URL actions rather than acting
        // directly.
        JButton addButton = new MenuButton(Icons.ADD, menu);
        addButton.setToolTipText("Add files and structure to the definition tree" + ActionBindings.getKeyStrokeText(KEYSTROKE_ADD));
        addButton.setName(ADD_BUTTON_NAME);
        toolBarBuilder.appendComponent(addButton, ToolBarBuilder.LEADING_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getDeleteAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getNewFolderAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendSpacer(ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getRenameAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getQuickSearchAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendSpacer(ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getCutAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getCopyAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendButton(definitionTree.getPasteAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolBarBuilder.appendGlue(ToolBarBuilder.EARLY_PRIORITY);
    }

    /**
     * Fires with null old and new values, so listeners get a generic "entries" change signal.
     */
    public void modified() {
        getPropertyChangeSupport().firePropertyChange("entries", null, null);
    }

    @Override
    public ProjectReportProperty[] getProjectReportProperties() {
        // The report lists the checkbox state and the tree rendered as HTML by getHTML.
        return new ProjectReportProperty[]{ new ProjectReportProperty("Add default launcher links", HtmlReport.checkBoxHtml(chkAddDefaultLauncherLinks.isSelected())),
                                            new ProjectReportProperty("Start menu entries", definitionTree.getHTML())};
    }
}
