package com.install4j.compiler.build;

/**
 * Unix modes the media compilers give the entries they add themselves.
 */
public class CompilerConstants {
    public static final int FILE_MODE = 0644;
    public static final int DIRECTORY_MODE = 0755;
    public static final int RESOURCE_MODE = 0644;
    /**
     * Mode of the files the disk image layout adds to the image root (.DS_Store, background
     * image, the Applications link).
     */
    public static final int DMG_ROOT = 0644;
}
