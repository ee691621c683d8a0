/*
 * A button holding a list of available items and a set of checked ones; each click builds a fresh
 * popup of check box menu items from them. Every change to either collection, and every toggle in
 * the popup, recomputes the button text through getSelectedItems and getSummaryText. Subclasses
 * adjust the display with convertItem and getSummaryText and react to toggles in selectionChanged.
 */
package com.welneria.internal.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A drop-down button whose popup lists the available items with check boxes; the button shows a
 * summary of the checked items.
 */
public class CheckBoxListComboBox extends JButton {
    private final List<Object> availableItems = new ArrayList<>();
    private final Set<Object> selectedItems = new LinkedHashSet<>();

    public CheckBoxListComboBox() {
        setHorizontalAlignment(SwingConstants.LEADING);
        addActionListener(e -> showPopup());
        updateText();
    }

    public void setAvailableItems(List<?> items) {
        availableItems.clear();
        availableItems.addAll(items);
        // Drops checked items that are no longer available, so the checked set stays a subset of
        // the available list.
        selectedItems.retainAll(availableItems);
        updateText();
    }

    public void setSelectedItems(List<?> items) {
        selectedItems.clear();
        for (Object item : items) {
            // Items not currently available are silently ignored, so call setAvailableItems first.
            if (availableItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        updateText();
    }

    /** The checked items in the order of the available items, each passed through convertItem. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectedItems() {
        // convertItem is applied after filtering, so membership is tested on the raw items.
        return (List<T>) availableItems.stream().filter(selectedItems::contains).map(this::convertItem).collect(Collectors.toList());
    }

    protected Object convertItem(Object item) {
        return item;
    }

    protected String getSummaryText(List list) {
        return (String) list.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    /** Called after the user checked or unchecked an item. */
    protected void selectionChanged() {
    }

    private void showPopup() {
        JPopupMenu popup = new JPopupMenu();
        for (Object item : availableItems) {
            // The menu label uses the converted item, but toggling adds or removes the raw item.
            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(String.valueOf(convertItem(item)), selectedItems.contains(item));
            menuItem.addActionListener(e -> {
                if (menuItem.isSelected()) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                updateText();
                selectionChanged();
            });
            popup.add(menuItem);
        }
        popup.show(this, 0, getHeight());
    }

    private void updateText() {
        setText(getSummaryText(getSelectedItems()));
    }
}
