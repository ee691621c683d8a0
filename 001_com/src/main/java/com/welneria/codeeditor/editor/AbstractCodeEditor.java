/*
 * Builds a syntax-highlighting code editor that a subclass specializes by supplying its own action
 * set. A subclass calls initialize after construction: it creates the actions, sets up tabs,
 * folding, scroll bars and mouse handling, and then fills the right-click popup menu from those
 * actions. The undo manager is created in initializeDefaultSettings and attached to each document
 * passed to setDocument. Its canUndo and canRedo answers set the enabled flags of the undo and
 * redo actions. Key presses pass first through the registered handlers, which may consume them
 * before the editor sees them.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.actions.EditorUndoManager;
import com.welneria.internal.AppServices;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.jidesoft.editor.DefaultSettings;
import com.jidesoft.editor.SyntaxDocument;
import com.jidesoft.editor.action.DefaultInputHandler;
import com.jidesoft.editor.caret.CaretPosition;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;

public abstract class AbstractCodeEditor<A extends BaseEditorActions>
    extends SyntaxCodeEditor
        implements EditorComponent
    {

    // ----------------------------------------------------------------------
    // SECTION: CONSTANTS
    // ----------------------------------------------------------------------

    public static final int TAB_SIZE = 4;


    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private Window window;
    /**
     * Created on the first call to showKeyMapDialog and reused on later calls.
     */
    private KeyMapDialog keyMapDialog;
    private EditorUndoManager undoManager;
    /**
     * Null until initialize runs createActions, so updateUndoState, onEdit and createPopupMenu all
     * rely on that call having happened first.
     */
    private A actions;
    private JPopupMenu popupMenu;
    /**
     * Keeps insertion order, so handlers are tried in the order they were added; adding the same
     * handler twice keeps a single entry.
     */
    private LinkedHashSet<KeyEventHandler> keyHandlers;
    private ConfigSource settings;
    private String helpId;

    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    protected AbstractCodeEditor(Window window, ConfigSource settings, String helpId)
        {
        this.window = window;
        this.settings = settings;
        this.helpId = helpId;
        keyHandlers = new LinkedHashSet<>();
        // Hands the settings to KeymapManager each time an editor is constructed.
        KeymapManager.initialize(settings);
        }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    protected abstract A createActions();

    protected void onInit()
        {
        }


    // ----------------------------------------------------------------------
    // SECTION: JIDESOFT OVERRIDES
    // ----------------------------------------------------------------------

    @Override
    public void initializeDefaultSettings(DefaultSettings defaultSettings)
        {
        // Created before the superclass call because setDocument hands this manager to every
        // document it receives, so it has to exist before any document is set.
        undoManager = new EditorUndoManager(this);
        super.initializeDefaultSettings(defaultSettings);
        }

    @Override
    public void setText(String text)
        {
        super.setText(text);
        // Re-reads the undo manager after the whole text is replaced, so the undo and redo flags
        // match its history.
        updateUndoState();
        }


    // ----------------------------------------------------------------------
    // SECTION: PUBLIC INTERFACE
    // ----------------------------------------------------------------------

    @Override
    public ConfigSource getConfigSource()
        {
        return settings;
        }

    public A getActions()
        {
        return actions;
        }

    public Window getWindow()
        {
        return window;
        }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    protected void initialize()
        {
        // Actions must exist first because createPopupMenu reads them to fill the menu, so the
        // order of these three calls matters.
        actions = createActions();

        configureEditor();
        createPopupMenu();
        }

    protected void configureEditor()
        {
        setFocusable(true);

        setTabSize(TAB_SIZE);
        setVirtualSpaceAllowed(false);
        getFoldingModel().setEnabled(false);

        setHorizontalScrollBarPolicy(0);
        setVerticalScrollBarPolicy(0);

        // Both press and release go to handleMouse, because which of the two reports
        // isPopupTrigger differs between platforms.
        getPainter().addMouseListener(new MouseAdapter()
        {
        @Override
        public void mousePressed(MouseEvent mouseEvent)
            {
            handleMouse(mouseEvent);
            }
        @Override
        public void mouseReleased(MouseEvent mouseEvent)
            {
            handleMouse(mouseEvent);
            }
        });

        getPainter().addMouseMotionListener(new MouseMotionListener()
        {
        @Override
        public void mouseMoved(MouseEvent mouseEvent) {}
        @Override
        public void mouseDragged(MouseEvent mouseEvent)
            {
            // Dragging with the right button clears any selection, leaving only the caret that
            // handleMouse placed.
            if (isRightButton(mouseEvent))
                {
                getSelectionModel().clearSelection();
                }
            }
        });
        }


    // ----------------------------------------------------------------------
    // SECTION: INTERNAL HELPERS
    // ----------------------------------------------------------------------

    @Override
    public void setDocument(SyntaxDocument document)
        {
        super.setDocument(document);
        // Every document set here shares the single undo manager created in
        // initializeDefaultSettings.
        document.setUndoManager(undoManager);
        }

    public int getDefaultLineBreakStyle()
        {
        return 1;
        }

    // Lets the registered key handlers consume key presses before the
    // editor processes them.
    @Override
    public void processKeyEvent(KeyEvent keyEvent)
        {
        try
          {
            // Only KEY_PRESSED events are offered to the handlers; typed and released events go
            // straight to the editor.
            if (keyEvent.getID() == KeyEvent.KEY_PRESSED)
              {
                Iterator iterator = this.keyHandlers.iterator();

                while (iterator.hasNext())
                  {
                    KeyEventHandler handler = (KeyEventHandler)iterator.next();
                    // The first handler that returns true consumes the event and the editor's own
                    // processing is skipped; if none returns true, the event falls through to
                    // super.
                    if (handler.handleKeyEvent(keyEvent))
                      {
                        return;
                      }
                  }
              }
          }
            catch (BadLocationException exception)
              {
                // A handler failure is printed and the event still reaches the editor below.
                exception.printStackTrace();
              }

            super.processKeyEvent(keyEvent);
        }

    public void addKeyHandler(KeyEventHandler handler)
        {
        keyHandlers.add(handler);
        }

    private boolean isRightButton(MouseEvent mouseEvent)
        {
        return mouseEvent.getButton() == MouseEvent.BUTTON3;
        }

    private void handleMouse(MouseEvent mouseEvent)
        {
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();

        if (isRightButton(mouseEvent))
            {
            // Turns the click point into a document offset: y gives the line, x gives the column
            // within that line, the view position is mapped to a model position, and that becomes
            // the caret offset. The caret therefore moves to the clicked spot before the popup
            // opens, and popup actions act there.
            int line = yToLine(y);
            int column = xToColumn(line, x);
            CaretPosition clientPosition = new CaretPosition(line, column);
            CaretPosition caretPosition = viewToModelPosition(clientPosition);
            int offset = modelPositionToOffset(caretPosition);
            setCaretPosition(offset);
            }

        // Checked on press and release alike; the menu opens at the click point in painter
        // coordinates.
        if (mouseEvent.isPopupTrigger())
            {
            popupMenu.show(getPainter(), x, y);
            }
        }

    private void createPopupMenu()
        {
        MenuBuilder menubuilder = new MenuBuilder();
        // The popup gets the same edit items the action set contributes to the edit menu.
        actions.addEditMenuItems(menubuilder);

        popupMenu = new AppPopupMenu();
        menubuilder.addItemsTo(popupMenu);

        popupMenu.addPopupMenuListener(new MenuPopupListener())        ;
        }


    // ----------------------------------------------------------------------
    // SECTION: PUBLIC INTERFACE
    // ----------------------------------------------------------------------

    public void showKeyMapDialog()
        {
        // Built on the first request with the editor's window as parent, then reused for later
        // requests.
        if (keyMapDialog == null)
            {
            Window parent = window;
            keyMapDialog = new KeyMapDialog(parent);
            }

        keyMapDialog.setVisible(true);
        }


    // ----------------------------------------------------------------------
    // SECTION: EditorComponent interface
    // ----------------------------------------------------------------------

    @Override
    public JComponent getEditorComponent()
        {
        return this;
        }

    @Override
    public void updateUndoState()
        {
        // Asks the undo manager directly, so the buttons follow its actual history.
        actions.getUndoAction().setEnabled(undoManager.canUndo());
        actions.getRedoAction().setEnabled(undoManager.canRedo());
        }

    @Override
    public void onEdit()
        {
        // A new edit can always be undone and leaves nothing to redo, so both flags are set
        // without asking the undo manager.
        actions.getUndoAction().setEnabled(true);
        actions.getRedoAction().setEnabled(false);
        }

    @Override
    public void focusEditor()
        {
        requestFocus();
        }

    @Override
    public void showHelp()
        {
        // Opens help for the id given at construction.
        AppServices.getInstance().getHelpManager().openHelp(helpId);
        }

    @Override
    public void stopEditing()
        {
        }

    public String getCurrentLine()
        {
        // The caret offset is mapped to a line and column position, and only the line index is
        // used to fetch that line's text.
        int offset = getCaretPosition();
        CaretPosition position = offsetToModelPosition(offset);
        return getLineText(position.line);
        }

    @Override
    public boolean hasSelection()
        {
        return getSelectionModel().hasSelection();
        }

    @Override
    public ShortcutSchemaManager getShortcutSchemaManager()
        {
        // Assumes the input handler is a DefaultInputHandler; any other handler type makes this
        // cast throw ClassCastException.
        DefaultInputHandler inputHandler = (DefaultInputHandler) this.getInputHandler();
        return inputHandler.getShortcutSchemaManager();
        }

    @Override
    public EditorActions getEditorActions()
        {
        return getActions();
        }

    }
