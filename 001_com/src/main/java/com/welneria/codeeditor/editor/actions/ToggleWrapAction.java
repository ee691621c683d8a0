/*
 * Keymap action registered under the complete-code key that runs the editor's completeCode command
 * with fixed flags. It uses the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ToggleWrapAction extends EditorAction<AbstractScriptEditor> {

	public ToggleWrapAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.COMPLETE_CODE_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every invocation passes the same two flags, true then false, whatever the event.
		getEditor().completeCode(true, false);
	}

}
