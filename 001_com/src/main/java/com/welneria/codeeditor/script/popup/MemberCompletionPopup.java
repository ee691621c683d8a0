/*
 * Lists completion references from a start offset and filters them by prefix through the inherited
 * filter. Choosing one, by double click since single click is off, writes its completion into the
 * editor, places the caret and then notifies the editor access.
 */
package com.welneria.codeeditor.script.popup;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.completion.popup.CompletionItemRenderer;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.codeeditor.script.EditorActions;

import java.util.List;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * The code completion popup: choosing a proposal replaces the typed prefix with its completion.
 */
public class MemberCompletionPopup extends ListPopup {

    public MemberCompletionPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
        super(editor);
    }

    public void showSuggestions(List<Reference> references, int startOffset) {
        setItems(references, startOffset);
    }

    @Override
    protected String getFilterText(Object item) {
        // Items that aren't references are filtered by their string form, and String.valueOf turns
        // a null text into "null" instead of failing.
        return item instanceof Reference reference ? String.valueOf(reference.getText()) : String.valueOf(item);
    }

    /**
     * Replaces the text from the proposal's offset to the caret with the proposal's completion; a
     * template's "$${0}" marks where the caret goes.
     */
    public void applySuggestion(Reference reference) {
        AbstractScriptEditor<?, ?> editor = getEditor();
        String text = String.valueOf(reference.getCompletion());
        // For completion "get($${0})" the marker index is 4 and the inserted text is "get()", so
        // with start 10 the caret lands at 14, between the parentheses; without a marker it goes
        // to the end.
        int caretInText = text.indexOf("$${0}");
        text = text.replace("$${0}", "");
        int start = reference.getOffset();
        // If the caret is before the proposal's offset, the range collapses to an insertion at the
        // offset instead of running backwards.
        int end = Math.max(start, editor.getCaretPosition());
        editor.replaceText(start, end, text);
        editor.setCaretPosition(start + (caretInText >= 0 ? caretInText : text.length()));
        // The editor access is told only after the text and caret are updated.
        editor.getEditorAccess().applySuggestion(reference);
    }

    @NotNull
    @Override
    protected ListCellRenderer createCellRenderer() {
        return new CompletionItemRenderer(getEditor());
    }

    @Override
    protected void onItemChosen(Object item) {
        if (item instanceof Reference reference) {
            applySuggestion(reference);
        }
    }

    @Override
    protected boolean useSingleClick() {
        return false;
    }
}
