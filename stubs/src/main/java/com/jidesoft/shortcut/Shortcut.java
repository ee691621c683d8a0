// Stands in for com.jidesoft.shortcut.Shortcut of the commercial JIDE Action Framework (not served): a key or
// mouse gesture bound to a command, with an optional name and context.
package com.jidesoft.shortcut;

public abstract class Shortcut {
    private String name;
    private String context;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContext() { return context; }
    public void setContext(String context) { this.context = context; }
}
