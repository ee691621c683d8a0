/*
 * Editor window for one text property that supports variables. setProperty refreshes the host's
 * target panel and sets the label, while setValue and getEditedValue convert through the toText
 * and fromText hooks, which pass strings through unchanged and can be overridden for other value
 * types. The editor component comes from createEditor, a single-line variable pane by default, and
 * the toolbar gets a variable insertion entry.
 */
package com.install4j.propertyeditor;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.AbstractEditorWindow;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variable.VariableMenuHolder;
import com.install4j.editor.variable.VariableEditorPane;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.jidesoft.grid.Property;

public class PropertyTextEditor extends AbstractEditorWindow implements ValueEditor {

    /**
     * Host that supplies the frame, the supported variable types and the target panel; the owner
     * window is also derived from it.
     */
    private VariableEditorHost context;

    private Property property;

    public PropertyTextEditor(VariableEditorHost context) {
        // The owner window is worked out from the host before the field is set, because the super
        // call has to come first.
        super(AbstractPropertyEditDialog.getWindow(context));
        this.context = context;
        initDialog();
    }

    protected AbstractCodeEditor createEditor() {
        return new VariableEditorPane(getMainFrame(), this, null, context.getSupportedVariableTypes(), isMultiLine());
    }

    protected boolean isMultiLine() {
        return false;
    }

    protected ElementEditorPanel getProjectSettings() {
        return AbstractPropertyEditDialog.toTarget(context);
    }

    protected MainFrame getMainFrame() {
        return context.getFrame();
    }

    protected VariableEditorHost getVariableContext() {
        return context;
    }

    @Override
    public void setProperty(Property property) {
        this.property = property;
        ElementEditorPanel elementEditorPanel = getProjectSettings();
        // The target panel may be null; when it is present, its elements are refreshed before the
        // label changes.
        if (elementEditorPanel != null) {
            elementEditorPanel.updateElements();
        }
        setMessage(labelFor(property));
    }

    protected Property getProperty() {
        return property;
    }

    @Override
    public void setValue(Object value) {
        // Null becomes null text without calling toText, whose base form would fail on
        // value.toString().
        setText(value == null ? null : toText(value));
    }

    @Override
    public Object getEditedValue() {
        // The edited text goes through fromText; the base version returns the string unchanged.
        return fromText(getEditedText());
    }

    protected String toText(Object value) {
        return value.toString();
    }

    protected Object fromText(String text) {
        return text;
    }

    /**
     * For example, a property whose display name is "Title" gives "Title:", and no property gives
     * "Text:".
     */
    protected String labelFor(Property property) {
        if (property == null) {
            return "Text:";
        } else {
            return property.getDisplayName() + ":";
        }
    }

    @Override
    protected void buildToolbar(ToolBarBuilder builder) {
        super.buildToolbar(builder);
        // The component from createEditorComponent must have a VariableMenuHolder action
        // handler, or this cast fails.
        VariableMenuHolder editorActions = (VariableMenuHolder)getEditor().getActions();
        // Adds the variable insertion entry from the editor's own action handler to the toolbar.
        editorActions.getMenuSupport().addVariableMenuItem(builder);
    }

    @Override
    protected ConfigSource createActionProvider() {
        // Uses the same shared settings source as the script editor dialogs.
        return CodeEditorSupport.getInstance();
    }

    @Override
    protected EditorComponent createEditorComponent() {
        return createEditor();
    }

}
