package com.install4j.variables.editor;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.config.variables.Variable;
import com.install4j.definitiontree.ConfigPanelBase;
import com.install4j.definitiontree.ConfigTreePanel;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * The value tab of a variable: an explanation at the top, the controls of the subclass in two
 * columns, and a check box that marks the value as sensitive (hidden).
 */
public abstract class FlagValueEditor<C, T extends ConfigTreePanel> extends ConfigPanelBase<C, T> {

    public static final String SENSITIVE_CHECKBOX_NAME = "sensitiveCheckbox";

    private JCheckBox sensitiveCheckBox;

    protected FlagValueEditor(VariablePropertiesEditor<C, ? extends T> tabPanel) {
        super(tabPanel);
    }

    /**
     * The explanation of the variable kind.
     */
    protected abstract String getDisplayName();

    protected abstract String getExtraHelp();

    /**
     * Row constraints of the controls that addControls adds.
     */
    protected abstract String getLayoutPrefix();

    protected abstract void addControls();

    @NotNull
    protected abstract String getCheckBoxText();

    public C getVariable() {
        return getConfig();
    }

    @Override
    protected void initState() {
        super.initState();
        createComponents();
    }

    protected void createComponents() {
        sensitiveCheckBox = new JCheckBox(getCheckBoxText());
        sensitiveCheckBox.setName(SENSITIVE_CHECKBOX_NAME);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setLayout(new MigLayout("insets 0, wrap 2", "[][grow, fill]", "[]para" + getLayoutPrefix() + "para[]"));
        add(new MultiLineLabel(getDisplayName() + " " + getExtraHelp()), "spanx, growx");
        addControls();
        add(sensitiveCheckBox, "spanx");
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        addListeners();
    }

    protected void addListeners() {
        sensitiveCheckBox.addActionListener(e -> modified());
    }

    @Override
    public void updateView() {
        reset();
    }

    /**
     * Shows the values of the current variable.
     */
    public void reset() {
        sensitiveCheckBox.setSelected(((Variable) getConfig()).isHidden());
    }

    /**
     * Writes the values of the tab to the current variable.
     */
    public void save() {
        ((Variable) getConfig()).setHidden(sensitiveCheckBox.isSelected());
    }
}
