package com.welneria.internal.gui;

/** A section title with a line, optionally followed by an explaining hint text (HTML allowed). */
public class SectionHeader extends SectionLabel {
    public SectionHeader(String title) {
        super(title);
    }

    public SectionHeader(String title, String description) {
        this(title);
        add(new HintComponent(description).build(), "newline, spanx, growx");
    }
}
