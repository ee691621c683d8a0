/*
 * Holds the file-related project settings: scalar install options, file sets, roots, mount points,
 * distribution-tree entries and a component tree of folders and components. Each scalar setter
 * fires a property-change event under the same key that write uses as an XML attribute name, and
 * read restores each value from those attributes, falling back to static defaults. read clears the
 * collections and rebuilds them from the child elements of a files element, in the same order
 * write emits them. Lookups search the flat lists linearly and the component tree depth-first, and
 * writeHtmlReport renders the settings and both trees as HTML through the main frame's views.
 */
package com.install4j.config;

import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.ConfigBean;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;
import com.install4j.config.files.ComponentProperties;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.FileEntry;
import com.install4j.config.files.FileSet;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.files.MountPoint;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.settings.MissingFilesPolicy;
import com.install4j.config.tree.Component2;
import com.install4j.config.tree.Folder;
import com.install4j.config.tree.TreeItem;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.install4j.concepts.FilesStep;
import com.install4j.wizard.concepts.ComponentsStep;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.componenteditor.ComponentNodeRenderer;
import com.install4j.designer.tree.FileSetTreeRenderer;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.ui.configtree.nodes.ConfigObjectTreeNode;
import com.install4j.ui.configtree.nodes.ConfigurationTreeNode;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Element;

/**
 * Each scalar field pairs with a static default that sets its initial value and is used by both
 * write and read. The collections are mutable lists that the getters hand out directly, so a
 * caller that modifies one changes this object.
 */
@ConfigBean
public class FileSettings extends RootedConfig {

    /**
     * Default modes are kept as text; write omits fileMode and dirMode when they equal these
     * strings, and read restores them when the attributes are absent. defaultDirectoryMode is the
     * same string as defaultDirModeText.
     */
    public static final String defaultFileModeText = "644";
    public static final String defaultDirModeText = "755";
    public static final String defaultDirectoryMode = defaultDirModeText;

    /**
     * write nests one element per collection under the files element, and read looks each one up
     * by the same name, adding nothing when it is missing.
     */
    private static final String filesElementName = "files";
    private static final String filesetsElementName = "filesets";
    private static final String rootsElementName = "roots";
    private static final String mountPointsElementName = "mountPoints";
    private static final String entriesElementName = "entries";
    private static final String componentsElementName = "components";

    /**
     * Each key is both the property-change name fired by the matching setter and the XML attribute
     * name used by write and read, so renaming one makes existing files fall back to the default
     * for that setting.
     */
    public static final String keepModificationTimesKey = "keepModificationTimes";
    public static final String missingFilesStrategyKey = "missingFilesStrategy";
    public static final String globalExcludeSuffixesKey = "globalExcludeSuffixes";
    public static final String defaultOverwriteModeKey = "defaultOverwriteMode";
    public static final String defaultUninstallModeKey = "defaultUninstallMode";
    public static final String launcherOverwriteModeKey = "launcherOverwriteMode";
    public static final String defaultFileModeKey = "defaultFileMode";
    public static final String defaultDirModeKey = "defaultDirMode";
    public static final String preserveSymlinksKey = "preserveSymlinks";
    public static final String preserveModeKey = "preserveMode";
    public static final String skipExistingFilesKey = "skipExistingFiles";
    public static final String deleteOnFailureKey = "deleteOnFailure";
    public static final String omitBuildTimeKey = "omitBuildTime";

    /**
     * Accepts a component only when it reports itself downloadable; getDefaultEntries and
     * getDownloadableComponentIds go through this filter.
     */
    private static final IncludeFilter defaultFilter = Component2::isDownloadable;

    private static final boolean defaultKeepModificationTimes = false;

    private boolean keepModificationTimes = defaultKeepModificationTimes;

    private static final MissingFilesPolicy defaultMissingFilesStrategy = MissingFilesPolicy.WARN;

    private MissingFilesPolicy missingFilesStrategy = defaultMissingFilesStrategy;

    private static final String defaultGlobalExcludeSuffixes = "";

    private String globalExcludeSuffixes = defaultGlobalExcludeSuffixes;

    /**
     * Overwrite and uninstall modes are saved as their int values, not their names, so read maps
     * them back through getFromIntValue.
     */
    private static final OverwriteMode defaultOverwriteMode = OverwriteMode.ALWAYS_ASK_EXCEPT_FOR_UPDATE;

    private OverwriteMode overwriteMode = defaultOverwriteMode;

    private static final UninstallMode defaultUninstallMode = UninstallMode.IF_CREATED;

