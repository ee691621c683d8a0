/*
 * Icon page base whose description is always empty, plus a helper that joins two strings with an
 * arrow: "a" and "b" give "a->b".
 */
package com.install4j.concepts;

import com.install4j.ui.MainFrame;

import org.jetbrains.annotations.NotNull;

public abstract class BasePage extends IconPage {

    public static String joinArrow(@NotNull String start, @NotNull String end) {
        return start + "->" + end;
    }

    public BasePage(MainFrame frame) {
        super(frame);
    }

    @Override
    public final String getDescription() {
        return "";
    }
}
