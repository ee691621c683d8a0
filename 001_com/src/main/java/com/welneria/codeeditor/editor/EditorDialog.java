/*
 * An abstract dialog that wraps an editor supplied by the subclass, fills a toolbar and menu bar
 * from that editor's EditorActions, and guards cancel against losing edits. setupControls creates
 * the editor and the hidden message label, and the toolbar, menu and center panel code dereference
 * both. setText records the starting text and getEditedText reads the current one back, folding
 * whitespace-only input to an empty string. doCancel compares the two to decide whether to ask
 * before closing. The okEnabled flag set through setOkEnabled disables the OK button and also
 * turns that confirmation off.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.internal.AppServices;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AlertButton;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class EditorDialog<E extends EditorComponent> extends BaseDialog2 {
    protected static final Integer TOOLBAR_GAP = ToolBarBuilder.EARLY_PRIORITY + 10;
    /**
     * Returned by getEditorSize as the editor's preferred size; subclasses override that method to
     * change it.
     */
    protected static final Dimension DEFAULT_SIZE = new Dimension(800, 400);

    /**
     * Text last passed to setText and compared in doCancel; it stays null until setText is called.
     */
    private String originalText;

    /**
     * Assigned in setupEventHandlers and attached by createMenu to each menu's popup.
     */
    private MenuPopupListener popupListener;
    private E editor;
    private JLabel messageLabel;
    private boolean okEnabled = true;

    protected EditorDialog(Window parent) {
        super(parent);
    }

    /**
     * The tooltips show the key strokes: Enter with the platform shortcut mask for OK, and the
     * escape key stroke for cancel.
     */
    @Override
    protected void setupComponent() {
        super.setupComponent();
        getOkButton().setToolTipText(ActionBindings.getKeyStrokeText(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, GuiConstants.SHORTCUT_MASK)));
        getCancelButton().setToolTipText(ActionBindings.getKeyStrokeText(getEscapeKeyStroke()));
    }

    protected abstract E createEditor();

    protected abstract ConfigSource createActionProvider();

    /**
     * Whitespace-only text such as "  \n" comes back as "", so doCancel treats it like an empty
     * edit.
     */
    public String getEditedText() {
        String text = editor.getText();
        if (text.trim().isEmpty()) {
            return "";
        }
        return text;
    }

    public void setText(String text) {
        // Calls addNotify first when the dialog is not yet displayable.
        if (!isDisplayable()) {
            addNotify();
        }
        // The value is recorded before the editor changes, so doCancel compares edits against
        // exactly this text; the caret is then put at the start.
        originalText = text;
        editor.setText(text);
        editor.setCaretPosition(0);
    }

    public void resetEditor() {
        getEditor().stopEditing();
    }

    /**
     * A null message hides the label, and because the center panel uses hidemode 3, the hidden
     * label then takes no space.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
        messageLabel.setVisible(message != null);
    }

    @Override
    protected String getTitleText() {
        return EditorMessages.getString("edit.title");
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        messageLabel = new JLabel();
        messageLabel.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
        messageLabel.setVisible(false);
        // The editor field is null until this runs, and buildToolbar, buildMenuBar,
        // createCenterPanel and getEditorComponent all read it.
        editor = createEditor();
        ((JComponent) editor).setPreferredSize(getEditorSize());
        JButton helpButton = getHelpButton();
        // The help button can be absent; when it is present, it is flagged through the
        // hideHelpButton client property.
        if (helpButton != null) {
            helpButton.putClientProperty("hideHelpButton", Boolean.TRUE);
        }
    }

    /**
     * Alt+O and Alt+C are bound to the OK and cancel buttons for any focus inside the content
     * pane.
     */
    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();
        ActionBindings.bindButtonKey(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, getOkButton(), (JComponent) getContentPane(), this,
                KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK);
        ActionBindings.bindButtonKey(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, getCancelButton(), (JComponent) getContentPane(), this,
                KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);
    }

    @Override
    protected void buildToolbar(ToolBarBuilder toolbarBuilder) {
        EditorActions actions = editor.getEditorActions();
        toolbarBuilder.appendButton(actions.getUndoAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolbarBuilder.appendButton(actions.getRedoAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolbarBuilder.appendSpacer(ToolBarBuilder.EARLY_PRIORITY);
        toolbarBuilder.appendButton(actions.getCopyAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolbarBuilder.appendButton(actions.getCutAction(), ToolBarBuilder.EARLY_PRIORITY);
        toolbarBuilder.appendButton(actions.getPasteAction(), ToolBarBuilder.EARLY_PRIORITY);
        // The help action is added only when a help id is set; the same check guards the Help menu
        // in buildMenuBar.
        if (getHelpId() != null) {
            toolbarBuilder.appendSpacer(ToolBarBuilder.LATE_PRIORITY);
            toolbarBuilder.appendButton(actions.getHelpActions(), ToolBarBuilder.LATE_PRIORITY);
        }
    }

    protected Dimension getEditorSize() {
        return DEFAULT_SIZE;
    }

    public E getEditor() {
        return editor;
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        popupListener = new MenuPopupListener();
        // Toolbar customization uses the subclass's action provider, not the editor's config
        // source that EditorActions uses.
        new EditorAdapter(createActionProvider()).attachTo(getToolBar());
    }

    protected JComponent getEditorComponent() {
        return editor.getEditorComponent();
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    /**
     * Builds up to three top-level menus. Settings holds the toolbar icons submenu, and Edit holds
     * the full toolbar set (undo, redo, copy, cut, paste). Help is added only when a help id
     * exists.
     */
    @Override
    protected void buildMenuBar(MenuBuilder menuBuilder) {
        MenuBuilder settingsMenuBuilder = new MenuBuilder();
        EditorActions actions = editor.getEditorActions();
        actions.addToolbarIconsMenu(settingsMenuBuilder);
        menuBuilder.appendItem(createMenu(EditorMessages.getString("settings.menu"), settingsMenuBuilder), MenuBuilder.LEADING_PRIORITY);
        MenuBuilder editMenuBuilder = new MenuBuilder();
        actions.addToolbarItems(editMenuBuilder);
        menuBuilder.appendItem(createMenu(EditorMessages.getString("edit.menu"), editMenuBuilder), MenuBuilder.LEADING_PRIORITY);
        if (getHelpId() != null) {
            MenuBuilder helpMenuBuilder = new MenuBuilder();
            actions.addHelpMenuItems(helpMenuBuilder);
            menuBuilder.appendItem(createMenu(EditorMessages.getString("help.menu"), helpMenuBuilder), MenuBuilder.TRAILING_PRIORITY);
        }
    }

    @Override
    protected InsetsMode getInsetsMode() {
        return InsetsMode.TOOL_BAR;
    }

    /**
     * Attaches popupListener, the field assigned in setupEventHandlers, to the new menu's popup.
     */
    protected JMenu createMenu(@Nls String text, MenuBuilder actions) {
        JMenu menu = new GuiConstants(text);
        actions.addItemsTo(menu);
        menu.getPopupMenu().addPopupMenuListener(popupListener);
        return menu;
    }

    /**
     * The single-column MigLayout with zero insets and wrap puts each added component on its own
     * full-width row. Components from customizePanel come first, then the message label, then the
     * editor, which pushy lets take the spare height.
     */
    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets " + 0 + ", hidemode 3, wrap", "[grow, fill]"));
        customizePanel(panel);
        messageLabel.setBorder(createMessageBorder());
        panel.add(messageLabel);
        panel.add(toComponent(editor), "pushy, grow");
        return panel;
    }

    @NotNull
    protected Border createMessageBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderUtils.createEmptyBorder(3, 8, 3, 8));
    }

    @NotNull
    protected Border createEditorBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderUtils.createEmptyBorder(8, 8, 8, 8));
    }

    /**
     * Hook for subclasses that must place the editor inside another component; the default just
     * casts the editor.
     */
    protected JComponent toComponent(E _editor) {
        return (JComponent) _editor;
    }

    /**
     * Empty hook, called before the message label and editor are added.
     */
    protected void customizePanel(JPanel panel) {

    }

    @Override
    protected int getFrameWidth() {
        return -1;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    /**
     * Prompts only if the text changed, the change is not merely an empty edit of a null original,
     * and OK is enabled. With originalText null and edited text "", there is no prompt. With "a"
     * edited to "b", it prompts, and any answer not confirmed returns without closing.
     */
    @Override
    protected void doCancel() {
        if (!getEditedText().equals(originalText) && (!getEditedText().trim().isEmpty() || originalText != null) && okEnabled) {
            if (!AppServices.getInstance().askChoice(this, EditorMessages.getString("discard.changes.alert"), null,
                    AlertButton.CANCEL, AlertButton.CANCEL, 3).isConfirmed()) {
                return;
            }
        }
        super.doCancel();
    }

    /**
     * Disabling OK also stops doCancel from asking about unsaved changes.
     */
    public void setOkEnabled(boolean okEnabled) {
        this.okEnabled = okEnabled;
        getOkButton().setEnabled(okEnabled);
    }

    @Override
    protected Component getInitialFocusComponent() {
        return getEditorComponent();
    }
}
