/*
 * Editor panel that controls how a custom installer application is tied to launchers. The
 * programmatic part opens the JavaCallPage code wizard. The automatic part has a checkbox,
 * schedule and mode drop-downs, a new-process checkbox, an all/selected scope choice and a tree of
 * checkable launchers. setConfiguration binds the undoable controls to the configuration's getters
 * and setters, while commitChanges copies the checked launchers of the tree into the
 * configuration's launcher id list. The updating flag is set while the panel loads, which keeps
 * commitChanges from writing back, and any property change on the configuration marks the frame
 * modified.
 */
package com.install4j.integration.launcher;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.gui.tree.CheckableItem;
import com.welneria.internal.gui.tree.ElementTree;
import com.melmedor.undo.ActivatorProvider;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableEnumComboBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.PrimitiveValueSource;
import com.melmedor.undo.ValueSource;
import com.install4j.config.LauncherConfigList;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.runtime.launcher.integration.LaunchMode;
import com.install4j.runtime.launcher.integration.LaunchSchedule;
import com.install4j.dialog.TreeSelectionEdit;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.undo.ConfigRegistryAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LauncherIntegrationPanel extends JPanel implements PropertyChangeListener {
    /**
     * Public component names, so other code can find these controls by name.
     */
    public static final String showWizardName = "showWizardButton";
    public static final String automaticIntegrationName = "automaticIntegrationCheckBox";
    public static final String launchInNewProcessName = "launchInNewProcessCheckbox";
    public static final String launchModeName = "launchModeDropDown";
    public static final String launchScheduleName = "launchScheduleDropDown";
    public static final String integratedLaunchersName = "integratedLaunchersList";
    private ElementEditorPanel project;
    private JButton showWizardButton;
    private JavaCallPage wizardPage;
    private UndoableCheckBox automaticCheckBox;
    private UndoableCheckBox newProcessCheckBox;
    private UndoableEnumComboBox<LaunchMode> launchModeDropDown;
    private UndoableEnumComboBox<LaunchSchedule> launchScheduleDropDown;

    private UndoableEnumRadioGroup<LauncherScope> launchersSelector;

    private ElementTree launchersList;
    private BaseScrollPane launchersScroll;

    private ApplicationConfig configuration;
    /**
     * True while setConfiguration or refreshLaunchers fills the controls; commitChanges does
     * nothing while it is set.
     */
    private boolean updating;
    /**
     * Built by refreshLaunchers with one item for each launcher of the project, each holding its
     * checked state; saveSelectedLaunchers reads it.
     */
    private List<CheckableItem<LauncherConfig>> selectedLaunchers;

    public LauncherIntegrationPanel(ElementEditorPanel project) {
        this.project = project;
        createComponents();
        layoutComponents();
        registerListeners();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        project.getFrame().setModified(true);
    }

    private void createComponents() {
        showWizardButton = new JButton("Start Integration Wizard");
        showWizardButton.setName(showWizardName);

        UndoConfigHandler undoHandler = project.getWindow();
        // One provider is shared by all undoable controls. Each time it is asked, it creates a new
        // adapter over the editor's current model.
        ActivatorProvider activatorProvider = createEditorFactory();

        automaticCheckBox = new UndoableCheckBox("Start automatically when launcher is executed", activatorProvider, undoHandler);
        automaticCheckBox.setName(automaticIntegrationName);

        newProcessCheckBox = PanelStyles.bindEnabled(new UndoableCheckBox("Launch in a new process", activatorProvider, undoHandler), automaticCheckBox);
        newProcessCheckBox.setName(launchInNewProcessName);

        launchModeDropDown = PanelStyles.bindEnabled(new UndoableEnumComboBox<>(LaunchMode.values(), activatorProvider, undoHandler), automaticCheckBox);
        launchModeDropDown.setName(launchModeName);

        launchScheduleDropDown = PanelStyles.bindEnabled(new UndoableEnumComboBox<>(LaunchSchedule.values(), activatorProvider, undoHandler), automaticCheckBox);
        launchScheduleDropDown.setName(launchScheduleName);

        // raw type so that describeElement(Enum) overrides the erased base method
        launchersSelector = new UndoableEnumRadioGroup(LauncherScope.values(), activatorProvider, undoHandler) {
            // For SELECTED this returns text without the trailing colon that the enum's own label
            // has; other scopes use the base description.
            protected String describeScope(LauncherScope scope) {
                if (scope == LauncherScope.SELECTED) {
                    return "Selected launchers";
                } else {
                    return super.describeElement(scope);
                }
            }

            @Override
            protected String describeElement(Enum e) {
                // The group is built only from LauncherScope.values(), so the cast holds for every
                // element it describes.
                return describeScope((LauncherScope) e);
            }
        };
        launchersSelector.bindTo(automaticCheckBox);

        // The tree is passed to bindEnabled twice: first with the automatic checkbox, then with
        // the SELECTED radio button.
        launchersList = PanelStyles.bindEnabled((ElementTree) PanelStyles.bindEnabled((JComponent) new ElementTree(), (JComponent) automaticCheckBox),
                launchersSelector.getButton(LauncherScope.SELECTED));
        launchersList.setName(integratedLaunchersName);

        launchersScroll = new BaseScrollPane(launchersList);
    }

    private ActivatorProvider createEditorFactory() {
        return () -> new ConfigRegistryAdapter(project.getModel());
    }

    private void layoutComponents() {
        // Wrapping layout with one filling column; the second row, the automatic panel, grows to
        // take the extra height.
        setLayout(new MigLayout("wrap", "[grow,fill]", "[][grow,fill]"));
        add(createProgrammaticPanel());
        add(createAutomaticPanel());
    }

    private JPanel createProgrammaticPanel() {
        JPanel integrationPanel = PanelStyles.createTitledPanel("Programmatic Integration");
        integrationPanel.setLayout(new MigLayout("insets 3", "[][]", "[]"));

        JLabel instructions = new JLabel("To call this custom installer application from your own code:");
        integrationPanel.add(instructions);

        String tooltip = "With this wizard, you can create a code snippet that you can paste into the Java code of your own application in order to call the selected custom installer application." +
                "<p>This has several advantages with respect to simply using <tt>Runtime.exec()</tt>:</p>" +
                PanelStyles.createHtmlList("It works as expected on all supported platforms, including macOS",
                              "It uses the ID of the application and not the path, so the code snippet still works when you rename the executable in your project",
                              "It allows the \"Shut down calling launcher\" action to close your application",
                              "It provides a callback to react to a shutdown of your application or an exit of the custom installer application");
        ComponentUtils.addWithHelp(showWizardButton, integrationPanel, tooltip);

        return integrationPanel;
    }

    private JPanel createAutomaticPanel() {
        JPanel automaticPanel = PanelStyles.createTitledPanel("Automatic Integration");
        // Two columns, label and control. An unrelated gap follows the checkbox, and the last row
        // grows so the launcher list takes the remaining height.
        automaticPanel.setLayout(new MigLayout("insets 3, wrap", "[][grow]", "[]unrel[][][][][grow]"));

        automaticPanel.add(automaticCheckBox, "spanx");

        // Indents the controls that depend on the automatic checkbox.
        String columnConstraint = "gapleft " + ButtonSizes.INDENT;
        JLabel label = new JLabel(UndoSupport.subjectLabel("Launch schedule", launchScheduleDropDown.getComboBox()));
        label = PanelStyles.bindEnabled(label, launchScheduleDropDown);
        automaticPanel.add(label, columnConstraint);
        automaticPanel.add(launchScheduleDropDown, "growx");

        label = new JLabel(UndoSupport.subjectLabel("Launch mode", launchModeDropDown.getComboBox()));
        label = PanelStyles.bindEnabled(label, launchModeDropDown);
        automaticPanel.add(label, columnConstraint);
        automaticPanel.add(launchModeDropDown, "growx");

        // skip leaves the label column empty, so the checkbox lines up with the drop-downs.
        automaticPanel.add(newProcessCheckBox, "skip");

        automaticPanel.add(launchersSelector.getButton(LauncherScope.ALL), columnConstraint);
        // The SELECTED button starts a new row and is aligned to the top, and the growing scroll
        // pane fills the cell beside it.
        automaticPanel.add(launchersSelector.getButton(LauncherScope.SELECTED), "newline, aligny top, " + columnConstraint);
        automaticPanel.add(launchersScroll, "grow");

        return automaticPanel;
    }

    private void registerListeners() {
        showWizardButton.addActionListener(event -> openWizard());
        BalloonUtils.install(this);
    }

    private void openWizard() {
        // The wizard is created on first use and reused on later clicks.
        if (wizardPage == null) {
            wizardPage = new JavaCallPage(project.getFrame());
        }
        wizardPage.showModal(project.getOwnerWindow());
    }

    public void setConfiguration(ApplicationConfig configuration) {
        // The listener is detached from the previous configuration first, so an old configuration
        // no longer marks the frame modified.
        if (this.configuration != null) {
            this.configuration.removePropertyChangeListener(this);
        }
        this.configuration = configuration;
        // A null configuration only detaches the listener and returns without binding anything.
        if (configuration == null) {
            return;
        }
        configuration.addPropertyChangeListener(this);

        updating = true;
        try {
            automaticCheckBox.bind((PrimitiveValueSource<Boolean>) configuration::isAutomaticLauncherIntegration, configuration::setAutomaticLauncherIntegration);
            newProcessCheckBox.bind(configuration::isLaunchInNewProcess, configuration::setLaunchInNewProcess);
            launchModeDropDown.bind(configuration::getLaunchMode, configuration::setLaunchMode);
            launchScheduleDropDown.bind(configuration::getLaunchSchedule, configuration::setLaunchSchedule);
            // The scope maps onto one boolean: true reads as ALL and false as SELECTED, and
            // choosing ALL writes true.
            launchersSelector.bind(() -> configuration.isAllLaunchers() ? LauncherScope.ALL : LauncherScope.SELECTED, scope -> configuration.setAllLaunchers(scope == LauncherScope.ALL));

            refreshLaunchers();
        } finally {
            updating = false;
        }
    }

    /**
     * Writes the ids of the checked items, in tree order, replacing the configuration's whole id
     * list.
     */
    private void saveSelectedLaunchers() {
        List<String> selectedIds = new ArrayList<>();
        for (LauncherConfig l : CheckableItem.getSelectedValues(selectedLaunchers)) {
            selectedIds.add(l.getId());
        }

        configuration.setLauncherIds(selectedIds);
    }

    public void refreshLaunchers() {
        updating = true;
        try {
            // The configuration's root is cast to ProjectConfig to reach the project's launcher
            // list.
            LauncherConfigList launcherList = ((ProjectConfig) configuration.getRoot()).getLauncherSettings();

            List<LauncherConfig> selectedIntegratedLaunchers = new ArrayList<>();
            // Ids that no longer match a project launcher are skipped, so they are not checked in
            // the tree. For example, ids [a, x] with launchers a and b check only a, and the next
            // save writes [a].
            for (String id : configuration.getLauncherIds()) {
                LauncherConfig l = launcherList.findItemById(id);
                if (l != null) {
                    selectedIntegratedLaunchers.add(l);
                }
            }

            selectedLaunchers = CheckableItem.createItems(launcherList.getItems(), selectedIntegratedLaunchers, launchersList);
            // Each toggle pushes an undo edit whose name depends on the new checked state, then
            // writes the updated id list through commitChanges.
            launchersList.setItems(selectedLaunchers, item -> {
                UndoConfigHandler undoHandler = project.getWindow();
                String name = item.isSelected() ? "Selected launcher for automatic integration" : "Deselected launcher for automatic integration";
                undoHandler.getUndoManager().addEdit(new TreeSelectionEdit(item, name, createEditorFactory().createViewActivator(), launchersList, undoHandler));
                commitChanges();
            });
        } finally {
            updating = false;
        }
    }

    /**
     * Detaches the listener and empties the tree; the controls keep their previous bindings.
     */
    public void clearConfiguration() {
        if (this.configuration != null) {
            this.configuration.removePropertyChangeListener(this);
        }
        this.configuration = null;
        launchersList.setItems(Collections.emptyList());
    }

    private void commitChanges() {
        // Writes only when the panel is not loading and a configuration is set; project.modified()
        // runs only after a save.
        if (!updating && configuration != null) {
            saveSelectedLaunchers();
            project.modified();
        }
    }

    /**
     * The two choices for which launchers start the application automatically; toString gives the
     * text shown for each choice.
     */
    public enum LauncherScope {
        ALL("All launchers"),
        SELECTED("Selected launchers:");

        private final String label;

        LauncherScope(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
