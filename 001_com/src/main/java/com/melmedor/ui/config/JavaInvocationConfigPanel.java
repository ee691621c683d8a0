/*
 * Edits the JVM launch settings kept in JreSettings: a class path editor and a module path editor
 * in tabs, a combo box of ClasspathMode values, the main class, its arguments, the VM parameters
 * and a passthrough flag. createComponents builds every widget that loadSettings, saveSettings,
 * validateInput and buildContent use, so it has to run before them. loadSettings copies
 * JreSettings into the widgets, and saveSettings copies them back, trimming the text fields and
 * replacing both entry lists. The browse button runs chooseMainClass, which searches the current,
 * possibly unsaved, editor contents for the selected mode.
 */
package com.melmedor.ui.config;

import com.jidesoft.grid.CellEditorFactory;
import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.Dialogs;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.JreSettings;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.ClasspathBase;
import com.melmedor.config.settings.EntryCollector;
import com.melmedor.d.c.versions.ClassPathEditor;
import com.melmedor.d.c.versions.MainClassSelectionDialog;
import com.melmedor.d.c.versions.ModulePathEditor;
import com.melmedor.d.c.versions.PathEntryEditor;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Java invocation page: the class path and module path, how the main class is found (class path or
 * module path), the main class, its arguments and the VM parameters. Subclasses add rows after the
 * VM parameters.
 */
public class JavaInvocationConfigPanel extends StepPanel {
    /**
     * Built from JavaInvocationConfigPanel.class rather than getClass(), so every subclass passes
     * the same page id to the superclass.
     */
    private static final String PAGE_ID = JavaInvocationConfigPanel.class.getName();

    /**
     * The selected mode decides both which path editor chooseMainClass searches and how
     * mode.buildPath writes the chosen class into the main class field.
     */
    private JComboBox<ClasspathMode> mainModeBox;
    private JTextField mainClassField;
    private JButton mainClassButton;
    private JTextField argumentsField;
    private JTextField vmParametersField;
    private JCheckBox passthroughBox;
    private ClassPathEditor classPathEditor;
    private ModulePathEditor modulePathEditor;

    public JavaInvocationConfigPanel(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure Java invocation";
    }

    /**
     * Load and save both read the settings through this method, so a subclass that overrides it
     * moves every field of the page to another JreSettings object.
     */
    protected JreSettings getSettings() {
        return getConfig().getJreSettings();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        mainModeBox = new JComboBox<>(ClasspathMode.values());
        mainClassField = new JTextField();
        mainClassButton = FileChooserUtils.createBrowseButton();
        // The listener is attached when the button is created, so the browse button works as soon
        // as the page is built.
        mainClassButton.addActionListener(e -> chooseMainClass());
        argumentsField = new JTextField();
        vmParametersField = new JTextField();
        passthroughBox = new JCheckBox("Allow VM passthrough parameters (-J)");
        classPathEditor = new ClassPathEditor(this);
        modulePathEditor = new ModulePathEditor(this);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        JreSettings settings = getSettings();
        mainModeBox.setSelectedItem(settings.getMainMode());
        // Every text getter here is read with false, the same flag that the ValueSource bindings
        // use.
        mainClassField.setText(settings.getMainClass(false));
        argumentsField.setText(settings.getArguments(false));
        vmParametersField.setText(settings.getVmParameters(false));
        passthroughBox.setSelected(settings.isAllowPassthrough());
        // The editors receive only the RootedConfig entries that entries() keeps, each in its
        // stored order.
        classPathEditor.setElements(entries(settings.getClassPath()));
        modulePathEditor.setElements(entries(settings.getModulePath()));
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        JreSettings settings = getSettings();
        settings.setMainMode((ClasspathMode) mainModeBox.getSelectedItem());
        // Text is trimmed before it is stored, so " com.example.Main " is saved as
        // "com.example.Main".
        settings.setMainClass(mainClassField.getText().trim());
        settings.setArguments(argumentsField.getText().trim());
        settings.setVmParameters(vmParametersField.getText().trim());
        settings.setAllowPassthrough(passthroughBox.isSelected());
        // Each list of entries is replaced wholesale by the editor's elements, so an entry removed
        // in the editor disappears from the settings.
        settings.getClassPath().setEntries(classPathEditor.getElements());
        settings.getModulePath().setEntries(modulePathEditor.getElements());
    }