    private UninstallMode uninstallMode = defaultUninstallMode;

    private static final OverwriteMode defaultLauncherOverwriteMode = OverwriteMode.IF_NEWER_OTHERWISE_ASK;

    private OverwriteMode launcherOverwriteMode = defaultLauncherOverwriteMode;

    private String fileMode = defaultFileModeText;

    private String dirMode = defaultDirModeText;

    /**
     * The default constant is declared after this field, but as a compile-time constant it is
     * already true when the field initializer runs.
     */
    private boolean preserveSymlinks = defaultPreserveSymlinks;
    private static final boolean defaultPreserveSymlinks = true;

    private boolean preserveMode = defaultPreserveMode;
    private static final boolean defaultPreserveMode = false;

    /**
     * These three have no named default constant; write and read use the literal false for each.
     */
    private boolean skipExistingFiles = false;
    private boolean deleteOnFailure = false;
    private boolean omitBuildTime = false;

    /**
     * These lists keep insertion order, which is also the order write emits them in; lookups scan
     * them linearly by id.
     */
    private List<FileSet> fileSets = new ArrayList<>();
    private List<FileSetRef> roots = new ArrayList<>();
    private List<MountPoint> mountPoints = new ArrayList<>();
    private List<FileEntry> entries = new ArrayList<>();
    /**
     * Top-level items of the component tree; Folder items hold further children. clearAll leaves
     * this list alone, so read replaces it separately.
     */
    private List<TreeItem> components = new ArrayList<>();

    public FileSettings(TransformableConfig root) {
        super(root);
    }

    /**
     * Replaces each entry's unresolved file path with the result of ProjectConfig.relativizePath
     * for the two directories. The other collections are not touched.
     */
    public void resolveEntryPaths(File projectDir, File targetDir) {
        for (FileEntry entry : entries) {
            entry.setFile(ProjectConfig.relativizePath(entry.getFile(false), projectDir, targetDir));
        }
    }

    /**
     * Public wrappers around the inherited listener methods; a registered listener receives the
     * events fired by each setter under the keys above.
     */
    public void addPropertyListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    public void removePropertyListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    public boolean isKeepModificationTimes() {
        return keepModificationTimes;
    }

    public void setKeepModificationTimes(boolean keepModificationTimes) {
        // The event is fired before the assignment, so the field still holds the value passed as
        // the old value; every setter below follows the same order.
        firePropertyChange(keepModificationTimesKey, this.keepModificationTimes, keepModificationTimes);
        this.keepModificationTimes = keepModificationTimes;
    }

    public MissingFilesPolicy getMissingFilesStrategy() {
        return missingFilesStrategy;
    }

    public void setMissingFilesStrategy(MissingFilesPolicy missingFilesStrategy) {
        firePropertyChange(missingFilesStrategyKey, this.missingFilesStrategy, missingFilesStrategy);
        this.missingFilesStrategy = missingFilesStrategy;
    }

    /**
     * The stored suffix string goes through resolvePath with the given flag, while the setter and
     * write work on the raw stored value.
     */
    public String getGlobalExcludeSuffixes(boolean alternateIfRelative) {
        return resolvePath(globalExcludeSuffixes, alternateIfRelative);
    }

    public void setGlobalExcludeSuffixes(String globalExcludeSuffixes) {
        firePropertyChange(globalExcludeSuffixesKey, this.globalExcludeSuffixes, globalExcludeSuffixes);
        this.globalExcludeSuffixes = globalExcludeSuffixes;
    }

    public OverwriteMode getOverwriteMode() {
        return overwriteMode;
    }

    public void setOverwriteMode(OverwriteMode mode) {
        firePropertyChange(defaultOverwriteModeKey, this.overwriteMode, mode);
        this.overwriteMode = mode;
    }

    public UninstallMode getUninstallMode() {
        return uninstallMode;
    }

    public void setUninstallMode(UninstallMode mode) {
        firePropertyChange(defaultUninstallModeKey, this.uninstallMode, mode);
        this.uninstallMode = mode;
    }

    public OverwriteMode getLauncherOverwriteMode() {
        return launcherOverwriteMode;
    }

    public void setLauncherOverwriteMode(OverwriteMode mode) {
        firePropertyChange(launcherOverwriteModeKey, this.launcherOverwriteMode, mode);
        this.launcherOverwriteMode = mode;
    }

    public String getDefaultFileMode() {
        return fileMode;
    }

