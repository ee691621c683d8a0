/*
 * Builds a command link: a large button whose face is a small MigLayout panel with an icon, a
 * title, and either a hint line or a hover tooltip for the description. The inner CommandLinkIcon
 * panel is created lazily, on the first reshape, minimum-size query or icon request after
 * construction. Its constructor reads text, description, the recommended flag and the customizer
 * once, so the fluent setters for these must run before then. That panel is added to the button,
 * hidden, and also set as the button's icon. CommandLinkButtonUI therefore paints it through
 * paintIcon, while reshape keeps it at the button's size. An arbitrary data value travels with the
 * button, for example the enum constant given to the Enum constructor.
 */
package com.welneria.internal.gui.commandlink;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.Customizer2;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.commandlink.HoverTooltip;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.PanelStyles;
import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.install4j.runtime.util.AlertLafHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ButtonUI;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class CommandLinkButton extends JButton {

    /**
     * Replaces black in the SVG with the color that LazyUiManagerColor looks up for the key
     * Actions.Green.
     */
    public static final FlatSVGIcon.ColorFilter greenFilter = createGreenFilter();
    private static FlatSVGIcon.ColorFilter createGreenFilter(){
        FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter();
        colorFilter.add(Color.BLACK, new LazyUiManagerColor("Actions.Green"));
        return colorFilter;
    }

    /**
     * Shared by all buttons. The default bullet is loaded once per title height and reused until a
     * button with a different height asks for it.
     */
    private static int cachedHeight = 0;
    private static Icon cachedIcon = null;

    private Icon icon;
    private String text;
    private @Localizable String description;
    private boolean recommended;
    private boolean armed;
    private Object data;
    private Customizer2 customizer;
    private CommandLinkIcon iconPanel;

    private boolean initialized;

    public CommandLinkButton(String text) {
        this(text, null);
    }

    /**
     * Uses the constant's toString as the visible text and the constant itself as data. It then
     * replaces the name taken from the text with the constant's name.
     */
    public CommandLinkButton(Enum constant) {
        this(constant.toString(), constant);
        setName(constant.name());
    }

    public CommandLinkButton(@Nls String text, Object data) {
        // One growing column, so the inner panel, which addImpl adds with growx, spans the full
        // width.
        setLayout(new MigLayout("insets 0", "[grow]"));
        this.text = text;
        this.data = data;
        setName(text);
        // A null icon makes the inner panel fall back to the shared green bullet.
        withIcon((Icon)null);
        // setUI is overridden to do nothing, so the UI has to be installed through super. For the
        // same reason, later look-and-feel updates that call setUI leave this UI in place.
        super.setUI(new CommandLinkButtonUI());
        putClientProperty("migLayout.dynamicAspectRatio", Boolean.TRUE);
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
            }

            public void ancestorRemoved(AncestorEvent event) {
                // Hides every hover tooltip when the button is removed or hidden together with an
                // ancestor.
                HoverTooltip.hideAll();
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
        initialized = true;
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // Every child gets growx, whatever constraints the caller passed.
        super.addImpl(comp, "growx", index);
    }

    public String getLinkText() {
        return text;
    }

    public @Localizable String getDescription() {
        return description;
    }

    public CommandLinkButton withIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public CommandLinkButton withDescription(@Localizable @Nls String description) {
        this.description = description;
        return this;
    }

    public CommandLinkButton withRecommended(boolean recommended) {
        this.recommended = recommended;
        return this;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public CommandLinkButton withArmed(boolean armed) {
        this.armed = armed;
        return this;
    }

    public boolean isArmed() {
        return armed;
    }

    public CommandLinkButton withName(String name) {
        setName(name);
        return this;
    }

    public CommandLinkButton withData(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }

    public CommandLinkButton withCustomizer(Customizer2 customizer) {
        this.customizer = customizer;
        return this;
    }

    @Override
    public void setUI(ButtonUI ui) {
        // ignore
    }

    @Override
    public void reshape(int x, int y, int width, int height) {
        // The inner panel is sized before the superclass reshapes, because its width and height
        // are reported as the icon size.
        ensureIconPanel();
        iconPanel.setSize(width, height);
        super.reshape(x, y, width, height);
    }

    private void ensureIconPanel() {
        if (iconPanel == null) {
            iconPanel = new CommandLinkIcon();
            add(iconPanel);
            setIcon(iconPanel);
        }
    }

    @Override
    public Dimension getMinimumSize() {
        ensureIconPanel();
        // Example: if the layout asks for 300 pixels but the title label needs only 120, the
        // minimum width becomes 120. The minimum height stays as the superclass computed it.
        Dimension min = super.getMinimumSize();
        // use only the min width of the title label
        min.width = iconPanel.titleLabel.getMinimumSize().width;
        return min;
    }

    @Override
    public Icon getIcon() {
        if (!initialized) {
            // while the constructor is still running, return a placeholder icon
            // instead of creating the icon panel
            return PanelStyles.PLACEHOLDER_ICON;
        }
        ensureIconPanel();
        return super.getIcon();
    }

    /**
     * Serves both as the button's icon and as a hidden MigLayout container. Painting happens only
     * through paintIcon, which draws the panel's content into the button's graphics.
     */
    private class CommandLinkIcon extends JPanel implements Icon {
        private JLabel titleLabel;
        private JLabel iconLabel;
        private HintComponent hint;

        private CommandLinkIcon() {
            // not double buffered
            super(false);
            setOpaque(false);
            setVisible(false); // only painted through paintIcon
            setLayout(new MigLayout(
                    "insets 16 12 8 12",
                    "[]8[grow]"));

            titleLabel = (JLabel)AlertLafHelper.makeAlertTitleLabel(new JLabel(text));
            String iconConstraints;
            Icon icon = resolveIcon();

            // Example: a 12 pixel icon next to a 14 point title font is centered on the title line
            // with a 3 pixel top gap. A 32 pixel icon is top aligned and spans all rows, including
            // the hint.
            if (icon.getIconHeight()<titleLabel.getFont().getSize()) {
                iconConstraints = "aligny center, gaptop 3";
            } else {
                iconConstraints = "aligny top, spany";
            }
            iconLabel = new JLabel(icon);
            add(iconLabel, iconConstraints);
            boolean recommended = isRecommended();
            // A recommended button puts the tooltip marker on the title row through split. It
            // shows the description only as a hover tooltip, never as a hint line.
            String titleConstraints = recommended ? "split" : "";
            add(titleLabel, titleConstraints);
            if (recommended) {
                HoverTooltip hoverTooltip = new HoverTooltip(description);
                add(hoverTooltip);
                // The tooltip controls itself here, so it opens only while the pointer is inside
                // its own bounds.
                bindHoverTooltip(hoverTooltip, hoverTooltip);
            }
            if (description!=null && !recommended) {
                hint = new HintLabel(description);
                // skip places the hint in the text column under the title rather than under the
                // icon.
                add(hint, "newline, skip");
            }
            if (customizer!=null) {
                // Hints are bound after the customizer runs, so tooltips on the components it adds
                // also become hover tooltips.
                customizer.customize(this);
                addHints(this);
            }
        }

        private Icon resolveIcon() {
            // The bullet is sized to the title label's preferred height rather than its font size,
            // so it matches the rendered line.
            int titleFontSize = titleLabel.getPreferredSize().height;
            if (icon==null) {
                // Only the default bullet goes through the shared cache. An explicit icon is
                // returned unchanged.
                if (cachedHeight!=titleFontSize) {
                    cachedHeight = titleFontSize;
                    cachedIcon = Icons.loadSizedIcon("command_link_bullet.svg", titleFontSize)
                            .setColorFilter(greenFilter);
                }
                return cachedIcon;
            }
            return icon;
        }

        private void addHints(JComponent c) {
            // A component that has a tooltip is bound as a whole, and its children are not
            // visited. Otherwise the search descends into each JComponent child.
            String tooltip = c.getToolTipText();
            if (tooltip!=null) {
                HoverTooltip t = new HoverTooltip(tooltip);
                bindHoverTooltip(c, t);
            } else {
                int ncomp = c.getComponentCount();
                for (int i = 0; i < ncomp; i++) {
                    Component child = c.getComponent(i);
                    if (child instanceof JComponent) {
                        addHints((JComponent)child);
                    }
                }
            }
        }

        private void bindHoverTooltip(JComponent controlledComponent, HoverTooltip hoverTooltip) {
            // the tooltip applies to points within the bounds of the controlled component
            hoverTooltip.attach(CommandLinkButton.this,
                    hoverPoint -> {
                        // getBounds is in the coordinates of the parent, so the hover point, given
                        // relative to the button, is first converted into that parent's space.
                        Point p = SwingUtilities.convertPoint(CommandLinkButton.this, hoverPoint, controlledComponent.getParent());
                        return controlledComponent.getBounds().contains(p);
                    });
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The icon is resolved again on each paint, so a changed title height loads a matching
            // bullet.
            iconLabel.setIcon(resolveIcon());
            paint(g);
        }

        @Override
        public int getIconWidth() {
            // The icon always covers the whole panel, which reshape keeps at the button's size.
            return getWidth();
        }

        @Override
        public int getIconHeight() {
            return getHeight();
        }
    }

    @Override
    public String toString() {
        // The dialog demo prints this form for the selected button.
        return "CommandLinkButton{" +
                "text='" + text + '\'' +
                '}';
    }
}
