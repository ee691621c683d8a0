package com.welneria.internal.gui;

import javax.swing.JTabbedPane;

/** The tabbed pane of dialogs and settings panels: tabs scroll instead of wrapping into rows. */
public class TabbedPane extends JTabbedPane {
    public TabbedPane() {
        setTabLayoutPolicy(SCROLL_TAB_LAYOUT);
        putClientProperty("JTabbedPane.showTabSeparators", Boolean.TRUE);
    }
}
