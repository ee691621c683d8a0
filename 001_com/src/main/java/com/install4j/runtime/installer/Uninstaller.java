package com.install4j.runtime.installer;

/**
 * Entry point of the installer runtime that runs on the user's machine. The runtime is not part
 * of this build; the compiler only uses the class name to assemble the runtime files of a media
 * file.
 */
public class Uninstaller {
}
