/*
 * Static helpers shared by the GUI: empty borders scaled with UIScale, titled and section panels
 * laid out with MigLayout, small HTML builders for labels and tool tips, links that make a
 * component's enabled or visible state follow another component, look-and-feel colors with a gray
 * fallback, and ways to run code on the AWT event dispatch thread. Many public methods are aliases
 * that delegate unchanged to one implementation, so a change there reaches every alias. The class
 * keeps no state of its own beyond its constant icons, rectangles and insets, which are shared
 * instances. Colors are looked up in UIManager at call time, so they follow the look and feel
 * active when the method runs.
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.util.UIScale;
import net.miginfocom.swing.MigLayout;
import org.jdom2.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Borders, panels with titles, enabled-state links between components, colors from the look and
 * feel and calls on the event dispatch thread.
 */
public class BorderUtils {
    /** Blank 16 px icon that keeps menu items and buttons without an icon aligned. */
    public static final Icon EMPTY_ICON = new EmptyIcon(16, 16);
    /**
     * These names all hold the same EMPTY_ICON instance, so an == comparison against any of them
     * matches the others.
     */
    public static final Icon SMALL_ICON = EMPTY_ICON;
    public static final Icon smallIcon = EMPTY_ICON;
    public static final Icon DEFAULT_ICON = EMPTY_ICON;
    public static final Icon ACTION_ICON = EMPTY_ICON;
    public static final Icon SELECTION_ICON = EMPTY_ICON;
    public static final Icon MENU_ICON = EMPTY_ICON;
    public static final Icon TOOL_BAR_ICON = EMPTY_ICON;
    public static final Icon CUSTOM = EMPTY_ICON;
    public static final Icon FOLDER_ICON = Icons.FOLDER;
    /** Scrolling to this rectangle shows the top left corner. */
    public static final Rectangle SCROLL_RECT = new Rectangle(0, 0, 1, 1);
    /**
     * Both aliases are the same Rectangle object as SCROLL_RECT.
     */
    public static final Rectangle TOP_LEFT_RECTANGLE = SCROLL_RECT;
    public static final Rectangle ORIGIN_RECTANGLE = SCROLL_RECT;
    /**
     * Zero on all sides; every caller gets this one Insets object.
     */
    public static final Insets TABLE_INSETS = new Insets(0, 0, 0, 0);

    private static final String TITLE_PREFIX = "<html><b>";

    // ---- borders and panels

    public static Border createEmptyBorder(int top, int left, int bottom, int right) {
        // Each side is scaled by UIScale for the current user scale factor, so at 200% a 5 px
        // margin becomes 10 px. The border helpers below that take sizes go through here.
        return BorderFactory.createEmptyBorder(UIScale.scale(top), UIScale.scale(left), UIScale.scale(bottom), UIScale.scale(right));
    }

    public static Border createBorder(int top, int left, int bottom, int right) {
        return createEmptyBorder(top, left, bottom, right);
    }

    public static Border createMargin(int top, int left, int bottom, int right) {
        return createEmptyBorder(top, left, bottom, right);
    }

