/*
 * Builds a list of files or directories in three ways: a chooser opened from doAdd, paths pasted
 * from the system clipboard, or string paths set directly. Chooser results go through addFile,
 * which can require that the file exists, normalizes it and skips entries already present.
 * Clipboard tokens are instead canonicalized and filtered by the chooser type. Subclasses supply
 * the title, chooser type, filter and starting directory, and they get onFileSelected calls for
 * both list selections and directories picked in the chooser.
 */
package com.welneria.internal.gui.selector2;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.p.action.PasteAction;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.util.StringUtils;
import com.install4j.runtime.filechooser.AbstractFileSystemChooser;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileAccessMode;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.runtime.filechooser.FileSystemChooserType;
import com.install4j.runtime.filechooser.MultiFileFilter;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for file selector.  This can be used to select directories and files.
 */
public abstract class FileSelector extends ListSelector<File> {
    /**
     * Static, so one value is shared by every file selector; addFile sets it to the parent of each
     * file it adds.
     */
    private static File lastDirectory;

    protected static File getLastDirectory() {
        return lastDirectory;
    }

    private PasteAction pasteAction;

    protected FileSelector(Component parent) {
        super(parent);
    }

    protected FileSelector(Component parent, List<String> elements) {
        super(parent);
        setPaths(elements);
    }

    /**
     * Each path string becomes a File unchanged, and the whole list replaces the current elements
     * through setElements.
     */
    public void setPaths(List<String> paths) {
        List<File> newList = new ArrayList<File>(paths.size());
        for (String path : paths) {
            newList.add(new File(path));
        }
        setElements(newList);
    }

    public List<String> getPaths() {
        List<File> elements = getElementsInternal();
        List<String> fileNames = new ArrayList<String>(elements.size());
        for (File file : elements) {
            fileNames.add(file.toString());
        }
        return fileNames;
    }

    /**
     * Waits until the selection stops adjusting, then reports the first selected file, if there is
     * one.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (!e.getValueIsAdjusting()) {
            int[] selectedIndices = getSelectedIndices();
            if (selectedIndices.length > 0) {
                onFileSelected(getElementsInternal().get(selectedIndices[0]));
            }
        }
    }

    protected abstract String getDialogTitle();

    protected abstract FileSystemChooserType getChooserType();

    protected abstract MultiFileFilter getFileFilter();

    protected abstract File getCurrentDirectory();

    protected abstract void onFileSelected(File file);

    protected boolean isFilterEnabled() {
        return false;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        pasteAction = new PasteAction(this);
    }

    /**
     * Directory choosers get the single-path title and file choosers the plural one. When the
     * application is not localized, the English titles built from getItemName replace the message
     * lookups.
     */
    @Override
    public void doAdd() {
        FileSystemChooserType chooserType = getChooserType();
        AppServices appServices = AppServices.getInstance();
        boolean localized = appServices.isLocalized();
        String title;
        if (chooserType == FileSystemChooserType.DIRECTORIES) {
            title = localized ? getDirectoryTitle() : getDefaultDirectoryTitle();
        } else {
            title = localized ? getFilesTitle() : getDefaultFilesTitle();
        }
        showChooser(chooserType, title);
    }

    @NotNull
    @Nls
    protected String getDirectoryTitle() {
        return Messages2.getMessage("choose.path.title");
    }

    @NotNull
    @Nls
    protected String getFilesTitle() {
        return Messages2.getMessage("choose.paths.title");
    }

    @NotNull
    protected String getDefaultDirectoryTitle() {
        return "Choose " + StringUtils.capitalize(getItemName(false));
    }

    @NotNull
    private String getDefaultFilesTitle() {
        return "Choose " + getItemName(true);
    }

    /**
     * Directories use a plain directory chooser, while files open in OPEN mode with multiple
     * selection and the subclass filter.
     */
    protected void showChooser(FileSystemChooserType type,
                               @Nls String title) {
        AbstractFileSystemChooser fileChooser;
        if (type == FileSystemChooserType.DIRECTORIES) {
            fileChooser = createDirectoryChooser();
        } else {
            fileChooser = createFileChooser().fileAccessMode(FileAccessMode.OPEN)
                    .multiple(true).addFileFilter(getFileFilter());
        }
        File currentDirectory = getCurrentDirectory();
        // Without a starting directory from the subclass, the first element is used; when the list
        // is also empty, the chooser receives null.
        if (currentDirectory == null && getElementCount() > 0) {
            currentDirectory = getElementsInternal().getFirst();
        }
        fileChooser.parent(getParentComponent())
                .currentDirectory(currentDirectory)
                .title(title)
                .approveButtonText(Messages2.getMessage("choose.action"));

        // For each chosen entry, onFileSelected gets the entry itself if it is a directory and its
        // parent otherwise. addFile then decides whether to keep the entry.
        if (fileChooser.select()) {
            for (Iterator iterator = fileChooser.iterator(); iterator.hasNext();) {
                File file = (File) iterator.next();
                onFileSelected(file.isDirectory() ? file : file.getParentFile());
                addFile(file);
            }
        }
    }

