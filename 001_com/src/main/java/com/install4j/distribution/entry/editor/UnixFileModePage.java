/*
 * Installation options page for file entries that only supplies the label of the Unix mode check
 * box; all other behaviour comes from InstallOptionsPage.
 */
package com.install4j.distribution.entry.editor;

import com.install4j.designer.tree.FilesPanel;

public class UnixFileModePage extends InstallOptionsPage {
    public UnixFileModePage(FilesPanel filesPanel) {
        super(filesPanel, pageName);
    }

    private static final String pageName = UnixFileModePage.class.getName();
    
    @Override
    protected String getModeLabel() {
        return "Unix mode:";
    }
}
