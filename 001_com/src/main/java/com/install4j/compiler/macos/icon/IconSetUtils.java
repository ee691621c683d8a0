/*
 * Builds icns files from images and reads back their largest image size. Each image's shorter side
 * is rounded down to a supported pixel size, and the image is scaled and PNG-encoded. The result
 * is keyed by icon type in a sorted map. The entries are first written to a buffer, so the file
 * header can carry the total length. getMaxIconHeight goes through IconReader and reports the
 * largest pixel size among the image entries.
 */
package com.install4j.compiler.macos.icon;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes macOS icon files (icns) from image files and reads their sizes. Each image is stored as
 * PNG data under the type of its pixel size; images whose name ends with "@2x" take the double
 * resolution types. Images of other sizes are scaled to the largest icon size they cover.
 */
public class IconSetUtils {

    /**
     * Ordered from largest to smallest, so fitSize returns the first size that fits.
     */
    private static final int[] PIXEL_SIZES = {1024, 512, 256, 128, 64, 32, 16};

    public static void writeIcns(File icnsFile, List<File> imageFiles) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        for (File imageFile : imageFiles) {
            BufferedImage image = ImageIO.read(imageFile);
            if (image == null) {
                throw new IOException("Cannot read image " + imageFile);
            }
            int pixelSize = fitSize(Math.min(image.getWidth(), image.getHeight()));
            if (pixelSize == 0) {
                throw new IOException("Image " + imageFile + " is smaller than 16x16 pixels");
            }
            String type = getType(pixelSize, isRetina(imageFile));
            // Two images mapping to the same type keep only the later one.
            entries.put(type, toPng(image, pixelSize));
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        // The TreeMap writes entries in alphabetical order of type, not in input order.
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            out.write(entry.getKey().getBytes(StandardCharsets.US_ASCII));
            // The entry length counts its eight-byte header of type and length.
            out.writeInt(entry.getValue().length + 8);
            out.write(entry.getValue());
        }
        out.flush();

        try (DataOutputStream fileOut = new DataOutputStream(new FileOutputStream(icnsFile))) {
            fileOut.write(IconReader.ICNS_MAGIC.getBytes(StandardCharsets.US_ASCII));
            // The file length adds the eight-byte file header to all entry bytes.
            fileOut.writeInt(data.size() + 8);
            data.writeTo(fileOut);
        }
    }

    public static int getMaxIconHeight(File icnsFile) throws IOException {
        int max = 0;
        for (IconReader.IconEntry entry : IconReader.read(icnsFile)) {
            // An ic10 entry, size 512 and retina, counts as 1024. A file without image entries
            // gives 0.
            max = Math.max(max, entry.getPixelSize());
        }
        return max;
    }

    private static boolean isRetina(File imageFile) {
        String name = imageFile.getName();
        int dot = name.lastIndexOf('.');
        return (dot > -1 ? name.substring(0, dot) : name).endsWith("@2x");
    }

    /**
     * A side of 300 gives 256, and a side of 10 gives 0, which the caller rejects.
     */
    private static int fitSize(int size) {
        for (int pixelSize : PIXEL_SIZES) {
            if (size >= pixelSize) {
                return pixelSize;
            }
        }
        return 0;
    }

    private static String getType(int pixelSize, boolean retina) {
        // Sizes 16 and 128 map to one type regardless of the retina flag. Only 1024 reaches the
        // default.
        return switch (pixelSize) {
            case 16 -> "icp4";
            case 32 -> retina ? "ic11" : "icp5";
            case 64 -> retina ? "ic12" : "icp6";
            case 128 -> "ic07";
            case 256 -> retina ? "ic13" : "ic08";
            case 512 -> retina ? "ic14" : "ic09";
            default -> "ic10";
        };
    }

    private static byte[] toPng(BufferedImage image, int pixelSize) throws IOException {
        BufferedImage scaled = image;
        // Non-square images are stretched into a square. A 300x200 image fits 128 and is drawn at
        // 128x128.
        if (image.getWidth() != pixelSize || image.getHeight() != pixelSize) {
            scaled = new BufferedImage(pixelSize, pixelSize, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(image, 0, 0, pixelSize, pixelSize, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }
}
