/*
 * Renders the distribution tree: folder nodes get icons chosen by node type, and content nodes get
 * a styled label describing a directory, file or compiler variable entry, followed by optional
 * details in note color. Paths that cannot be resolved against the project configuration, and
 * compiler variables that are not defined, are drawn in the error foreground. The details list
 * only the attributes that differ from the project's file defaults. During HTML export, directory
 * entries with a non-empty excluded-files list are collected in selectedContents and numbered in
 * the label.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.IconColor;
import com.welneria.internal.gui.Icons;
import com.melmedor.AppUi;
import com.melmedor.config.ConfigProvider;
import com.melmedor.launcher.PathUtils;
import com.install4j.Dialogs;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.config.FileSettings;
import com.install4j.config.ProjectConfig;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.EntryMode;
import com.install4j.config.files.FileEntry;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.FolderNode;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.install4j.distribution.nodes.CompilerVariableNode;
import com.install4j.distribution.nodes.ConfigItemNode;
import com.install4j.distribution.nodes.DefaultFileSetNode;
import com.install4j.distribution.nodes.DirectoryNode2;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.distribution.nodes.FileNode;
import com.install4j.distribution.nodes.InstallationDirectoryNode;
import com.install4j.distribution.nodes.NamedConfigNode;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTree;

public class FileSetTreeRenderer extends DefinitionTreeCellRenderer {
    /**
     * The Scaled icons are the accent-colored variants of the same SVGs and are used for the
     * default file set and the installation directory.
     */
    public static final Icon filesetIconScaled = Dialogs.loadSvgIcon("fileset.svg").colored(IconColor.ACCENT);
    public static final Icon filesetIcon = Dialogs.loadSvgIcon("fileset.svg");
    public static final Icon rootIconScaled = Dialogs.loadSvgIcon("root.svg").colored(IconColor.ACCENT);
    public static final Icon rootIcon = Dialogs.loadSvgIcon("root.svg");
    private static final Icon contentFolderIcon = Dialogs.loadSvgIcon("content_folder.svg");
    private static final Icon defaultIcon = Icons.FILE;
    private static final Icon variableIcon = AppUi.loadIcon("variable.svg");

    /**
     * Each added entry's position in the list, counted from 1, becomes the superscript number
     * shown after its label, so the first such entry shows (1).
     */
    private List<DirEntry> selectedContents = new ArrayList<>();
    private ShowIdsOption options;
    private ConfigProvider projectContext;

    public FileSetTreeRenderer(FileSetTreeEditor parent, ShowIdsOption options, ConfigProvider projectContext) {
        super(parent);
        this.options = options;
        this.projectContext = projectContext;
    }

    public List<DirEntry> getSelectedContents() {
        return selectedContents;
    }

    /**
     * The superclass icon is kept unless iconFor finds a type-specific one.
     */
    @Override
    protected void handleFolderNode(FolderNode folderNode, StyledLabelBuilder b, boolean sel, JTree tree) {
        super.handleFolderNode(folderNode, b, sel, tree);
        Icon icon = iconFor(folderNode);
        if (icon != null) {
            setIcon(icon);
        }
    }

    private Icon iconFor(FolderNode folderNode) {
        // Cases are tested top to bottom, so the default file set and the installation directory
        // get the accent icons before the general file-set and root cases apply; null and other
        // nodes return null.
        return switch (folderNode) {
            case DefaultFileSetNode __ -> filesetIconScaled;
            case ConfigItemNode __ -> filesetIcon;
            case InstallationDirectoryNode __ -> rootIconScaled;
            case NamedConfigNode __ -> rootIcon;
            case null, default -> null;
        };
    }

    /**
     * Every content node must be one of the three handled types; any other type raises an
     * AssertionError. The details go in parentheses only if something was written, for example "
     * (excluding a,b)".
     */
    @Override
    protected void handleContentNode(RefreshableConfigNode refreshableConfigNode, StyledLabelBuilder b) {
        StringBuilder details = new StringBuilder();
        switch (refreshableConfigNode) {
            case DirectoryNode2 directoryNode -> this.appendContent(directoryNode, b, details);
            case FileNode fileNode -> this.appendFile(fileNode, b, details);
            case CompilerVariableNode compilerVariableNode -> this.appendCompilerVariable(compilerVariableNode, b, details);
            default -> throw new AssertionError(refreshableConfigNode.getClass());
        }
        if (!details.isEmpty()) {
            b.add(" (" + details + ")", COLOR_NOTE);
        }
    }

    private void appendContent(DirectoryNode2 directoryNode, StyledLabelBuilder b, StringBuilder details) {
        this.setIcon(contentFolderIcon);
        DirEntry entry = (DirEntry) directoryNode.getConfig();
        // True when the two suffix collections differ; the difference is listed below as the
        // excluded suffixes.
        boolean hasExcludes = !entry.collectSuffixes(true, true).equals(entry.collectSuffixes(true, false));
        boolean hasInitialSelection = !entry.getExcludedFiles().getItems().isEmpty();
        // Either a non-empty excluded-files list or excluded suffixes switches the label from
        // "Content" to "Selected content".
        boolean hasSelectedContent = hasInitialSelection || hasExcludes;
        if (hasSelectedContent) {
            b.add("Selected content");
            if (hasInitialSelection && this.isExportToHTML()) {
                this.selectedContents.add(entry);
                b.add(" <sup><b>(").add(String.valueOf(this.selectedContents.size())).add(")</b></sup>");
            }
        } else {
            b.add("Content");
        }

        b.add(" of ");
        this.appendValue(b, entry.getFile(false), " ");
        if (entry.getEntryMode() == EntryMode.SUBDIR) {
            b.add(" into subdirectory ");
            this.appendValue(b, entry.getSubDirectory(false), " ");
        }

        if (hasExcludes) {
            details.append("excluding ");
            // The suffixes from the first collection that are missing from the second, kept in
            // insertion order and joined with commas without spaces.
            LinkedHashSet excludes = new LinkedHashSet(entry.collectSuffixes(false, true));
            excludes.removeAll(entry.collectSuffixes(true, false));
            boolean first = true;

            for (String e : (Set<String>) excludes) {
                if (!first) {
                    details.append(",");
                }
                first = false;
                details.append(e);
            }
        }

        // Attributes are appended after any exclusion text; appendSeparator inserts the comma
        // between them.
        this.appendAttributes(entry, details);
    }

    private void appendFile(FileNode fileNode, StyledLabelBuilder b, StringBuilder details) {
        this.setIcon(defaultIcon);
        FileEntry entry = fileNode.getConfig();
        b.add("File ");
        this.appendValue(b, entry.getFile(false), "");
        this.appendAttributes(entry, details);
    }

    private void appendCompilerVariable(CompilerVariableNode compilerVariableNode, StyledLabelBuilder b, StringBuilder details) {
        this.setIcon(variableIcon);
        CompilerVariableEntry entry = compilerVariableNode.getVariable();
        String var = entry.getVariableName(false);
        b.add("Compiler variable ");
        // The variable is looked up in the project's compiler variables using the name from
        // getVariableName(true); if it is not found, the displayed name is drawn in error color.
        CompilerVariable v = (CompilerVariable) ((ProjectConfig) entry.getRoot()).getApplicationSettings().getCompilerVariables().findVariable(entry.getVariableName(true));
        Color varColor = v != null ? null : ButtonSizes.ERROR_FOREGROUND;
        b.add(var, 1, varColor);
        // The separator is always written, so compiler variable labels always end with a details
        // part.
        details.append("separator ").append(entry.getPathSeparator(false));
        this.appendAttributes(entry, details);
    }

    private void appendValue(StyledLabelBuilder b, String var, String suffix) {
        // A null color keeps the default foreground; only values that PathUtils cannot resolve are
        // drawn in error color.
        Color varColor = PathUtils.isResolvable(var, this.projectContext.getBaseConfig()) ? null : ButtonSizes.ERROR_FOREGROUND;
        b.add(var + suffix, 1, varColor);
    }

    /**
     * An attribute folder shows its mode only while its override is enabled; a file set shows its
     * displayed ID only when the show-IDs option is on.
     */
    @Override
    protected void appendFolderSpecifics(StyledLabelBuilder b, FolderNode folderNode) {
        if (folderNode instanceof FileAttributesNode fileAttributesNode) {
            if (fileAttributesNode.getEnabled()) {
                b.add(" (mode " + fileAttributesNode.getPermissions() + ")", COLOR_NOTE);
            }
        } else if (folderNode instanceof ConfigItemNode configItemNode && this.options.isShowIds()) {
            b.add(" [ID " + configItemNode.getFileSet().getDisplayedId() + "]", COLOR_NOTE);
        }

    }

    /**
     * Each attribute is reported only if it differs from the project's FileSettings, in this
     * order: overwrite mode, file mode(s), shared, uninstall mode. Enum values are written in
     * lower case.
     */
    private void appendAttributes(FileEntry entry, StringBuilder details) {
        FileSettings fileSettings = ((ProjectConfig)this.projectContext.getBaseConfig()).getFileSettings();
        if (entry.getOverwriteMode() != fileSettings.getOverwriteMode()) {
            this.appendSeparator(details);
            details.append("overwrite: ");
            details.append(entry.getOverwriteMode().toString().toLowerCase());
        }

        // Directory entries report file and directory modes separately; single files report one
        // "mode".
        if (entry instanceof DirEntry dirEntry) {
            if (!dirEntry.resolveFileMode(null).equals(fileSettings.getDefaultFileMode())) {
                this.appendSeparator(details);
                details.append("file mode ");
                details.append(dirEntry.resolveFileMode(null));
            }

            if (!dirEntry.resolveDirMode(null).equals(fileSettings.getDefaultDirMode())) {
                this.appendSeparator(details);
                details.append("dir mode ");
                details.append(dirEntry.resolveDirMode(null));
            }
        } else if (!entry.resolveFileMode(null).equals(fileSettings.getDefaultFileMode())) {
            this.appendSeparator(details);
            details.append("mode ");
            details.append(entry.resolveFileMode(null));
        }

        if (entry.isShared()) {
            this.appendSeparator(details);
            details.append("shared");
        }

        if (entry.getUninstallMode() != fileSettings.getUninstallMode()) {
            this.appendSeparator(details);
            details.append("uninstall: ");
            details.append(entry.getUninstallMode().toString().toLowerCase());
        }

    }

    /**
     * A comma goes before an item only if something is already written, so the first item, which
     * may follow the exclusion text, has no leading comma.
     */
    private void appendSeparator(StringBuilder details) {
        if (!details.isEmpty()) {
            details.append(", ");
        }

    }
}
