/*
 * Keymap action registered under the next-problem key that runs the editor's nextProblem command.
 * It uses the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class IndentAction extends EditorAction<AbstractScriptEditor> {

	public IndentAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.NEXT_PROBLEM_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is ignored, and the editor itself decides which problem counts as next.
		getEditor().nextProblem();
	}

}
