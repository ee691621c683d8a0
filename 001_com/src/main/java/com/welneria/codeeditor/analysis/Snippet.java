package com.welneria.codeeditor.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * A code template offered by completion: the words that trigger it, its text ("$${0}" marks the
 * caret) and a description.
 */
public class Snippet implements Serializable {
    private final List<String> triggers;
    private final String text;
    private final String description;

    public Snippet(List<String> triggers, String text, String description) {
        this.triggers = triggers;
        this.text = text;
        this.description = description;
    }

    public List<String> getTriggers() {
        return triggers;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }
}
