/*
 * Keeps an ordered list of named, valued config items under one XML wrapper element. Subclasses
 * supply the wrapper name, the child name and a factory for new items. Lookups match names with
 * Objects.equals and take the first hit, while removal drops every match. setItem and setItemValue
 * go through replaceEnvVariables, which finds an item or appends a new one, and read rebuilds the
 * list from the wrapper's children.
 */
package com.melmedor.license;

import com.welneria.internal.gui.property.NamedValue;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementList<T extends RootedConfig & NamedValue> extends RootedConfig {
    private List<T> items = new ArrayList<>();

    public ElementList(TransformableConfig parent) {
        super(parent);
    }

    protected abstract String getElementName();

    protected abstract String getChildName();

    protected abstract T createItem();

    /**
     * Returns the live list, so changes made through it show up in write and in every lookup.
     */
    public List<T> getItems() {
        return items;
    }

    @Nullable
    public T findItem(String key) {
        return items.stream()
                .filter(item -> Objects.equals(item.getName(), key))
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public String getItemValue(String name) {
        T item = findItem(name);
        return item != null ? item.getValue() : null;
    }

    public void removeItem(String name) {
        // Removes every item with that name, not only the first, so duplicates read from XML
        // disappear together.
        items.removeIf(item -> Objects.equals(item.getName(), name));
    }

    /**
     * Finds the item by name or appends a new one named key at the end; with duplicates, the first
     * one is returned.
     */
    public T replaceEnvVariables(String key) {
        T item = findItem(key);
        if (item == null) {
            item = createItem();
            item.setName(key);
            items.add(item);
        }
        return item;
    }

    public void setItem(@NotNull String name, @Nullable String value) {
        // A null value means removal, so setItem("a", null) deletes every item named a.
        if (value == null) {
            removeItem(name);
        } else {
            setItemValue(name, value);
        }
    }

    public void setItemValue(@NotNull String name, @NotNull String value) {
        replaceEnvVariables(name).setValue(value);
    }

    @Override
    public void write(Element parent) {
        Element element = new Element(getElementName());
        for (T item : items) {
            item.write(element);
        }
        addChildElement(element, parent);
    }

    @Override
    public void read(Element element) {
        // The list is cleared first, so an element without the wrapper leaves no items rather than
        // the old ones.
        items.clear();

        Element wrapper = element.getChild(getElementName());
        if (wrapper != null) {
            List<Element> properties = wrapper.getChildren(getChildName());
            for (Element property : properties) {
                T item = createItem();
                item.read(property);
                items.add(item);
            }
        }
    }
}
