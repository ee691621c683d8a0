/*
 * Keymap action registered under the rescan-custom-code key that runs the editor's
 * rescanCustomCode command. It uses the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class RedoAction extends EditorAction<AbstractScriptEditor> {

	public RedoAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.RESCAN_CUSTOM_CODE_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is ignored, and there is no enabled check before the editor is called.
		getEditor().rescanCustomCode();
	}

}
