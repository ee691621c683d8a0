/*
 * Shows a dialog with an optional HTML hint above an optional labelled list of items. The subclass
 * supplies the hint through getInfoMessage and decides through hasHelpButton whether the help
 * button stays visible. The base dialog reads the title, size and center panel through these
 * overrides.
 */
package com.welneria.internal.gui;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog with an informational (HTML) message above an optional list of items. Subclasses call
 * initDialog at the end of their constructor, once what getInfoMessage reads is set.
 */
public abstract class ItemListDialog<E> extends BaseDialog2 {
    private final List<E> items;
    private final String title;
    private final String label;
    private final int width;
    private final int height;

    protected ItemListDialog(Window owner, List<E> items, String title, String label, int width, int height) {
        super(owner);
        this.items = items;
        this.title = title;
        this.label = label;
        this.width = width;
        this.height = height;
        setTitle(title);
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected int getFrameWidth() {
        // The sign of the given width is dropped, so -500 and 500 both give a 500-pixel frame;
        // getFrameHeight does the same.
        return Math.abs(width);
    }

    @Override
    protected int getFrameHeight() {
        return Math.abs(height);
    }

    protected boolean hasHelpButton() {
        return true;
    }

    /** HTML text shown above the list, or null. */
    protected String getInfoMessage() {
        return null;
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // The help button is hidden rather than removed, and only when the base dialog made one.
        if (!hasHelpButton() && getHelpButton() != null) {
            getHelpButton().setVisible(false);
        }
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap", "[grow]"));
        String info = getInfoMessage();
        if (info != null) {
            panel.add(new HintComponent(info).build(), "growx");
        }
        if (items != null) {
            if (label != null) {
                panel.add(new JLabel(label));
            }
            // The items are copied into a Vector for the list, so later changes to the given list
            // do not show in the dialog.
            panel.add(new BaseScrollPane(new JList<>(new java.util.Vector<>(items))), "grow, push");
        }
        return panel;
    }
}
