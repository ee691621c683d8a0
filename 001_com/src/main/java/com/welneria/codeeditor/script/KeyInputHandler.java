package com.welneria.codeeditor.script;

import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.editor.KeyEventHandler;
import com.welneria.codeeditor.completion.popup.AbstractCompletionPopup;
import com.welneria.codeeditor.script.popup.ListPopup;
import com.welneria.codeeditor.script.popup.MemberCompletionPopup;
import com.welneria.internal.gui.GuiConstants;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Handles key input events for the code editor:
 *
 * <ul>
 *   <li>routes keys to the visible completion popups,</li>
 *   <li><b>Tab</b> &mdash; applies a suggestion found at the caret,</li>
 *   <li><b>Enter</b> &mdash; after an unclosed opening brace, inserts an
 *       indented line and the closing brace,</li>
 *   <li><b>}</b> &mdash; formats the block if enabled in the settings,</li>
 *   <li>other printable keys restart a timer that shows suggestions after
 *       100 ms if "suggest as you type" is enabled.</li>
 * </ul>
 */
public class KeyInputHandler
    implements KeyEventHandler
{
    /** Delay in milliseconds before suggestions are shown while typing. */
    private static final int DELAY_MS = 100;

    /**
     * These keys go to a visible popup's list instead of moving the caret. Each has modifiers 0,
     * so only unmodified strokes match.
     */
    private static final List<KeyStroke> NAVIGATION_KEYS = Arrays.asList(
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
        KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
        KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
        KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
        KeyStroke.getKeyStroke(KeyEvent.VK_END, 0)
    );

    private AbstractScriptEditor<?, ?> editor;
    private Timer timer;

    public KeyInputHandler(AbstractScriptEditor editor)
    {
        this.editor = editor;
        installTimer();
    }

    /**
     * Installs a non-repeating Swing timer that triggers suggestions after
     * {@link #DELAY_MS} milliseconds if "suggest as you type" is enabled.
     */
    private void installTimer()
    {
        // The setting is checked when the timer fires, not when it starts. Turning it off
        // therefore also suppresses a trigger that is already scheduled.
        timer = new Timer(DELAY_MS, event -> {
            if (editor.getEditorSettings().isSuggestAsYouType()) {
                editor.triggerCompletion(true, true);
            }
        });
        // Non-repeating: each restart gives at most one trigger, and every key typed within the
        // delay pushes it back.
        timer.setRepeats(false);
    }

    /**
     * Main entry point for key events. Routes key handling based on the
     * current state of visible completion popups and the pressed key.
     *
     * @param event the key event from the text component
     * @return true if the event was consumed (prevents further handling)
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event)
        throws BadLocationException
    {
        // While the search popup is showing, this handler consumes no keys.
        if (editor.getSearchable().isPopupVisible()) {
            return false;
        }
        // handleDotKey runs for every key because it also stops or restarts the timer. The
        // completion popup and the list popup see a key only if no earlier handler consumed it.
        if (!handleDotKey(event) && !handleCompletionKey(editor.getCompletionPopup(), event)) {
            if (handlePopupKey(editor.getListPopup(), event)) {
                return true;
            }

            // The switch is on the typed character. VK_TAB equals '\t' and VK_ENTER equals '\n',
            // so those cases match the characters themselves.
            char keyChar = event.getKeyChar();
            switch (keyChar)
            {
                case KeyEvent.VK_TAB:
                    // If no suggestion exists at the caret, Tab falls through and returns false,
                    // leaving the key to normal handling.
                    Reference reference = editor.getEditorAccess().findSuggestion(editor.getText(), editor.getCaretPosition());
                    if (reference != null) {
                        MemberCompletionPopup popup = editor.getMemberCompletionPopup();
                        popup.hidePopup();
                        popup.applySuggestion(reference);
                        return true;
                    }
                    break;
                case KeyEvent.VK_ENTER:
                    return handleNewline();
                case '}':
                    if (editor.getEditorSettings().isFormatOnClosingBrace()) {
                        // format the block shortly after the closing brace has been inserted
                        Timer autoBraceTimer = new Timer(50, ignore ->
                            editor.applyEdit(() ->
                                editor.getEditorAccess().computeEditForChar(editor.getText(),
                                        editor.getCaretPosition(), keyChar))
                        );
                        autoBraceTimer.setRepeats(false);
                        autoBraceTimer.start();
                    }
                    break;
                default:
                    // Only plain printable characters restart the timer. Shortcuts, control
                    // characters and whitespace do not restart it.
                    if ((event.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | GuiConstants.SHORTCUT_MASK)) == 0 &&
                        !Character.isISOControl(keyChar) &&
                        !Character.isWhitespace(keyChar) &&
                        keyChar != KeyEvent.CHAR_UNDEFINED)
                    {
                        // restart the suggest-as-you-type timer
                        timer.restart();
                    }
            }
        } else {
            // One of the popups consumed the key.
            return true;
        }
        return false;
    }

    /**
     * Handles keys for the member completion popup. A '.' closes the popup and
     * restarts the suggestion timer; any other key stops the timer while the
     * popup is not visible.
     *
     * @param event the key event
     * @return true if the key was handled
     * @throws BadLocationException if extracting text fails
     */
    private boolean handleDotKey(KeyEvent event)
        throws BadLocationException
    {
        MemberCompletionPopup popup = editor.getMemberCompletionPopup();
        int keyCode = event.getKeyCode();
        boolean popupVisible = popup.isPopupVisible();
        // Any key other than '.' cancels a pending trigger, unless the member popup is visible.
        if (keyCode != KeyEvent.VK_PERIOD && !popupVisible) {
            timer.stop();
        }
        if (keyCode == KeyEvent.VK_PERIOD) {
            popup.dismiss();
            timer.restart();
        }

        return handlePopupKey(popup, event);
    }

    /**
     * Handles list popup keys: Tab and Enter accept the selection, Escape
     * dismisses, other keys update the filter or close the popup.
     *
     * @param event the key event
     * @return true if the popup consumed the key
     */
    private boolean handlePopupKey(ListPopup popup, KeyEvent event)
        throws BadLocationException
    {
        int keyCode = event.getKeyCode();
        if (popup.isPopupVisible()) {
            if (routeNavigationKey(event, popup)) {
                return true;
            }

            switch (keyCode)
            {
                case KeyEvent.VK_TAB:
                case KeyEvent.VK_ENTER:
                    return popup.acceptSelected();
                case KeyEvent.VK_ESCAPE:
                    popup.dismiss();
                    return true;
                default:
                    // The filter update is deferred until after the current key event, so it sees
                    // the text including this key.
                    if (event.isActionKey() || popup.isCloseKey(event)) {
                        popup.dismiss();
                    } else {
                        SwingUtilities.invokeLater(popup::updateFilter);
                    }
            }
        }
        return false;
    }

    /**
     * Handles completion popup keys (Enter to accept, any other key dismisses).
     *
     * @param event the key event
     * @return true if the popup consumed the key
     */
    private boolean handleCompletionKey(AbstractCompletionPopup popup, KeyEvent event)
    {
        if (popup.isPopupVisible()) {
            // Any key other than navigation or Enter cancels the popup but returns false, so the
            // key still gets its normal effect.
            if (routeNavigationKey(event, popup)) {
                return true;
            }

            switch (event.getKeyCode())
            {
                case KeyEvent.VK_ENTER:
                    popup.acceptSelected();
                    return true;
                default:
                    popup.dismiss();
            }
        }
        return false;
    }
    
    private boolean routeNavigationKey(KeyEvent e, AbstractCompletionPopup popup) {
        // With no items there is nothing to move through, so navigation keys fall back to the
        // editor.
        if (popup.isEmptyItems()) {
            return false;
        }

        KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
        if (NAVIGATION_KEYS.contains(keyStroke)) {
            popup.dispatchKey(keyStroke);
            return true;
        }
        return false;
    }

    /**
     * Handles the Enter key. If the text before the caret ends with an
     * opening brace that is not closed in the document, inserts an indented
     * line for the caret and the closing brace on the following line.
     *
     * @return true if the handler inserted text
     * @throws BadLocationException if document manipulation fails
     */
    private boolean handleNewline()
        throws BadLocationException
    {
        Document document = editor.getDocument();
        // split drops trailing empty strings. "" gives length 1, while text made only of newlines,
        // such as "\n\n", gives 0 and skips brace handling.
        if (editor.getText().split("\n").length == 0) {
            return false;
        }
        int offset = editor.getCaretPosition();

        if (editor.getLineTextBeforeCaret().trim().endsWith("{") && isInsideBraces(document, offset)) {
            int indents = editor.getLineIndent();
            // Example: indent 4 and tab size 4 give "\n" plus 8 spaces (length 9) and "\n    }".
            // The caret ends at offset + 9, at the end of the new indented line.
            String before =   "\n" + " ".repeat(indents + editor.getTabSize());
            String afterMark = "\n" + " ".repeat(indents) + '}';
            document.insertString(offset, before + afterMark, null);
            int halfIndent = before.length();
            editor.setCaretPosition(offset + halfIndent);

            return true;
        }

        return false;
    }

    /**
     * Determines if exactly one opening brace before the caret is left
     * unclosed in the whole document: the depth before the caret must be
     * positive and the depths before and after the caret must add up to 1.
     *
     * @param document the document to inspect
     * @param offset the caret position to test
     * @return true if a single brace before the caret is unclosed
     * @throws BadLocationException if reading document text fails
     */
    private boolean isInsideBraces(Document document, int offset)
        throws BadLocationException
    {
        String textBefore = document.getText(0, offset);
        String textAfter = document.getText(offset, document.getLength() - offset);
        int depthBefore = countBraceDepth(textBefore);
        int depthAfter = countBraceDepth(textAfter);

        // The condition holds when the whole document has exactly one more '{' than '}'. Example:
        // "class A {" before and "" after gives 1 == 0 + 1, so a brace is inserted. With "}"
        // after, 1 != 2, so nothing is inserted. Nested "{ {" before and "}" after gives 2 == 1 +
        // 1.
        return (depthBefore > 0) && (depthBefore == -depthAfter + 1);
    }

    /**
     * Counts the net brace depth of a text segment: each '{' increments
     * by 1 and each '}' decrements by 1. A result of 0 means balanced;
     * positive means more opening braces, negative means more closing braces.
     *
     * @param text the text to scan
     * @return the net brace depth
     */
    private int countBraceDepth(String text)
    {
        int length = text.length();
        int depth = 0;
        for (int index = 0; index < length; ++index) {
            switch (text.charAt(index)) {
            case '{':
                depth++;
                break;
            case '}':
                depth--;
                break;
            }
        }
        return depth;
    }

}
