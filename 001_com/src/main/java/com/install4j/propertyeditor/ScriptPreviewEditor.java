/*
 * Editor for HTML text properties with two tabs: the source code editor and a rendered preview.
 * The preview is refreshed from the editor text each time its tab is selected, and setProperty
 * always switches back to the source tab.
 */
package com.install4j.propertyeditor;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.TabbedPane;
import com.install4j.runtime.util.HtmlTextPane;
import com.install4j.ui.code.html.HtmlCodeEditor;
import com.jidesoft.grid.Property;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ScriptPreviewEditor extends PropertyTextEditor {
    private JTabbedPane tabbedPane;
    private BaseScrollPane previewPane;
    private HtmlTextPane htmlPreview;

    public ScriptPreviewEditor(VariableEditorHost context) {
        super(context);
    }

    @Override
    public void setProperty(Property property) {
        super.setProperty(property);
        // Goes back to the first (Source) tab, so each edit opens on the source.
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    protected AbstractCodeEditor createEditor() {
        // An HTML code editor replaces the base variable pane and is given the same supported
        // variable types.
        return new HtmlCodeEditor(getMainFrame(), getParentWindow(), getHelpId(), getVariableContext().getSupportedVariableTypes());
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // toComponent and the tab listener both use these fields, so they depend on setupControls
        // having run first.
        tabbedPane = new TabbedPane();
        htmlPreview = new HtmlTextPane(HtmlTextPane.CaretTarget.START);
        previewPane = new BaseScrollPane(htmlPreview);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        tabbedPane.addChangeListener(e -> {
            // Index 1 is the Preview tab added in toComponent; the preview is rendered only when
            // that tab is chosen, not while typing.
            if (tabbedPane.getSelectedIndex() == 1) {
                htmlPreview.updateText(((AbstractCodeEditor)getEditorComponent()).getText());
            }
        });
    }

    @Override
    protected JComponent toComponent(AbstractCodeEditor editor) {
        // Source is added first and Preview second, which fixes the indexes 0 and 1 that
        // setProperty and the tab listener use.
        tabbedPane.addTab("Source", editor);
        tabbedPane.addTab("Preview", previewPane);
        return tabbedPane;
    }

    @Override
    protected EditorComponent createEditorComponent() {
        return createEditor();
    }
}