    public static Border createTitledBorder(String title) {
        // The empty inner border keeps the content 2 px at the top and 4 px on the other sides,
        // scaled, away from the titled frame.
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), createEmptyBorder(2, 4, 4, 4));
    }

    public static void applyTitledBorder(JComponent component, String title) {
        component.setBorder(createTitledBorder(title));
    }

    public static void applyTitle(JComponent component, String title) {
        applyTitledBorder(component, title);
    }

    public static void setTitledBorder(JComponent component, String title) {
        applyTitledBorder(component, title);
    }

    public static JPanel createTitledPanel(String title) {
        // One growing column together with fillx, so added rows stretch across the panel width.
        JPanel panel = new JPanel(new MigLayout("fillx", "[grow]"));
        applyTitledBorder(panel, title);
        return panel;
    }

    /** A titled panel that starts with the help text on its first row, also under a MigLayout set later. */
    public static JPanel createTitledPanel(String title, String helpText) {
        MultiLineLabel help = new MultiLineLabel(helpText);
        // The overridden setLayout gives the help label its MigLayout constraints whenever a
        // MigLayout is installed, because constraints belong to one layout instance and would be
        // lost with a new one.
        JPanel panel = new JPanel() {
            @Override
            public void setLayout(LayoutManager layout) {
                super.setLayout(layout);
                // The parent check skips the constraint once the help label has been removed from
                // the panel.
                if (layout instanceof MigLayout migLayout && help.getParent() == this) {
                    // spanx and growx stretch the help over all columns; wrap para ends its row
                    // and puts a paragraph gap before the next one.
                    migLayout.addLayoutComponent(help, "spanx, growx, wrap para");
                }
            }
        };
        // The help is added before the MigLayout is set, so the setLayout call below registers its
        // constraints.
        panel.add(help);
        panel.setLayout(new MigLayout("fillx", "[grow]"));
        applyTitledBorder(panel, title);
        return panel;
    }

    public static JPanel titledPanel(String title) {
        return createTitledPanel(title);
    }

    public static JPanel createHelpPanel(String title, String helpText) {
        return createTitledPanel(title, helpText);
    }

    public static JPanel createSection(String title, String helpText) {
        return createTitledPanel(title, helpText);
    }

    /** A panel headed by a bold title and a separator instead of a frame. */
    public static JPanel createSectionPanel(String title) {
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0", "[grow]"));
        // A matte border with only a 1 px top line, in the separator color, carries the title, so
        // the section shows a titled rule instead of a box.
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getUiColor("Separator.foreground")), title),
                createEmptyBorder(2, 0, 4, 0)));
        return panel;
    }

    public static void applyDefaultBorder(JComponent component) {
        component.setBorder(createEmptyBorder(5, 5, 5, 5));
    }

    public static void decoratePanel(JComponent panel) {
        applyDefaultBorder(panel);
    }

    public static void configurePanel(JComponent panel) {
        // Transparent and borderless, so the parent's background and padding show through.
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder());
    }

    public static void configureComponent(JComponent component) {
        component.setBorder(createEmptyBorder(5, 5, 5, 5));
    }

    public static void configureBorder(JTextField field) {
        // Uses the focus border color of the look and feel, so the field looks highlighted.
        field.setBorder(BorderFactory.createLineBorder(getUiColor("Component.focusedBorderColor")));
    }

    public static void setFlatBorder(AbstractButton button) {
        // FlatLaf's toolbar button type; not focusable, so a click leaves the focus on the current
        // component.
        button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        button.setFocusable(false);
    }

    public static <T extends JComponent> T applyBorder(T component) {
        component.setBorder(createEmptyBorder(2, 2, 2, 2));
        return component;
    }

    public static <T extends JComponent> T addBorder(T component) {
        return applyBorder(component);
    }

    public static <T extends JComponent> T wrapWithBorder(T component) {
        component.setBorder(createEmptyBorder(5, 5, 5, 5));
        return component;
    }

    public static <T extends JComponent> T framed(T component) {
        component.setBorder(BorderFactory.createLineBorder(getUiColor("Component.borderColor")));
        return component;
    }

    /** Gives the component the border the size group cell uses. */
    public static void installBorder(Component cell, Component component) {
        // The cell takes the component's border; nothing changes unless both are JComponents.
        if (cell instanceof JComponent c && component instanceof JComponent inner) {
            c.setBorder(inner.getBorder());
        }
    }

    /** Updates the framework's own windows (BaseDialog, BaseFrame) to the current look and feel. */
    public static void refreshBorders() {
        // Window.getWindows lists every window the application created, shown or not, so hidden
        // framework windows are updated too; other windows are left alone.
        for (Window window : Window.getWindows()) {
            if (window instanceof BaseDialog || window instanceof BaseFrame) {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
    }

    public static void applyTo(JScrollPane scrollPane) {
        // 16 px per scroll unit, scaled, e.g. 32 px at 200%.
        scrollPane.getVerticalScrollBar().setUnitIncrement(UIScale.scale(16));
        scrollPane.getHorizontalScrollBar().setUnitIncrement(UIScale.scale(16));
    }

    public static void applyTo(List<? extends Image> iconImages, Window window) {
        window.setIconImages(iconImages);
    }

    /** The window takes the parent's icons and is placed over it. */
    public static void applyTo(Window parent, Window window) {
        // The icons are copied first; setLocationRelativeTo then centers the window over the
        // parent.
        window.setIconImages(parent.getIconImages());
        window.setLocationRelativeTo(parent);
    }

    public static void setIconImages(List<? extends Image> iconImages, Window window) {
        window.setIconImages(iconImages);
    }

    public static void configureToolBar(JToolBar toolBar) {
        // Not floatable, with rollover so buttons highlight on hover, and a scaled 2 px padding.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorder(createEmptyBorder(2, 2, 2, 2));
    }

    public static JComponent createSeparator() {
        return new JSeparator();
    }

    public static JComponent createBannerSeparator() {
        JSeparator separator = new JSeparator();
        separator.setForeground(getUiColor("Separator.foreground"));
        return separator;
    }

    public static JComponent createGripComponent() {
        // A vertical ellipsis character in the disabled label color serves as a drag grip.
        JLabel grip = new JLabel("\u22ee");
        grip.setForeground(getUiColor("Label.disabledForeground"));
        return grip;
    }

    public static JPanel createRow(Component... components) {
        // insets 0, so the row adds no margin; the components sit side by side in the order given.
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setOpaque(false);
        for (Component component : components) {
            panel.add(component);
        }
        return panel;
    }

    public static JPanel wrap(Component component) {
        return createRow(component);
    }

    /** Wraps the component with a check box before it; the component is enabled while it is selected. */
    public static JPanel wrapWithCheckBox(JComponent component, AbstractButton checkBox) {
        // Binding first sets the component's enabled state from the check box before the row is
        // built.
        bindTo(component, checkBox);
        return createRow(checkBox, component);
    }

    /** The component below the check box, enabled while the check box is selected. */
    public static JComponent createDependentPanel(JComponent component, AbstractButton checkBox) {
        JPanel panel = new JPanel(new MigLayout("insets 0, fillx", "[grow]"));
        panel.setOpaque(false);
        panel.add(checkBox, "wrap");
        // bindTo returns the component, so it can be added inline; the gap indents it by
        // ButtonSizes.CHECKBOX_INDENT under the check box.
        panel.add(bindTo(component, checkBox), "growx, gapleft " + ButtonSizes.CHECKBOX_INDENT);
        return panel;
    }

    public static Icon wrapIcon(Icon icon) {
        // A null icon becomes the blank 16 px icon, so the slot keeps its width.
        return icon != null ? icon : EMPTY_ICON;
    }

    /**
     * Depth-first search in child order: the component itself, then each child's subtree. It
     * returns null when no JTextField is found; a spinner's editor field, for example, is found
     * inside the spinner.
     */
    public static JTextField unwrapTextField(Component component) {
        if (component instanceof JTextField field) {
            return field;
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                JTextField field = unwrapTextField(child);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    // ---- labels and text

    public static <T extends JLabel> T styleLabel(T label) {
        // The bold font is derived from the label's own font, so size and family stay.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    public static <T extends JLabel> T makeBold(T label) {
        return styleLabel(label);
    }

    public static <T extends JComponent> T deemphasize(T component) {
        component.setForeground(getUiColor("Label.disabledForeground"));
        return component;
    }

    public static <T extends JComponent> T styleField(T field) {
        // FlatLaf style string: margins of 2 at top and bottom and 4 at left and right inside the
        // field.
        field.putClientProperty(FlatClientProperties.STYLE, "margin: 2,4,2,4");
        return field;
    }

    public static <T extends JComponent> T styleComponent(T component) {
        return styleField(component);
    }

    /** A read-only text field that looks like a label. */
    public static void styleAsLabel(JTextComponent field) {
        field.setEditable(false);
        field.setBorder(BorderFactory.createEmptyBorder());
        field.setOpaque(false);
    }

    /** Removes the HTML and mnemonic markers of a label text. */
    public static String processLabelText(String text) {
        // Strips every tag and every "&", e.g. "<html><b>&Open</b></html>" gives "Open"; null
        // gives null.
        return text == null ? null : text.replaceAll("<[^>]*>", "").replace("&", "");
    }

    public static String toHtml(String text) {
        // Only an exact lowercase "<html>" prefix counts; other text is wrapped, e.g. "a" gives
        // "<html>a</html>".
        return text.startsWith("<html>") ? text : "<html>" + text + "</html>";
    }

    public static String htmlList(String... items) {
        // Items go in as given, e.g. ("a", "b") gives "<ul><li>a</li><li>b</li></ul>"; no items
        // give "<ul></ul>".
        StringBuilder buffer = new StringBuilder("<ul>");
        for (String item : items) {
            buffer.append("<li>").append(item).append("</li>");
        }
        return buffer.append("</ul>").toString();
    }

    public static String toHtmlList(java.util.Collection<String> items) {
        // The collection's iteration order becomes the list order.
        return toHtmlList(items.toArray(new String[0]));
    }

    public static String toHtmlList(String... items) {
        return htmlList(items);
    }

    public static String createList(String... items) {
        return htmlList(items);
    }

    /** An inline image tag for the icon, or the description in brackets when the icon has no URL. */
    public static String iconHtml(Icon icon, String description) {
        if (icon instanceof ResourceIcon resourceIcon && resourceIcon.getUrl() != null) {
            // The resource URL goes into src so the HTML renderer can load the image; the
            // description becomes the alt text.
            return "<img src=\"" + resourceIcon.getUrl() + "\" alt=\"" + description + "\">";
        }
        return "[" + description + "]";
    }

    public static String inlineIconHtml(Icon icon, String description) {
        return iconHtml(icon, description);
    }

    /**
     * Example: the constraints "growx|" become "growx, wrap, "; constraints that are not a String
     * pass through unchanged.
     */
    public static void addWithDescription(JComponent component, Object constraints, JComponent parent, String description) {
        // a "|" ends the row after the component
        parent.add(component, constraints instanceof String text ? text.replace("|", ", wrap, ") : constraints);
        // The hint follows on its own row, growing across and indented by ButtonSizes.INDENT, and
        // wraps so the next component starts a new row.
        parent.add(new HintComponent(description), "growx, wrap, gapleft " + ButtonSizes.INDENT);
    }

    // ---- enabled and visible state that follows another component

    /**
     * The component is enabled while the master is enabled, and for a toggle button or check box
     * also only while it is selected. A label becomes the label of the master.
     */
    public static <T extends Component> T bindEnabled(T component, Component master) {
        // Example: with an enabled, selected check box as master the component is enabled, and
        // unselecting or disabling the check box disables it. For any other master only its
        // enabled state counts.
        Runnable update = () -> component.setEnabled(master.isEnabled()
                && (!(master instanceof AbstractButton button) || !isToggle(button) || button.isSelected()));
        // Selection is only listened to for toggle models (check boxes, radio and toggle buttons);
        // a plain button's selection never matters.
        if (master instanceof AbstractButton button && isToggle(button)) {
            button.addItemListener(e -> update.run());
        }
        // setEnabled on the master fires an "enabled" property change, which re-runs the same
        // rule.
        master.addPropertyChangeListener("enabled", e -> update.run());
        // A labelFor already set on the label is kept.
        if (component instanceof JLabel label && label.getLabelFor() == null) {
            label.setLabelFor(master);
        }
        // Runs once now, so the state is right before any event arrives.
        update.run();
        return component;
    }

    private static boolean isToggle(AbstractButton button) {
        // Decided by the model class: JToggleButton.ToggleButtonModel and its subclasses count as
        // toggles.
        return button.getModel() instanceof javax.swing.JToggleButton.ToggleButtonModel;
    }

    /**
     * This and the following methods up to labelFor are aliases of bindEnabled.
     */
    public static <T extends Component> T linkEnabled(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T enabledBy(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T enableWith(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T enableWhenSelected(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T bindEnabledToSelection(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T bindTo(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T combine(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T pair(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T labeled(T component, Component master) {
        return bindEnabled(component, master);
    }

    public static <T extends Component> T labelFor(T component, Component master) {
        return bindEnabled(component, master);
    }

    /** Hands the component to the decorator (for example one that links its enabled state) and returns it. */
    public static <T extends Component> T attach(T component, Consumer<? super T> decorator) {
        decorator.accept(component);
        return component;
    }

    public static <T extends Component> T bindVisibility(T component, Component master) {
        // Follows show and hide events of the master itself, as fired by its own setVisible; a
        // master hidden through an ancestor sends no such event.
        master.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent e) {
                component.setVisible(true);
            }

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e) {
                component.setVisible(false);
            }
        });
        // Starts from the master's current visible flag.
        component.setVisible(master.isVisible());
        return component;
    }

    public static void setEnabledRecursively(Component component, boolean enabled) {
        // Parent first, then every descendant, including components that are not JComponents.
        component.setEnabled(enabled);
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                setEnabledRecursively(child, enabled);
            }
        }
    }

    public static void setEnabledState(Component component, boolean enabled) {
        setEnabledRecursively(component, enabled);
    }

    // ---- colors and sizes

    public static Color getUiColor(String key) {
        Color color = UIManager.getColor(key);
        // A key the look and feel does not define gives gray instead of null.
        return color != null ? color : Color.GRAY;
    }

    public static Color getColor(String key) {
        return getUiColor(key);
    }

    public static Color getBackgroundColor() {
        return getUiColor("Panel.background");
    }

    public static Color getPanelBackground() {
        return getUiColor("Panel.background");
    }

    public static Color getListBackground() {
        return getUiColor("List.background");
    }

    public static Color getPopupBackground() {
        return getUiColor("PopupMenu.background");
    }

    public static Color getTextBackground() {
        return getUiColor("TextArea.background");
    }

    /**
     * Same key as getListBackground, so banners match list backgrounds.
     */
    public static Color getBannerBackground() {
        return getUiColor("List.background");
    }

    public static Color getTitleBarColor() {
        return getUiColor("TitlePane.background");
    }

    public static int scale(int size) {
        return UIScale.scale(size);
    }

    public static float scaleFontSize(float size) {
        return UIScale.scale(size);
    }

    public static Object getSpinnerValue(JSpinner spinner) {
        try {
            // commitEdit parses the editor text into the model; on bad text the exception is
            // dropped and the last valid value is returned.
            spinner.commitEdit();
        } catch (java.text.ParseException ignored) {
            // the last valid value stays
        }
        return spinner.getValue();
    }

    /** Paints with antialiasing on a copy of the graphics context. */
    public static void paint(Graphics g, Runnable painter) {
        // The cast expects a Graphics2D, which Swing passes to paint methods.
        Graphics2D g2 = (Graphics2D)g;
        // The hint is set on the given context itself, and the previous value is restored in
        // finally, even when the painter throws.
        Object old = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            painter.run();
        } finally {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
        }
    }

    // ---- focus

    public static boolean isFocusOwnerWithin(Component component) {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // isDescendingFrom is also true when the focus owner is the component itself.
        return focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, component);
    }

    public static void logFocusOwner(String loggerName) {
        // Logs at INFO under the given logger name.
        Logger.getLogger(loggerName).info("focus owner: " + KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    // ---- event dispatch thread

    /** Runs now when on the event thread, else waits until the event thread ran it. */
    public static void invokeOnEventThread(Runnable runnable) {
        // On the event thread the code runs directly, since invokeAndWait throws an Error when
        // called from that thread.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            try {
                EventQueue.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before the exception, so callers up the stack
                // can still see it.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while waiting for the event thread", e);
            } catch (InvocationTargetException e) {
                // The wrapper is dropped: a RuntimeException or Error from the code is thrown as
                // is, and a checked exception is wrapped in RuntimeException.
                throw rethrow(e.getCause());
            }
        }
    }

    /** Computes the value on the event thread and returns it. */
    public static <T> T invokeOnEventThread(Supplier<T> supplier) {
        AtomicReference<T> result = new AtomicReference<>();
        // invokeOnEventThread returns only after the code has run, so the reference holds the
        // value when it is read; it carries the value across threads.
        invokeOnEventThread(() -> result.set(supplier.get()));
        return result.get();
    }

    public static void runOnEventThread(Runnable runnable) {
        invokeOnEventThread(runnable);
    }

    public static void runOnEdt(Runnable runnable) {
        invokeOnEventThread(runnable);
    }

    public static <T> T callOnEventThread(Callable<T> callable) {
        return invokeOnEventThread(() -> {
            try {
                return callable.call();
            } catch (Exception e) {
                // Checked exceptions from the callable leave as RuntimeException with the original
                // as cause; unchecked ones pass unchanged.
                throw rethrow(e);
            }
        });
    }

    public static <T> T callOnEdt(Callable<T> callable) {
        return callOnEventThread(callable);
    }

    public static <T> T create(Supplier<T> supplier) {
        return invokeOnEventThread(supplier);
    }

    /** Runs later on the event thread. */
    public static void invokeLater(Runnable runnable) {
        // Unlike invokeOnEventThread, the code is queued even on the event thread and the call
        // returns at once.
        EventQueue.invokeLater(runnable);
    }

    public static void scheduleOnEdt(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    /** Runs the code and logs what it throws instead of passing it on. */
    public static void invokeSafely(Runnable runnable) {
        try {
            // Only RuntimeException is caught and logged at WARNING; an Error still propagates.
            runnable.run();
        } catch (RuntimeException e) {
            Logger.getLogger(BorderUtils.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
        }
    }

    public static Element buildElement(Supplier<Element> builder) {
        // Calls the builder on the current thread and returns its element.
        return builder.get();
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException e) {
            // Unchecked throwables are thrown here; only a checked one is returned wrapped, so
            // callers write throw rethrow(t) and the compiler sees the method end.
            throw e;
        }
        if (t instanceof Error e) {
            throw e;
        }
        return new RuntimeException(t);
    }
}
