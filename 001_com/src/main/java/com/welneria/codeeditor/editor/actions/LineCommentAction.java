/*
 * Keymap action under the line-comment key that calls the editor's lineComments command. The
 * constructor gives it the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class LineCommentAction extends EditorAction<AbstractScriptEditor> {

	public LineCommentAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.LINE_COMMENT_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is ignored, so every trigger calls lineComments in the same way.
		getEditor().lineComments();
	}

}
