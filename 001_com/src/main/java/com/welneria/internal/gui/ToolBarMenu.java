package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * A tool bar action that drops down a menu, built by populateMenu each time it opens.
 */
public abstract class ToolBarMenu extends ToolBarAction {
    private boolean initialized;

    protected ToolBarMenu() {
        this(true);
    }

    /** Without initializeNow, the subclass calls initialize() once its fields are set. */
    protected ToolBarMenu(boolean initializeNow) {
        if (initializeNow) {
            initialize();
        }
    }

    protected void initialize() {
        initialized = true;
    }

    protected abstract void populateMenu(JMenu menu);

    public String getTitle() {
        Object name = getValue(NAME);
        return name == null ? "" : name.toString();
    }

    public String getText() {
        return getTitle();
    }

    protected Icon getIcon() {
        return (Icon)getValue(SMALL_ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!initialized) {
            initialize();
        }
        JMenu menu = new JMenu(getText());
        menu.setIcon(getIcon());
        populateMenu(menu);
        if (e.getSource() instanceof Component source) {
            menu.getPopupMenu().show(source, 0, source.getHeight());
        }
    }
}
