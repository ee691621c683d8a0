/*
 * Base panel for editing an installer variable's value, with a factory that picks a subclass from
 * the variable's ValueState. The constructor stores the frame and the listener, then runs
 * initComponents and layoutComponents, which places a label and the subclass's editor component.
 * loadValue keeps the loaded text as the current value and passes it to the editor; saveValue
 * writes back what getValue returns unless it is null.
 */
package com.install4j.variable.editor;

import com.welneria.internal.util.ModificationListener;
import com.install4j.Dialogs;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.ValueState;
import com.install4j.ui.MainFrame;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class ValueEditor extends JPanel implements ModificationListener {
    public static final String VARIABLE_VALUE_LABEL = "Variable value:";

    private MainFrame project;
    private ModificationListener listener;
    private String value;

    public static ValueEditor create(ValueState valueState, MainFrame project, ModificationListener listener) {
        // This is checked first because a switch on a null enum throws NullPointerException; null
        // and any state without a case both get a text editor.
        if (valueState == null) {
            return new TextValueEditor(project, listener);
        }
        switch (valueState) {
            case UNDEFINED:
                return new UndefinedValueEditor(project, listener);
            case INTEGER:
                return new IntegerValueEditor(project, listener);
            case LONG:
                return new LongValueEditor(project, listener);
            case BOOLEAN:
                return new BooleanValueEditor(project, listener);
            case STRING_ARRAY:
                return new StringArrayValueEditor(project, listener);
            case INT_ARRAY:
                return new IntegerArrayValueEditor(project, listener);
        }
        return new TextValueEditor(project, listener);
    }

    public abstract String getValue();

    protected abstract void setValueText(String text);

    protected abstract JComponent createEditorComponent();

    protected abstract boolean isComponentGrowing();

    protected MainFrame getProject() {
        return project;
    }

    protected String getCurrentValue() {
        return value;
    }

    protected ProjectConfig getSettings() {
        return project.getProject2();
    }

    protected ValueEditor(MainFrame project, ModificationListener listener) {
        this.project = project;
        this.listener = listener;
        // These run inside the superclass constructor, before subclass field initializers, so
        // subclass fields assigned in initComponents must not have initializers or they would be
        // overwritten.
        initComponents();
        layoutComponents();
    }

    protected void initComponents() {
    }

    protected void layoutComponents() {
        // Two columns, label then editor, with the editor column taking the extra width and the
        // row aligned on the text baseline.
        setLayout(new MigLayout("insets 0", "[][grow]", "[align base]"));

        add(new JLabel(VARIABLE_VALUE_LABEL));
        JComponent comp = createEditorComponent();
        add(comp, isComponentGrowing() ? "growx" : "");
    }

    public void modified() {
        // Lets the editor serve as the ModificationListener for its own components while passing
        // each report on to the listener given at construction.
        listener.modified();
    }

    public void loadValue(InstallerVariable variable) {
        value = variable.getValue();
        setValueText(value);
    }

    public void saveValue(InstallerVariable variable) {
        String value = getValue();
        // Null means there is no usable value, so the variable keeps its old one.
        if (value != null) {
            variable.setValue(value);
        }
    }

    protected void showInvalidValueMessage() {
        Dialogs.showInfoDialog(this, "The entered value is invalid.", null, JOptionPane.ERROR_MESSAGE);
    }

}
