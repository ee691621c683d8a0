/*
 * Collects menu items and spacer markers into sections keyed by priority and flattens them, in
 * ascending priority order, into an item array that fills a popup menu or a JMenu. Within a
 * section, append adds to the end and prepend adds to the front. getItems concatenates the
 * sections, turns each run of spacer markers into a spacer flag on the following item, and drops
 * the markers. The add methods then put a separator before each flagged item unless the menu is
 * still empty.
 */
package com.welneria.internal.gui.toolbar;

import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.ToolBarAction;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public class MenuBuilder implements MenuItemSource {
	/**
	 * Ordering keys for sections; any Integer may be used, and lower values come first.
	 */
	public static final Integer LEADING_PRIORITY = 10;
	public static final Integer EARLY_PRIORITY = 100;
    public static final Integer MIDDLE_PRIORITY = 200;
    public static final Integer LATE_PRIORITY = 300;
    public static final Integer TRAILING_PRIORITY = 400;

    /**
     * A placeholder compared by identity; it exists only in section lists and never reaches the
     * output array.
     */
    private static final Object SPACER_MARKER = new Object();

    public static void appendItemsTo(JMenu menu, MenuItemSource source) {
        for (JMenuItem item : source.getItems()) {
            if (item.getClientProperty(ClientProperties.SPACER_PROPERTY) != null && menu.getMenuComponentCount() > 0) {
                menu.addSeparator();
            }
            menu.add(item);
        }
    }

    public MenuBuilder() {
        // updateAllUI reaches every item held in the sections, not only the items currently placed
        // in a menu.
        BalloonUtils.addUpdateUIHandler(this, MenuBuilder::updateAllUI);
    }

	private TreeMap<Integer, LinkedList<Object>> sections = new TreeMap<Integer, LinkedList<Object>>();
    /**
     * Every section lookup sets this flag, spacer additions included. hasItems reports it, and
     * getItems rebuilds while it is set.
     */
    private boolean dirty = false;
	private JMenuItem[] cachedItems;

    private void updateAllUI() {
        for (LinkedList<Object> section : sections.values()) {
            for (Object component : section) {
                if (component instanceof JComponent) {
                    ((JComponent)component).updateUI();
                }
            }
        }
    }

	public JMenuItem appendAction(Action action, Integer priority) {
		JMenuItem item = createMenuItem(action);
		appendItem(item, priority);
		return item;
	}

	public void appendItem(JMenuItem item, Integer priority) {
		// A null item is skipped without creating a section or setting dirty.
		if (item != null) {
			sectionFor(priority).addLast(item);
		}
	}

	public JMenuItem prependAction(Action action, Integer priority) {
		JMenuItem item = createMenuItem(action);
		prependItem(item, priority);
		return item;
	}

	public void prependItem(JMenuItem item, Integer priority) {
		sectionFor(priority).addFirst(item);
	}

    public void appendSpacer(Integer priority) {
        sectionFor(priority).addLast(SPACER_MARKER);
    }

    public void prependSpacer(Integer priority) {
        sectionFor(priority).addFirst(SPACER_MARKER);
    }

    @Override
    public boolean hasItems() {
        return dirty;
    }

	@Override
	public JMenuItem[] getItems() {
		// dirty is not cleared in this class, so after any addition each call rebuilds the array.
		// With no additions, an empty array is built once and then reused.
		if (dirty || cachedItems == null) {
			LinkedList<Object> components = new LinkedList<Object>();
			for (LinkedList<Object> section : sections.values()) {
				components.addAll(section);
			}
			resolveSpacers(components);

			// After resolveSpacers only items remain; the filter narrows the Object list to
			// JMenuItem.
			cachedItems = components.stream()
					.filter(JMenuItem.class::isInstance)
					.map(JMenuItem.class::cast)
					.toArray(JMenuItem[]::new);
		}
		return cachedItems;
	}

	private LinkedList<Object> sectionFor(Integer priority) {
        dirty = true;
		return sections.computeIfAbsent(priority, p -> new LinkedList<>());
	}

    private void resolveSpacers(LinkedList<Object> components) {
        // Each item's spacer flag is cleared first, so flags from an earlier build do not linger.
        // A run of markers is removed and flags the next item: [A, S, S, B] becomes [A, B] with B
        // flagged, and markers at the end are simply dropped.
        Iterator<Object> iterator = components.iterator();
        while (iterator.hasNext()) {
            Object component = iterator.next();
            if (component instanceof JMenuItem) {
                ((JMenuItem)component).putClientProperty(ClientProperties.SPACER_PROPERTY, null);
            }
            while (component == SPACER_MARKER) {
                iterator.remove();
                if (iterator.hasNext()) {
                    component = iterator.next();
                    if (component instanceof JMenuItem) {
                        ((JMenuItem)component).putClientProperty(ClientProperties.SPACER_PROPERTY, Boolean.TRUE);
                    }
                } else {
                    component = null;
                }
            }
        }
    }

    public JPopupMenu createPopupMenu() {
    	AppPopupMenu menu = new AppPopupMenu();
    	addItemsTo(menu);
    	return menu;
    }

    public void addItemsTo(JPopupMenu menu) {
        for (JMenuItem item : getItems()) {
            // The component-count check keeps a flagged first item from opening the popup with a
            // separator.
            if (item.getClientProperty(ClientProperties.SPACER_PROPERTY) != null && menu.getComponentCount() > 0) {
            	menu.addSeparator();
            }
            menu.add(item);
        }
    }

    public void addItemsTo(JMenu menu) {
        appendItemsTo(menu, this);
    }

    @NotNull
	private JMenuItem createMenuItem(Action action) {
		JMenuItem item;
		// A ToolBarAction builds its own item and applies its button name to it; any other action
		// gets a plain JMenuItem bound to the action.
		if (action instanceof ToolBarAction) {
			ToolBarAction tba = (ToolBarAction)action;
			item = tba.createMenuItem();
			tba.applyButtonName(item);
		} else {
			item = new JMenuItem(action);
		}
		return item;
	}
}
