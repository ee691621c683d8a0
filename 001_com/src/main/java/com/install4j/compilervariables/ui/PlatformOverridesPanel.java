/*
 * Value tab for one compiler variable, with a base value field, a separator conversion drop-down,
 * and for each media platform a checkbox plus a value field for a platform-specific override.
 * initState creates all controls, and addControls lays them out in rows matching getLayoutPrefix.
 * updateView binds each control to getter and setter pairs on the currently selected
 * CompilerVariable. Each control is an undoable component built with this panel's createListener
 * and the project, and is named from the constants here.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.PanelFactory;
import com.welneria.internal.gui.SectionHeader;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableComboBox;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ValueGetter;
import com.melmedor.undo.ValueSetter;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.variables.SeparatorConversion;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.variables.editor.FlagValueEditor;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PlatformOverridesPanel extends FlagValueEditor<CompilerVariable, CompilerVariablesPane> {
    /**
     * Component names; the platform controls append the platform's XML value, so the base field is
     * named VALUE_FIELD_NAME and each platform field VALUE_FIELD_NAME plus that value.
     */
    public final static String CHECKBOX_NAME = "overrideCheckbox";
    public final static String VALUE_FIELD_NAME = "valueTextField";
    public final static String SEPARATOR_FIELD_NAME = "separatorConversionDropDown";

    private UndoableTextField valueField;
    private UndoableComboBox<SeparatorConversion> separatorDropDown;

    /**
     * Both maps are filled together in initState with one entry for every MediaPlatformType value,
     * so addControls and updateView can look up any type.
     */
    private Map<MediaPlatformType, UndoableCheckBox> overrideCheckboxes;
    private Map<MediaPlatformType, UndoableTextField> valueFields;

    public PlatformOverridesPanel(CompilerVariablesTabs variablesTabs) {
        super(variablesTabs);
    }

    public CompilerVariablesEditorPane getCompilerController() {
        // Casts the handler to the concrete editor pane so createValuePanel can reach its text
        // field decorator; getHandler returns this same object.
        return (CompilerVariablesEditorPane) super.getHandler();
    }

    @Override
    public DefinitionPanel getHandler() {
        return getCompilerController();
    }

    @Override
    protected String getDisplayName() {
        return "Compiler variables are replaced at build-time and cannot be changed at run-time.";
    }

    @Override
    protected String getExtraHelp() {
        return "You can override variable values for each media set and override variable values from the install4j ant task.";
    }

    @Override
    protected void initState() {
        super.initState();
        this.valueField = createValueField(VALUE_FIELD_NAME);

        separatorDropDown = new UndoableComboBox<>(SeparatorConversion.values(), this::createListener, getProject());
        separatorDropDown.setName(SEPARATOR_FIELD_NAME);

        overrideCheckboxes = new EnumMap<>(MediaPlatformType.class);
        valueFields = new EnumMap<>(MediaPlatformType.class);
        for (MediaPlatformType type : MediaPlatformType.values()) {
            // The checkbox label and the undo subject texts use the platform's toString.
            UndoableCheckBox checkBox = new UndoableCheckBox(type.toString(), this::createListener, getProject());
            checkBox.setName(CHECKBOX_NAME + type.getXMLValue());
            UndoSupport.setSubject("Override variable value on " + type, checkBox);
            overrideCheckboxes.put(type, checkBox);
            UndoableTextField field = createValueField(VALUE_FIELD_NAME + type.getXMLValue());
            UndoSupport.setSubject("Variable value on " + type, field);
            valueFields.put(type, field);
        }
    }

    private UndoableTextField createValueField(String name) {
        UndoableTextField valueField = new UndoableTextField(this::createListener, getProject());
        // Marks the field for the insert file path and insert directory path actions, matching
        // VariableValueTextField, which enables both.
        valueField.putClientProperty("showInsertFilePath", true);
        valueField.putClientProperty("showInsertDirectoryPath", true);
        valueField.setName(name);
        return valueField;
    }

    @Override
    protected String getLayoutPrefix() {
        // Row constraints matching the rows addControls fills: value and separators, a para gap,
        // the platform header, an unrel gap, one row per platform, a para gap and the Security
        // header. With three platform types the string would be "[][]para[]unrel[][][]para[]".
        return "[][]para[]unrel" + "[]".repeat(MediaPlatformType.values().length) + "para[]";
    }

    @Override
    protected void addControls() {
        add(new JLabel(UndoSupport.subjectLabel("Variable value", valueField)));
        add(createValuePanel(valueField), "growx");

        add(new JLabel(UndoSupport.subjectLabel("Separators", separatorDropDown)));
        // Adds the drop-down with SeparatorConversion.DEFAULT passed as its default value.
        ComponentUtils.addComboBox(separatorDropDown, this, SeparatorConversion.DEFAULT);

        add(new SectionHeader("Platform-Specific Values", "You can override the compiler variable value based on the platform of the media type." +
                "<p>The common base value can be referenced with the syntax <tt>${compiler:variableName}</tt> and does not lead to a recursive replacement error when used in a compiler variable value override.</p>" +
                "<p>In addition, media file-specific overrides are available in the media file wizard or on the \"Media Overrides\" tab</p>"),
                "spanx, growx");
        for (MediaPlatformType type : MediaPlatformType.values()) {
            UndoableCheckBox checkBox = overrideCheckboxes.get(type);
            add(checkBox);
            // Each platform's value panel has its enabled state linked to that platform's
            // checkbox.
            add(BorderUtils.linkEnabled(createValuePanel(valueFields.get(type)), checkBox), "growx");
        }

        add(new SectionHeader("Security"), "spanx, growx");
    }

    private JPanel createValuePanel(UndoableTextField field) {
        // Combines the decorated text field with a VariableValueTextField bound to the same field.
        return PanelFactory.wrap(getCompilerController().getTextFieldDecorator().decorate(field), new VariableValueTextField(field, this::getProject));
    }

    @Override
    public void updateView() {
        // Rebinding on every call points all controls at the current variable. Each lambda
        // captures that config and its platform type, so the controls write to that variable until
        // the next updateView.
        super.updateView();

        CompilerVariable config = getConfig();
        valueField.bind((ValueGetter<String>) config::getValue, config::setValue);
        separatorDropDown.bind(config::getSeparatorConversion, (ValueSetter<SeparatorConversion>) config::setSeparatorConversion);
        for (MediaPlatformType type : MediaPlatformType.values()) {
            overrideCheckboxes.get(type).bind(() -> config.isPlatformOverride(type), b -> config.setPlatformOverride(type, b));
            valueFields.get(type).bind(() -> config.getPlatformValue(type), s -> config.setPlatformValue(type, s));
        }
    }

    @Override
    protected @NotNull String getCheckBoxText() {
        return "Sensitive information, do not write to the runtime config file";
    }
}
