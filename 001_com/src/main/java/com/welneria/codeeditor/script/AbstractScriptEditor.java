package com.welneria.codeeditor.script;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.editor.AbstractCodeEditor;

public abstract class AbstractScriptEditor<A extends EditorActions, S extends EditableSetting> extends AbstractCodeEditor<A> {
}