    public void setDefaultFileMode(String fileMode) {
        firePropertyChange(defaultFileModeKey, this.fileMode, fileMode);
        this.fileMode = fileMode;
    }

    public String getDefaultDirMode() {
        return dirMode;
    }

    public void setDefaultDirMode(String dirMode) {
        firePropertyChange(defaultDirModeKey, this.dirMode, dirMode);
        this.dirMode = dirMode;
    }

    public boolean isPreserveSymlinks() {
        return preserveSymlinks;
    }

    public void setPreserveSymlinks(boolean preserveSymlinks) {
        firePropertyChange(preserveSymlinksKey, this.preserveSymlinks, preserveSymlinks);
        this.preserveSymlinks = preserveSymlinks;
    }

    public boolean isPreserveMode() {
        return preserveMode;
    }

    public void setPreserveMode(boolean preserveMode) {
        firePropertyChange(preserveModeKey, this.preserveMode, preserveMode);
        this.preserveMode = preserveMode;
    }

    public boolean isSkipExistingFiles() {
        return skipExistingFiles;
    }

    public void setSkipExistingFiles(boolean skipExistingFiles) {
        firePropertyChange(skipExistingFilesKey, this.skipExistingFiles, skipExistingFiles);
        this.skipExistingFiles = skipExistingFiles;
    }

    public boolean isDeleteOnFailure() {
        return deleteOnFailure;
    }

    public void setDeleteOnFailure(boolean deleteOnFailure) {
        firePropertyChange(deleteOnFailureKey, this.deleteOnFailure, deleteOnFailure);
        this.deleteOnFailure = deleteOnFailure;
    }

    public boolean isOmitBuildTime() {
        return omitBuildTime;
    }

    public void setOmitBuildTime(boolean omitBuildTime) {
        firePropertyChange(omitBuildTimeKey, this.omitBuildTime, omitBuildTime);
        this.omitBuildTime = omitBuildTime;
    }

    /**
     * An empty path returns an empty string without a lookup. Otherwise the path is used as a root
     * id, giving that root's name, or null when no root has that id.
     */
    public String replaceEnvVariables(String path) {
        if (path.isEmpty()) {
            return "";
        }
        FileSetRef root = findRoot(path);
        if (root == null) {
            return null;
        } else {
            return root.getName();
        }
    }

    /**
     * All three lookups share findById, so matching is by id with equals and the first match wins.
     */
    public FileSet findFileSet(String id) {
        return findById(id, fileSets);
    }

    public FileSetRef findRoot(String id) {
        return findById(id, roots);
    }

    public MountPoint findMountPoint(String id) {
        return findById(id, mountPoints);
    }

    /**
     * Each item's id is compared with equals against the argument, so every item must have a
     * non-null id. Returns the first match in list order, or null.
     */
    protected <T extends ConfigItem> T findById(String id, List<T> list) {
        for (T configItem : list) {
            if (configItem.getId().equals(id)) {
                return configItem;
            }
        }
        return null;
    }

    /**
     * Appends in list order without checking for duplicate ids; findById then returns whichever
     * duplicate was added first.
     */
    public void addFileSets(List<FileSet> list) {
        for (FileSet fileSet : list) {
            addFileSet(fileSet);
        }
    }

    public void addRoots(List<FileSetRef> list) {
        for (FileSetRef fileSetRef : list) {
            addRoot(fileSetRef);
        }
    }

    public void addFileSet(FileSet fileSet) {
        fileSets.add(fileSet);
    }

    public void addRoot(FileSetRef fileSetRef) {
        roots.add(fileSetRef);
    }

    /**
     * Empties the four flat lists but not the component tree.
     */
    public void clearAll() {
        fileSets.clear();
        roots.clear();
        mountPoints.clear();
        entries.clear();
    }

    public void addMountPoints(List<MountPoint> list) {
        for (MountPoint mountPoint : list) {
            addMountPoint(mountPoint);
        }
    }

    public void addMountPoint(MountPoint mountPoint) {
        mountPoints.add(mountPoint);
    }

    public void addEntries(List<FileEntry> list) {
        for (FileEntry e : list) {
            addEntry(e);
        }
    }

    public void addEntry(FileEntry entry) {
        entries.add(entry);
    }

    /**
     * These return the live lists, so changes a caller makes are seen by write and by the lookups.
     */
    public List<FileSet> getFileSets() {
        return fileSets;
    }

    public List<FileSetRef> getRoots() {
        return roots;
    }

    public List<MountPoint> getMountPoints() {
        return mountPoints;
    }

