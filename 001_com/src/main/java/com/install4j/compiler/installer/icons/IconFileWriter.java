/*
 * Writes a Windows .ico container: a 6-byte header, one 16-byte directory entry per image, then
 * each image's PNG bytes back to back, with all integers little-endian through writeShort and
 * writeInt.
 */
package com.install4j.compiler.installer.icons;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes a Windows icon file (.ico) from image files, one icon image per file, each stored as PNG
 * data. Images are ordered as given; 256 pixels and more are written with the size 0 that ICO
 * uses for 256.
 */
public class IconFileWriter {
    private IconFileWriter() {
    }

    public static void write(File icoFile, List<File> imageFiles) throws IOException {
        List<BufferedImage> images = new ArrayList<>();
        List<byte[]> pngData = new ArrayList<>();
        // All images are read and PNG-encoded before the .ico is opened, so an unreadable image
        // throws before the output file is created or truncated.
        for (File imageFile : imageFiles) {
            BufferedImage image = ImageIO.read(imageFile);
            if (image == null) {
                throw new IOException("Cannot read image " + imageFile);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            images.add(image);
            pngData.add(out.toByteArray());
        }
        try (OutputStream fileOut = new FileOutputStream(icoFile)) {
            DataOutputStream out = new DataOutputStream(fileOut);
            // Header: reserved 0, type 1 for an icon, then the image count; an empty list gives a
            // header with count 0 and nothing after it.
            writeShort(out, 0);
            writeShort(out, 1);
            writeShort(out, images.size());
            // The first image's data starts after the header and all directory entries, e.g. 3
            // images give 6 + 48 = 54; each entry then moves it on by its PNG length.
            int offset = 6 + 16 * images.size();
            for (int i = 0; i < images.size(); i++) {
                BufferedImage image = images.get(i);
                out.writeByte(image.getWidth() >= 256 ? 0 : image.getWidth());
                out.writeByte(image.getHeight() >= 256 ? 0 : image.getHeight());
                // Colour count 0 (no palette) and a reserved byte, then 1 plane and 32 bits per
                // pixel.
                out.writeByte(0);
                out.writeByte(0);
                writeShort(out, 1);
                writeShort(out, 32);
                writeInt(out, pngData.get(i).length);
                writeInt(out, offset);
                offset += pngData.get(i).length;
            }
            for (byte[] data : pngData) {
                out.write(data);
            }
            out.flush();
        }
    }

    /**
     * DataOutputStream writes big-endian, so the low byte is written first by hand: 0x0102 becomes
     * 02 01.
     */
    private static void writeShort(DataOutputStream out, int value) throws IOException {
        out.writeByte(value & 0xff);
        out.writeByte((value >> 8) & 0xff);
    }

    private static void writeInt(DataOutputStream out, int value) throws IOException {
        writeShort(out, value & 0xffff);
        writeShort(out, (value >> 16) & 0xffff);
    }
}
