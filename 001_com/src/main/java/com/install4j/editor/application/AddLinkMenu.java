package com.install4j.editor.application;

import com.install4j.config.beans.BeanConfig;
import com.install4j.config.advanced.MergedProject;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu that adds a link to a screen, screen group or action group. The element is chosen in this
 * project or in one of the enabled merged projects; the entries are built when the menu opens.
 */
public class AddLinkMenu extends JMenu implements MenuListener {
    private final LinkActionsPanel panel;

    public AddLinkMenu(LinkActionsPanel panel) {
        super("Add Link");
        this.panel = panel;
        addMenuListener(this);
    }

    /**
     * Removes the entries, for example after the merged projects have changed.
     */
    public void clearMenu() {
        removeAll();
    }

    @Override
    public void menuSelected(MenuEvent e) {
        removeAll();
        addEntry("This project ...", null);
        for (MergedProject mergedProject : panel.getMainFrame().getProject2().getApplicationSettings().getMergedProjects().getMergedProjects()) {
            if (mergedProject.isEnabled()) {
                addEntry(mergedProject.getConfiguredName(false) + " ...", mergedProject);
            }
        }
    }

    private void addEntry(String text, MergedProject mergedProject) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> {
            BeanConfig target = panel.getBrowserDialog().getValidSelection(mergedProject);
            if (target != null) {
                panel.linkTo(target, mergedProject);
            }
        });
        add(item);
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
}
