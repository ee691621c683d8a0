/*
 * Holds the application's persistent settings in an XML config file: a licence store, a
 * ConfigSettings object and a most-recent-first list of project paths. The constructor picks the
 * config and template files and creates the store and settings through subclass hooks. load then
 * fills them from the template or the config file, and save writes them back. readState and
 * writeState pass each XML root to the store, the settings and the recent-project list in that
 * order. File access in a writable config directory runs under a directory lock, and an unreadable
 * config file is replaced from the template.
 */
package com.melmedor.config;

import com.welneria.internal.gui.laf.LafSettings;
import com.welneria.internal.io.DirectoryLock;
import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.license.LicenseStore;
import com.welneria.internal.util.ThrowingSupplier;
import com.welneria.internal.util.Version;
import com.welneria.internal.util.XmlProperties;
import com.welneria.internal.util.XmlUtil;
import com.melmedor.BaseLauncher;
import com.melmedor.Dialogs;
import com.melmedor.license.ConfigSettings;
import com.install4j.runtime.util.UserDirs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;

public abstract class ConfigBase extends XmlProperties implements LafSettings, ConfigTracker {
    private static final String CONFIG_FILE_NAME = "config.xml";
    private static final String TEMPLATE_FILE_NAME = "config_template.xml";
    public static final String CONFIG_FILE_PROPERTY = "test.configFile";
    private static final String VERSION_ELEMENT = "version";
    private static final String RECENT_PROJECTS_ELEMENT = "recentProjects";
    private static final String FILE_ELEMENT = "file";
    private static final String NAME_ATTRIBUTE = "name";
    /**
     * Caps the recent-project list; addRecentProject drops the oldest entry once an eleventh is
     * added.
     */
    private static final int MAX_RECENT_PROJECTS = 10;

    private boolean dirty = false;
    private File configFile;
    private File templateFile;
    private LicenseStore store;
    private ConfigSettings settings;
    private LinkedList<String> recentProjects;
    /**
     * sequence is the next id that nextSequence hands out. maxSequence is the highest numeric id
     * seen by updateMaxSequence, and resetSequence restarts sequence just above it.
     */
    private int sequence = 1;
    private int maxSequence = 0;

    /**
     * initFiles, createStore and createSettings call subclass overrides before the subclass's own
     * fields are initialized, so those overrides must not depend on subclass instance state.
     */
    protected ConfigBase() {
        initFiles();

        store = createStore();
        settings = createSettings();

        recentProjects = new LinkedList<String>();
    }

    @Override
    public synchronized void releaseSequence() {
        // Steps back one id, undoing the latest nextSequence so that the same number is handed out
        // again.
        sequence--;
    }

    @Override
    public synchronized int nextSequence() {
        return sequence++;
    }

    @Override
    public synchronized void updateMaxSequence(String sequenceStr) {
        try {
            // Values that are not integers are ignored, so the maximum only grows: the ids 3, x
            // and 7 leave it at 7, and resetSequence then makes the next id 8.
            maxSequence = Math.max(Integer.parseInt(sequenceStr), maxSequence);
        } catch (NumberFormatException ignored) {
        }
    }

    public void resetSequence() {
        sequence = maxSequence + 1;
    }

    public File getConfigFile() {
        return configFile;
    }

    /** The stored licence with its check (the store a product's settings create). */
    public BaseLicenseInfo getLicenseInfo() {
        return (BaseLicenseInfo) getStore();
    }

    public LicenseStore getStore() {
        return store;
    }

    public ConfigSettings getSettings() {
        return settings;
    }

    public List<String> getRecentProjects() {
        return recentProjects;
    }

    public void clearRecentProjects() {
        recentProjects.clear();
    }

