package com.install4j.api.beaninfo;

import javax.swing.JFileChooser;

/**
 * What a file property can select; the value is the matching JFileChooser mode.
 */
public enum FileSelectionMode {
    FILES_ONLY(JFileChooser.FILES_ONLY), DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY), FILES_AND_DIRECTORIES(JFileChooser.FILES_AND_DIRECTORIES);

    private final int jFileChooserMode;

    FileSelectionMode(int jFileChooserMode) {
        this.jFileChooserMode = jFileChooserMode;
    }

    public int getJFileChooserMode() {
        return jFileChooserMode;
    }
}
