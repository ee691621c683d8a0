package com.welneria.codeeditor.editor.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * A key binding that runs the action of the editor the key event comes from. The action is made
 * by createAction for that editor.
 */
public abstract class EditorActionFactory<E> extends AbstractAction {
    private final Class<E> editorClass;

    protected EditorActionFactory(Class<E> editorClass) {
        this.editorClass = editorClass;
    }

    protected abstract Action createAction(E editor);

    @Override
    public void actionPerformed(ActionEvent e) {
        E editor = findEditor(e.getSource());
        if (editor != null) {
            Action action = createAction(editor);
            if (action != null && action.isEnabled()) {
                action.actionPerformed(e);
            }
        }
    }

    private E findEditor(Object source) {
        if (editorClass.isInstance(source)) {
            return editorClass.cast(source);
        }
        return source instanceof Component component ? editorClass.cast(SwingUtilities.getAncestorOfClass(editorClass, component)) : null;
    }
}
