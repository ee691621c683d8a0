/*
 * Builds a panel with an optional bold title, an optional multi-line message and the command link
 * buttons stacked at full width, and reports the user's choice to one handler. A button's action,
 * or Enter or Space while a button is armed, passes that button to the handler. Escape passes
 * null, so the handler must accept null. Up and Down move the armed mark and stop at the ends.
 * withTitle and withMessage rebuild the whole layout, and choices made before a handler is set are
 * dropped.
 */
package com.welneria.internal.gui.commandlink;

import com.welneria.internal.gui.MultiLineLabel;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A title, a message and a column of command link buttons. Clicking a button, or Enter on the
 * armed one, hands it to the selection handler; Up and Down move the armed state; Escape hands
 * over null.
 */
public class CommandLinkOptions extends JPanel {
    /**
     * The list passed in is kept as is; getButtons returns that same list.
     */
    private final List<CommandLinkButton> buttons;
    private String title;
    private String message;
    private Consumer<CommandLinkButton> selectionHandler;

    public CommandLinkOptions(List<CommandLinkButton> buttons) {
        this.buttons = buttons;
        // Needed so the panel can take focus and receive the key events handled in
        // processKeyEvent.
        setFocusable(true);
        for (CommandLinkButton button : buttons) {
            button.addActionListener(e -> select(button));
        }
        layoutComponents();
    }

    public CommandLinkOptions withTitle(String title) {
        this.title = title;
        layoutComponents();
        return this;
    }

    public CommandLinkOptions withMessage(String message) {
        this.message = message;
        layoutComponents();
        return this;
    }

    public void setSelectionHandler(Consumer<CommandLinkButton> selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public List<CommandLinkButton> getButtons() {
        return buttons;
    }

    private void layoutComponents() {
        // Clears the old children so repeated rebuilds do not add components twice.
        removeAll();
        setLayout(new MigLayout("insets dialog, wrap, gapy 2", "[grow]"));
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            // Two points larger than the label font, e.g. 12 becomes 14 bold.
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2));
            add(titleLabel, "growx");
        }
        if (message != null) {
            add(new MultiLineLabel(message), "growx, gapbottom para");
        }
        for (CommandLinkButton button : buttons) {
            add(button, "growx");
        }
        // Needed when the panel is already shown, so the rebuilt children get laid out.
        revalidate();
    }

    private void select(CommandLinkButton button) {
        if (selectionHandler != null) {
            selectionHandler.accept(button);
        }
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Stays -1 when no button is armed; if several are armed, the last one wins.
            int armed = -1;
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isArmed()) {
                    armed = i;
                }
            }
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP, KeyEvent.VK_DOWN -> {
                    // With none armed (-1), Down arms index 0 and Up gives -1, which is ignored.
                    // With three buttons and index 2 armed, Down gives 3 and nothing changes.
                    int next = armed + (e.getKeyCode() == KeyEvent.VK_UP ? -1 : 1);
                    if (next >= 0 && next < buttons.size()) {
                        if (armed >= 0) {
                            buttons.get(armed).withArmed(false).repaint();
                        }
                        buttons.get(next).withArmed(true).repaint();
                    }
                    // The key is consumed even when the mark cannot move.
                    e.consume();
                }
                case KeyEvent.VK_ENTER, KeyEvent.VK_SPACE -> {
                    // With no armed button, Enter or Space does nothing, but the key is still
                    // consumed.
                    if (armed >= 0) {
                        select(buttons.get(armed));
                    }
                    e.consume();
                }
                case KeyEvent.VK_ESCAPE -> {
                    // Null tells the handler the choice was dismissed.
                    select(null);
                    e.consume();
                }
                default -> super.processKeyEvent(e);
            }
        } else {
            super.processKeyEvent(e);
        }
    }
}
