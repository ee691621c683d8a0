/*
 * Merges two menu-item sources into one array, with the first source's items first, and flags the
 * second source's first item with the spacer property so that a separator divides them. The result
 * is cached, and the cache is dropped when either child is replaced; MenuBuilder.appendItemsTo
 * adds the items to a JMenu.
 */
package com.welneria.internal.gui.toolbar;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class CompositeMenuSource implements MenuItemSource {
    private MenuItemSource first;
    private MenuItemSource second;
    private JMenuItem[] cachedItems;

    public CompositeMenuSource(MenuItemSource first, MenuItemSource second) {
        this.first = first;
        this.second = second;
    }

    public MenuItemSource getFirst() {
        return first;
    }

    public void setFirst(MenuItemSource newFirst) {
        if (first != newFirst) {
            cachedItems = null;
        }
        first = newFirst;
    }

    public MenuItemSource getSecond() {
        return second;
    }

    public void setSecond(MenuItemSource newSecond) {
        if (second != newSecond) {
            cachedItems = null;
        }
        second = newSecond;
    }

    @Override
    public boolean hasItems() {
        return (first != null && first.hasItems()) || (second != null && second.hasItems());
    }

    @Override
    public JMenuItem[] getItems() {
        // The cache is reused only while neither child reports items.
        if (!hasItems() && cachedItems != null) {
            return cachedItems;
        }

        if (first == null && second == null) {
            cachedItems = new JMenuItem[0];
        }
        else if (first == null) {
            cachedItems = second.getItems();
        }
        else if (second == null) {
            cachedItems = first.getItems();
        }
        else {
            JMenuItem[] firstItems = first.getItems();
            JMenuItem[] secondItems = second.getItems();
            if (firstItems.length > 0 && secondItems.length > 0) {
                // This flag is set before concatenation, so the seam between the two sources gets
                // a separator.
                secondItems[0].putClientProperty(ClientProperties.SPACER_PROPERTY, Boolean.TRUE);
            }
            cachedItems = new JMenuItem[firstItems.length + secondItems.length];
            System.arraycopy(firstItems, 0, cachedItems, 0, firstItems.length);
            System.arraycopy(secondItems, 0, cachedItems, firstItems.length, secondItems.length);
        }

        if (cachedItems.length > 0) {
            // The first merged item never keeps the spacer flag, even when the first source was
            // empty and the flag came from the second source.
            cachedItems[0].putClientProperty(ClientProperties.SPACER_PROPERTY, null);
        }
        return cachedItems;
    }

    public void addToMenu(JMenu menu) {
        MenuBuilder.appendItemsTo(menu, this);
    }
}