    /**
     * With resolveReferences false, this returns the live entries list. With true, it returns a
     * new list in which each CompilerVariableEntry is replaced by one FileEntry per path in the variable's
     * value. All other entries are the same instances, not copies.
     */
    public List<FileEntry> getEntries(boolean resolveReferences) {
        // The capacity is only a hint; the result can be longer or shorter than entries when
        // variables expand to several paths or to none.
        if (resolveReferences) {
            List<FileEntry> clonedList = new ArrayList<>(entries.size());
            for (FileEntry entry : entries) {
                if (entry instanceof CompilerVariableEntry) {
                    CompilerVariableEntry variableEntry = (CompilerVariableEntry) entry;
                    String name = variableEntry.getVariableName(true);
                    // A null value from the path resolver means this variable entry contributes no
                    // entries at all.
                    String pathsString = getRoot().getPathResolver().getVariable("a compiler variable entry in the distribution tree", name);
                    if (pathsString != null) {
                        // split treats the separator as a regular expression. For the value
                        // a.jar;b.jar with separator ; this yields two FileEntry items, in order,
                        // at the variable entry's position. An empty value still yields one entry
                        // with an empty path, because splitting an empty string gives one empty
                        // element.
                        for (String path : pathsString.split(variableEntry.getPathSeparator(true))) {
                            // The element name fileEntry is the same one createEntry maps to a
                            // plain FileEntry.
                            FileEntry createdEntry = new FileEntry(getRoot(), "fileEntry");
                            createdEntry.setFile(path);
                            createdEntry.copyFrom(variableEntry);
                            clonedList.add(createdEntry);
                        }
                    }
                } else {
                    clonedList.add(entry);
                }
            }
            return clonedList;
        }
        return entries;
    }

    public List<TreeItem> getComponents() {
        return components;
    }

    /**
     * Flattens the tree in preorder, with each folder listed before its children and folders
     * included. For the tree F[a, b], c the result is F, a, b, c.
     */
    public List<TreeItem> getAllComponents() {
        ArrayList<TreeItem> allComponents = new ArrayList<>();
        collectComponents(components, allComponents);
        return allComponents;
    }

    private void collectComponents(List<TreeItem> children, List<TreeItem> allComponents) {
        for (TreeItem child : children) {
            allComponents.add(child);
            if (child instanceof Folder) {
                collectComponents(((Folder) child).getChildren(), allComponents);
            }
        }
    }

    /**
     * Stores the given list itself and fires no property-change event.
     */
    public void setComponents(List<TreeItem> components) {
        this.components = components;
    }

    public TreeItem findComponent(String id) {
        return findComponentIn(id, components);
    }

    /**
     * Returns the first item with the id in preorder, descending into each folder before moving to
     * its next sibling, or null when there is none.
     */
    private TreeItem findComponentIn(String id, List<TreeItem> children) {
        for (TreeItem child : children) {
            if (child.getId().equals(id)) {
                return child;
            } else if (child instanceof Folder) {
                TreeItem inFolder = findComponentIn(id, ((Folder) child).getChildren());
                if (inFolder != null) {
                    return inFolder;
                }
            }
        }
        return null;
    }

    /**
     * Returns false when the candidate's id is already listed. Otherwise it returns true only if
     * containsDependency finds the candidate, by identity, without entering a listed folder.
     * Example: with candidate c inside folder F, a list holding F's id gives false, and an empty
     * list gives true.
     */
    public boolean isComponentUsable(TreeItem candidateComponent, List<String> existingComponentIds) {
        if (existingComponentIds.contains(candidateComponent.getId())) {
            return false;
        }
        return containsDependency(candidateComponent, existingComponentIds, components);
    }

