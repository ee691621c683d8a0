package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.codeeditor.script.EditorActions;

import org.jetbrains.annotations.NotNull;

/**
 * A popup of parameter hints: it shows details in its list renderer and is refreshed while the
 * caret moves in the argument list.
 */
public abstract class ParameterPopupBase extends AbstractCompletionPopup {

    protected ParameterPopupBase(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
        super(editor);
    }

    @NotNull
    protected abstract AbstractCompletionRenderer createDetailRenderer();

    public abstract void refresh();

    @Override
    protected void onItemChosen(Object item) {
        dismiss();
    }

    @Override
    protected boolean useSingleClick() {
        return true;
    }
}
