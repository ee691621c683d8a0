/*
 * Edits a three-digit octal Unix mode with a text field, a button that resets it to the given
 * kind's default mode, and help text that explains the digits and ends with that kind's default
 * description. Subclasses can skip building the UI through shouldBuild or supply their own field
 * through createTextField. Validation checks only that the trimmed text has three characters;
 * which characters are accepted is left to the field's range.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.CharRangeField;
import com.welneria.internal.gui.TextInput;
import com.welneria.internal.gui.KeyMappings;
import com.welneria.internal.util.ModificationListener;
import com.install4j.Dialogs;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class UnixModeEditor extends JPanel {
    private CharRangeField textField;
    private JButton resetButton;
    /**
     * Supplies both the mode used by reset and the description at the end of the help text.
     */
    private DefaultAccessRights defaults;
    /**
     * May be null; it is notified only when reset actually changes the text.
     */
    private ModificationListener changeListener;

    public UnixModeEditor(DefaultAccessRights defaults) {
        this(defaults, null);
    }

    public UnixModeEditor(DefaultAccessRights defaults, ModificationListener changeListener) {
        this.defaults = defaults;
        this.changeListener = changeListener;
        // The constructor calls overridable methods, so a subclass override runs before that
        // subclass's own fields are initialised and must not rely on them.
        if (shouldBuild()) {
            buildUi();
        }
    }

    protected boolean shouldBuild() {
        return true;
    }

    protected void buildUi() {
        createComponents();
        layoutComponents();
        addResetAction();
    }

    public CharRangeField getTextField() {
        return textField;
    }

    /**
     * Trimmed here, while setText stores the text exactly as given.
     */
    public String getText() {
        return textField.getText().trim();
    }

    public void setText(String text) {
        // Needs the UI to be built, because the field exists only after buildUi.
        textField.setText(text);
    }

    private void createComponents() {
        textField = createTextField();
        // only octal digits are accepted
        textField.setMinChar('0');
        textField.setMaxChar('7');
        resetButton = new JButton("Reset To Default");
    }

    /** A three-character input of the forms, for editors that use one. */
    @NotNull
    protected TextInput createInput() {
        return new TextInput(3);
    }

    @NotNull
    protected CharRangeField createTextField() {
        // Subclasses may return their own field; createComponents then applies the octal range to
        // whatever this returns.
        return new CharRangeField(3);
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0", "[nogrid]"));
        add(textField);
        add(resetButton);
        // The help text ends with the kind's default description, so for FILE it closes by naming
        // mode 644.
        add(new KeyMappings("On Unix-like platforms, the access rights of files and directories are written as three octal numbers " +
                "(<tt>0-7</tt>) where each number determines the access rights for a particular group of users:" +
                BorderUtils.htmlList("The <b>first</b> octal number determines the access rights for the <b>owner</b>",
                        "The <b>second</b> octal number determines the access rights for the <b>group</b>",
                        "The <b>third</b> octal number determines the access rights for <b>all other users</b>") +
                "Each octal number is calculated by adding:" +
                BorderUtils.htmlList("<b>1</b> for the right to <b>execute</b> the file or to browse the directory. " +
                                "Only set this flag for directories, executables and shell scripts.",
                        "<b>2</b> for the right to <b>write</b> to the file or create and remove files from a directory",
                        "<b>4</b> for the right to <b>read</b> from the file or list directory contents"
                ) +
                "For example, read/write rights are calculated as <tt>2</tt> (for writing) <tt>+ 4</tt> (for reading) <tt>= 6</tt>, " +
                "read-only rights are just <tt>4</tt>, and " +
                "the rights to read/execute a file are calculated as <tt>1</tt> (for executing) <tt>+ 4</tt> (for reading) <tt>= 5</tt><br/><br/>" +
                defaults.getDescription(),
                500, new JComponent[]{textField, resetButton}));
    }

    private void addResetAction() {
        resetButton.addActionListener(e -> {
            // The comparison is not trimmed: "644" matching the FILE default is a no-op that does
            // not notify, while " 644" is replaced and does notify.
            if (!textField.getText().equals(defaults.getDefaultMode())) {
                applyValue(defaults.getDefaultMode());
                if (changeListener != null) {
                    changeListener.modified();
                }
            }
        });
    }

    /**
     * A subclass can override this to update more than the field when reset applies the default.
     */
    protected void applyValue(String newValue) {
        textField.setText(newValue);
    }

    /**
     * The enabled state is passed on to the field and the button, since JPanel does not pass it to
     * children.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        textField.setEnabled(b);
        resetButton.setEnabled(b);
    }

    /**
     * Focus goes to the field instead of the panel.
     */
    @Override
    public void requestFocus() {
        textField.requestFocus();
    }

    public boolean validateInput() {
        String v = getValidationError();
        if (v != null) {
            Dialogs.showInfoDialog(this, v, null, JOptionPane.WARNING_MESSAGE);
            textField.requestFocus();
            return false;
        }
        return true;
    }

    public String getValidationError() {
        // Example: "64" and "6444" are rejected, while " 644 " passes after trimming.
        if (textField.getText().trim().length() != 3) {
            return "The unix mode must consist of 3 octal digits.";
        }
        return null;
    }

    /**
     * Same check as validateInput, but without a dialog or a focus change.
     */
    public boolean isInputValid() {
        return getValidationError() == null;
    }
}
