/*
 * Holds one configured path string and turns it into a concrete file name. It is written as a
 * child element named by the constructor argument, with the path under "location". resolve(String)
 * picks a base directory and hands a DirectoryFileMatcher to resolve(FileMatcher), which expands a
 * single '*' in the file name against that directory's entries; getFile builds on resolve(".").
 * Subclasses can reshape the stored value on the way in and out through fromExternal and
 * toExternal, and add their own content through readExtra and writeExtra.
 */
package com.melmedor.b.settings;

import com.welneria.internal.util.StringUtils;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.PathUtils;

import java.io.File;
import java.io.IOException;

import org.jdom2.Element;

public class FileLocation extends RootedConfig implements Cloneable {

    public static final String LOCATION_ELEMENT = "location";
    private static final String EMPTY_VALUE = "";
    /**
     * Empty until set or read; equals, hashCode and write all depend on this one value.
     */
    private String location = EMPTY_VALUE;

    /**
     * Name of the element that write creates; read does not look this element up, so callers pass
     * it to read directly.
     */
    private String elementName;

    public FileLocation(TransformableConfig config, String elementName) {
        super(config);
        this.elementName = elementName;
    }

    /**
     * The flag is passed on to resolvePath together with the raw stored value.
     */
    public String getLocation(boolean makeAbsolute) {
        return resolvePath(location, makeAbsolute);
    }

    public File getFile() {
        // Expands the location against the current directory, then resolves the result against the
        // root.
        File file = PathUtils.resolveFile(resolve("."), getRoot());
        try {
            // A canonical path folds "." and ".." segments; if that fails, the stack trace is
            // printed and the uncanonicalized file is returned.
            return file.getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }

    public String resolve(String relativeTo) {
        File file = new File(relativeTo);
        // Absolute paths, and any path when there is no root, are used as they are; otherwise the
        // directory is resolved relative to this config.
        if (!file.isAbsolute() && getRoot() != null)
            file = PathUtils.resolveFile(relativeTo, this);

        return resolve(new DirectoryFileMatcher(file));
    }

    // A single '*' in the file name is replaced by the shortest matching entry.
    public String resolve(FileMatcher fileMatcher) {
        // Example: "lib/app-*.jar" with entries "app-1.0.jar" and "app-1.0.10.jar" splits into
        // "app-" and ".jar", keeps the shorter entry and returns "lib", a separator and
        // "app-1.0.jar".
        String fileName = getLocation(true);
        String baseName = new File(fileName).getName();
        // Names with zero stars or with several stars take the else branch and are kept literally.
        if (StringUtils.countOccurrences('*', baseName) == 1) {
            int starIdx = baseName.indexOf('*');
            String startsWith = baseName.substring(0, starIdx);
            String endsWith = baseName.substring(starIdx + 1);
            String parentDir = new File(fileName).getParent();

            String[] list = fileMatcher.list(parentDir, startsWith, endsWith);
            // With no match, or a null listing, the pattern itself is returned unchanged.
            if (list != null && list.length > 0) {
                String shortest = shortest(list);
                // A bare name with no directory part has a null parent, so no separator is
                // prepended.
                if (parentDir == null)
                    fileName = shortest;
                else
                    fileName = parentDir + File.separator + shortest;
            }
        } else {
            // Remove a trailing separator.
            if (fileName.endsWith(File.separator)) {
                // Only one trailing separator is removed, so a name ending in two separators keeps
                // one.
                fileName = fileName.substring(0, fileName.length() - 1);
            }
        }

        return fileName;
    }

    /**
     * Callers must pass a non-empty array; when lengths are equal the earlier entry wins because
     * the comparison is strict.
     */
    private static String shortest(String[] array) {
        String shortest = array[0];
        for(int i = 1; i < array.length; i++) {
            String next = array[i];
            if (next.length() < shortest.length())
                shortest = next;
        }

        return shortest;
    }

    public void setLocation(String newLocation) {
        // The field still holds the old value while listeners are notified.
        fire(LOCATION_ELEMENT, location, newLocation);

        this.location = newLocation;
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    public final void write(Element element) {
        // The location value goes inside a new element named elementName, which is then attached
        // to the given parent.
        Element locationElem = new Element(elementName);

        // The empty string is passed as the default for the location value.
        writePathNonDefault(locationElem, LOCATION_ELEMENT, toExternal(location, locationElem), EMPTY_VALUE);
        writeExtra(locationElem);

        addChild(locationElem, element);
    }

    /**
     * Identity here; subclasses may rewrite the value before it is stored, and locationElem lets
     * them add related content.
     */
    protected String toExternal(String value, Element locationElem) {
        return value;
    }

    @Override
    public final void read(Element element) {
        // The current location is the fallback when the element has no location value, and
        // whatever is read then passes through fromExternal.
        location = fromExternal(readPath(element, LOCATION_ELEMENT, location), element);
        readExtra(element);
    }

    protected String fromExternal(String value, Element element) {
        return value;
    }

    protected void writeExtra(Element locationElem) {

    }

    protected void readExtra(Element element) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Only location takes part; elementName and the root are ignored, which matches hashCode.
        FileLocation that = (FileLocation) o;

        return location.equals(that.location);

    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public Object clone() {
        try {
            // Callers receive null rather than an exception when cloning is refused.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +  "{" +
                "location='" + location + '\'' +
                '}';
    }

    /**
     * Plain file name without its directory; a hook that subclasses may override.
     */
    public String nameOf(File file) {
        return file.getName();
    }

    /**
     * Lists a real directory on disk; the file passed in is used directly for bare names and as
     * the base for relative parents.
     */
    public static class DirectoryFileMatcher implements FileMatcher {
        private final File file;

        public DirectoryFileMatcher(File file) {
            this.file = file;
        }

        @Override
        public String[] list(String parentDir, String startsWith, String endsWith) {
            final File dir;
            // A null parent means the pattern had no directory part, so the base directory itself
            // is listed.
            if (parentDir == null) {
                dir = file;
            } else if (new File(parentDir).isAbsolute()) {
                dir = new File(parentDir);
            } else {
                dir = new File(file, parentDir);
            }

            // File.list returns null when dir is not a readable directory, and resolve treats that
            // as no match.
            return dir.list((file1, name) -> name.startsWith(startsWith) && name.endsWith(endsWith));
        }
    }

    /**
     * Lets resolve search something other than the file system; implementations return the
     * matching entry names, or null or an empty array for none.
     */
    public interface FileMatcher {
        String[] list(String parentDir, String startsWith, String endsWith);
    }
}
