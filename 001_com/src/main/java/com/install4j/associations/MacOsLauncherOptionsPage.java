/*
 * Edits the macOS-specific settings of the wizard's current launcher. These are the application
 * bundle overrides (executable name, bundle identifier, entitlements file, application category),
 * a custom plist fragment, and compile-time file associations and URL handlers. loadSettings
 * copies each value from the LauncherConfig into its check box, text field or editor, and
 * saveSettings writes them back, trimming text. Most optional fields are bound to a check box, and
 * isValidPage demands text only behind ticked boxes. updateEnabledState changes the plist label
 * depending on whether the executable type is a service.
 */
package com.install4j.associations;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.ExecutableType;
import com.melmedor.wizard.StepPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileContentEditor;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MacOsLauncherOptionsPage extends StepPanel {
    private static final String PAGE_NAME = MacOsLauncherOptionsPage.class.getName();
    /**
     * Public names given with setName to the matching check boxes and fields in initComponents.
     */
    public static final String CUSTOM_BUNDLE_ID_CHECKBOX = "customBundleIdCheckBox";
    public static final String BUNDLE_ID_TEXT_FIELD = "bundleIdTextField";
    public static final String ENTITLEMENTS_CHECKBOX = "entitlementsCheckBox";
    public static final String ENTITLEMENTS_TEXT_FIELD = "entitlementsTextField";
    public static final String ADD_APPLICATION_CATEGORY_CHECKBOX = "addApplicationCategoryCheckBox";
    public static final String APPLICATION_CATEGORY_TEXT_FIELD = "applicationCategoryTextField";

    private JCheckBox executableNameCheckBox;
    private JTextField executableNameField;
    private JCheckBox customBundleIdCheckBox;
    private JTextField bundleIdField;
    private JCheckBox entitlementsCheckBox;
    private JTextField entitlementsField;
    private JCheckBox applicationCategoryCheckBox;
    private JTextField applicationCategoryField;

    private JButton entitlementsBrowseButton;

    /**
     * Built in initComponents with this page as its argument; it holds the launcher's static macOS
     * associations.
     */
    private AssociationPanel fileAssociationsEditor;
    /**
     * Edits the plist fragment in place: loadSettings and saveSettings both pass it the object
     * returned by getInfoPlist.
     */
    private FileContentEditor plistEditor;
    private JLabel plistLabel;

    public MacOsLauncherOptionsPage(LauncherWizard wizard) {
        super(wizard, PAGE_NAME);
        initialize();
    }

    @Override
    protected String getTitleText() {
        return "Options for macOS launchers";
    }

    @Override
    public void updateEnabledState() {
        boolean serviceSelected = getConfig().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE;
        // Only the label text depends on the executable type; the same editor and the same
        // getInfoPlist value are used for a service daemon plist and for an Info.plist.
        plistLabel.setText(serviceSelected ? "Custom fragment for launcher daemon plist file:" : "Custom fragment for Info.plist file:");
        super.updateEnabledState();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        LauncherConfig launcher = getLauncherConfig();
        // With no launcher there is nothing to load, and the components keep their previous
        // contents.
        if (launcher == null) {
            return;
        }

        executableNameCheckBox.setSelected(launcher.isUseCustomMacosExecutableName());
        // Field text is loaded even when its check box is clear, so a value that was entered and
        // then unticked shows up again.
        executableNameField.setText(launcher.getCustomMacosExecutableName(false));

        customBundleIdCheckBox.setSelected(launcher.isCustomMacBundleIdentifier());
        bundleIdField.setText(launcher.getMacBundleIdentifier(false));

        entitlementsCheckBox.setSelected(launcher.isAddMacEntitlements());
        entitlementsField.setText(launcher.getMacEntitlementsFile(false));

        applicationCategoryCheckBox.setSelected(launcher.isAddMacApplicationCategory());
        applicationCategoryField.setText(launcher.getMacApplicationCategory(false));

        fileAssociationsEditor.setElements(launcher.getMacStaticAssociations());
        plistEditor.loadValue(launcher.getInfoPlist());
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        // saveSettings needs a launcher to be present; unlike loadSettings it does not check for
        // null before calling the setters.
        LauncherConfig launcher = getLauncherConfig();

        launcher.setAddMacEntitlements(entitlementsCheckBox.isSelected());
        // Text is trimmed and saved whether or not its check box is ticked, so an unticked value
        // is kept in the config for later use.
        launcher.setMacEntitlementsFile(entitlementsField.getText().trim());
        launcher.setAddMacApplicationCategory(applicationCategoryCheckBox.isSelected());
        launcher.setMacApplicationCategory(applicationCategoryField.getText().trim());
        launcher.setCustomMacBundleIdentifier(customBundleIdCheckBox.isSelected());
        launcher.setMacBundleIdentifier(bundleIdField.getText().trim());

        launcher.setUseCustomMacosExecutableName(executableNameCheckBox.isSelected());
        launcher.setCustomMacosExecutableName(executableNameField.getText().trim());

        launcher.setMacStaticAssociations(fileAssociationsEditor.getElements());
        // The fragment is written into the object from getInfoPlist rather than through a setter,
        // so the wizard is marked dirty explicitly, and only when saveValue returns true.
        boolean save = plistEditor.saveValue(launcher.getInfoPlist());
        if (save) {
            ((LauncherWizard) getWizard()).markDirty();
        }
    }

    @Override
    public boolean isValidPage() {
        // Each clause short-circuits: an unticked box passes without looking at its field, and the
        // first failing checkTextNotEmpty ends evaluation, so later fields and the superclass
        // check do not run. For example, with the bundle identifier box ticked and its field
        // blank, the result is false and the entitlements and category checks are skipped.
        return (!customBundleIdCheckBox.isSelected() || checkTextNotEmpty(PAGE_NAME, bundleIdField, "Please enter the custom macOS bundle identifier"))
                && (!entitlementsCheckBox.isSelected() || checkTextNotEmpty(PAGE_NAME, entitlementsField, "Please enter the macOS entitlements file"))
                && (!applicationCategoryCheckBox.isSelected() || checkTextNotEmpty(PAGE_NAME, applicationCategoryField, "Please enter the macOS application category"))
                && super.isValidPage();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        executableNameCheckBox = new JCheckBox("Custom executable name:");
        executableNameField = new UndoableTextField();
        // Only this field gets the showI18nVariables client property; its help text gives an i18n
        // variable expression as an example value.
        executableNameField.putClientProperty("showI18nVariables", Boolean.TRUE);
        customBundleIdCheckBox = new JCheckBox("Custom bundle identifier:");
        customBundleIdCheckBox.setName(CUSTOM_BUNDLE_ID_CHECKBOX);
        // The result of bindTo is used as the field itself, tying the field to its check box; the
        // entitlements field, the browse button and the category field are bound the same way
        // below.
        bundleIdField = BorderUtils.bindTo(new UndoableTextField(), customBundleIdCheckBox);
        bundleIdField.setName(BUNDLE_ID_TEXT_FIELD);
        entitlementsCheckBox = new JCheckBox("Entitlements file:");
        entitlementsCheckBox.setName(ENTITLEMENTS_CHECKBOX);
        entitlementsField = BorderUtils.bindTo(new UndoableTextField(), entitlementsCheckBox);
        entitlementsField.setName(ENTITLEMENTS_TEXT_FIELD);
        // The browse button is bound to the entitlements check box, just like the field it fills.
        entitlementsBrowseButton = BorderUtils.bindTo(FileChooserUtils.createBrowseButton(), entitlementsCheckBox);
        applicationCategoryCheckBox = new JCheckBox("Application category:");
        applicationCategoryCheckBox.setName(ADD_APPLICATION_CATEGORY_CHECKBOX);
        applicationCategoryField = BorderUtils.bindTo(new UndoableTextField(), applicationCategoryCheckBox);
        applicationCategoryField.setName(APPLICATION_CATEGORY_TEXT_FIELD);

        plistLabel = new JLabel();
        // The wizard's main frame, from getPlistContext, is the editor's context; no description
        // text is passed.
        plistEditor = new FileContentEditor(getPlistContext(), null);

        fileAssociationsEditor = new AssociationPanel(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The browse button is the only listener this page adds; it fills the entitlements field
        // through chooseEntitlementsFile.
        entitlementsBrowseButton.addActionListener(e -> chooseEntitlementsFile());
    }

    private void chooseEntitlementsFile() {
        // getProjectFile gives the chooser its starting point. A cancelled chooser returns null
        // and leaves the field unchanged.
        File file = FileChooserUtils.chooseFile(getWizard(), getProjectFile(), "Choose Entitlements File", null, null);
        if (file != null) {
            // Stores the chosen file's parent directory with setProjectFile, then puts the full
            // path into the field.
            setProjectFile(file.getParentFile());
            entitlementsField.setText(file.getPath());
        }
    }

    @Override
    protected JPanel createContentPanel() {
        // Uses one growing column: the bundle and plist sections take their preferred height, and
        // the associations section, with pushy, takes the remaining vertical space.
        JPanel jPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        jPanel.add(createBundleOverridesPanel(), "growx");
        jPanel.add(createPlistPanel(), "growx");
        jPanel.add(createFileAssociationsPanel(), "grow, pushy");
        return jPanel;
    }

    private JPanel createBundleOverridesPanel() {
        // Check boxes go in the left column and growing fields in the right column; wrap starts a
        // new row after every pair.
        JPanel panel = createPanel("Application Bundle Overrides", new MigLayout("insets 0, wrap", "[][grow]"));

        ComponentUtils.addWithHelp(executableNameCheckBox, panel, "The application bundle name to be used for macOS media files. Bundle names on macOS are shown in the Finder and are localizable. By default, the generated application bundle for a GUI application uses the \"Executable name\" property from the \"Executable info\" step of the launcher wizard which may be suitable for Windows and Linux, but too short for macOS<p>For example, the executable name could be set to <tt>${i18n:myLauncherName(${compiler:sys.fullName})}</tt> where <tt>myLauncherName</tt> is an i18n message with value \"Launcher for {0}\".</p>");
        // The executable name field is bound to its check box here, when the layout is built,
        // while the other fields were bound in initComponents.
        panel.add(getWizardFrame().decorateTextField(BorderUtils.bindTo(executableNameField, executableNameCheckBox)), "growx");

        ComponentUtils.addWithHelp(customBundleIdCheckBox, panel, "This value will be written to the <tt>CFBundleIdentifier</tt> key of the <tt>Info.plist</tt> file.<p>This string must be a uniform type identifier (UTI) that contains only alphanumeric (A-Z, a-z, 0-9), hyphen (-), and period (.) characters.</p><p>Explicit control over this string can can be useful if you need to refer to the launcher from outside install4j. If no custom identifier is selected, install4j will generate one based on the application ID and the launcher ID.</p>");
        panel.add(getWizardFrame().decorateTextField(bundleIdField), "growx");

        ComponentUtils.addWithHelp(entitlementsCheckBox, panel, "For sandboxing a single bundle archive for the App Store or for certain capabilities such as iCloud storage or push notifications, an <a href=\"https://developer.apple.com/documentation/bundleresources/entitlements\">entitlements file</a> specifies the required permissions.<p>For installers, an entitlements file is only effective if you select the \"Sign installed launchers\" check box on the \"Installer Options\" step of the media wizard.</p>");
        // attachBrowseButton places the decorated entitlements field and its browse button
        // together in the single growing cell.
        panel.add(FileChooserUtils.attachBrowseButton(getWizardFrame().decorateTextField(entitlementsField), entitlementsBrowseButton), "growx");

        ComponentUtils.addWithHelp(applicationCategoryCheckBox, panel, "For deployment to the App Store, setting the application category is required.<p> This will set the <tt>LSApplicationCategoryType</tt> key in the <tt>Info.plist</tt> file. Possible values are listed <a href=\"https://developer.apple.com/documentation/bundleresources/information_property_list/lsapplicationcategorytype\">here</a>.</p>");
        panel.add(getWizardFrame().decorateTextField(applicationCategoryField), "growx");

        return panel;
    }

    private JPanel createPlistPanel() {
        JPanel panel = BorderUtils.createSection("Customize Plist File", "On macOS, you might want to add additional elements to the <tt>Info.plist</tt> file of your application bundle or the plist file of your launch daemon in order to customize its behavior in ways that are not directly supported by install4j.");
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        panel.add(plistLabel);
        panel.add(plistEditor, "growx");

        return panel;
    }

    private JPanel createFileAssociationsPanel() {
        JPanel panel = BorderUtils.createSection("Compile-Time File Associations and URL handlers", "File associations and URL handlers are available for archives and installers on macOS and must be configured for the launcher because they are implemented in the Info.plist file.<p> Actions of type \"Create a file association\" and \"Register a URL handler\" that are configured for the installer on the \"Installer->Screens &amp; Actions\" step have no effect on macOS because the contents of the Info.plist cannot be modified after code signing.</p>");
        // The single row and column both grow, so the associations editor fills the section.
        panel.setLayout(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
        panel.add(fileAssociationsEditor, "grow");
        return panel;
    }

    protected MainFrame getPlistContext() {
        // Supplies the wizard's main frame as the context for the plist editor built in
        // initComponents.
        return ((LauncherWizard) getWizard()).getMainFrame();
    }

    private LauncherConfig getLauncherConfig() {
        return ((LauncherWizard) getWizard()).getLauncher();
    }
}
