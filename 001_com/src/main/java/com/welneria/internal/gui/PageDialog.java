package com.welneria.internal.gui;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * A dialog with settings pages in tabs. Each page loads its settings when the dialog is shown; OK
 * saves all pages and stays open on the first page that refuses.
 */
public abstract class PageDialog extends BaseDialog2 {
    private final TabbedPane tabbedPane = new TabbedPane();
    private final java.util.List<PreferencesPage> pages = new java.util.ArrayList<>();

    protected PageDialog(Window owner) {
        super(owner);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                pages.forEach(PreferencesPage::loadSettings);
            }
        });
    }

    public void addPage(String title, PreferencesPage page) {
        pages.add(page);
        tabbedPane.addTab(title, page);
    }

    @Override
    protected JComponent createCenterPanel() {
        return tabbedPane;
    }

    @Override
    protected void doOk() {
        for (PreferencesPage page : pages) {
            if (!page.saveSettings()) {
                tabbedPane.setSelectedComponent(page);
                return;
            }
        }
        super.doOk();
    }
}
