package com.install4j.runtime.installer.platform.win32;

import java.io.File;
import java.io.IOException;

/**
 * Folder information on Windows.
 */
public class FolderInfo {

    /**
     * The 8.3 short name of a path, read with "cmd /c for %I in (path) do @echo %~sI". The path
     * is returned unchanged where that is not possible.
     */
    public static String getShortPathName(String path) {
        if (!new File(path).exists() || !System.getProperty("os.name", "").startsWith("Windows")) {
            return path;
        }
        try {
            Process process = new ProcessBuilder("cmd", "/c", "for %I in (\"" + path + "\") do @echo %~sI").redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes()).trim();
            return process.waitFor() == 0 && !output.isEmpty() ? output : path;
        } catch (IOException e) {
            return path;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return path;
        }
    }
}
