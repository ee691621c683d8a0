package com.install4j.filechooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows a {@link FileTreePanel} in a modal OK/Cancel dialog. Used by the file and directory
 * chooser adapters.
 */
final class TreeChooserDialog {

    private TreeChooserDialog() {
    }

    /**
     * @param parent     the component the dialog is centered on, the panel's frame if null
     * @param panel      the panel to show; it is refreshed before the dialog opens
     * @param title      the dialog title
     * @param acceptable whether the panel's current selection can be confirmed
     * @return true if the user confirmed an acceptable selection; OK with a selection that is not
     * acceptable shows a message and keeps the dialog open
     */
    static boolean show(Component parent, FileTreePanel panel, String title, Predicate<FileTreePanel> acceptable, String rejectMessage) {
        if (parent == null) {
            parent = panel.getFrame();
        }
        Window owner = parent instanceof Window ? (Window) parent : (parent == null ? null : SwingUtilities.getWindowAncestor(parent));
        panel.refreshIfNeeded();
        if (panel.getPreferredSize().width < 400 || panel.getPreferredSize().height < 450) {
            panel.setPreferredSize(new Dimension(400, 450));
        }
        while (true) {
            int option = JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (option != JOptionPane.OK_OPTION) {
                return false;
            }
            if (acceptable.test(panel)) {
                return true;
            }
            JOptionPane.showMessageDialog(owner, rejectMessage, title, JOptionPane.WARNING_MESSAGE);
        }
    }
}
