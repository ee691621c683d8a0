/*
 * Keymap action registered under the quick-fix key that runs the editor's quickFix command with no
 * position given. It uses the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ShowPopupMenuAction extends EditorAction<AbstractScriptEditor> {

	public ShowPopupMenuAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.QUICK_FIX_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast types the null argument as Point, so the call binds to the quickFix form that
		// takes a Point parameter.
		getEditor().quickFix((Point) null);
	}

}
