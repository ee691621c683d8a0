/*
 * An icon with a variant image and a highlight flag, plus static helpers that find a sibling
 * resource by inserting a suffix before the file extension.
 */
package com.welneria.internal.gui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nullable;

public interface VariantIcon extends ResourceIcon, Icon {

    ImageIcon getVariantImage();

    boolean isHighlighted();

    @Nullable
    static URL urlWithSuffix(String fileName, String suffix, ResourceIcon.ImageUrlResolver loader) {
        String filename = fileNameWithSuffix(fileName, suffix);
        if (filename != null) {
            URL url = loader.getImageUrl(filename);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Nullable
    static String fileNameWithSuffix(String fileName, String suffix) {
        // Example: "save.png" with "_dark" gives "save_dark.png", and "a.b.png" splits at its last
        // dot. A name without a dot gives null, and urlWithSuffix then returns null without
        // calling the loader.
        int index = fileName.toLowerCase().lastIndexOf('.');
        if (index > -1) {
            return fileName.substring(0, index) + suffix + fileName.substring(index);
        }
        return null;
    }

}
