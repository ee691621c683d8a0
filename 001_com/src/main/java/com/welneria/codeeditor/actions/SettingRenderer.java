package com.welneria.codeeditor.actions;

/**
 * The setting that one owner has selected, such as the JDK of a project.
 */
public interface SettingRenderer<C extends EditableSetting> {

    String getJdkName();

    String getDefaultJdkName();

    void setJdkName(C jdk);
}
