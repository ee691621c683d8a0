/*
 * Text editor panel for i18n key-message pairs, using a properties-format code editor that knows
 * the host's supported variable types. The editor created in createEditor is kept in a field so
 * that buildToolbar can add its override action to the toolbar ahead of the other buttons. The
 * panel is fixed at 1000 by 600 pixels.
 */
package com.install4j.gui.i18n;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.ui.code.properties.PropertiesCodeEditor;
import com.install4j.ui.code.properties.OverrideSystemMessageEditor;
import com.install4j.propertyeditor.PropertyTextEditor;
import com.install4j.propertyeditor.VariableEditorHost;
import com.jidesoft.grid.Property;

import java.awt.Dimension;

public class I18nEditorPanel extends PropertyTextEditor {
    private static final Dimension EDITOR_SIZE = new Dimension(1000, 600);
    /**
     * Set only by createEditor; buildToolbar dereferences it, so the editor must have been created
     * before the toolbar is built.
     */
    private PropertiesCodeEditor propertiesEditor;

    public I18nEditorPanel(VariableEditorHost hostRef) {
        super(hostRef);
    }

    @Override
    protected AbstractCodeEditor createEditor() {
        // The assignment inside the return keeps a reference to the editor that buildToolbar needs
        // later.
        return propertiesEditor = new PropertiesCodeEditor(getMainFrame(), this, getHelpId(), getVariableContext().getSupportedVariableTypes());
    }

    @Override
    protected String labelFor(Property property) {
        return "I18n key-message pairs (key=message, one pair per line):";
    }

    @Override
    protected void buildToolbar(ToolBarBuilder builder) {
        super.buildToolbar(builder);
        // The cast requires the properties editor's actions object to be an
        // OverrideSystemMessageEditor. EARLY_PRIORITY places the override button before the other
        // buttons.
        builder.appendButton(((OverrideSystemMessageEditor) propertiesEditor.getActions()).getOverrideAction(), ToolBarBuilder.EARLY_PRIORITY);
    }

    @Override
    protected Dimension getEditorSize() {
        return EDITOR_SIZE;
    }

    @Override
    protected EditorComponent createEditorComponent() {
        // Delegating to createEditor here ensures propertiesEditor is set whenever the editor
        // component is built.
        return createEditor();
    }
}
