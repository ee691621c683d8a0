/*
 * Settings of the code editor on top of the setting list inherited from SettingEditor: default JDK
 * path, import and stub insertion, completion popup, Eclipse formatter profile, tab size and
 * problem level. Every setting has a getter and a setter except the default JDK path, which has
 * only a getter.
 */
package com.welneria.codeeditor.actions;

/**
 * The code editor's settings: its JDKs, completion, formatting and problem display.
 */
public interface EditorSettings<C extends EditableSetting> extends SettingEditor<C> {

    String getDefaultJdkPath();

    boolean isAutoImport();

    void setAutoImport(boolean autoImport);

    boolean isInsertStubs();

    void setInsertStubs(boolean insertStubs);

    boolean isSuggestAsYouType();

    void setSuggestAsYouType(boolean suggestAsYouType);

    int getPopupHeight();

    void setPopupHeight(int popupHeight);

    boolean isUseEclipseProfile();

    void setUseEclipseProfile(boolean useEclipseProfile);

    String getEclipseProfilePath();

    void setEclipseProfilePath(String eclipseProfilePath);

    boolean isFormatOnClosingBrace();

    void setFormatOnClosingBrace(boolean formatOnClosingBrace);

    int getTabSize();

    void setTabSize(int tabSize);

    ProblemsLevel getProblemsLevel();

    void setProblemsLevel(ProblemsLevel problemsLevel);
}
