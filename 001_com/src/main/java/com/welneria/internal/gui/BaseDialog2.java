/*
 * Builds the standard modal dialog around a subclass's center panel, with a banner, a toolbar, a
 * menu, a help button and an OK/Cancel row, all optional except the last. initDialog() runs the
 * setup hooks in a fixed order: setupControls() creates the buttons that setupComponent() lays out
 * and that setupEventHandlers() and setupAccelerators() wire. OK and Cancel both go through
 * actionPerformed to doOk() or doCancel(), and closing the window goes to doCancel(). Each of
 * those sets the canceled flag and then hides the dialog, so a caller reads isCanceled() once the
 * modal show returns. The menu goes either into a menu bar or behind a hamburger toggle button on
 * the toolbar.
 */
package com.welneria.internal.gui;

import com.welneria.internal.AppServices;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.api.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseDialog2 extends BaseDialog implements ActionListener {
    /**
     * Set as the component names of the three buttons in setupControls().
     */
    public static final String OK_BUTTON_NAME = "ok";
    public static final String CANCEL_BUTTON_NAME = "cancel";
    public static final String HELP_BUTTON_NAME = "help";
    public static final KeyStroke DEFAULT_KEY_STROKE_ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    protected static final int CHECKBOX_WIDTH = ButtonSizes.CHECKBOX;
    /**
     * Any non-null value of this client property on the help button keeps createButtonPanel() from
     * adding it, while the help key binding made in setupComponent() stays in place.
     */
    protected static final String CLIENT_PROPERTY_HIDE_HELP_BUTTON = "hideHelpButton";

    private JButton btnHelp;
    private JButton btnOk;
    private JButton btnCancel;
    /**
     * Outcome of the last close: doCancel() sets it true and doOk() sets it false; it starts as
     * false.
     */
    private boolean canceled;
    /**
     * Guards windowActivated so that initial focus and dialogShown() happen only on the first
     * activation; it is never reset, so showing the dialog again does not repeat them.
     */
    private boolean activated;
    private JComponent centerPanel;
    private JToolBar toolBar;
    /**
     * Created only in wrapWithToolbar, and only in TOOL_BAR insets mode when the menu is to be
     * shown as a hamburger; otherwise it stays null.
     */
    private HamburgerMenuAction hamburgerMenuAction;
    private JPanel bannerPanel;

    protected BaseDialog2(Window owner) {
        super(owner);
    }

    @Nls
    protected abstract String getTitleText();

    /**
     * @return the main content to display in the dialog.
     */
    protected abstract JComponent createCenterPanel();

    /**
     * Sets up the actions, controls, layout, event handlers, accelerators and menu of the dialog.
     */
    protected void initDialog() {
        // The order matters: setupComponent places btnOk and btnCancel and makes btnOk the default
        // button, and the later steps attach listeners to them, so the buttons must already exist.
        setupActions();
        setupControls();
        setupComponent();
        setupEventHandlers();
        setupAccelerators();
        // With the hamburger setting on, the menu is built by HamburgerMenuAction instead, and
        // that button is only added by wrapWithToolbar, which does this only in TOOL_BAR insets
        // mode.
        if (hasMenu() && !isShowHamburgerMenu()) {
            setupMenu();
        }
    }

    /**
     * @return the help ID to be used for this dialog
     */
    protected String getHelpId() {
        // A null help ID means there is neither a help button nor a help key binding.
        return null;
    }

    public JComponent getCenterPanel() {
        return centerPanel;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity, so only the two buttons made in setupControls() lead
        // to doOk() or doCancel(); any other source is ignored.
        Object source = e.getSource();
        if (source == btnCancel) {
            // doCancel() is skipped when KeyMappings.isConsumed reports the event.
            if (!KeyMappings.isConsumed(e)) {
                doCancel();
            }
        } else if (source == btnOk) {
            doOk();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The bounds are applied again on every show, not only after pack() in setupComponent.
            setBounds(getFrameBounds());
            if (Util.isMacOS()) {
                // move the focus into the dialog if it is still outside of it
                EventQueue.invokeLater(() -> EventQueue.invokeLater(() -> {
                    Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    if (comp == null || SwingUtilities.getWindowAncestor(comp) != this) {
                        getContentPane().requestFocus();
                    }
                }));
            }
        }
        super.setVisible(visible);
    }

    protected void setupActions() {
    }

    protected void setupControls() {
        String helpId = getHelpId();
        if (helpId != null) {
            // The help button exists only when a help ID is given; getHelpButton() otherwise
            // returns null.
            this.btnHelp = AppServices.getInstance().getHelpManager().createHelpButton(helpId);
            this.btnHelp.setName(HELP_BUTTON_NAME);
            this.btnHelp.putClientProperty("buttonEqualize", Boolean.FALSE);
        }
        // createOkButton() is a hook for a subclass's own OK button; the name is set afterwards,
        // so it overrides any name the hook gave it.
        this.btnOk = createOkButton();
        this.btnOk.setName(OK_BUTTON_NAME);
        this.btnCancel = new JButton(Messages2.getMessage("cancel.action"));
        this.btnCancel.setName(CANCEL_BUTTON_NAME);
    }

    protected JButton createOkButton() {
        return new JButton(Messages2.getMessage("ok.action"));
    }

    protected JButton getOkButton() {
        return btnOk;
    }

    protected JButton getCancelButton() {
        return btnCancel;
    }

    @Nullable
    protected JButton getHelpButton() {
        return btnHelp;
    }

    protected void setupComponent() {
        // The default focus component is normally the first one in layout order. When that is a
        // tabbed pane, focus goes instead to the component that follows the selected tab's content
        // in traversal order, so focus starts inside the selected tab.
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            @Override
            public Component getDefaultComponent(final Container container) {
                Component defaultComponent = super.getDefaultComponent(container);
                if (defaultComponent instanceof JTabbedPane) {
                    return getComponentAfter(container, ((JTabbedPane) defaultComponent).getSelectedComponent());
                }
                return defaultComponent;
            }
        });
        // createCenterPanel() is called only here, so getCenterPanel() returns null until
        // setupComponent has run.
        centerPanel = createCenterPanel();
        configureCenterPanelBorder(this.centerPanel);

        // One growing column. The first row holds the center panel and takes the extra height, and
        // the second row holds the buttons. The outer insets come from getInsetsMode(); for
        // example, TOOL_BAR yields "insets 0 n n n", which means no top inset below the toolbar
        // and default insets on the other three sides.
        JPanel mainPanel = new JPanel(new MigLayout(getCenterPanelInsets(), "[grow]", "[grow][]"));
        mainPanel.add(this.centerPanel, "grow");
        mainPanel.add(createButtonPanel(), "newline, gaptop 3, growx");
        this.bannerPanel = createBannerPanel();
        JPanel contentPanel;
        if (this.bannerPanel != null) {
            contentPanel = combineBannerAndCenterPanel(this.bannerPanel, mainPanel);
            // The title bar is refreshed only after bannerPanel is set, because
            // getTitleBarBackgroundColor() reads that field to pick the header color.
            updateTitleBar();
        } else {
            contentPanel = mainPanel;
        }

        contentPanel = wrapWithToolbar(contentPanel);
        fillContentPane(contentPanel);
        // pack() computes the preferred sizes, then setBounds replaces the packed size with
        // getFrameBounds(). The content pane is resized and validated at once so its layout
        // matches the new size.
        pack();
        setBounds(getFrameBounds());
        getContentPane().setSize(getSize());
        getContentPane().validate();
        setTitle(getTitleText());
        // With DO_NOTHING_ON_CLOSE, closing is left to the window listener, which calls
        // windowClosing() and so doCancel() by default. A subclass can override windowClosing() to
        // change what closing does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setModal(true);
        // Enter triggers OK through the root pane's default button.
        getRootPane().setDefaultButton(btnOk);
        String helpId = getHelpId();
        if (helpId != null) {
            AppServices.getInstance().getHelpManager().bindKey(getRootPane(), helpId);
        }
    }

    @Override
    @NotNull
    protected Color getTitleBarBackgroundColor() {
        return this.bannerPanel != null ? getHeaderBackground() : super.getBackgroundColor();
    }

    private JPanel combineBannerAndCenterPanel(JPanel bannerPanel, JPanel centerPanel) {
        // Row example: with a separator the rows are "[][][grow]" (banner, separator, content),
        // and without one they are "[][grow]"; only the content row grows.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow, fill]", "[]" + (hasBannerSeparator() ? "[]" : "") + "[grow]"));
        bannerPanel.setBackground(getHeaderBackground());
        // "wrap 0" ends the row with no gap, so the banner sits directly on top of the separator
        // or the content.
        panel.add(bannerPanel, "wrap 0");
        if (hasBannerSeparator()) {
            panel.add(BorderUtils.createBannerSeparator(), "wrap");
        }
        panel.add(centerPanel, "grow");
        return panel;
    }

    protected Color getHeaderBackground() {
        return BorderUtils.getBannerBackground();
    }

    protected boolean hasBannerSeparator() {
        return true;
    }

    private String getCenterPanelInsets() {
        return getInsetsMode().getLayoutConstraints();
    }

    /**
     * @return the insets mode for this dialog.
     */
    protected InsetsMode getInsetsMode() {
        return InsetsMode.DEFAULT;
    }

    protected JPanel createBannerPanel() {
        return null;
    }

    private JPanel wrapWithToolbar(final JPanel mainPanel) {
        // The panel comes back unchanged in every mode except TOOL_BAR, and then toolBar stays
        // null.
        if (getInsetsMode() != InsetsMode.TOOL_BAR) return mainPanel;
        ToolBarBuilder builder = new ToolBarBuilder(true);
        buildToolbar(builder);
        toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        // A button that carries the "spacer" client property gets a separator placed before it,
        // and the button itself is still added.
        for (AbstractButton button : builder.getItems()) {
            if (button.getClientProperty("spacer") != null) {
                toolBar.addSeparator();
            }
            toolBar.add(button);
        }
        if (hasMenu() && isShowHamburgerMenu()) {
            hamburgerMenuAction = new HamburgerMenuAction();
            // The horizontal glue pushes the hamburger toggle to the right end of the toolbar.
            toolBar.add(Box.createHorizontalGlue());
            toolBar.add(hamburgerMenuAction.createToolBarToggleButton(true));
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Override to populate the menu of dialogs that have a menu, either in the menu bar or in the hamburger menu.
     *
     * @see #buildToolbar(ToolBarBuilder)
     */
    protected void buildMenuBar(MenuBuilder builder) {
    }

    protected boolean hasMenu() {
        return false;
    }

    /**
     * @return <code>true</code> if the menu should be displayed using a hamburger toggle button on the toolbar.
     * <p>
     * The default implementation returns <code>true</code> if running on MacOS and <code>false</code> otherwise.
     */
    public boolean isShowHamburgerMenu() {
        return Util.isMacOS();
    }

    /**
     * Override to populate the toolbar.
     */
    protected void buildToolbar(ToolBarBuilder builder) {
    }

    protected JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Override this to configure the border of the central panel.
     */
    protected void configureCenterPanelBorder(JComponent centerPanel) {
    }

    protected void setupEventHandlers() {
        btnCancel.addActionListener(this);
        btnOk.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                BaseDialog2.this.windowClosing();
            }

            @Override
            public void windowActivated(WindowEvent e) {
                // Only the first activation moves focus; later activations, such as returning from
                // another window, leave focus where it is.
                if (!activated) {
                    Component initialFocusComponent = getInitialFocusComponent();
                    if (initialFocusComponent != null) {
                        initialFocusComponent.requestFocus();
                    }
                    activated = true;
                    dialogShown();
                }
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                dialogDeactivated();
            }
        });
    }

    /**
     * @return the component to receive the initial focus.
     */
    @Nullable
    protected Component getInitialFocusComponent() {
        return null;
    }

    protected void dialogDeactivated() {
        // Only non-modal dialogs on macOS are repainted. setupComponent makes the dialog modal, so
        // this applies only if setModal(false) is called later.
        if (!isModal() && Util.isMacOS()) {
            repaint();
        }
    }

    protected void windowClosing() {
        doCancel();
    }

    protected void dialogShown() {
    }

    protected void setupAccelerators() {
        // Passes the cancel button, the content pane and this listener to ActionBindings, together
        // with getEscapeKeyStroke(); a subclass can override that method to use a different key.
        ActionBindings.bindAction(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, btnCancel, (JComponent) getContentPane(), this, getEscapeKeyStroke());
    }

    protected KeyStroke getEscapeKeyStroke() {
        return DEFAULT_KEY_STROKE_ESCAPE;
    }

    protected void setupMenu() {
        MenuBuilder builder = new MenuBuilder();
        buildMenuBar(builder);

        JMenuBar menuBar = new JMenuBar();
        JMenuItem[] menuItems = builder.getItems();
        // Each top-level item from the builder becomes a menu bar entry, in the order it was
        // built.
        for (JMenuItem menuItem : menuItems) {
            menuBar.add(menuItem);
        }
        setJMenuBar(menuBar);
    }

    protected JPanel createButtonPanel() {
        // hidemode 3 makes invisible components take no space. In NONE mode the main panel has no
        // insets, so the button row adds default right, bottom and left insets ("0 n n n"); in the
        // other modes the outer panel already supplies them.
        JPanel panel = new JPanel(new MigLayout("hidemode 3, insets " + (getInsetsMode() != InsetsMode.NONE ? "0" : "0 n n n"), "[grow]", "[nogrid]"));
        if (btnHelp != null && btnHelp.getClientProperty(CLIENT_PROPERTY_HIDE_HELP_BUTTON) == null) {
            // The "tag" constraints let MigLayout place help, OK and Cancel by its platform button
            // order, and "sgy buttons" gives them one shared height.
            panel.add(btnHelp, "tag left, h " + ButtonSizes.HEIGHT + "!, sgy buttons");
        }
        String toolTipHelpText = getToolTipHelpText();
        if (toolTipHelpText != null) {
            panel.add(new KeyMappings(toolTipHelpText));
        }
        // Extra buttons are added after the help button and the tooltip help, and before OK and
        // Cancel.
        addAdditionalButtons(panel);
        panel.add(btnOk, "tag ok, sgy buttons");
        panel.add(btnCancel, "tag cancel, sgy buttons");
        return panel;
    }

    /**
     * @return the tooltip help text for this dialog. If not <code>null</code>, it is displayed in the button panel
     * at the bottom of the dialog.
     */
    @Localizable
    protected String getToolTipHelpText() {
        return null;
    }

    /**
     * Override if you want to display additional buttons at the bottom of the dialog
     */
    protected void addAdditionalButtons(JPanel buttonPanel) {
    }

    protected void doCancel() {
        // The flag is set before the dialog is hidden, so code that resumes after the modal show
        // returns already sees it.
        canceled = true;
        setVisible(false);
    }

    protected void doOk() {
        canceled = false;
        setVisible(false);
    }

    /**
     * Cancels the dialog programmatically.
     */
    public void cancelProgrammatically() {
        doCancel();
    }

    /**
     * This is an inner class, not a static one, so that populateMenu can call the enclosing
     * dialog's buildMenuBar().
     */
    public class HamburgerMenuAction extends ToolBarMenu {
        private HamburgerMenuAction() {
            putValue("largeIcon", Icons.HAMBURGER);
            setToolBarText(Messages2.getMessage("menu.action"));
        }

        @Override
        public String getText() {
            return Messages2.getMessage("menu.action");
        }

        @Override
        protected Icon getIcon() {
            return null;
        }

        @Override
        protected void populateMenu(JMenu menu) {
            // A fresh MenuBuilder is filled on each call, so the menu is rebuilt from
            // buildMenuBar() rather than taken from a cache.
            MenuBuilder menuBuilder = new MenuBuilder();
            buildMenuBar(menuBuilder);
            menuBuilder.addItemsTo(menu);
        }
    }

    /**
     * Each constant carries the MigLayout layout constraints for the main panel. NONE drops all
     * insets, FULL uses dialog insets, and TOOL_BAR drops only the top inset. wrapWithToolbar and
     * createButtonPanel also check the mode.
     */
    public enum InsetsMode {
        DEFAULT(""),
        NONE("insets 0"),
        FULL("insets dialog"),
        TOOL_BAR("insets 0 n n n");

        private final String layoutConstraints;

        InsetsMode(String layoutConstraints) {
            this.layoutConstraints = layoutConstraints;
        }

        public String getLayoutConstraints() {
            return layoutConstraints;
        }
    }
}
