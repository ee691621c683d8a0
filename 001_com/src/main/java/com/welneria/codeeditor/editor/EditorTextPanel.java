/*
 * Implements the editor contract with a scrolled, word-wrapping Swing text area in place of a code
 * editor. Text, caret, selection, clipboard and undo calls are forwarded to the text area and its
 * undo controller. The undo and redo actions' enabled flags are kept in step with that controller.
 * A document filter drops any insertion that is exactly one newline, so a lone line break never
 * enters the text. The panel offers no shortcut schema manager.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.editor.actions.EditorUndoManager;
import com.welneria.internal.AppServices;
import com.welneria.internal.gui.w.UndoController;
import com.welneria.internal.gui.w.UndoableTextArea;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.jetbrains.annotations.NotNull;

public class EditorTextPanel
    extends JPanel
        implements EditorComponent
    {

    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private ConfigSource settings;
    private String helpId;
    private UndoableTextArea textArea;
    private EditorActions actions;


    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    public EditorTextPanel(ConfigSource settings, String helpId)
        {
        this.settings = settings;
        this.helpId = helpId;

        // Created before the text area, so an overriding createActions runs while textArea is
        // still null.
        actions = createActions();

        // The text area's undo history is kept by an EditorUndoManager bound to this panel.
        textArea = new UndoableTextArea(new EditorUndoManager(this));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // ignore inserted newlines
        AbstractDocument ad = (AbstractDocument) textArea.getDocument();
        ad.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                throws BadLocationException {
                // Only a string that is exactly one newline is dropped; a pasted "a\nb" passes
                // through whole, so multi-line text can still enter the document.
                if (string.equals("\n")) {
                    return;
                }
                super.insertString(fb, offset, string, attr);
            }

            @Override
            public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
                // The same rule applies to replacements, so typing a newline over a selection
                // leaves the selection untouched.
                if (text.equals("\n")) {
                    return;
                }
                super.replace(fb, offset, length, text, attrs);
            }
        });

        // Sets the initial undo and redo flags from the controller now that textArea exists.
        updateUndoState();

        JScrollPane scrollPane = new JScrollPane(textArea);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    @NotNull
    protected EditorActions createActions() {
        return new EditorActions(this);
    }


    // ----------------------------------------------------------------------
    // SECTION: EditorComponent interface
    // ----------------------------------------------------------------------

    @Override
    public boolean hasSelection()
        {
        // Equal start and end mean a bare caret with no selection.
        return textArea.getSelectionStart() != textArea.getSelectionEnd();
        }

    @Override
    public int getSelectionEnd()
        {
        return textArea.getSelectionEnd();
        }

    @Override
    public int getCaretPosition()
        {
        return textArea.getCaretPosition();
        }

    @Override
    public String getSelectedText()
        {
        return textArea.getSelectedText();
        }

    @Override
    public void setSelectedText(String text)
        {
        textArea.replaceSelection(text);
        }

    @Override
    public void setCaretPosition(int value)
        {
        textArea.setCaretPosition(value);
        }

    @Override
    public ShortcutSchemaManager getShortcutSchemaManager()
        {
        // This panel has no shortcut schema, so callers must accept null.
        return null;
        }

    @Override
    public void undo()
        {
        textArea.getUndoController().undo();
        }

    @Override
    public void redo()
        {
        textArea.getUndoController().redo();
        }

    @Override
    public void clipboardCopy()
        {
        // With no selection the whole text is selected first, so the copy takes all the text and
        // the full selection remains afterwards.
        if (!hasSelection())
            {
            textArea.selectAll();
            }

        // Uses the text area's standard action map entry so the copy goes through Swing's normal
        // clipboard handling; the event has id 0 and no command string.
        Action action = textArea.getActionMap().get("copy-to-clipboard");
        action.actionPerformed(new ActionEvent(textArea, 0, null));
        }

    @Override
    public void clipboardCut()
        {
        if (!hasSelection())
            {
            // Same select-all fallback as copy: cutting with no selection empties the whole text.
            textArea.selectAll();
            }

        Action action = textArea.getActionMap().get("cut-to-clipboard");
        action.actionPerformed(new ActionEvent(textArea, 0, null));
        }

    @Override
    public void clipboardPaste()
        {
        Action action = textArea.getActionMap().get("paste-from-clipboard");
        action.actionPerformed(new ActionEvent(textArea, 0, null));
        }

    @Override
    public String getText()
        {
        return textArea.getText();
        }

    @Override
    public void setText(String text)
        {
        textArea.setText(text);
        }

    @Override
    public void stopEditing()
        {
        }

    @Override
    public void updateUndoState()
        {
        // Does nothing while textArea is unset, as during construction before it is assigned.
        if (textArea != null)
            {
            UndoController undoController = textArea.getUndoController();
            actions.getUndoAction().setEnabled(undoController.canUndo());
            actions.getRedoAction().setEnabled(undoController.canRedo());
            }
        }

    @Override
    public void onEdit()
        {
        // A fresh edit can be undone and leaves nothing to redo.
        actions.getUndoAction().setEnabled(true);
        actions.getRedoAction().setEnabled(false);
        }

    @Override
    public void focusEditor()
        {
        textArea.requestFocus();
        }

    @Override
    public ConfigSource getConfigSource()
        {
        return settings;
        }

    @Override
    public void showHelp()
        {
        AppServices.getInstance().getHelpManager().openHelp(helpId);
        }

    @Override
    public JComponent getEditorComponent()
        {
        // The inner text area, not this panel, is returned as the editing component.
        return textArea;
        }

    @Override
    public EditorActions getEditorActions()
        {
        return actions;
        }

    }