    /**
     * Keeps only the entries that are RootedConfig instances and drops every other XmlProperties
     * without notice. The result is a new list in the entries' order, and it is empty when the
     * path has no such entries.
     */
    private static List<RootedConfig> entries(ArchiveSettings path) {
        List<RootedConfig> configs = new ArrayList<>();
        for (XmlProperties entry : path.getEntries(false)) {
            if (entry instanceof RootedConfig rootedConfig) {
                configs.add(rootedConfig);
            }
        }
        return configs;
    }

    @Override
    public boolean validateInput() {
        // A field that holds only blanks counts as empty. In that case the page shows an error,
        // moves the focus to the field and returns false. No other field is checked.
        if (mainClassField.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(getDialogParent(), "Missing main class", "Please enter the main class of your application.", JOptionPane.ERROR_MESSAGE);
            mainClassField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Collects the class path or module path entries that the main class chooser searches.
     */
    protected EntryCollector createEntryCollector() {
        return new ClasspathBase();
    }

    /** The variable that stands for the executable's directory in entered paths, or null for none. */
    protected String getExecutableDirVariable() {
        return null;
    }

    /** The editor of class path cells, or null for the table's default editor. */
    protected CellEditorFactory createClasspathCellEditor() {
        return null;
    }

    /** The editor of module path cells, or null for the table's default editor. */
    protected CellEditorFactory createModuleCellEditor() {
        return null;
    }

    private void chooseMainClass() {
        // The mode is read when the button is pressed, not taken from the saved settings, so
        // switching the combo box changes which path is searched at once.
        ClasspathMode mode = (ClasspathMode) mainModeBox.getSelectedItem();
        // The entries as edited above, saved or not.
        PathEntryEditor path = mode == ClasspathMode.MODULE ? modulePathEditor : classPathEditor;
        List<RootedConfig> configs = path.getElements();
        // The collector is given the mode and the editor's entries. The dialog returns null on
        // cancel, and the field then keeps its text.
        ClassItem classItem = new MainClassSelectionDialog(getWizard()).chooseMainClass(createEntryCollector().collectEntries(mode, configs));
        if (classItem != null) {
            mainClassField.setText(mode.buildPath(classItem));
        }
    }

    /** The VM parameter rows; subclasses add their rows after these. */
    protected void addVmParameterSection(JPanel panel) {
        // "newline" starts a fresh row, with the label in the first column and the field in the
        // growing second one. The check box spans both columns on a row of its own.
        panel.add(new JLabel("VM parameters:"), "newline");
        panel.add(vmParametersField, "growx");
        panel.add(passthroughBox, "newline, spanx");
    }

    @Override
    protected JPanel buildContent() {
        // Two columns and a wrap after every second cell, so each label and component pair that is
        // added forms one row.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel("Define how the JVM is invoked: the main class, its arguments and the VM parameters."), "spanx, growx, wrap para");
        JTabbedPane pathTabs = new JTabbedPane();
        pathTabs.addTab(ClasspathMode.CLASSPATH.toString(), classPathEditor);
        pathTabs.addTab(ClasspathMode.MODULE.toString(), modulePathEditor);
        // The tabs span both columns and take any extra height (pushy), with a 120 pixel minimum,
        // so the path tables get the free space.
        panel.add(pathTabs, "spanx, grow, pushy, hmin 120, wrap para");
        panel.add(new JLabel("Main class from:"));
        panel.add(mainModeBox);
        panel.add(new JLabel("Main class:"));
        // The field and its browse button are combined into one cell, which keeps the two-column
        // order of labels and fields.
        panel.add(FileChooserUtils.withBrowseButton(mainClassField, mainClassButton), "growx");
        panel.add(new JLabel("Arguments:"));
        panel.add(argumentsField, "growx");
        // Called last, so any rows a subclass adds after super's appear at the bottom of the page.
        addVmParameterSection(panel);
        return panel;
    }
}
