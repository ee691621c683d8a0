package com.welneria.internal.gui.recent;

import java.util.List;
import java.util.Map;

/**
 * Keeps the list of recently opened files and opens one of them again.
 */
public interface RecentFilesHandler {
    List<String> getRecentFiles();

    void clearRecentFiles();

    void openRecentFile(String path, Map<String, String> parameters);

    Map<String, String> getRecentFileParameters(String path);
}
