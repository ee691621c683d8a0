/*
 * A project settings page for general application info: full name, short name, version, publisher
 * and publisher URL, each held in an UndoableTextField. setupScroll creates and names the fields,
 * and applyStyle lays them out with example values and help text. onEnabledChanged binds each
 * field to the matching getter and setter of the project's ProjectSettings. allBindingsValid
 * blocks the page until the full name, short name and version are non-blank.
 */
package com.install4j.searchsequence;

import com.welneria.internal.gui.BorderUtils;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ValueAccessor;
import com.install4j.config.ProjectSettings;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.editor.variables.VariableChooserButton;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ApplicationInfoStep extends AutoInitPage {

    public static final String APPLICATION_INFO_TITLE = "Application Info";

    /**
     * These names are given to the fields with setName, so other code can find a field by its
     * component name.
     */
    public static final String FULL_NAME_FIELD = "fullNameTextField";
    public static final String SHORT_NAME_FIELD = "shortNameTextField";
    public static final String VERSION_FIELD = "versionTextField";
    public static final String PUBLISHER_FIELD = "publisherTextField";
    public static final String PUBLISHER_URL_FIELD = "publisherWebTextField";

    private UndoableTextField fullNameField;
    private UndoableTextField shortNameField;
    private UndoableTextField versionField;
    private UndoableTextField publisherField;
    private UndoableTextField publisherUrlField;

    public ApplicationInfoStep(MainFrame frame, boolean enabled) {
        super(frame, enabled);
    }

    @Override
    public String getTitle() {
        return APPLICATION_INFO_TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you can enter general information about your application. This information will be used by other parts of the configuration. Text field with bold labels must be filled in.";
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // The settings object is fetched anew on each call, so the fields are bound to whichever
        // project is current at that moment.
        final ProjectSettings config = getFrame().getProject().getApplicationSettings();

        fullNameField.bind(config::getFullName, config::setFullName);
        // The casts fix ValueAccessor<String> as the target type of the getter references.
        shortNameField.bind((ValueAccessor<String>) config::getShortName, config::setShortName);
        versionField.bind((ValueAccessor<String>) config::getVersion, config::setVersion);
        publisherField.bind((ValueAccessor<String>) config::getPublisher, config::setPublisher);
        publisherUrlField.bind((ValueAccessor<String>) config::getPublisherWeb, config::setPublisherWeb);
    }

    @Override
    public boolean allBindingsValid() {
        final ProjectSettings settings = getConfig();
        // Checks run in the order full name, short name, version and stop at the first blank one,
        // showing the error on its field. For example, a full name of "  " trims to empty and
        // fails here. Publisher and publisher URL are not required.
        if (settings.getFullName(false).trim().isEmpty()) {
            lateInit();
            showError("Please enter the name of the application.", fullNameField);
            return false;
        }

        if (settings.getShortName(false).trim().isEmpty()) {
            lateInit();
            showError("Please enter the short name of the application.", shortNameField);
            return false;
        }

        if (settings.getVersion(false).trim().isEmpty()) {
            lateInit();
            showError("Please enter the version of the application.", versionField);
            return false;
        }
        // The superclass check decides only once all three required values are non-blank.
        return super.allBindingsValid();
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();

        final MainFrame frame = getFrame();

        fullNameField = new UndoableTextField(this, frame);
        // Only the full name field gets this client property, matching its help text, which allows
        // an i18n variable for the name.
        fullNameField.putClientProperty("showI18nVariables", Boolean.TRUE);
        fullNameField.setName(FULL_NAME_FIELD);

        // Short name and version are given 30 columns; the other fields use the constructor
        // without a column count.
        shortNameField = new UndoableTextField(30, this, frame);
        shortNameField.setName(SHORT_NAME_FIELD);

        versionField = new UndoableTextField(30, this, frame);
        versionField.setName(VERSION_FIELD);

        publisherField = new UndoableTextField(this, frame);
        publisherField.setName(PUBLISHER_FIELD);

        publisherUrlField = new UndoableTextField(this, frame);
        publisherUrlField.setName(PUBLISHER_URL_FIELD);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        // Three columns: labels, a growing field column, and a third column after an unrelated
        // gap.
        setLayout(new MigLayout("insets 0, wrap", "[][grow]unrel[]"));

        // skip 2 moves past the first two cells so this label lands in the third column; wrap
        // unrel ends the row with an unrelated gap.
        add(BorderUtils.deemphasize(new JLabel("Examples:")), "skip 2, wrap unrel");

        // The first boolean argument is true for exactly the three fields that allBindingsValid
        // requires. The help strings are HTML whose links point at help topic ids.
        addField("Full name", "My Application", fullNameField, this, true, true,
                "The long name is used for presenting the name of your application in the installer.<p>This name can be <a href=\"install4j.concepts.localization\">localized</a> by entering an i18n variable. Click on the "
                + BorderUtils.iconHtml(VariableChooserButton.variableIcon, "variable selector button")
                + " to choose a message. On macOS, this name is used for the name of the installer application bundle and is localized in the Finder.");
        addField("Short name", "myapp", shortNameField, this, true, false,
                "The alternative short name for situations where there is limited space for displaying a name or where a name should be as short as possible. The short name is used to create suggestions for installation directories in the <a href=\"install4j.concepts.mediaFiles\">Media step</a>. It may not contain spaces.");
        addField("Version", "3.1.1", versionField, this, true, false,
                "The version number of your application. For the auto-update mechanism to be able to detect a new version, the syntax of your version numbers must <a href=\"install4j.concepts.versionNumbers\">satisfy certain requirements</a>.<p>To override this value from <a href=\"install4j.cli.compiler\">the command line</a>, <a href=\"install4j.cli.gradle\">Gradle</a> <a href=\"install4j.cli.maven\">Maven</a> or <a href=\"install4j.cli.ant\">Ant</a>, there are special flags or task properties, so you do not have to use a compiler variable.</p>");
        addField("Publisher", "My Company", publisherField, this, false, true,
                "The name of your company or your own name. This is used for the support information dialog in the Windows control panel and in archive formats that support publisher information like RPM.");
        addField("Publisher URL", "https://mycompany.com", publisherUrlField, this, false, true,
                "The web address of your company. This is used for the support information dialog in the Windows control panel and in archive formats that support publisher information like RPM.");
    }

}
