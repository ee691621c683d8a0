/*
 * Supplies a matched editor and renderer for one editable setting type.
 */
package com.welneria.codeeditor.actions;

public interface ComponentFactory<C extends EditableSetting> {

    SettingEditor<C> createEditor();

    SettingRenderer<C> createRenderer();
}
