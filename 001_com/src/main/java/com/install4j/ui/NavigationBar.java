/*
 * Shows a bold title, a summary of up to two lines, and back/forward buttons that move between the
 * categories of the host's ViewContainer. The buttons and the Alt+Left/Alt+Right keystrokes call
 * the same goPrevious and goNext, which skip categories deeper than level 2. Button enablement is
 * refreshed from the container in setTexts and setNavigationEnabled.
 */
package com.install4j.ui;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.ButtonBarUtil;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.view.ViewCategory;
import com.welneria.internal.gui.view.ViewContainer;
import com.install4j.Dialogs;
import com.install4j.api.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class NavigationBar extends JPanel {
    /**
     * The icons are loaded at 40 and the buttons use the same 40 scaled by BorderUtils, so each
     * icon fills its square button.
     */
    private static final Icon backIcon = Dialogs.loadIcon("browser_backward.svg", 40);
    private static final Icon forwardIcon = Dialogs.loadIcon("browser_forward.svg", 40);
    private static final int BUTTON_SIZE = BorderUtils.scale(40);
    private static final Dimension buttonDimension = new Dimension(BUTTON_SIZE, BUTTON_SIZE);

    /**
     * These keystrokes are bound in addListeners and also shown in the button tooltips.
     */
    private static final KeyStroke nextKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
    private static final KeyStroke previousKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK);

    private JLabel titleLabel;
    private JButton previousButton;
    private JButton nextButton;
    private MultiLineLabel detailField;
    private RootViewPanel host;

    /**
     * The order matters: layout and listeners use the components that initComponents creates.
     */
    public NavigationBar(RootViewPanel host) {
        super();
        this.host = host;
        initComponents();
        layoutComponents();
        addListeners();
    }

    /**
     * Refreshes the buttons after setting the text, so their state follows the container's current
     * position.
     */
    public void setTexts(String title, String summary) {
        titleLabel.setText(title);
        detailField.setText(summary);

        updateButtons();
    }

    /**
     * A button is enabled whenever the container reports a neighbour in that direction; null means
     * the current category is at that end.
     */
    private void updateButtons() {
        previousButton.setEnabled(host.getViewContainer().getPreviousCategory() != null);
        nextButton.setEnabled(host.getViewContainer().getNextCategory() != null);
    }

    private void initComponents() {
        titleLabel = new JLabel("");
        Font font = titleLabel.getFont();
        // The title is bold at 15pt, scaled for the screen.
        font = font.deriveFont(Font.BOLD, BorderUtils.scaleFontSize(15f));
        titleLabel.setFont(font);

        previousButton = createNavButton(backIcon);
        previousButton.setToolTipText("Previous step" + ActionBindings.getAcceleratorText(previousKey));
        nextButton = createNavButton(forwardIcon);
        nextButton.setToolTipText("Next step" + ActionBindings.getAcceleratorText(nextKey));

        detailField = new MultiLineLabel();
        if (Util.isMacOS()) {
            Font smallFont = UIManager.getFont("small.font");
            detailField.setFont(smallFont);
        }
        // room for two lines of text
        int detailHeight = detailField.getFont().getSize() * 2 + 10;
        // Example: a 12pt font gives 12*2+10 = 34 pixels. Minimum, preferred and maximum heights
        // are all fixed, so the label never grows taller, while its width may grow from 100
        // without limit.
        detailField.setMinimumSize(new Dimension(100, detailHeight));
        detailField.setPreferredSize(new Dimension(100, detailHeight));
        detailField.setMaximumSize(new Dimension(Integer.MAX_VALUE, detailHeight));
    }

    private void layoutComponents() {
        // There are two columns: the growing left one holds the title and detail, the right one
        // the toolbar. Wrap starts a new row after each two cells. The second row grows, and the
        // separator row follows an 8-pixel gap.
        setLayout(new MigLayout("insets 3 0 3 0, wrap", "[grow][]", "[][grow]8[]"));
        setOpaque(false);
        add(titleLabel, "gapleft 10, growx");
        add(createToolBar(), "gapright 3");
        add(detailField, "gapleft 10, growx, wrap");
        JSeparator mainFrameSeparator = new JSeparator();
        // Pinning the minimum to the preferred size stops the layout from collapsing the
        // separator.
        mainFrameSeparator.setMinimumSize(mainFrameSeparator.getPreferredSize());
        add(mainFrameSeparator, "spanx, growx");
    }

    private void addListeners() {
        previousButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                goPrevious();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                goNext();
            }
        });
        // The keystrokes trigger the same navigation as the clicks. The buttons themselves are not
        // focusable, so these bindings are the keyboard route.
        ActionBindings.registerKeyAction(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, previousButton, host, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                goPrevious();
            }
        }, previousKey);
        ActionBindings.registerKeyAction(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, nextButton, host, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                goNext();
            }
        }, nextKey);
    }

    /**
     * Steps back from the current category past any deeper than level 2, and selects nothing if it
     * runs off the start. Example: with the current category at level 2 and the previous ones at
     * levels 3, 3 and 1, the level-1 category is selected.
     */
    private void goPrevious() {
        ViewContainer container = host.getViewContainer();
        ViewCategory current = container.getCurrentCategory();
        ViewCategory previous = current;
        do {
            previous = previous.getPrevious();
        } while (previous != null && shouldSkip(previous));
        if (previous != null) {
            container.selectCategory(previous);
        }
    }

    /**
     * The forward counterpart of goPrevious: it steps through getNext with the same skipping, and
     * does nothing on reaching the end.
     */
    private void goNext() {
        ViewContainer container = host.getViewContainer();
        ViewCategory current = container.getCurrentCategory();
        ViewCategory next = current;
        do {
            next = next.getNext();
        } while (next != null && shouldSkip(next));
        if (next != null) {
            container.selectCategory(next);
        }
    }

    // categories below the second tree level are not navigation steps
    private boolean shouldSkip(@NotNull ViewCategory category) {
        return category.getLevel() > 2;
    }

    private JToolBar createToolBar() {
        // updateUI runs again on every look-and-feel change and would reinstall the default
        // border, so the border is cleared after each call.
        JToolBar toolBar = new JToolBar() {
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(null);
            }
        };
        toolBar.setBackground(BorderUtils.getBackgroundColor());
        toolBar.setOpaque(true);
        toolBar.add(previousButton);
        toolBar.add(nextButton);
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Makes a square, icon-only button with no padding or border. It is not focusable, so clicking
     * it does not take focus from the content.
     */
    private JButton createNavButton(Icon icon) {
        JButton button = new JButton();
        button.setIcon(icon);
        button.setText(null);
        button.setPreferredSize(buttonDimension);
        button.setMinimumSize(buttonDimension);
        button.setMaximumSize(buttonDimension);
        // The tooltip is cleared here and set afterwards by initComponents.
        button.setToolTipText(null);
        ButtonBarUtil.noPadding(button);
        button.setBorderPainted(false);
        button.setOpaque(true);
        button.setFocusable(false);
        return button;
    }

    /**
     * Disabling forces both buttons off. Enabling does not force them on but recomputes each one
     * from the container.
     */
    public void setNavigationEnabled(boolean navigationEnabled) {
        if (navigationEnabled) {
            updateButtons();
        } else {
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        }
    }
}
