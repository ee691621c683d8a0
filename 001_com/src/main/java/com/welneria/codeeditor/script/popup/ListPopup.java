package com.welneria.codeeditor.script.popup;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.completion.popup.AbstractCompletionPopup;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.codeeditor.script.EditorActions;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A completion popup whose items are filtered by the identifier typed since it opened. A key that
 * can't be part of an identifier closes it.
 */
public abstract class ListPopup extends AbstractCompletionPopup {
    private final List<Object> allItems = new ArrayList<>();
    private int startOffset;

    protected ListPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
        super(editor);
    }

    /**
     * The text from the start offset to the caret is the filter.
     */
    protected void setItems(List<?> items, int startOffset) {
        allItems.clear();
        allItems.addAll(items);
        this.startOffset = startOffset;
        updateFilter();
    }

    protected int getStartOffset() {
        return startOffset;
    }

    protected abstract String getFilterText(Object item);

    public void updateFilter() {
        AbstractScriptEditor<?, ?> editor = getEditor();
        int caret = editor.getCaretPosition();
        if (caret < startOffset) {
            dismiss();
            return;
        }
        String prefix = editor.getText().substring(startOffset, caret);
        List<Object> matching = new ArrayList<>();
        for (Object item : allItems) {
            if (getFilterText(item).startsWith(prefix)) {
                matching.add(item);
            }
        }
        updateItems(matching, editor.getEditorSettings().getPopupHeight(), matching.isEmpty() ? null : 0);
    }

    public boolean isCloseKey(KeyEvent event) {
        char c = event.getKeyChar();
        return c != KeyEvent.CHAR_UNDEFINED && c != '\b' && !Character.isJavaIdentifierPart(c);
    }
}
