/*
 * Keymap action under the block-comment key that calls the editor's blockComments command. The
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

public class BlockCommentAction extends EditorAction<AbstractScriptEditor> {

	public BlockCommentAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.BLOCK_COMMENT_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This runs on every invocation with no isEnabled check of its own, unlike the rename
		// action.
		getEditor().blockComments();
	}

}
