package com.welneria.internal.wizard;

/**
 * Hears when a navigation page shows another section.
 */
public interface SectionListener {
    void showSection(String id);
}
