// Stands in for com.jidesoft.grid.EditorContext of the commercial JIDE Grids (not served): names which cell
// editor/renderer a value gets, with an optional user object.
package com.jidesoft.grid;

import java.util.Objects;

public class EditorContext {
    public static final EditorContext DEFAULT_CONTEXT = new EditorContext("");

    private String name;
    private Object userObject;

    public EditorContext(String name) {
        this.name = name;
    }

    public EditorContext(String name, Object userObject) {
        this.name = name;
        this.userObject = userObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EditorContext c && Objects.equals(name, c.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
