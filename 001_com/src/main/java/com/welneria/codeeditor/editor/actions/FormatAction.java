/*
 * Keymap action registered under the Java-editor-settings key that opens the editor's settings
 * through openSettings. It uses the small icon shared from BorderUtils.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FormatAction extends EditorAction<AbstractScriptEditor> {

	public FormatAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is ignored, so every trigger opens the settings in the same way.
		getEditor().openSettings();
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.JAVA_EDITOR_SETTINGS_ACTION;
	}

}
