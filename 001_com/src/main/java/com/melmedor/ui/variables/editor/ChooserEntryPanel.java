/*
 * Base panel for entries whose value is a path, typed into a text field or picked through a
 * chooser button. buildUi lays out a label, the field wrapped by the dialog's variable button
 * factory, the chooser button and a hint text below them. Subclasses supply chooseValue and the
 * chooser title, and may hook afterLayout or usesEnvironmentVariables. loadConfig and saveConfig
 * cast the config to FileLocation and use the field that buildUi creates, so buildUi must run
 * first.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.FileChoosers;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.ExeApp;
import com.melmedor.config.RootedConfig;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.ui.variables.VariableButtonFactory;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public abstract class ChooserEntryPanel extends EntryPanel {
    public static final String ENTRY_TEXT_FIELD_NAME = "entryTextField";
    public static final String ENTRY_CHOOSER_BUTTON_NAME = "entryChooserButton";

    /**
     * Built once when the class loads, so ExeApp.getBuildDate() must already be available. The
     * installation or source directory wording is then fixed for the whole run.
     */
    @Localizable
    protected static final String PATH_NOTE = "<p>Note: It is highly recommended to enter a relative path. " +
            "Paths are always interpreted relative to the " + (ExeApp.getBuildDate().isEmbedded()
            ? "installation directory." : "distribution source directory.") + "</p>";

    private String label;
    @Localizable
    private String description;
    private JTextField textField;
    private JButton chooserButton;
    /**
     * Kept from buildUi so that subclasses can reach the dialog's config when a chooser opens.
     */
    private EntryTypeDialog editor;

    protected ChooserEntryPanel(String label, @Localizable String description) {
        this.label = label;
        this.description = description;
    }

    protected abstract void chooseValue();

    protected abstract String getChooserTitle();

    protected EntryTypeDialog getEditor() {
        return editor;
    }

    protected JTextField getTextField() {
        return textField;
    }

    @Override
    public void buildUi(@NotNull EntryTypeDialog editor) {
        this.editor = editor;
        textField = new UndoableTextField();
        // Stored as a Boolean client property under the ENVIRONMENT_VARIABLES key; subclasses opt
        // in by overriding usesEnvironmentVariables.
        textField.putClientProperty(VariableButtonFactory.ENVIRONMENT_VARIABLES, usesEnvironmentVariables());
        textField.setName(ENTRY_TEXT_FIELD_NAME);
        chooserButton = FileChoosers.createChooserButton();
        chooserButton.addActionListener(e -> chooseValue());
        chooserButton.setName(ENTRY_CHOOSER_BUTTON_NAME);
        // Three columns: the label, the growing field, and the chooser button with no gap before
        // it; the hint below spans all of them.
        setLayout(new MigLayout("insets 0", "[][grow]0[]"));
        add(new JLabel(label));
        add(editor.getVariableSupport().createVariableButton(textField), "growx");
        add(chooserButton);
        // Runs after the first row, so anything a subclass adds lands before the hint, which
        // starts a new row.
        afterLayout();
        add(new HintComponent(description), "newline unrel, push, grow, spanx, w 100");
    }

    protected boolean usesEnvironmentVariables() {
        return false;
    }

    protected void afterLayout() {
    }

    @Override
    public void loadConfig(@NotNull RootedConfig config) {
        // Throws ClassCastException if the dialog passes a config that is not a FileLocation.
        FileLocation fileLocation = (FileLocation) config;
        getTextField().setText(fileLocation.getLocation(false));
    }

    /**
     * Trims surrounding whitespace before storing, so a field holding only spaces saves an empty
     * location.
     */
    @Override
    public void saveConfig(@NotNull RootedConfig config) {
        ((FileLocation) config).setLocation(getTextField().getText().trim());
    }

    @Override
    public void clear() {
        textField.setText("");
    }
}
