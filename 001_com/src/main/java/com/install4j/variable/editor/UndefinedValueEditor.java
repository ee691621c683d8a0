/*
 * Editor shown for variables with no predefined runtime value: it displays only an explanatory
 * hint, never supplies a value and ignores any loaded text.
 */
package com.install4j.variable.editor;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class UndefinedValueEditor extends ValueEditor {

    public UndefinedValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    protected void setValueText(String text) {

    }

    @Override
    protected JComponent createEditorComponent() {
        // Never used, because the layoutComponents below does not call the base layout that would
        // add this component.
        return null;
    }

    @Override
    protected boolean isComponentGrowing() {
        return true;
    }

    @Override
    protected void layoutComponents() {
        // Replaces the base layout entirely, so there is no value label; the single growing column
        // lets the hint take the full width.
        setLayout(new MigLayout("insets 0", "[grow]", "para[]"));
        add(new HintComponent("The variable will not be pre-defined at runtime.<br/><br/>This entry only shows the variable in the installer runtime variable selector and allows it to be documented on the \"Description\" tab."), "growx");
    }
}
