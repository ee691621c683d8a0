package com.install4j.compiler.macos;

/**
 * What an app bundle is built for: the installer (or uninstaller) of a media file, whose launcher
 * and localizations are the installer's, or a launcher of the project.
 */
public enum MacBundleKind {
    INSTALLER, LAUNCHER
}