    protected FileChooser createFileChooser() {
        return FileChooser.create();
    }

    protected DirectoryChooser createDirectoryChooser() {
        return DirectoryChooser.create();
    }

    /**
     * With existence checking on, the resolved form must exist. The normalized form is then
     * compared with File.equals against the current elements, so a missing or duplicate file is
     * dropped and the selection stays as it was. Each accepted file is appended and selected, and
     * lastDirectory becomes its parent.
     */
    protected void addFile(File file) {
        if (isExistenceChecked()) {
            File resolvedFile = resolveFile(file);
            if (!resolvedFile.exists()) return;
        }
        File normalizedFile = normalizeFile(file);
        if (!getElementsInternal().contains(normalizedFile)) {
            addElement(normalizedFile);
            lastDirectory = normalizedFile.getParentFile();
            selectLast();
        }
    }

    /**
     * Identity by default; the cell renderer also calls it before checking whether the file
     * exists.
     */
    protected File resolveFile(File file) {
        return file;
    }

    protected boolean isExistenceChecked() {
        return true;
    }

    protected File normalizeFile(File file) {
        return file;
    }

    @Override protected QuickSearchRenderer createCellRenderer() {
        return new FileCellRenderer();
    }

    /**
     * Picks the icon from the resolved, canonical file: a folder or file icon when it exists, and
     * the not-found icon when it is missing or canonicalizing throws. The row is opaque only while
     * selected.
     */
    private class FileCellRenderer extends QuickSearchListCellRenderer {
        @Override
        protected void customizeStyledLabel(JList list, Object value,
                                            int index, boolean isSelected,
                                            boolean hasFocus) {
            super.customizeStyledLabel(list, value, index, isSelected, hasFocus);
            setOpaque(isSelected);
            File vFile;
            if (value instanceof File) {
                vFile = (File)value;
            } else {
                vFile = new File((String)value);
            }
            vFile = resolveFile(vFile);
            try {
                vFile = vFile.getCanonicalFile();
                if (!vFile.exists()) {
                    vFile = null;
                }
            } catch (IOException e) {
                vFile = null;
            }
            Icon2 icon;
            if (vFile != null) {
                icon = vFile.isDirectory() ? Icons.FOLDER : Icons.FILE;
            } else {
                icon = Icons.NOT_FOUND;
            }
            setIcon(icon);
        }
    }

    /**
     * Reads the clipboard as text and splits it on the platform path separator and on line breaks.
     * On a system whose separator is a colon, "a:b\nc" gives the tokens a, b and c. Returns false
     * when no text can be read, and otherwise true only if at least one file was added.
     */
    public boolean pasteFromClipboard() {
        int count = 0;
        Toolkit tk = Toolkit.getDefaultToolkit();
        Clipboard clipboard = tk.getSystemClipboard();
        Transferable contents = clipboard.getContents(null);

        String text;
        try {
            text = (String)contents.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return false;
        }

        StringTokenizer tokenizer = new StringTokenizer(text, File.pathSeparator + "\n\r");
        File workingDir = null;

        FileSystemChooserType type = getChooserType();

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            File tokenFile = new File(token);

            // Relative tokens are resolved against the working directory, which is looked up once,
            // on first need.
            if (!tokenFile.isAbsolute()) {
                if (workingDir == null) {
                    workingDir = getWorkingDirectory();
                }
                tokenFile = new File(workingDir, token);
            }

            // A token whose canonical form cannot be computed is skipped.
            try {
                tokenFile = tokenFile.getCanonicalFile();
            } catch (IOException e) {
                continue;
            }

            // The file must exist and must not be in the list yet. A DIRECTORIES chooser accepts
            // only directories, a FILES chooser only non-directories, and any other type accepts
            // both. Unlike addFile, this path does not use resolveFile or normalizeFile and does
            // not set lastDirectory.
            if (tokenFile.exists() &&
                    (type != FileSystemChooserType.DIRECTORIES || tokenFile.isDirectory()) &&
                    (type != FileSystemChooserType.FILES || !tokenFile.isDirectory()) &&
                    !getElementsInternal().contains(tokenFile)) {

                count++;
                addElement(tokenFile);
            }
        }

        if (count > 0) {
            selectLast();
        }

        return count > 0;
    }

    /**
     * Falls back to the non-canonical current directory if canonicalizing fails.
     */
    protected File getWorkingDirectory() {
        try {
            return new File(".").getCanonicalFile();
        } catch (IOException e) {
            return new File(".");
        }
    }

    /**
     * Uses pasteAction, which setupControls creates.
     */
    @Override
    protected void buildToolbar(ToolBarBuilder builder) {
        super.buildToolbar(builder);
        builder.appendButton(pasteAction, ToolBarBuilder.LEADING_PRIORITY);
    }

    @Nls
    public String getPasteDescription() {
        return Messages2.getMessage("copy.from.clipboard.description");
    }
}
