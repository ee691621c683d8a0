/*
 * Dialog that asks for a component's name and an optional custom ID and writes both into a
 * ComponentConfig. show builds the dialog, which registers a property listener on the config, then
 * shows it, disposes it and removes the listener. It returns true only when the dialog was not
 * canceled and the config reported a property change in the meantime. doOk validates name and ID
 * through the UniquenessChecker before writing, and keeps the dialog open on any failure.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.text.StandardTextField;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.Dialogs;
import com.install4j.config.ComponentConfig;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class NameAndIdDialog extends BaseDialog2 {
    public static final String CUSTOM_ID_CHECKBOX_KEY = "customIdCheckBox";
    public static final String NAME_FIELD_KEY = "nameTextField";
    public static final String ID_FIELD_KEY = "idTextField";

    private String title;

    private String prompt;

    private ComponentConfig config;

    private UniquenessChecker uniquenessChecker;
    private boolean nameOptional;

    private VariableButtonFactory nameDecorator;
    private boolean showVariables;

    private JTextField nameField;
    private JCheckBox customIdCheckBox;
    private JTextField idField;

    /**
     * Set by configListener when the config fires any property change; show reads it after the
     * dialog closes.
     */
    public boolean changed;

    private PropertyChangeListener configListener;

    public static boolean show(Window owner, String prompt, ComponentConfig config, UniquenessChecker uniquenessChecker, boolean nameOptional, VariableButtonFactory nameDecorator, boolean showVariables) {
        NameAndIdDialog dialog = new NameAndIdDialog(owner, prompt, config, uniquenessChecker, nameOptional, nameDecorator, showVariables);
        dialog.setVisible(true);
        dialog.dispose();
        // The listener is removed after disposal so the config no longer sets the flag of a closed
        // dialog.
        config.removePropertyChangeListener(dialog.configListener);
        return !dialog.isCanceled() && dialog.changed;
    }

    private NameAndIdDialog(Window owner, String prompt, ComponentConfig config, UniquenessChecker uniquenessChecker, boolean nameOptional, VariableButtonFactory nameDecorator, boolean showVariables) {
        super(owner);
        init(prompt, config, uniquenessChecker, nameOptional, nameDecorator, showVariables);
    }

    private void init(String prompt, ComponentConfig config, UniquenessChecker uniquenessChecker, boolean nameOptional, VariableButtonFactory nameDecorator, boolean showVariables) {
        this.prompt = prompt;
        this.config = config;
        this.uniquenessChecker = uniquenessChecker;
        this.nameOptional = nameOptional;
        this.nameDecorator = nameDecorator;
        this.showVariables = showVariables;

        // An optional name or an existing configured name gives the title Rename; a required,
        // still empty name gives New.
        if (nameOptional || !config.getConfiguredName(false).isEmpty()) {
            title = "Rename";
        } else {
            title = "New";
        }

        // The listener is added before initDialog, so any config change during setup also sets
        // changed.
        configListener = e -> changed = true;
        config.addPropertyChangeListener(configListener);
        initDialog();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Check box clicks only toggle the ID field; every other action goes to the base dialog.
        if (e.getSource() == customIdCheckBox) {
            updateIdFieldEnabled();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected int getFrameWidth() {
        return 400;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        nameField = new StandardTextField(config.getConfiguredName(false));
        nameField.setName(NAME_FIELD_KEY);
        if (showVariables) {
            nameField.putClientProperty("showI18nVariables", true);
        }
        idField = new StandardTextField(config.getCustomId());
        idField.setName(ID_FIELD_KEY);
        // The check box starts selected when the config already has a custom ID, and
        // updateIdFieldEnabled then matches the ID field to it.
        customIdCheckBox = new JCheckBox("Custom ID: ", !config.getCustomId().isEmpty());
        customIdCheckBox.setName(CUSTOM_ID_CHECKBOX_KEY);
        updateIdFieldEnabled();

    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        customIdCheckBox.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                nameField.requestFocus();
            }
        });
    }

    @Override
    protected JComponent createCenterPanel() {
        // The layout has three columns. The icon spans every row of the first column, and skip
        // moves later rows past it into the second.
        JPanel content = new JPanel(new MigLayout("insets 0", "[]10[][grow]", "[]unrel[][]"));
        content.add(new JLabel(Icons.DIALOG_ICON), "spany, aligny top");
        content.add(new JLabel(prompt), "spanx");
        // With a nameDecorator, the name field is wrapped in its variable button component.
        content.add(nameDecorator == null ? nameField : nameDecorator.createVariableButton(nameField), "skip, spanx, growx");
        content.add(customIdCheckBox, "newline, skip");
        content.add(idField, "growx");
        return content;
    }

    @Override
    protected void doOk() {
        // Checks run in this order: required name, then for a custom ID empty text, leading digit
        // and uniqueness, then name uniqueness. The first failure shows a warning, focuses its
        // field and returns without writing anything.
        if (!nameOptional && nameField.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(this, "The name must not be empty.", null, JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return;
        }
        if (customIdCheckBox.isSelected()) {
            String customId = idField.getText().trim();
            if (customId.isEmpty()) {
                Dialogs.showInfoDialog(this, "The custom ID must not be empty.", null, JOptionPane.WARNING_MESSAGE);
                idField.requestFocus();
                return;
            }
            // For example, 1abc is rejected and abc1 passes; the ID was trimmed first.
            if (Character.isDigit(customId.charAt(0))) {
                Dialogs.showInfoDialog(this, "The custom ID must not start with a digit.", null, JOptionPane.WARNING_MESSAGE);
                idField.requestFocus();
                return;
            }
            if (!uniquenessChecker.isIdUnique(customId, config)) {
                Dialogs.showInfoDialog(this, "This custom ID already exists.", null, JOptionPane.WARNING_MESSAGE);
                idField.requestFocus();
                return;
            }
        }
        String name = nameField.getText().trim();
        // Name uniqueness is checked on the trimmed text, even when the name is optional and
        // empty.
        if (!uniquenessChecker.isNameUnique(name, config)) {
            Dialogs.showInfoDialog(this, "This name already exists. Please enter a different name", null, JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return;
        }
        // The config is written only after every check passes. An unselected check box clears the
        // custom ID to an empty string.
        config.setBeanId(name);
        config.setCustomId(customIdCheckBox.isSelected() ? idField.getText().trim() : "");
        super.doOk();
    }

    private void updateIdFieldEnabled() {
        idField.setEnabled(customIdCheckBox.isSelected());
    }

    public interface UniquenessChecker {
        /**
         * Both checks receive the config being edited as the context.
         */
        boolean isIdUnique(String id, Object context);

        boolean isNameUnique(String name, Object context);
    }
}
