/*
 * Lets an icon export itself to HTML. export writes an image tag, with the icon's size, for a PNG
 * in targetDir. writeImageFile renders that PNG only when StringEscaper reports the name as not
 * yet written, so icons that share a getFileBaseName share one file.
 */
package com.welneria.internal.gui;

import com.welneria.internal.export.Exportable;
import com.welneria.internal.html.StringEscaper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Icon;

public abstract class IconExporter implements Exportable, Icon {

    @Override
    public void export(PrintWriter writer, File targetDir) {
        StringEscaper.writeImageTag(writer, writeImageFile(targetDir), getIconWidth(), getIconHeight(), true);
    }

    public String writeImageFile(File targetDir) {
        String imageName = getFileBaseName() + ".png";
        if (!StringEscaper.isImageWritten(imageName, targetDir)) {
            StringEscaper.writeImage(renderImage(), imageName, targetDir);
        }
        return imageName;
    }

    protected abstract String getFileBaseName();

    private BufferedImage renderImage() {
        // TYPE_INT_RGB has no alpha channel, and the icon is painted without a component.
        BufferedImage buffer = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_RGB);
        paintIcon(null, buffer.getGraphics(), 0, 0);
        return buffer;
    }

}
