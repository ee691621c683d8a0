/*
 * Keymap action registered under the reformat-code key that runs the editor's reformatCode
 * command. It uses the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class SelectAllAction extends EditorAction<AbstractScriptEditor> {

	public SelectAllAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.REFORMAT_CODE_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is ignored, so every trigger has the same effect whatever its source.
		getEditor().reformatCode();
	}

}
