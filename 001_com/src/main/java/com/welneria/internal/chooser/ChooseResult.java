package com.welneria.internal.chooser;

import java.util.List;

/**
 * Outcome of ChooserDialog.choose. It counts as canceled when both name and selected are null, and
 * items are returned even then.
 */
public class ChooseResult<T extends Named> {

    private String name;   // The name of the result... may be set in save modes
    private T selected;    // The selected item in open mode
    private List<T> items; // The edited items

    public ChooseResult(String name, T selected, List<T> items) {
        this.name = name;
        this.selected = selected;
        this.items = items;
    }

    public boolean isCanceled() {
        return selected == null && name == null;
    }

    public String getName() {
        return name;
    }

    public T getSelected() {
        return selected;
    }

    public List<T> getItems() {
        return items;
    }
}
