/*
 * Shows a transparent, borderless popup that holds only a quick-fix icon, with a tooltip naming
 * the keyboard shortcut of the editor's quick-fix action. The popup border always keeps its insets
 * but is painted only while the mouse is over the panel: the enter and exit handlers track that
 * state in mouseInside and reinstall the border whenever it flips. Each showing starts with
 * mouseInside reset to false. A press inside the panel hides this popup and asks the editor to
 * show a popup one line below the icon, while presses elsewhere go to the superclass.
 */
package com.welneria.codeeditor.script;

import com.welneria.codeeditor.Icons;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.internal.gui.ActionBindings;
import com.jidesoft.swing.ResizablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class QuickFixPopup extends CompletionPopup {
    private static final Icon quickFixIcon = Icons.getIcon("quick_fix.svg");
    /**
     * The icon label is the whole content, and it and the content pane are made non-opaque so only
     * the icon is drawn.
     */
    private JLabel label = new JLabel(quickFixIcon);
    private boolean mouseInside;

    public QuickFixPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
        super(editor);

        getContentPane().add(label, BorderLayout.CENTER);

        ((JComponent)getContentPane()).setOpaque(false);
        label.setOpaque(false);
        setOpaque(false);

        setPopupBorder(null);

        setPopupType(0);

        // The accelerator is read once at construction, so the tooltip keeps the shortcut text
        // from that moment.
        String shortcut = ActionBindings.toShortcutText((KeyStroke)editor.getEditorActions().getQuickFixAction().getValue(Action.ACCELERATOR_KEY));
        setToolTipText(EditorMessages.getString("quick.fix.tooltip", shortcut));
    }

    @Override
    protected void internalShowPopup(int x, int y, Component comp) {
        // Reset before showing, so each showing starts with the unpainted border until the mouse
        // enters.
        mouseInside = false;
        super.internalShowPopup(x, y, comp);
    }

    @Override
    protected ResizablePanel createLightweightPopupContainer(Component comp) {
        ResizablePanel resizablePanel = super.createLightweightPopupContainer(comp);
        resizablePanel.setBorder(null);
        return resizablePanel;
    }

    @Override
    protected void installBorder() {
        super.installBorder();
        if (!mouseInside) {
            // keep the border's space but paint nothing while the mouse is outside
            Border border = _resizableSupport.getBorder();
            border = new EmptyBorder(border.getBorderInsets(null));
            _resizableSupport.setBorder(border);
        }
    }

    @Override
    protected void handleMouseEntered(MouseEvent e) {
        super.handleMouseEntered(e);
        updateHoverState(e);
    }

    @Override
    protected void handleMouseExited(MouseEvent e) {
        super.handleMouseExited(e);
        updateHoverState(e);
    }

    private void updateHoverState(MouseEvent e) {
        boolean newMouseInside = isMouseInPanel(e);
        if (mouseInside != newMouseInside) {
            mouseInside = newMouseInside;
            installBorder();
        }
    }

    @Override
    protected void handleMousePressed(MouseEvent e) {
        if (isMouseInPanel(e)) {
            // The screen location is read before hidePopup because getLocationOnScreen needs a
            // showing component; adding one editor line height places the editor's popup just
            // below the icon.
            Point location = getLocationOnScreen();
            location.y += getEditor().getLineHeight();

            hidePopup();

            getEditor().showAt(location);
        } else
            super.handleMousePressed(e);
    }

    private boolean isMouseInPanel(MouseEvent e) {
        Object source = e.getSource();
        // The panel itself or any descendant, such as the label, counts as inside while the event
        // point lies within the panel. A null panel means nothing is inside.
        return source instanceof Component && _panel != null && (_panel == source
                || _panel.isAncestorOf((Component)source))
                && _panel.contains(SwingUtilities.convertPoint((Component)source, e.getPoint(), _panel));
    }
}
