/*
 * Keymap action that runs the editor's testCompile command. Unlike its sibling actions, it takes
 * its icon from an SVG resource and its tooltip and toolbar label from EditorMessages.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.Icons;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.SvgIcon;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class TestCompileAction extends EditorAction<AbstractScriptEditor> {

	/**
	 * This is static, so the SVG is loaded once when the class is initialised and then shared by
	 * every instance.
	 */
	private static final SvgIcon icon = Icons.getImageDescriptor("script_test.svg");

	public TestCompileAction(AbstractScriptEditor editor) {
		super(editor);
		// SHORT_DESCRIPTION is the standard Swing Action tooltip key. The empty array means the
		// message has no placeholder arguments to fill in.
		putValue(SHORT_DESCRIPTION, EditorMessages.getString("test.compile.description", new Object[] {}));
		icon.attachTo(this);
		// The toolbar label comes from a separate message key, so it can differ from the tooltip
		// text.
		setToolBarText(EditorMessages.getString("test.compile.toolbar", new Object[] {}));
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.TEST_COMPILE_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		getEditor().testCompile();
	}

}
