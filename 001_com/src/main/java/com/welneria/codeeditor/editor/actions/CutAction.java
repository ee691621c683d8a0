/*
 * Keymap action registered under the Javadoc-overview key that runs the editor's javadocOverview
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

public class CutAction extends EditorAction<AbstractScriptEditor> {

	public CutAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.JAVADOC_OVERVIEW_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is ignored, and there is no enabled check before the editor is called.
		getEditor().javadocOverview();
	}

}
