package com.welneria.internal.html;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.ResourceIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.tree.TreePath;


/**
 * Escapes text for HTML (&amp;, &lt;, &gt; and &quot;) and writes the images of HTML reports:
 * icons are exported as files into the report directory (each name once per directory) and
 * referenced with img tags.
 */
public class StringEscaper {
    /**
     * Client property of a component: the names of the HTML tags its text may contain.
     */
    public static final String ALLOWED_TAGS_KEY = "html.allowedTags";

    public static String escape(String s) {
        return escapeHtml(s);
    }

    /**
     * Escapes &amp;, &lt; and &gt;; line breaks become br tags if lineBreaks is set, double quotes
     * become &amp;quot; if quotes is set.
     */
    public static String escape(String s, boolean lineBreaks, boolean quotes) {
        if (s == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> result.append("&amp;");
                case '<' -> result.append("&lt;");
                case '>' -> result.append("&gt;");
                case '"' -> result.append(quotes ? "&quot;" : "\"");
                case '\n' -> result.append(lineBreaks ? "<br>" : "\n");
                default -> result.append(c);
            }
        }
        return result.toString();
    }

    public static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> result.append("&amp;");
                case '<' -> result.append("&lt;");
                case '>' -> result.append("&gt;");
                case '"' -> result.append("&quot;");
                default -> result.append(c);
            }
        }
        return result.toString();
    }

    private static final int TREE_ICON_SIZE = 16;
    private static final Map<File, Set<String>> writtenImages = new HashMap<>();

    public static synchronized boolean isImageWritten(String name, File dir) {
        return writtenImages.getOrDefault(dir.getAbsoluteFile(), Set.of()).contains(name);
    }

    private static synchronized void markWritten(String name, File dir) {
        writtenImages.computeIfAbsent(dir.getAbsoluteFile(), d -> new HashSet<>()).add(name);
    }

    public static void writeImage(BufferedImage image, String name, File dir) {
        try {
            dir.mkdirs();
            ImageIO.write(image, "png", new File(dir, name));
            markWritten(name, dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedImage render(Icon icon) {
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    /**
     * Writes icon as a PNG named after its resource (or after the icon object) and returns the
     * file name.
     */
    public static String exportIcon(Icon icon, File dir) {
        String base = "icon" + Integer.toHexString(System.identityHashCode(icon));
        if (icon instanceof ResourceIcon resourceIcon && resourceIcon.getUrl() != null) {
            String path = resourceIcon.getUrl().getPath();
            base = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "") + "_" + icon.getIconWidth();
        }
        String name = base + ".png";
        if (!isImageWritten(name, dir)) {
            writeImage(render(icon), name, dir);
        }
        return name;
    }

    /**
     * A one-pixel image of color, stretched by the img tag.
     */
    public static String exportColorImage(Color color, File dir) {
        String name = "color_" + Integer.toHexString(color.getRGB()) + ".png";
        if (!isImageWritten(name, dir)) {
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, color.getRGB());
            writeImage(image, name, dir);
        }
        return name;
    }

    /**
     * Copies the icon resource name as it is into dir.
     */
    public static void exportResourceIcon(String name, File dir) {
        if (isImageWritten(name, dir)) {
            return;
        }
        dir.mkdirs();
        try (InputStream in = Icons.load(name).getUrl().openStream()) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            markWritten(name, dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The icon resource name drawn through filter, as a PNG under the same name.
     */
    public static void exportFilteredIcon(String name, File dir, FlatSVGIcon.ColorFilter filter) {
        if (!isImageWritten(name, dir)) {
            FlatSVGIcon icon = Icons.load(name, TREE_ICON_SIZE).derive(TREE_ICON_SIZE, TREE_ICON_SIZE);
            icon.setColorFilter(filter);
            writeImage(render(icon), name, dir);
        }
    }

    /**
     * The connector images of tree listings: tree_branch.png (a child with siblings below),
     * tree_last.png (the last child) and tree_empty.png (indent).
     */
    public static void exportTreeIcons(File dir) {
        int half = TREE_ICON_SIZE / 2;
        for (String name : new String[]{"tree_branch.png", "tree_last.png", "tree_empty.png"}) {
            if (isImageWritten(name, dir)) {
                continue;
            }
            BufferedImage image = new BufferedImage(TREE_ICON_SIZE, TREE_ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.GRAY);
            g.setStroke(new BasicStroke(1));
            if (!name.equals("tree_empty.png")) {
                g.drawLine(half, 0, half, name.equals("tree_branch.png") ? TREE_ICON_SIZE : half);
                g.drawLine(half, half, TREE_ICON_SIZE, half);
            }
            g.dispose();
            writeImage(image, name, dir);
        }
    }

    /**
     * An img tag for file; space adds a non-breaking space after it.
     */
    public static void writeImage(PrintWriter writer, String file, int width, int height, boolean space) {
        writeImageAligned(writer, file, width, height, space, null);
    }

    public static void writeImageTag(PrintWriter writer, String file, int width, int height, boolean space) {
        writeImage(writer, file, width, height, space);
    }

    public static void writeImageAligned(PrintWriter writer, String file, int width, int height, boolean space, String align) {
        writer.print("<img src=\"" + escape(file) + "\" width=\"" + width + "\" height=\"" + height + "\" border=\"0\"" + (align != null ? " align=\"" + align + "\"" : "") + ">");
        if (space) {
            writer.print("&nbsp;");
        }
    }

    /**
     * The label's icon (exported into dir) and its text.
     */
    public static void writeLabel(PrintWriter writer, JLabel label, File dir) {
        Icon icon = label.getIcon();
        if (icon != null) {
            writeImage(writer, exportIcon(icon, dir), icon.getIconWidth(), icon.getIconHeight(), true);
        }
        writeLabelText(label, writer);
    }

    /**
     * The label's text; HTML text is written as it is, plain text escaped.
     */
    public static void writeLabelText(JLabel label, PrintWriter writer) {
        String text = label.getText() == null ? "" : label.getText();
        writer.print(text.regionMatches(true, 0, "<html>", 0, 6) ? text.substring(6).replaceFirst("(?i)</html>\\s*$", "") : escape(text));
    }

    public static void writeRendererText(JLabel renderer, PrintWriter writer) {
        writeLabelText(renderer, writer);
    }

    /**
     * One empty indent image per ancestor level of path below the root.
     */
    public static void writeTreeIndent(PrintWriter writer, TreePath path) {
        for (int i = 2; i < path.getPathCount(); i++) {
            writeImage(writer, "tree_empty.png", TREE_ICON_SIZE, TREE_ICON_SIZE, false);
        }
    }

    /**
     * The connector in front of a tree node (see exportTreeIcons); without lines an indent.
     */
    public static void writeTreeConnector(PrintWriter writer, boolean leaf, boolean hasNextSibling, boolean lines) {
        String image = !lines ? "tree_empty.png" : hasNextSibling ? "tree_branch.png" : "tree_last.png";
        writeImage(writer, image, TREE_ICON_SIZE, TREE_ICON_SIZE, false);
    }
}
