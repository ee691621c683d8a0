/*
 * Writes an HTML report of a project's configuration, and offers static helpers that write HTML
 * pieces (sections, tables, lists, trees, key/value pairs, checkboxes) into a PrintWriter. The
 * instance method export first calls chooseFile, which sets the static outputDir. It then writes
 * the header, hands the body to project.writeTo with the frame and a ProjectSetting, writes the
 * footer, and passes the file URL to Util.showUrl. Every helper that exports an icon writes the
 * image file into outputDir and refers to it from the HTML. So these helpers depend on outputDir
 * being set first, and the report file lives in that same directory.
 */
package com.install4j.ui;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.html.HtmlFileFilter;
import com.welneria.internal.gui.CompositeIcon;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.IconColor;
import com.welneria.internal.gui.ResourceIcon;
import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectConfig;
import com.melmedor.settings.general.DirectorySettings;
import com.install4j.config.variables.Variable;
import com.install4j.concepts.IconPage;
import com.install4j.runtime.filechooser.FileAccessMode;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.runtime.filechooser.FileChooserQuestion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HtmlReport{
    /**
     * The "simple" class is styled by the CSS that writeHeader emits; writeTableModel writes the
     * same opening tag followed by a newline and closes with TABLE_CLOSE.
     */
    public static final String TABLE_OPEN = "<table class=\"simple\">";
    public static final String TABLE_CLOSE = "</table>";

    public static final String OL_OPEN = "<ol>\n";
    public static final String OL_CLOSE = "</ol>\n";

    public static final String UL_OPEN = "<ul>\n";
    public static final String UL_CLOSE = "</ul>\n";

    public static final String LI_OPEN = "<li>";
    public static final String LI_CLOSE = "</li>";

    /**
     * Each filter maps Icon2.TEMPLATE_COLOR in the checkbox SVGs to the light colour of its
     * IconColor, so exported checkboxes always use the light variant.
     */
    private static final FlatSVGIcon.ColorFilter checkedFilter = createColorFilter(IconColor.CHECKED.getLightColor());
    private static final FlatSVGIcon.ColorFilter uncheckedFilter = createColorFilter(IconColor.UNCHECKED.getLightColor());

    /**
     * Builds a one-entry filter that replaces only the template colour and leaves every other
     * colour in the SVG unchanged.
     */
    private static FlatSVGIcon.ColorFilter createColorFilter(Color color) {
        FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter();
        colorFilter.add(Icon2.TEMPLATE_COLOR, color);
        return colorFilter;
    }

    /**
     * Shared by all instances and all static helpers. chooseFile fills it from the global report
     * directory, or later from the parent of the chosen file. Exported icons are written here.
     */
    private static File outputDir;

    /**
     * Only a ResourceIcon can be exported. Any other Icon type yields null, and callers pass that
     * null straight on to the image writers.
     */
    @Nullable
    public static String iconHtml(Icon icon) {
        if (icon instanceof ResourceIcon) {
            return StringEscaper.exportIcon((ResourceIcon) icon, outputDir);
        } else {
            return null;
        }
    }

    public static String listItem(String content) {
        return LI_OPEN + content + "<p>";
    }

    /**
     * The page icon is exported at a fixed 32x32 and aligned to the middle of the text. The title
     * is written without escaping.
     */
    public static void writeHeading(PrintWriter writer, IconPage page) {
        writer.print("<h3>");
        String iconHtml = StringEscaper.exportIcon(page.getIcon(true), outputDir);
        StringEscaper.writeImageAligned(writer, iconHtml, 32, 32, true, "absmiddle");
        writer.print(page.getTitle());
        writer.print("</h3>\n");
    }

    public static void writeRule(PrintWriter ps) {
        ps.print("\n<hr size=\"1\"/><br />\n");
    }

    /**
     * Opens the outer table for the section layout. Callers then write writeSectionHeader or
     * writeSection, the content, and writeSectionEnd for each section, and finally call
     * writeTableClose.
     */
    public static void writeTableOpen(PrintWriter writer) {
        writer.print("\n<table border=\"0\" cellspacing=\"15\">");
    }

    public static void writeSection(PrintWriter writer, String title, Icon icon) {
        writeSectionHeader(writer, title, icon, null);
    }

    /**
     * Writes a header row that spans both columns, then opens a row with a 40-pixel empty indent
     * cell and a content cell, which writeSectionEnd closes. The title is escaped but customHtml
     * is inserted raw. A null title writes a non-breaking space so the row keeps its height, and
     * in that case the icon and customHtml are ignored.
     */
    public static void writeSectionHeader(PrintWriter writer, String title, Icon icon, String customHtml) {
        writer.print("\n<tr><td colspan=\"2\">");

        if (title != null) {
            writer.print("<h4>");

            if (icon != null) {
                String iconHtml = iconHtml(icon);
                StringEscaper.writeImageAligned(writer, iconHtml, icon.getIconWidth(), icon.getIconHeight(), true, "absmiddle");
            }

            writer.print(StringEscaper.escape(title));
            if (customHtml != null) {
                writer.print(customHtml);
            }

            writer.print("</h4>");
        } else {
            writer.print("&nbsp;");
        }

        writer.print("</td></tr>\n");

        writer.print("<tr><td width=\"40\">&nbsp;</td><td>\n");
    }

    public static void writeSectionEnd(PrintWriter writer) {
        writer.print("\n<br /></td></tr>\n");
    }

    public static void writeTableClose(PrintWriter writer) {
        writer.print("</table>\n");
    }

    /**
     * Opens a nested table with the icon in the left cell and the html in the right cell. It then
     * starts a second row with an empty left cell and an open right cell. Content written after
     * this call lands in that cell, and writeIconRowEnd closes it. Unlike writeSectionHeader, icon
     * must not be null here, because its size is read.
     */
    public static void writeIconRow(PrintWriter writer, String html, Icon icon) {
        writer.print("<table border=\"0\">");
        writer.println("<tr><td style=\"padding-top:5 padding-bottom:5\">");
        String iconHtml = iconHtml(icon);
        StringEscaper.writeImage(writer, iconHtml, icon.getIconWidth(), icon.getIconHeight(), false);
        writer.print("</td><td style=\"padding-top:5 padding-bottom:5\">");

        writer.print(html);

        writer.print("</tr>\n<tr><td>&nbsp;</td><td>");
    }

    public static void writeIconRowEnd(PrintWriter writer) {
        writer.print("</td></tr></table>");
    }

    public static void writeTable(PrintWriter writer, List<String[]> rows) {
        writeTable(writer, rows, true);
    }

    public static void writeTable(PrintWriter writer, List<String[]> rows, boolean bold) {
        // Because the passed array has exactly rows.size() slots, the list's own row arrays are
        // copied into it and replace the preallocated inner arrays. Only indexes 0 and 1 of each
        // row are ever read.
        writeTable(writer, rows.toArray(new String[rows.size()][2]), bold);
    }

    public static void writeTable(PrintWriter writer, String[][] rows) {
        writeTable(writer, rows, true);
    }

    /**
     * Neither cell is escaped, so callers must pass ready-made HTML. Example: row {"Name","App"}
     * with bold set gives "<b><nobr>Name</nobr>:</b>&nbsp;&nbsp;" in the first cell and "App" in
     * the second. A row shorter than two entries throws ArrayIndexOutOfBoundsException.
     */
    public static void writeTable(PrintWriter writer, String[][] rows, boolean bold) {
        writer.print("<table border=\"0\">\n");
        for (String[] row : rows) {
            writer.print("<tr valign=\"top\"><td>");
            if (bold) {
                writer.print("<b>");
            }
            writer.print("<nobr>");
            writer.print(row[0]);
            writer.print("</nobr>:");
            if (bold) {
                writer.print("</b>");
            }
            writer.print("&nbsp;&nbsp;</td><td>");
            writer.print(row[1]);
            writer.print("</td></tr>\n");
        }
        writer.print("</table>\n");
    }

    /**
     * Collects the entries into a string instead of a stream. When addLineBreaks is set, two line
     * breaks are appended after the last entry, or after "(no entries)".
     */
    public static <T extends JLabel & ListCellRenderer> String renderListToHtml(List objects, T mainRenderer, boolean addLineBreaks) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        writeListEntries(printWriter, objects, mainRenderer);
        if (addLineBreaks) {
            printWriter.print("<br /><br />");
        }
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * For each object, the shared renderer is configured through getListCellRendererComponent on a
     * throwaway JList, neither selected nor focused, with a running index. The icon and text are
     * then read back from the renderer itself, since T is a JLabel. A CompositeIcon is written
     * part by part, and parts that are not a ResourceIcon become a white image of the same size. A
     * plain icon that is not a ResourceIcon is left out, so only the text appears.
     */
    public static <T extends JLabel & ListCellRenderer> void writeListEntries(PrintWriter writer, List objects, T mainRenderer) {
        if (objects.isEmpty()) {
            writer.print("(no entries)");
        } else {
            JList jList = new JList();
            int pos = 0;
            for (Object object : objects) {
                writer.print("<nobr>");
                // The same renderer instance serves every entry, so each renderCell call
                // overwrites the state left by the previous entry.
                T entryRenderer = mainRenderer;
                renderCell(entryRenderer, jList, pos++, object);
                Icon icon = entryRenderer.getIcon();
                if (icon instanceof CompositeIcon) {
                    CompositeIcon compositeIcon = (CompositeIcon) icon;
                    for (Icon subIcon : compositeIcon.getIcons()) {
                        if (subIcon instanceof ResourceIcon) {
                            writeIconHtml(writer, (ResourceIcon) subIcon);
                        } else {
                            // placeholder image of the same size for icons that cannot be exported
                            StringEscaper.writeImage(writer, StringEscaper.exportColorImage(Color.WHITE, outputDir), subIcon.getIconWidth(), subIcon.getIconHeight(), true);
                        }
                    }
                } else if (icon instanceof ResourceIcon) {
                    writeIconHtml(writer, (ResourceIcon) icon);
                }
                StringEscaper.writeLabelText(entryRenderer, writer);
                writer.print("</nobr><br />");
            }
        }
    }


    /**
     * The returned component is discarded; the caller relies on the renderer configuring itself.
     */
    private static <T extends JLabel & ListCellRenderer> void renderCell(T entryRenderer, JList jList, int pos, Object o) {
        entryRenderer.getListCellRendererComponent(jList, o, pos, false, false);
    }

    private static void writeIconHtml(PrintWriter writer, ResourceIcon subIcon) {
        if(subIcon != null) {
            String iconFile = StringEscaper.exportIcon((ResourceIcon) subIcon, outputDir);
            StringEscaper.writeImage(writer, iconFile, subIcon.getIconWidth(), subIcon.getIconHeight(), true);
        }
    }

    public static <T extends Variable> void writeKeyValues(PrintWriter writer, List<T> vars, String emptyString) {
        writeKeyValues(writer, vars, emptyString, null);
    }

    /**
     * An empty list prints emptyString in parentheses; for example "none" becomes "(none)". Names
     * and values are escaped. Options from the provider are inserted raw as list items inside the
     * value cell, and an empty option list adds nothing.
     */
    public static <T extends Variable> void writeKeyValues(PrintWriter writer, List<T> vars, String emptyString, OptionsProvider<T> optionsProvider) {
        if (vars.isEmpty()) {
            writer.print("(");
            writer.print(emptyString);
            writer.print(")");
        } else {
            writer.print("<table border=\"0\">\n");
            for (T var : vars) {
                writer.print("<tr valign=\"top\"><td>");
                writer.print(StringEscaper.escape(var.getName()));
                writer.print("</td><td> = </td><td>");
                writer.print(StringEscaper.escape(var.getValue()));
                if (optionsProvider != null) {
                    List<String> options = optionsProvider.createOptions(var);
                    if (!options.isEmpty()) {
                        writer.print(UL_OPEN);
                        for (String option : options) {
                            writer.print(LI_OPEN);
                            writer.print(option);
                            writer.print(LI_CLOSE);
                        }
                        writer.print(UL_CLOSE);
                    }
                }
                writer.print("</td></tr>\n");
            }

            writer.print("</table>\n");
        }
    }

    /**
     * Exports the connector icons once, then writes one table row per node in preorder, using the
     * running pos as the renderer's row index. The expand flag only decides whether the root gets
     * a row of its own; every descendant is always written. Example: with expand true, root(child
     * A(child B), child C) gives rows root=0, A=1, B=2, C=3. With expand false, A=0, B=1, C=2. The
     * model root must be a DefaultMutableTreeNode, or the cast fails.
     */
    public static boolean writeTree(PrintWriter writer, TreeModel treeModel, TreeCellRenderer renderer, boolean expand) {
        StringEscaper.exportTreeIcons(outputDir);
        writer.print("<style>th {border:1px solid #BBBBBB;padding: 3px; margin-bottom: 3px}\n" +
            "td {whitespace:nowrap;}</style>");
        writer.print("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse:collapse;\">\n");
        JTree dummyTree = new JTree();
        final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        int pos = 0;
        if (expand) {
            writeTreeNode(writer, rootNode, renderer, dummyTree, pos++, true);
        }

        Enumeration enumeration = rootNode.preorderEnumeration();
        while (enumeration.hasMoreElements()) {
            final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) enumeration.nextElement();
            // The root was already written above or deliberately left out.
            if (treeNode != rootNode) {
                writeTreeNode(writer, treeNode, renderer, dummyTree, pos++, false);
            }
        }
        writer.print("</table>");
        return true;
    }

    /**
     * Asks the renderer for the node as unselected, expanded and unfocused. A node counts as a
     * leaf when it has no children, and whether it has a next sibling decides the connector shape
     * drawn after the indent. The root gets no indent or connector. Only a JLabel renderer
     * component produces an opening cell and label output.
     */
    private static void writeTreeNode(PrintWriter writer, DefaultMutableTreeNode treeNode, TreeCellRenderer renderer, JTree dummyTree, int pos, boolean root) {
        boolean leaf = treeNode.getChildCount() == 0;
        boolean hasNextSibling = treeNode.getNextSibling() != null;
        Component treeCellRendererComponent;
        treeCellRendererComponent = renderer.getTreeCellRendererComponent(dummyTree, treeNode, false, true, leaf, pos, false);
        writer.print("<tr valign=\"top\">\n");
        if (treeCellRendererComponent instanceof JLabel) {
            writer.print("<td nowrap=\"nowrap\"");
            writer.print(">");
        }

        if (!root) {
            StringEscaper.writeTreeIndent(writer, new TreePath(treeNode.getPath()));
            StringEscaper.writeTreeConnector(writer, leaf, hasNextSibling, true);
        }

        if (treeCellRendererComponent instanceof JLabel) {
            StringEscaper.writeLabel(writer, (JLabel) treeCellRendererComponent, outputDir);
        }
        writer.print("</td>");

        writer.print("\n</tr>\n");
    }

    /**
     * Parent for the chooser and dialogs, holder of the wait cursor, and passed on to
     * project.writeTo.
     */
    private MainFrame frame;

    public HtmlReport(MainFrame frame) {
        this.frame = frame;
    }

    /**
     * A cancelled chooser returns before anything is written. The finally block restores the
     * cursor on every path. On an IOException the error dialog is shown, the stream is closed and
     * the method returns, so no browser is opened.
     */
    public void export(ProjectConfig project) {
        try {
            ProjectSetting projectSetting = new ProjectSetting(frame);

            File outFile;
            outFile = chooseFile(project, projectSetting);
            if (outFile == null) {
                return;
            }

            JComponent content = (JComponent) frame.getContentPane();
            // Repaints at once so the area under the closed chooser is drawn before the blocking
            // write begins.
            content.paintImmediately(0, 0, content.getWidth(), content.getHeight());

            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(outFile);

                PrintWriter writer = new PrintWriter(new OutputStreamWriter(fileOutputStream));

                writeHeader(writer, project);
                writeBody(writer, project, projectSetting);
                writeFooter(writer);

                writer.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                Dialogs.showInfoDialog(frame, "Export error", "Error while writing " + outFile, JOptionPane.ERROR_MESSAGE);
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e1) {
                    // ignore
                }
                return;
            }
            try {
                Util.showUrl(outFile.toURI().toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } finally {
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Uses the CSS for the "simple" table class that writeTableModel needs, and exports report.svg
     * into outputDir, which chooseFile has already set. The info table shows the config path, or
     * "(not saved yet)" when there is no config file, then the version, then the export time in
     * the default locale's FULL date and time format.
     */
    private void writeHeader(PrintWriter writer, ProjectConfig project) {
        String projName = projectName(project);
        writer.print("<html>\n");
        writer.print("<head>\n");
        writer.print("<title>");
        writer.print("install4j");
        writer.print(" report for project ");
        writer.print("\"");
        writer.print(projName);
        writer.print("\"");
        writer.print("</title>\n");
        writer.print("<style>\n");
        writer.print("body, td, th, p, ul, ol, div {font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10pt;}\n");

        writer.print("table.simple {padding-right: 0px; padding-left: 0px; margin-right: 0px; margin-left: 0px; border-collapse:collapse;}\n" +
                "table.simple td.simple { border: 1px solid #4C4C4C; padding: 8px; margin:0px; vertical-align:top; border-collapse:collapse;}\n" +
                "table.simple th.simple { background-color: #E9E9F2; border: 1px solid #4C4C4C; padding: 8px; margin:0px; text-align:left; vertical-align:top; border-collapse:collapse;}\n");

        writer.print("</style>");
        writer.print("</head>\n");
        writer.print("<body>\n");
        writer.print("<h2>");
        StringEscaper.exportResourceIcon("report.svg", outputDir);
        StringEscaper.writeImageAligned(writer, "report.svg", 48, 48, true, "absmiddle");
        writer.print("install4j");
        writer.print(" report for project ");
        writer.print("\"");
        writer.print(projName);
        writer.print("\"");
        writer.print("</h2>\n");
        writer.print("<table border=\"0\">\n");
        writer.print("<tr>");
        writer.print("<td><b>");
        writer.print("<b>Project file:</b></td> ");
        writer.print("<td>");
        if (project.getConfigFile() == null) {
            writer.print("(not saved yet)");
        } else {
            writer.print(project.getConfigPath());
        }
        writer.print("</td></tr>\n");
        writer.print("<tr>");
        writer.print("<tr>");
        writer.print("<td><b>Version of ");
        writer.print("install4j");
        writer.print(": </b></td> ");
        writer.print("<td>");
        writer.print(Install4JApplication.VERSION_STRING);
        writer.print("</td></tr>\n");
        writer.print("<tr>");
        writer.print("<td><b>Time of export: </b></td> ");
        writer.print("<td>");
        writer.print(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        writer.print("</td></tr>\n");
        writer.print("</table>\n");

        writer.print("\n<hr size=\"1\"/><br />\n");
    }

    /**
     * The whole body comes from the project; this class only supplies the frame and settings.
     */
    private void writeBody(PrintWriter writer, ProjectConfig project, ProjectSetting projectSetting) {
        project.writeTo(writer, frame, projectSetting);
    }

    private void writeFooter(PrintWriter writer) {
        writer.print("</body>\n");
        writer.print("</html>\n");

    }

    /**
     * outputDir is read from the global settings only on the first call; later calls start in the
     * last chosen directory. The "Print IDs" question starts from projectSettings. On confirm, the
     * choice is stored in both projectSettings and the global settings, and the file's parent
     * becomes both outputDir and the saved report directory. On cancel it returns null and leaves
     * all of this unchanged.
     */
    private File chooseFile(ProjectConfig project, ProjectSetting projectSettings) {
        DirectorySettings globalSettings = (DirectorySettings) GlobalSettings.getInstance().getDirectorySettings();
        if(outputDir == null) {
            outputDir = new File(globalSettings.getReportDirectory());
        }
        FileChooserQuestion printIds = new FileChooserQuestion("Print IDs", projectSettings.isEnabled());
        FileChooser chooser = FileChooser.create()
                                         .parent(frame)
                                         .currentDirectory(outputDir)
                                         .addFileChooserQuestion(printIds)
                                         .defaultSelectedFile(uniqueFile(outputDir, projectName(project)))
                                         .addFileFilter(new HtmlFileFilter())
                                         .title("Choose HTML output file")
                                         .fileAccessMode(FileAccessMode.SAVE);
        if(chooser.select()){
            boolean printIDs = printIds.isSelected();
            projectSettings.setEnabled(printIDs);
            GlobalSettings.getInstance().setPrintIdsForExport(printIDs);
            File file = chooser.getSelectedFile();
            outputDir = file.getParentFile();
            globalSettings.setReportDirectory(outputDir.getPath());
            return file;
        }
        return null;
    }

    /**
     * Strips only the last extension: "my.app.cfg" gives "my.app", a name without a dot stays as
     * it is, and ".hidden" gives an empty string because the dot sits at index 0.
     */
    private String projectName(ProjectConfig project) {
        String projName;
        if (project.getConfigFile() == null) {
            projName = "new_project";
        } else {
            projName = new File(project.getConfigPath()).getName();
            int ext = projName.lastIndexOf('.');
            if (ext > -1) {
                projName = projName.substring(0, ext);
            }
        }
        return projName;
    }

    // appends a counter to the name until no existing file is hit
    private File uniqueFile(File dir, String prefix) {
        if (dir == null) {
            dir = new File(".");
        }
        File f;
        // The first candidate has no suffix and numbering starts at 2: prefix "demo" tries
        // demo.html, then demo_2.html, then demo_3.html. A null dir falls back to the current
        // directory.
        int c = 1;
        do {
            f = new File(dir, prefix + (c == 1 ? "" : "_" + c) + ".html");
            c++;
        } while (f.exists());
        return f;
    }

    /**
     * Each call exports the filtered SVG again under a fixed name into outputDir, so there is one
     * file for checked and one for unchecked, and it returns an img tag sized 16x16.
     */
    public static String checkBoxHtml(boolean checked) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        String name = checked ? "checked.svg" : "not_checked.svg";
        FlatSVGIcon.ColorFilter colorFilter = checked ? checkedFilter : uncheckedFilter;
        StringEscaper.exportFilteredIcon(name, outputDir, colorFilter);
        StringEscaper.writeImage(printWriter, name, 16, 16, true);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * The header row holds the escaped column names. A ComboBoxModel cell shows its selected item,
     * a Boolean cell becomes a checkbox image from checkBoxHtml, and any other value is shown
     * through escaped toString.
     */
    public static void writeTableModel(PrintWriter w, TableModel model) {
        int rows = model.getRowCount();
        int cols = model.getColumnCount();
        w.print("<table class=\"simple\">\n<tr>");
        for (int i = 0; i < cols; i++) {
            w.print("<th class=\"simple\" style=\"text-align:center\">");
            w.print(StringEscaper.escape(model.getColumnName(i)));
            w.print("</th>");
        }
        w.print("</tr>\n");

        for (int i = 0; i < rows; i++) {
            w.print("<tr>");
            for (int j = 0; j < cols; j++) {
                w.print("<td class=\"simple\">");
                Object val = model.getValueAt(i, j);
                if (val instanceof ComboBoxModel) {
                    w.print(StringEscaper.escape(((ComboBoxModel) val).getSelectedItem().toString()));
                } else if (val instanceof Boolean) {
                    w.print(checkBoxHtml((boolean) val));
                } else {
                    w.print(StringEscaper.escape(val.toString()));
                }
                w.print("</td>");
            }
            w.print("</tr>");
        }
        w.print(TABLE_CLOSE);
    }

    /**
     * The "[not set]" marker is a literal and is not escaped; only a real override value is
     * escaped.
     */
    public static String optionalValue(boolean useOverrideValue, String overrideValue) {
        if (!useOverrideValue) {
            return "[not set]";
        } else {
            return StringEscaper.escape(overrideValue);
        }
    }

    /**
     * Supplies extra lines shown under each variable's value in writeKeyValues; it must return a
     * list, which may be empty.
     */
    @FunctionalInterface
    public interface OptionsProvider<T> {
        @NotNull
        List<String> createOptions(T t);
    }

}
