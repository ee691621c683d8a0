/*
 * Lists the problem display levels offered as radio buttons. Each pairs a display label shown
 * through toString, an XML value for storage and a description; NONE has no description, while
 * ERRORS and ALL carry explanatory default texts.
 */
package com.welneria.codeeditor.actions;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.XMLEnum;

import org.jetbrains.annotations.Nls;

public enum ProblemsLevel implements XMLEnum, Described {

    NONE(EditorConfigMessages.getString("problems.level.none.radio"), "none", null),
    ERRORS(EditorConfigMessages.getString("problems.level.errors.radio"), "errors", EditorConfigMessages.getString("problems.level.errors", "Only problems that prevent code compilation are displayed. Errors show as red underlines in the editor and red stripes in the right gutter.")),
    ALL(EditorConfigMessages.getString("problems.level.all.radio"), "all", EditorConfigMessages.getString("problems.level.all", "In addition to errors, warnings are displayed. Warnings cover all kinds of suspicious conditions that could be sources of bugs, such as an unused local variable. Warnings are displayed as yellow backgrounds in the editor and yellow stripes in the right gutter."));

    private final String displayName;
    /**
     * Fixed key returned by getXMLValue; unlike displayName it is not localized, so stored values
     * do not change with the language.
     */
    private final String xmlValue;
    @Localizable
    private final String description;

    ProblemsLevel(@Nls String displayName, String xmlValue, @Localizable String description) {
        this.displayName = displayName;
        this.xmlValue = xmlValue;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public ProblemsLevel[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Exposes all three constants, in declaration order NONE, ERRORS, ALL, through the XMLEnum
     * interface.
     */
    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