    // true if the candidate is reachable without descending into a folder whose id is listed
    private boolean containsDependency(TreeItem candidateComponent, List<String> existingComponentIds, List<TreeItem> children) {
        for (TreeItem child : children) {
            // Children are compared to the candidate by identity, not by id. Because && binds
            // tighter than ||, the folder checks apply only to Folder children.
            if (child == candidateComponent || child instanceof Folder
                    && !existingComponentIds.contains(child.getId())
                    && containsDependency(candidateComponent, existingComponentIds, ((Folder) child).getChildren())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null filter makes collectEntries accept every Component2.
     */
    public List<Component2> getIncludedEntries() {
        return getFilteredEntries(null);
    }

    public List<Component2> getDefaultEntries() {
        return getFilteredEntries(defaultFilter);
    }

    /**
     * Ids come out in the preorder of the component tree, restricted by defaultFilter to
     * downloadable components.
     */
    public List<String> getDownloadableComponentIds() {
        List<Component2> entries = getDefaultEntries();
        List<String> entryIds = new ArrayList<>(entries.size());
        for (Component2 component : entries) {
            entryIds.add(component.getId());
        }
        return entryIds;
    }

    public List<Component2> getFilteredEntries(IncludeFilter includeFilter) {
        ArrayList<Component2> entries = new ArrayList<>();
        collectEntries(components, entries, includeFilter);
        return entries;
    }

    /**
     * Folders are recursed into but never added, and tree items that are neither Component2 nor
     * Folder are skipped.
     */
    private void collectEntries(List<TreeItem> children, List<Component2> entries, IncludeFilter predicate) {
        for (TreeItem child : children) {
            if (child instanceof Component2) {
                Component2 descriptor = (Component2) child;
                if (predicate == null || predicate.isIncluded(descriptor)) {
                    entries.add(descriptor);
                }
            } else if (child instanceof Folder) {
                collectEntries(((Folder) child).getChildren(), entries, predicate);
            }
        }
    }

    /**
     * Predicate applied to each Component2 reached in the tree by collectEntries.
     */
    public interface IncludeFilter {
        boolean isIncluded(Component2 entry);
    }

    @Override
    public void write(Element parentElement) {
        Element filesRootElement = new Element(filesElementName);
        writeAttribute(filesRootElement, keepModificationTimesKey, keepModificationTimes, defaultKeepModificationTimes);
        writeAttribute(filesRootElement, missingFilesStrategyKey, missingFilesStrategy, defaultMissingFilesStrategy);
        writeAttribute(filesRootElement, globalExcludeSuffixesKey, globalExcludeSuffixes, defaultGlobalExcludeSuffixes);
        // Modes are written as int values and compared with the default's int value.
        writeAttribute(filesRootElement, defaultOverwriteModeKey, overwriteMode.getIntValue(), defaultOverwriteMode.getIntValue());
        writeAttribute(filesRootElement, defaultUninstallModeKey, uninstallMode.getIntValue(), defaultUninstallMode.getIntValue());
        writeAttribute(filesRootElement, launcherOverwriteModeKey, launcherOverwriteMode.getIntValue(), defaultLauncherOverwriteMode.getIntValue());
        writeAttribute(filesRootElement, defaultFileModeKey, fileMode, defaultFileModeText);
        writeAttribute(filesRootElement, defaultDirModeKey, dirMode, defaultDirModeText);
        writeAttribute(filesRootElement, preserveSymlinksKey, preserveSymlinks, defaultPreserveSymlinks);
        writeAttribute(filesRootElement, preserveModeKey, preserveMode, defaultPreserveMode);
        writeAttribute(filesRootElement, skipExistingFilesKey, skipExistingFiles, false);
        writeAttribute(filesRootElement, deleteOnFailureKey, deleteOnFailure, false);
        writeAttribute(filesRootElement, omitBuildTimeKey, omitBuildTime, false);
        addChildElement(createFileSetsElement(), filesRootElement);
        addChildElement(createRootsElement(), filesRootElement);
        addChildElement(createMountPointsElement(), filesRootElement);
        addChildElement(createEntriesElement(), filesRootElement);
        addChildElement(createComponentsElement(), filesRootElement);
        addChildElement(filesRootElement, parentElement);
    }

    private Element createFileSetsElement() {
        Element fileSetsElement = new Element(filesetsElementName);
        for (FileSet fileSet : fileSets) {
            fileSet.writeTo(fileSetsElement);
        }
        return fileSetsElement;
    }

    private Element createRootsElement() {
        Element rootsElement = new Element(rootsElementName);
        for (FileSetRef root : roots) {
            root.writeTo(rootsElement);
        }
        return rootsElement;
    }

    private Element createMountPointsElement() {
        Element rootsElement = new Element(mountPointsElementName);
        for (MountPoint mountPoint : mountPoints) {
            mountPoint.writeTo(rootsElement);
        }
        return rootsElement;
    }

    private Element createEntriesElement() {
        Element entriesElement = new Element(entriesElementName);
        // Entries are written as stored, so variable entries stay unexpanded in the output;
        // expansion happens only through getEntries(true).
        for (FileEntry entry : entries) {
            entry.writeTo(entriesElement);
        }
        return entriesElement;
    }

    private Element createComponentsElement() {
        Element componentsElement = new Element(componentsElementName);
        // Serializing the tree is left to TreeItem.saveChildren; readComponents uses
        // TreeItem.loadChildren as its counterpart.
        TreeItem.saveChildren(componentsElement, components);
        return componentsElement;
    }

    @Override
    public void read(Element parentElement) {
        // The collections are reset first, so reading into a populated object replaces its
        // contents rather than appending to them. components gets a fresh list because clearAll
        // skips it.
        clearAll();
        components = new ArrayList<>();
        Element filesRootElement = parentElement.getChild(filesElementName);
        // With no files element the lists stay empty, but the scalar fields keep their previous
        // values instead of being reset to defaults.
        if (filesRootElement == null) {
            return;
        }
        // Each attribute falls back to its static default, because write omits attributes whose
        // value equals the default.
        keepModificationTimes = readBoolean(filesRootElement, keepModificationTimesKey, defaultKeepModificationTimes);
        missingFilesStrategy = (MissingFilesPolicy) readEnum(filesRootElement, missingFilesStrategyKey, defaultMissingFilesStrategy);
        globalExcludeSuffixes = readString(filesRootElement, globalExcludeSuffixesKey, defaultGlobalExcludeSuffixes);
        // A stored int goes back through getFromIntValue; when the attribute is absent, the
        // default's int value is used, which gives the default mode.
        overwriteMode = OverwriteMode.getFromIntValue(readInt(filesRootElement, defaultOverwriteModeKey, defaultOverwriteMode.getIntValue()));
        uninstallMode = UninstallMode.getFromIntValue(readInt(filesRootElement, defaultUninstallModeKey, defaultUninstallMode.getIntValue()));
        launcherOverwriteMode = OverwriteMode.getFromIntValue(readInt(filesRootElement, launcherOverwriteModeKey, defaultLauncherOverwriteMode.getIntValue()));
        fileMode = readString(filesRootElement, defaultFileModeKey, defaultFileModeText);
        dirMode = readString(filesRootElement, defaultDirModeKey, defaultDirModeText);
        preserveSymlinks = readBoolean(filesRootElement, preserveSymlinksKey, defaultPreserveSymlinks);
        preserveMode = readBoolean(filesRootElement, preserveModeKey, defaultPreserveMode);
        skipExistingFiles = readBoolean(filesRootElement, skipExistingFilesKey, false);
        deleteOnFailure = readBoolean(filesRootElement, deleteOnFailureKey, false);
        omitBuildTime = readBoolean(filesRootElement, omitBuildTimeKey, false);
        // Each reader adds nothing when its child element is missing.
        readFileSets(filesRootElement);
        readRoots(filesRootElement);
        readMountPoints(filesRootElement);
        readEntries(filesRootElement);
        readComponents(filesRootElement);
    }

    private void readFileSets(Element filesRootElement) {
        Element fileSetsElement = filesRootElement.getChild(filesetsElementName);
        if (fileSetsElement != null) {
            for (Element fileSetElement : fileSetsElement.getChildren()) {
                FileSet fileSet = new FileSet(getRoot());
                fileSet.readFrom(fileSetElement);
                addFileSet(fileSet);
            }
        }
    }

    private void readRoots(Element filesRootElement) {
        Element rootsElement = filesRootElement.getChild(rootsElementName);
        if (rootsElement != null) {
            for (Element fileSet : rootsElement.getChildren()) {
                FileSetRef root = new FileSetRef(getRoot());
                root.readFrom(fileSet);
                addRoot(root);
            }
        }
    }

    private void readMountPoints(Element filesRootElement) {
        Element rootsElement = filesRootElement.getChild(mountPointsElementName);
        if (rootsElement != null) {
            for (Element mountPointElement : rootsElement.getChildren()) {
                MountPoint mountPoint = new MountPoint(getRoot());
                mountPoint.readFrom(mountPointElement);
                addMountPoint(mountPoint);
            }
        }
    }

    private void readEntries(Element filesRootElement) {
        Element entriesElement = filesRootElement.getChild(entriesElementName);
        if (entriesElement != null) {
            for (Element entryElement : entriesElement.getChildren()) {
                // The child element name picks the entry class; unknown names yield null and that
                // element is skipped without error.
                FileEntry distributionEntry = createEntry(entryElement.getName());
                if (distributionEntry != null) {
                    distributionEntry.readFrom(entryElement);
                    addEntry(distributionEntry);
                }
            }
        }
    }

    /**
     * A new entry type needs a case here, or elements of that type are dropped on read.
     */
    private FileEntry createEntry(String name) {
        FileEntry entry;
        switch (name) {
            case "fileEntry":
                entry = new FileEntry(getRoot(), "fileEntry");
                break;
            case "dirEntry":
                entry = new DirEntry(getRoot());
                break;
            case "variableEntry":
                entry = new CompilerVariableEntry(getRoot());
                break;
            default:
                entry = null;
                break;
        }
        return entry;
    }

    private void readComponents(Element filesRootElement) {
        Element componentsElement = filesRootElement.getChild(componentsElementName);
        if (componentsElement != null) {
            TreeItem.loadChildren(componentsElement, components, getRoot());
        }
    }

    /**
     * Writes the files heading and a table with three sections: the distribution tree with any
     * excluded-file lists, a table of the scalar options, and the component tree, or a placeholder
     * when it is empty.
     */
    public void writeHtmlReport(PrintWriter writer, MainFrame mainFrame, ProjectSetting projectSettings) {
        HtmlReport.writeHeading(writer, mainFrame.getContentPanel().getView(FilesStep.class));
        HtmlReport.writeTableOpen(writer);
        HtmlReport.writeSection(writer, "Distribution Tree", null);
        DefinitionTreeModel fileSetTree = mainFrame.getModule(DistributionTreeStep.class).getTree().getTreeModel();
        // The renderer gets null as its first argument, checks enablement through projectSettings
        // and reaches the project root through this object.
        FileSetTreeRenderer fileSetRenderer = new FileSetTreeRenderer(null, projectSettings::isEnabled, this::getRoot);
        HtmlReport.writeTree(writer, fileSetTree, fileSetRenderer, false);
        // This list is read from the same renderer instance after writeTree has used it; each
        // DirEntry in it gets its own numbered exclusion list.
        List<DirEntry> excludedFiles = fileSetRenderer.getSelectedContents();
        if (!excludedFiles.isEmpty()) {
            writeExcludedFiles(writer, excludedFiles);
        }
        HtmlReport.writeSectionEnd(writer);

        HtmlReport.writeSection(writer, "File Options", null);
        // Only the suffix string and the missing-files policy text are HTML-escaped, and the
        // modification-times row shows a phrase instead of the boolean.
        HtmlReport.writeTable(writer, new String[][]{
                new String[] {"Global exclude suffixes",
                        StringEscaper.escape(globalExcludeSuffixes)},
                new String[] {"Modification times", keepModificationTimes ?
                        "Keep original file modification times" : "Use build timestamp"},
                new String[] {"Default overwrite mode", overwriteMode.toString()},
                new String[] {"Default uninstall mode", uninstallMode.toString()},
                new String[] {"Launcher overwrite mode", launcherOverwriteMode.toString()},
                new String[] {"Default Unix file mode", fileMode},
                new String[] {"Default Unix directory mode", dirMode},
                new String[] {"Preserve Unix mode", String.valueOf(preserveMode)},
                new String[] {"Preserve symlinks", String.valueOf(preserveSymlinks)},
                new String[] {"Missing files at build time", StringEscaper.escape(missingFilesStrategy.toString())}
        });

        HtmlReport.writeSectionEnd(writer);

        HtmlReport.writeSection(writer, "Installation Components", null);

        // An empty top-level list prints a placeholder instead of calling writeComponentTree.
        if (components.isEmpty()) {
            writer.print("(no components defined)");
        } else {
            writeComponentTree(writer, mainFrame, projectSettings);
        }
        HtmlReport.writeSectionEnd(writer);
        HtmlReport.writeTableClose(writer);
        HtmlReport.writeRule(writer);
    }

    /**
     * Numbers the exclusion lists from 1 in iteration order and prints each number as a
     * superscript in a heading row. That directory entry's excluded items follow as a bullet list.
     */
    private void writeExcludedFiles(PrintWriter writer, List<DirEntry> excludedFiles) {
        Iterator<DirEntry> iterator = excludedFiles.iterator();
        writer.print("<p>&nbsp;</p><table class=\"simple\">");
        int count = 0;
        while (iterator.hasNext()) {
            count++;
            DirEntry directoryEntry = iterator.next();
            writer.print("<tr><th class=\"simple\"><b>Excluded files and directories for <sup>(");
            writer.print(count);
            writer.print(")</sup>:</b></th></tr>");
            writer.print("<tr><td class=\"simple\">");
            writeFileList(writer, directoryEntry.getExcludedFiles().getItems());
            writer.print("</td></tr>");
        }
        writer.print("</table>");
    }

    /**
     * Prints one li per item with its display text inside a ul; an empty list prints an empty ul.
     */
    private void writeFileList(PrintWriter writer, List<FileSetItem> fileSetItems) {
        writer.print("<ul>");
        for (FileSetItem fileSetItem : fileSetItems) {
            writer.print("<li>");
            String fileString = fileSetItem.getDisplayText();
            writer.print(fileString);
            writer.print("</li>");
        }
        writer.print("</ul>");
    }

    private void writeComponentTree(PrintWriter writer, MainFrame mainFrame, ProjectSetting projectSettings) {
        writer.println("<b>Component tree:</b><br/><br/>");
        // The tree rendered here is the one held by the components step view, not this object's
        // components list.
        DefinitionTreeModel componentsTree = mainFrame.getModule(ComponentsStep.class).getComponentTree().getTreeModel();
        HtmlReport.writeTree(writer, componentsTree, new ComponentNodeRenderer(null, projectSettings::isEnabled), false);
        writer.println("<br/><br/><b>Component properties:</b><br/><br/>");
        writer.print("\n<table border=\"0\" cellspacing=\"3\">\n");

        // Walks the tree in preorder, starting with the root itself, and every node must be a
        // ConfigTreeNode or the cast throws. Configuration nodes write their own summary,
        // config-object nodes write theirs with this object passed in, and any other node writes
        // nothing.
        for (Enumeration<?> enumeration = ((DefaultMutableTreeNode) componentsTree.getRoot()).preorderEnumeration(); enumeration.hasMoreElements();) {
            ConfigTreeNode configTreeNode = (ConfigTreeNode) enumeration.nextElement();
            if (configTreeNode instanceof ConfigurationTreeNode) {
                ConfigurationTreeNode dnode = (ConfigurationTreeNode) configTreeNode;
                dnode.getConfig().writeSummary(writer);
            } else if (configTreeNode instanceof ConfigObjectTreeNode) {
                ConfigObjectTreeNode dnode = (ConfigObjectTreeNode) configTreeNode;
                dnode.getConfig().writeSummary(writer, this);
            }
            // A spacer row separates successive nodes, and none follows the last one.
            if (enumeration.hasMoreElements()) {
                writer.print("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
            }

        }
        writer.print("\n</table>\n");
    }

    /**
     * Returns an HTML fragment: a fixed phrase when all files are included, another phrase when
     * the item list is empty, and otherwise the bullet list from writeFileList.
     */
    public String describeFiles(ComponentProperties item) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        if (item.isAllFiles()) {
            writer.print("(all files in the distribution tree)");
        } else if (item.getItems().isEmpty()) {
            writer.print("(no files included)");
        } else {
            writeFileList(writer, item.getItems());
        }
        return stringWriter.toString();
    }

    /**
     * Compares each set's unresolved configured name with equals; returns the first match, or
     * null.
     */
    public FileSet findFileSetByName(String name) {
        for (FileSet fileSet : fileSets) {
            if (fileSet.getConfiguredName(false).equals(name)) {
                return fileSet;
            }
        }
        return null;
    }

    /**
     * Matches when the root's file set ID equals rootId and its unresolved path equals path. The
     * first match is returned.
     */
    public FileSetRef findRootByPathAndId(String path, String rootId) {
        for (FileSetRef fileSetRef : roots) {
            if (fileSetRef.getFileSetId().equals(rootId) && fileSetRef.getPath(false).equals(path)) {
                return fileSetRef;
            }
        }
        return null;
    }

    /**
     * Maps a file set id from this project into the project being compiled by matching configured
     * names. If both share the same root, the id is returned unchanged. An id unknown here gives
     * an empty string, and a known id whose name has no file set in the target gives null.
     * Example: id X names set Libs here, and the target's set Libs has id Y, so Y is returned.
     */
    public String resolveFileSetId(String fileSetId, ProjectConfig toCompile) {
        if (toCompile == getRoot()) {
            return fileSetId;
        }
        FileSet myFileSet = findFileSet(fileSetId);
        String targetFileSetId = "";
        if (myFileSet != null) {
            FileSet matchingFileSet = toCompile.getFileSettings().findFileSetByName(myFileSet.getConfiguredName(false));
            if (matchingFileSet == null) {
                return null;
            } else {
                targetFileSetId = matchingFileSet.getId();
            }
        }
        return targetFileSetId;
    }

    /**
     * An unknown id falls back to a fixed label instead of null.
     */
    public String getFileSetName(String id) {
        FileSet set = findFileSet(id);
        if (set == null) {
            return "Default file set";
        }
        return set.getConfiguredName(false);
    }

}
