/*
 * Keeps an ordered list of library directories in a DefaultListModel, the page's working copy
 * between loads and saves. loadSettings fills the model from JreSettings, the Add and Remove
 * buttons change it, and saveSettings writes it back as a new list in the same order. Adding goes
 * through performAction and then setSelectedFile, which a subclass can override separately.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.GuiUtil;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Directories added to the library path of the launched JVM, in search order.
 */
public class NativeLibPage extends StepPanel {
    private static final String PAGE_ID = NativeLibPage.class.getName();

    /**
     * Holds the edited list until saveSettings copies it out. Its order is the order that is
     * saved.
     */
    private DefaultListModel<String> directories;
    private JList<String> directoryList;
    private JButton addButton;
    private JButton removeButton;

    public NativeLibPage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure native library directories";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        directories = new DefaultListModel<>();
        directoryList = new JList<>(directories);
        addButton = new JButton("Add...");
        removeButton = new JButton("Remove");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        addButton.addActionListener(e -> performAction());
        removeButton.addActionListener(e -> {
            // getSelectedIndices returns indices in increasing order. Removing from the end keeps
            // the lower indices valid. With [1, 3] selected, removing 1 first would shift the old
            // item 3 to index 2, and the second call would then remove the wrong item.
            int[] selected = directoryList.getSelectedIndices();
            for (int i = selected.length - 1; i >= 0; i--) {
                directories.remove(selected[i]);
            }
        });
    }

    /** Asks for a directory to add; true when the add action ran, even if it was canceled. */
    protected boolean performAction() {
        // The chooser is given the project file as its starting point. A null result means the
        // dialog was canceled, and nothing is added.
        File directory = GuiUtil.chooseDirectory(getDialogOwner(), getProjectFile(), "Choose native library directory");
        if (directory != null) {
            setSelectedFile(directory);
        }
        return true;
    }

    protected Window getDialogOwner() {
        return getDialogParent();
    }

    /** Adds the directory at the end of the list, unless it is listed already. */
    protected void setSelectedFile(File directory) {
        // The duplicate check compares path strings exactly, so "C:\libs" and "c:\libs" are both
        // kept.
        String path = directory.getPath();
        if (!directories.contains(path)) {
            directories.addElement(path);
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // The model is cleared first, so a repeated load replaces the list instead of appending a
        // second copy of every directory.
        directories.clear();
        for (String directory : getConfig().getJreSettings().getNativeLibraryDirectories()) {
            directories.addElement(directory);
        }
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // Copies the model element by element into a new list, so the settings never hold the
        // page's model.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < directories.size(); i++) {
            list.add(directories.get(i));
        }
        getConfig().getJreSettings().setNativeLibraryDirectories(list);
    }

    @Override
    protected JPanel buildContent() {
        // The list spans two rows in the growing column. The buttons sit at the top of the narrow
        // column and share one size group, so both get the same width.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[grow][]", "[][grow][]"));
        panel.add(new MultiLineLabel("The launched JVM looks for native libraries in these directories. " +
                "Relative paths are resolved against the directory of the executable."), "spanx, growx, wrap para");
        panel.add(new JScrollPane(directoryList), "grow, spany 2");
        panel.add(addButton, "sg buttons, top");
        panel.add(removeButton, "sg buttons, top");
        return panel;
    }
}
