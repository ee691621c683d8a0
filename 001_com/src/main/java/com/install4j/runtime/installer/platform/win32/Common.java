package com.install4j.runtime.installer.platform.win32;

/**
 * File names of the native helper libraries that installers load, by index.
 */
public class Common {
    public static String getWinLibraryFilename(int index) {
        return "i4jinst_" + index + ".dll";
    }

    public static String getMacLibraryFilename(int index) {
        return "libi4jinst_" + index + ".dylib";
    }
}
