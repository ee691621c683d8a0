/*
 * Enumerates the three kinds of entry the distribution tree can hold. Each kind ties a display
 * label, the concrete FileEntry class it stands for and a help description to two factories:
 * createHandlers builds the ordered wizard pages for that kind, and createEntry builds a fresh
 * entry of the matching class. FilesPanel calls both when the chosen type is applied.
 * fromEntryClass maps an existing entry's class back to its kind.
 */
package com.install4j.designer.tree;

import com.install4j.config.ProjectConfig;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.FileEntry;
import com.install4j.distribution.entry.editor.CompilerVariableEntryStep;
import com.install4j.distribution.entry.editor.ExcludeSuffixesPage;
import com.install4j.distribution.entry.editor.ExcludedFilesPage;
import com.install4j.distribution.entry.editor.FinishedPage;
import com.install4j.distribution.entry.editor.SelectDirectoryPage;
import com.install4j.distribution.entry.editor.SelectFilesPage;
import com.install4j.distribution.entry.editor.UnixDirectoryModePage;
import com.install4j.distribution.entry.editor.UnixFileModePage;

public enum EntryType {
    DIRECTORY("Directory", DirEntry.class, "The contents of a directory and all its subdirectories are added recursively to the currently selected position in the distribution tree. You can specify excluded suffixes and specifically excluded files and directories.") {

        @Override
        public FileEntryHandler[] createHandlers(FilesPanel editor) {
            // Array order is the wizard's step order: directory choice, Unix mode, excluded files,
            // excluded suffixes, then the closing page.
            return new FileEntryHandler[]{
                    new SelectDirectoryPage(editor),
                    new UnixDirectoryModePage(editor),
                    new ExcludedFilesPage(editor),
                    new ExcludeSuffixesPage(editor),
                    new FinishedPage(editor)
            };
        }

        @Override
        public FileEntry createEntry(ProjectConfig configData) {
            return new DirEntry(configData);
        }
    },
    FILES("Single files", FileEntry.class, "A number of selected files from arbitrary locations are added to the currently selected position in the distribution tree") {

        @Override
        public FileEntryHandler[] createHandlers(FilesPanel editor) {
            // Single files need no exclusion pages, so only selection, Unix file mode and the
            // closing page follow.
            return new FileEntryHandler[]{
                    new SelectFilesPage(editor),
                    new UnixFileModePage(editor),
                    new FinishedPage(editor)
            };
        }

        @Override
        public FileEntry createEntry(ProjectConfig configData) {
            return new FileEntry(configData);
        }
    },
    VARIABLE("Compiler variable", CompilerVariableEntry.class, "A compiler variable that contains a list of files. Use this option for passing files externally from a build tool.") {
        @Override
        public FileEntryHandler[] createHandlers(FilesPanel editor) {
            // Same shape as FILES, with the variable step in place of the file selection.
            return new FileEntryHandler[]{
                    new CompilerVariableEntryStep(editor),
                    new UnixFileModePage(editor),
                    new FinishedPage(editor)
            };
        }

        @Override
        public FileEntry createEntry(ProjectConfig configData) {
            return new CompilerVariableEntry(configData);
        }
    };

    private final String label;
    private final Class<? extends FileEntry> entryClass;
    private final String description;

    /**
     * Matches by class identity, not assignability: DirEntry.class yields DIRECTORY, while a
     * subclass of any of the three classes matches no constant and reaches the exception.
     */
    public static EntryType fromEntryClass(Class<? extends FileEntry> entryClass) {
        for (EntryType entryType : values()) {
            if (entryType.entryClass == entryClass) {
                return entryType;
            }
        }
        throw new IllegalArgumentException("Entry class " + entryClass + " is unknown");
    }

    EntryType(String label, Class<? extends FileEntry> entryClass, String description) {
        this.label = label;
        this.entryClass = entryClass;
        this.description = description;
    }

    public Class<? extends FileEntry> getEntryClass() {
        return entryClass;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a new array of new page instances on each call, all bound to the given dialog.
     */
    public abstract FileEntryHandler[] createHandlers(FilesPanel editor);

    public abstract FileEntry createEntry(ProjectConfig configData);

    /**
     * The label replaces the constant name wherever the type is turned into text, so FILES prints
     * as "Single files".
     */
    @Override
    public String toString() {
        return label;
    }
}
