/*
 * Form with two rows, a compiler variable name and a path list separator. Each field is wrapped by
 * a variable button created with hideSystemVars set to true and is followed by a hint component.
 * Callers read trimmed values through the getters, write values through the setters, and call
 * reset to restore the defaults. validateFields hands the emptiness checks to the supplied
 * TextFieldChecker.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.KeyMappings;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.ui.variables.VariableButtonFactory;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class VariableEditorPanel extends JPanel {
    public static final String VARIABLE_NAME_FIELD_NAME = "variableNameTextField";
    public static final String PATH_SEPARATOR_FIELD_NAME = "pathListSeparatorTextField";

    private UndoableTextField variableNameField;
    private UndoableTextField pathSeparatorField;
    /**
     * Receives each field with its error message, and its boolean result decides validation.
     */
    private final TextFieldChecker checker;

    public interface TextFieldChecker {
        boolean checkTextField(JTextField textField, String message);
    }

    public VariableEditorPanel(VariableButtonFactory factory, TextFieldChecker checker) {
        this.checker = checker;
        variableNameField = new UndoableTextField();
        // Marks this field for the variable button factory through the COMPILER_VARIABLE_NAME
        // client property.
        variableNameField.putClientProperty(VariableButtonFactory.COMPILER_VARIABLE_NAME, Boolean.TRUE);
        variableNameField.setName(VARIABLE_NAME_FIELD_NAME);

        pathSeparatorField = new UndoableTextField();
        pathSeparatorField.setName(PATH_SEPARATOR_FIELD_NAME);

        // Three columns: label, growing wrapped field and hint; wrap starts a new row after every
        // third component, matching the three adds in addRow.
        setLayout(new MigLayout("wrap, insets 0", "[][grow][]"));
        addRow(factory, "Compiler variable:", variableNameField, "The plain variable name without the surrounding <tt>${compiler:...}</tt> syntax");
        addRow(factory, "Path list separator:", pathSeparatorField,
                "A separator char, like : or ; that separates single JAR files." +
                        "<p><tt>${compiler:sys.pathlistSeparator}</tt> " +
                        "contains ; on Windows and ; otherwise.</p>" +
                        "<p>The separator is interpreted as a regular expression.</p>");
    }

    public void addRow(VariableButtonFactory factory, String label, UndoableTextField field, @Localizable String hint) {
        add(new JLabel(label));
        // Passing true hides system variables for both fields.
        JComponent button = factory.createVariableButton(field, true);
        add(button, "growx");
        add(new KeyMappings(hint, new JComponent[]{button}));
    }

    public String getVariableName() {
        return variableNameField.getText().trim();
    }

    public void setVariableName(String varName) {
        variableNameField.setText(varName);
    }

    public String getPathSeparator() {
        return pathSeparatorField.getText().trim();
    }

    public void setPathSeparator(String sepExpr) {
        pathSeparatorField.setText(sepExpr);
    }

    public void reset() {
        variableNameField.setText("");
        // The default separator is the compiler variable reference itself, left unexpanded in the
        // field.
        pathSeparatorField.setText("${compiler:sys.pathlistSeparator}");
    }

    public boolean validateFields() {
        // Short-circuits, so the separator is checked only if the name passes, and only the first
        // failing field is reported.
        return checker.checkTextField(variableNameField, "Please enter a compiler variable name")
                && checker.checkTextField(pathSeparatorField, "Please enter a path separator");
    }
}
