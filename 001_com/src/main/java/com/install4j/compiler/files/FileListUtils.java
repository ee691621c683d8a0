/*
 * Resolves configured file lists against a config's root, orders them as IconFileRow sorts them
 * and returns canonical files; getLastFile returns the last of a launcher's icon image files in
 * that order, or null when there are none.
 */
package com.install4j.compiler.files;

import com.melmedor.config.RootedConfig;
import com.melmedor.launcher.PathUtils;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.iconsettings.IconFileRow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListUtils {
    private FileListUtils() {
    }

    /**
     * The raw list goes straight to normalizeFiles, so an element that is not a File fails with a
     * ClassCastException during iteration.
     */
    public static List<File> resolveFileList(List fileList, RootedConfig config) throws IOException {
        return normalizeFiles(fileList, config);
    }

    public static List<File> normalizeFiles(List<File> _imageFiles, RootedConfig config) throws IOException {
        List<IconFileRow> imageFileRows = new ArrayList<>(_imageFiles.size());
        for (File imageFile : _imageFiles) {
            // Variables are resolved by the root's path resolver first, then the path is made
            // absolute against the config.
            String absolutePath = PathUtils.resolveFile(config.getRoot().getPathResolver().resolve(imageFile.getPath()), config).getPath();
            imageFileRows.add(new IconFileRow(absolutePath, null, config));
        }
        // Order follows IconFileRow's own comparison, not the configured order.
        Collections.sort(imageFileRows);
        List<File> result = new ArrayList<>(_imageFiles.size());
        for (IconFileRow imageFileRow : imageFileRows) {
            result.add(new File(imageFileRow.getName()).getCanonicalFile());
        }
        return result;
    }

    public static File getLastFile(LauncherConfig launcher) throws IOException {
        List<File> files = normalizeFiles(launcher.getIconImageFiles(), launcher);
        if (!files.isEmpty()) {
            // Last in sorted order, which need not be the last file configured.
            return files.getLast();
        } else {
            return null;
        }
    }
}