    public void addRecentProject(String project) {
        // Removing first keeps each path only once and moves a reopened path to the front: [a, b,
        // c] plus b gives [b, a, c].
        recentProjects.remove(project);
        recentProjects.addFirst(project);
        if (recentProjects.size() > MAX_RECENT_PROJECTS) {
            recentProjects.removeLast();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void save() throws IOException, JDOMException {
        Element rootElement = new Element(getRootElementName());
        Document document = new Document(rootElement);
        setAttribute(rootElement, VERSION_ELEMENT, getVersion());
        writeState(rootElement);
        // Only the file write runs under the lock; the document is built from the current state
        // beforehand.
        withDirectoryLock((ThrowingSupplier<Object>) () -> {
            XmlUtil.write(document, configFile);
            return null;
        });
    }

    protected abstract String getRootElementName();
    protected abstract String getVersion();
    protected abstract BaseLauncher getApplication();
    protected abstract LicenseStore createStore();

    protected abstract String getConfigDirName();

    protected ConfigSettings createSettings() {
        return new ConfigSettings();
    }

    protected void load(boolean initial) throws IOException, JDOMException {
        Document document = readDocument(initial);
        readState(document.getRootElement());
        resetSequence();
    }

    @NotNull
    private Document readDocument(boolean createMode) throws IOException, JDOMException {
        // In create mode the template is read without the directory lock; otherwise the user's
        // config file is read under it.
        if (createMode) {
            return readConfigFile(templateFile);
        } else {
            return withDirectoryLock(() -> readConfigFile(configFile));
        }
    }

    private <T extends Object> T withDirectoryLock(ThrowingSupplier<T> callable) throws IOException, JDOMException {
        File configDir = configFile.getParentFile();
        try {
            // When the directory is not writable, the callable runs directly, without
            // DirectoryLock.
            if (!Files.isWritable(configDir.toPath())) {
                return callable.get();
            }
            return DirectoryLock.runLocked(configDir, "Waiting for config directory lock ...", null, callable);
        } catch (IOException | JDOMException e) {
            // IO and XML errors pass through unchanged; any other Throwable from the lock or the
            // callable is wrapped in a RuntimeException.
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads an older config from the named user directory on top of the current state. A missing
     * directory or file, or a read failure, returns false before any state is replaced.
     */
    protected boolean loadFrom(String fromDirName) {
        File fromDir = Version.resolveUserDir(fromDirName);
        if (!fromDir.exists()) {
            return false;
        }
        File fromFile = new File(fromDir, CONFIG_FILE_NAME);
        if (!fromFile.exists()) {
            return false;
        }
        try {
            Document document = readConfigFile(fromFile);
            readState(document.getRootElement());
            resetSequence();
            return true;
        } catch (IOException | JDOMException ignored) {
            return false;
        }
    }

    @NotNull
    private Document readConfigFile(File file) throws IOException, JDOMException {
        try {
            return XmlUtil.read(file);
        } catch (Exception e) {
            e.printStackTrace();
            // The identity check limits recovery to the live config file; any other file, the
            // template included, fails with an IOException.
            if (file == configFile) {
                // In IDE mode the user is told, the corrupt file is copied to a backup (a failed
                // copy is only logged), deleted, and the template is read in its place. Outside
                // IDE mode the process exits with status 1.
                if (getApplication().isIdeMode()) {
                    Dialogs.showInfoDialog(null, "Config file cannot be read", "The config file " + configFile.getPath() + "\nis corrupted. It will be backed up in the same directory\nand a new config file will be created.", 0);
                    try {
                        ExcludeMatcher.copyFile(configFile, findBackupFile(configFile));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                } else {
                    System.err.println("The config file " + configFile.getPath() + " is corrupted.");
                    System.err.println("Please start the GUI to generate a new config file.");
                    System.exit(1);
                    return null;
                }
                configFile.delete();
                return readConfigFile(templateFile);
            } else {
                throw new IOException("Could not read config template file.");
            }
        }
    }

    private File findBackupFile(File oldConfigFile) {
        File configDir = oldConfigFile.getParentFile();
        int counter = 0;
        while (true) {
            // Tries config.xml.backup, then config.xml.backup.1, .2 and so on, and returns the
            // first name not yet taken.
            File file = new File(configDir, oldConfigFile.getName() + ".backup" + (counter > 0 ? "." + counter : ""));
            counter++;
            if (!file.exists()) {
                return file;
            }
        }
    }

    protected void writeState(Element rootElement) {
        store.write(rootElement);
        settings.write(rootElement);
        writeRecentProjects(rootElement);
    }

    protected void readState(Element rootElement) {
        store.read(rootElement);
        settings.read(rootElement);
        readRecentProjects(rootElement);
    }

    /**
     * Chooses configFile from the test.configFile system property if set. Otherwise it uses a
     * writable config.xml already in the application's config directory, and failing that
     * config.xml in the per-user directory. templateFile is set only when the property is absent.
     */
    private void initFiles() {
        File installDir = getApplication().getConfigDir();
        String configFilePath = System.getProperty(CONFIG_FILE_PROPERTY);
        if (configFilePath != null) {
            configFile = new File(configFilePath);
        } else {

            File configDir = new File(UserDirs.getConfigDir(), getConfigDirName());
            if (!configDir.exists()) {
                // If the per-user directory cannot be created, the application's config directory
                // is used instead.
                if (!configDir.mkdirs()) {
                    configDir = installDir;
                }
            }

            File localConfigFile = new File(installDir, CONFIG_FILE_NAME);
            if (localConfigFile.exists() && localConfigFile.canWrite()) {
                configFile = localConfigFile;
            } else {
                configFile = new File(configDir, CONFIG_FILE_NAME);
            }

            templateFile = new File(installDir, TEMPLATE_FILE_NAME);
        }
    }

    private void writeRecentProjects(Element rootElement) {
        Element recentProjectsElement = new Element(RECENT_PROJECTS_ELEMENT);
        for (String recentProject : recentProjects) {
            Element fileElement = new Element(FILE_ELEMENT);
            setAttribute(fileElement, NAME_ATTRIBUTE, recentProject);
            recentProjectsElement.addContent(fileElement);
        }
        addChild(recentProjectsElement, rootElement);
    }

    private void readRecentProjects(Element rootElement) {
        // Clears first, so a root without a recentProjects element yields an empty list. Blank or
        // missing name attributes are skipped, and file order is kept.
        recentProjects.clear();

        Element recentProjectsElement = rootElement.getChild(RECENT_PROJECTS_ELEMENT);
        if (recentProjectsElement != null) {
            List children = recentProjectsElement.getChildren(FILE_ELEMENT);
            for (Object child : children) {
                Element fileElement = (Element) child;
                String name = fileElement.getAttributeValue(NAME_ATTRIBUTE);
                if (name != null && !name.trim().isEmpty()) {
                    recentProjects.addLast(name);
                }
            }
        }
    }
}
