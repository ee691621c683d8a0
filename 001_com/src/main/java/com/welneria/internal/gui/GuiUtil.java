/*
 * Wraps JFileChooser and JOptionPane in static helpers. Every chooser goes through createChooser,
 * which sets the start directory, the title and an optional extension filter. The choose methods
 * then set the selection mode, show the dialog and turn a cancel into null or an empty list, and
 * chooseSaveFile also completes a bare name with the first extension and can ask before
 * overwriting. The remaining methods forward to BaseFrame, Icons, the list or the event queue.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * File and directory choosers, message dialogs and small layout helpers. Choosers start in the
 * given directory, or in the directory of the given file.
 */
public class GuiUtil {
    /** An empty icon of the size of a status icon, so that rows with and without one line up. */
    public static final Icon placeholderIcon = new EmptyIcon(16, 16);

    static JFileChooser createChooser(File start, String description, String[] extensions, String title) {
        // A file as start opens its parent directory and a directory is used as is; null lets
        // JFileChooser start in the user's default directory.
        File directory = start != null && start.isFile() ? start.getParentFile() : start;
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        if (extensions != null && extensions.length > 0) {
            // Dots are stripped because FileNameExtensionFilter compares bare extensions; for
            // example, {".png", "jpg"} becomes {"png", "jpg"} with the default description "png,
            // jpg".
            String[] plain = Arrays.stream(extensions).map(e -> e.startsWith(".") ? e.substring(1) : e).toArray(String[]::new);
            chooser.setFileFilter(new FileNameExtensionFilter(description != null ? description : String.join(", ", plain), plain));
        }
        return chooser;
    }

    public static File chooseFile(Component parent, File start, String description, String[] extensions, String title) {
        JFileChooser chooser = createChooser(start, description, extensions, title);
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public static Collection<File> chooseFiles(Component parent, File start, String description, String[] extensions, String title) {
        JFileChooser chooser = createChooser(start, description, extensions, title);
        chooser.setMultiSelectionEnabled(true);
        // Cancelling gives an empty list rather than null. The approved list is a fixed-size view
        // of the chooser's array.
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? Arrays.asList(chooser.getSelectedFiles()) : Collections.emptyList();
    }

    /**
     * A save dialog; the first extension is added when the name has none, and an existing file is
     * only taken after the user confirms overwriting it (if asked for).
     */
    public static File chooseSaveFile(Component parent, File start, String description, String[] extensions, String title,
                                      File defaultFile, String approveText, boolean confirmOverwrite) {
        JFileChooser chooser = createChooser(start, description, extensions, title);
        if (defaultFile != null) {
            chooser.setSelectedFile(defaultFile);
        }
        // The approve button shows approveText, and anything but approval, including closing the
        // window, returns null.
        if (chooser.showDialog(parent, approveText) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // Only a name with no dot at all is completed: "report" with extensions {"pdf"} becomes
        // "report.pdf", while "report.v2" is kept as typed.
        if (extensions != null && extensions.length > 0 && !file.getName().contains(".")) {
            String extension = extensions[0].startsWith(".") ? extensions[0] : "." + extensions[0];
            file = new File(file.getPath() + extension);
        }
        // This check comes after the extension is added, so the warning concerns the file that
        // would really be written.
        if (confirmOverwrite && file.exists() && !confirmOverwrite(parent, file)) {
            return null;
        }
        return file;
    }

    public static File chooseDirectory(Component parent, File start, String title) {
        return chooseDirectory(parent, start, title, null);
    }

    /** Starts in the default directory when given, else in the start directory. */
    public static File chooseDirectory(Component parent, File start, String title, File defaultDirectory) {
        // createChooser gets no extensions here, so no filter is installed; a file given as start
        // still opens its parent directory.
        JFileChooser chooser = createChooser(defaultDirectory != null ? defaultDirectory : start, null, null, title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** The component with the button to its right. */
    public static JPanel wrapWithButton(JComponent component, JButton button) {
        // The first column grows and fills, so the component takes the spare width, with a related
        // gap before the button. Zero insets let the row line up with other fields.
        JPanel panel = new JPanel(new MigLayout("insets 0, fillx", "[grow, fill]rel[]"));
        panel.setOpaque(false);
        panel.add(component);
        panel.add(button);
        return panel;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setListCellRenderer(JList list, ListCellRenderer renderer) {
        list.setCellRenderer(renderer);
    }

    public static Window getActiveWindow() {
        return BaseFrame.getActiveWindow();
    }

    public static Window getParentWindow() {
        return BaseFrame.getActiveWindow();
    }

    public static Icon loadIcon(String name) {
        return Icons.load(name);
    }

    public static void showMessage(Component parent, String title, String message, int messageType) {
        // A null message falls back to the title, so the dialog body still has text.
        JOptionPane.showMessageDialog(parent, message != null ? message : title, title, messageType);
    }

    /** Asks with the two options as buttons; closing the dialog gives the cancel option. */
    public static DialogOption askQuestion(Component parent, String title, String message, DialogOption defaultOption,
                                           DialogOption cancelOption, int messageType) {
        DialogOption[] options = {defaultOption, cancelOption};
        int choice = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, options, defaultOption);
        // showOptionDialog returns the index of the pressed button, 0 for the default option and 1
        // for the cancel option, or -1 when the dialog is closed, which maps to the cancel option.
        return choice >= 0 ? options[choice] : cancelOption;
    }

    public static void runLater(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    private static boolean confirmOverwrite(Component parent, File file) {
        // Only an explicit Yes confirms; No or closing the dialog makes chooseSaveFile return
        // null.
        return JOptionPane.showConfirmDialog(parent, Messages2.getString("confirm.overwrite.message", file),
                Messages2.getString("confirm.overwrite.alert"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
