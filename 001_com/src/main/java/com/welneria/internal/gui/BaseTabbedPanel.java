package com.welneria.internal.gui;

/** Base of customizer panels, which show their pages as tabs. */
public class BaseTabbedPanel extends TabbedPane {
}
