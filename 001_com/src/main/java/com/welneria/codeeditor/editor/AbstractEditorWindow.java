/*
 * Wraps an AbstractCodeEditor in a dialog that adds Find and Replace to the toolbar, a Search
 * submenu of navigation actions, and dialog keyboard shortcuts. The subclass supplies the editor
 * component, which is cast to AbstractCodeEditor and so must be one. After the base controls are
 * set up, a key handler is registered on the editor. That handler sees Escape, Enter, Alt+C,
 * Alt+O, Ctrl+Tab and F1 before the editor handles them. Hiding the dialog clears both
 * highlighters, so old highlights are gone when it is shown again.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.jidesoft.editor.highlight.Highlighter;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public abstract class AbstractEditorWindow
    extends EditorDialog<AbstractCodeEditor> {


    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    public AbstractEditorWindow(Window parent) {
        super(parent);
    }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    protected abstract EditorComponent createEditorComponent();

    @Override
    protected AbstractCodeEditor createEditor() {
        // The component must be an AbstractCodeEditor; any other EditorComponent type makes this
        // cast throw.
        return (AbstractCodeEditor)createEditorComponent();
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The handler is offered each key press before the editor processes it, because
        // AbstractCodeEditor tries its key handlers first.
        EscapeKeyHandler keyHandler = new EscapeKeyHandler();
        getEditor().addKeyHandler(keyHandler);
    }

    @Override
    protected void buildToolbar(ToolBarBuilder toolbarBuilder) {
        // Find and Replace follow the base toolbar buttons, separated from them by a spacer of the
        // same gap.
        BaseEditorActions actions = getEditor().getActions();
        super.buildToolbar(toolbarBuilder);
        toolbarBuilder.appendSpacer(TOOLBAR_GAP);
        toolbarBuilder.appendButton(actions.getFindAction(), TOOLBAR_GAP);
        toolbarBuilder.appendButton(actions.getReplaceAction(), TOOLBAR_GAP);
    }

    @Override
    protected void buildMenuBar(MenuBuilder menubuilder) {
        super.buildMenuBar(menubuilder);
        // Navigation actions go into a separate builder that becomes the Search submenu, which is
        // placed at middle priority in the menu bar.
        MenuBuilder submenubuilder = new MenuBuilder();

        BaseEditorActions actions = getEditor().getActions();
        actions.addNavigationMenuItems(submenubuilder);
        JMenuItem menuItem
            = createMenu(EditorMessages.getString("search.menu"), submenubuilder);

        menubuilder.appendItem(menuItem, MenuBuilder.MIDDLE_PRIORITY);
    }


    // ----------------------------------------------------------------------
    // SECTION: OVERRIDES
    // ----------------------------------------------------------------------

    @Override
    public void setVisible(boolean visible) {
        // Only hiding clears highlights; showing leaves them as they are. Both the regular and the
        // fixed highlighter are cleared, and either may be null.
        if (!visible) {
            AbstractCodeEditor editor = getEditor();
            Highlighter highlighter = editor.getHighlighter();
            clearHighlights(highlighter);
            highlighter = editor.getFixedHighlighter();
            clearHighlights(highlighter);
        }
        super.setVisible(visible);
    }


    // ----------------------------------------------------------------------
    // SECTION: PRIVATE HELPERS
    // ----------------------------------------------------------------------

    private void clearHighlights(Highlighter highlighter) {
        if (highlighter != null) {
            highlighter.removeAllHighlights();
        }
    }


    // ----------------------------------------------------------------------
    // INTERNAL HELPERS:
    // KeyEventHandler
    //
    // This class listens for dialog key presses such as ESC and passes them
    // on to the dialog.
    // ----------------------------------------------------------------------

    private class EscapeKeyHandler
        implements KeyEventHandler {

        @Override
        public boolean handleKeyEvent(KeyEvent keyEvent) {
            boolean handled = false;
            int keyCode = keyEvent.getKeyCode();
            KeyStroke stroke = getEscapeKeyStroke();
            int keyMods = keyEvent.getModifiersEx();
            // Escape matches when every modifier of the stroke is held, and extra modifiers are
            // allowed: for a stroke with no modifiers the check becomes (keyMods & 0) == 0, which
            // is true for any keyMods.
            if (keyCode == stroke.getKeyCode()
                && (keyMods & stroke.getModifiers()) == stroke.getModifiers()) {
                doCancel();
                handled = true;
            }
            else {
                // The remaining shortcuts need an exact modifier match, so Alt+Shift+C, for
                // example, does nothing here.
                switch (keyCode) {
                    case KeyEvent.VK_ENTER: {
                        if (keyMods == GuiConstants.COMMIT_MODIFIERS) {
                            doOk();
                            handled = true;
                        }
                        break;
                    }

                    case KeyEvent.VK_C: {
                        if (keyMods == InputEvent.ALT_DOWN_MASK) {
                            doCancel();
                            handled = true;
                        }
                        break;
                    }

                    case KeyEvent.VK_O: {
                        if (keyMods == InputEvent.ALT_DOWN_MASK) {
                            doOk();
                            handled = true;
                        }
                        break;
                    }

                    case KeyEvent.VK_TAB: {
                        // The sum of two distinct single-bit masks equals their OR, so this
                        // requires exactly Ctrl+Shift. Both Tab branches leave handled false, so
                        // the event still goes on to the editor after the focus moves.
                        if (keyMods == InputEvent.SHIFT_DOWN_MASK
                            + InputEvent.CTRL_DOWN_MASK) {
                            getEditor().transferFocusBackward();
                        }
                        else if (keyMods == InputEvent.CTRL_DOWN_MASK) {
                            getEditor().transferFocus();
                        }

                        break;
                    }

                    case KeyEvent.VK_F1: {
                        // F1 with no modifiers clicks the help button when the dialog has one;
                        // doClick(0) fires it with no press delay.
                        if (keyMods == 0) {
                            JButton button = getHelpButton();
                            if (button != null) {
                                button.doClick(0);
                                handled = true;

                            }
                        }
                        break;
                    }
                }
            }

            return handled;
        }
    }

}
