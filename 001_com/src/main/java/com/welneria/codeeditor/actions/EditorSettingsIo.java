/*
 * Static helpers that save editor settings as string attributes of a JDOM element and load them
 * back. write stores every setting except the default JDK path, which has no setter. read passes
 * each attribute through readInt or readBoolean with the current value as the fallback. A missing
 * attribute, or a non-numeric one for the integer settings, therefore keeps what the settings
 * object already holds.
 */
package com.welneria.codeeditor.actions;

import org.jdom2.Element;

/**
 * Writes the code editor's settings as attributes of an element and reads them back. A missing
 * attribute leaves the current value.
 */
public class EditorSettingsIo {
    public static final ProblemsLevel DEFAULT_CODE_STYLE = ProblemsLevel.ALL;

    private EditorSettingsIo() {
    }

    public static void write(Element element, EditorSettings<?> settings) {
        element.setAttribute("tabSize", String.valueOf(settings.getTabSize()));
        element.setAttribute("autoImport", String.valueOf(settings.isAutoImport()));
        element.setAttribute("insertStubs", String.valueOf(settings.isInsertStubs()));
        element.setAttribute("suggestAsYouType", String.valueOf(settings.isSuggestAsYouType()));
        element.setAttribute("popupHeight", String.valueOf(settings.getPopupHeight()));
        element.setAttribute("useEclipseProfile", String.valueOf(settings.isUseEclipseProfile()));
        element.setAttribute("eclipseProfilePath", settings.getEclipseProfilePath());
        element.setAttribute("formatOnClosingBrace", String.valueOf(settings.isFormatOnClosingBrace()));
        // The problem level is stored by its XML value, which read matches against each constant.
        element.setAttribute("problemsLevel", settings.getProblemsLevel().getXMLValue());
    }

    public static void read(Element element, EditorSettings<?> settings) {
        settings.setTabSize(readInt(element, "tabSize", settings.getTabSize()));
        settings.setAutoImport(readBoolean(element, "autoImport", settings.isAutoImport()));
        settings.setInsertStubs(readBoolean(element, "insertStubs", settings.isInsertStubs()));
        settings.setSuggestAsYouType(readBoolean(element, "suggestAsYouType", settings.isSuggestAsYouType()));
        settings.setPopupHeight(readInt(element, "popupHeight", settings.getPopupHeight()));
        settings.setUseEclipseProfile(readBoolean(element, "useEclipseProfile", settings.isUseEclipseProfile()));
        // When the attribute is absent, the current path is kept; an empty attribute gives an
        // empty path.
        settings.setEclipseProfilePath(element.getAttributeValue("eclipseProfilePath", settings.getEclipseProfilePath()));
        settings.setFormatOnClosingBrace(readBoolean(element, "formatOnClosingBrace", settings.isFormatOnClosingBrace()));
        // An absent or unknown value matches no constant, so the level stays as it was.
        String level = element.getAttributeValue("problemsLevel");
        for (ProblemsLevel problemsLevel : ProblemsLevel.values()) {
            if (problemsLevel.getXMLValue().equals(level)) {
                settings.setProblemsLevel(problemsLevel);
            }
        }
    }

    private static boolean readBoolean(Element element, String name, boolean defaultValue) {
        String value = element.getAttributeValue(name);
        // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so a
        // malformed value turns the setting off instead of keeping the current one.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private static int readInt(Element element, String name, int defaultValue) {
        try {
            String value = element.getAttributeValue(name);
            // The value is trimmed before parsing, so " 4 " reads as 4, while "abc" throws and
            // falls back to the current value.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
