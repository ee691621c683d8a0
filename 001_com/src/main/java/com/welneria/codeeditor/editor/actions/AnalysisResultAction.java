/*
 * Keymap action that sends a stored analysis result from the suggestion popup to the editor's
 * rename command. setAnalysisResult stores the result and sets the enabled state from canRename,
 * and actionPerformed later passes that stored result to rename.
 */
package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.analysis.SuggestionPopup;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class AnalysisResultAction extends EditorAction<AbstractScriptEditor> {

	/**
	 * Holds the result from the most recent setAnalysisResult call, and stays null until that
	 * method is first called.
	 */
	private SuggestionPopup.AnalysisResult analysisResult;

	public AnalysisResultAction(AbstractScriptEditor editor) {
		super(editor);
		putValue(SMALL_ICON, BorderUtils.smallIcon);
	}

	@Override
	@NotNull
	@Nls
	protected String getActionKey() {
		return KeymapManager.RENAME_ACTION;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The guard means a result whose canRename returned false never reaches rename, because
		// setAnalysisResult disabled the action.
		if (isEnabled()) {
			getEditor().rename(analysisResult);
		}
	}

	/**
	 * @param analysisResult the analysisResult to set
	 */
	public void setAnalysisResult(SuggestionPopup.AnalysisResult analysisResult) {
		this.analysisResult = analysisResult;
		// A null argument throws a NullPointerException here, after the field has already been
		// overwritten with null.
		setEnabled(analysisResult.canRename());
	}

}
