/*
 * Script editor that takes its reference data from an ElementEditorPanel: getReferenceItems
 * returns the panel's configs, and getReferenceIdentifier returns its selected id.
 */
package com.install4j.beans.propertypanel;

import com.welneria.codeeditor.script.EditorAccess;
import com.install4j.ui.MainFrame;
import com.install4j.ui.code.script.ScriptEditor;

import java.awt.Window;
import java.util.List;

import com.install4j.config.beans.BeanConfig;

public class PropertyPanel extends ScriptEditor {
    private ElementEditorPanel elementPanel;

    public PropertyPanel(ElementEditorPanel elementPanel, EditorAccess editorAccess, MainFrame mainFrame, Window window, String resourcePrefix) {
        super(editorAccess, mainFrame, window, resourcePrefix, false);
        // elementPanel is assigned before initialize() runs, so both overrides can already read it
        // from that point.
        this.elementPanel = elementPanel;
        initialize();
    }

    @Override
    protected List<BeanConfig> getReferenceItems() {
        return elementPanel.getConfigs();
    }

    @Override
    protected String getReferenceIdentifier() {
        return elementPanel.getSelectedId();
    }
}
