/*
 * Holds the project's list of media files and converts it to and from a mediaSets XML element. The
 * name of each child element selects the media type to create, after an older name is mapped to
 * its current one, and the new item then reads its own settings from that element. read rebuilds
 * the list through clearItems and addItem, so the recorded change listeners move to the new items.
 */
package com.install4j.config;

import com.melmedor.config.ConfigComponent;
import com.melmedor.config.TransformableConfig;
import com.install4j.concepts.MediaStep;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.RpmArchiveFile;
import com.install4j.config.installer.UnixArchiveFile;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.config.installer.WindowsArchiveFile;
import com.install4j.config.installer.WindowsInstallerFile;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.config.service.MacOsFolderArchiveFile;
import com.install4j.config.service.MacOsFolderInstallerFile;
import com.install4j.config.installer.DebianArchiveFile;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import org.jdom2.Element;

@ConfigComponent
public class MediaSetsConfig extends ConfigItemList<MediaInstallerConfig> {

    private static final String mediaSetsKey = "mediaSets";

    /**
     * The nine names match the cases in createByElementName; the older genericUnix name is
     * accepted on read but not listed.
     */
    public static List<String> getMediaSetTypeNames() {
        return Arrays.asList("windows", "unixInstaller", "macosFolder", "windowsArchive", "unixArchive", "linuxRPM", "linuxDeb", "macosArchive", "macosFolderArchive");
    }

    /**
     * Returns null for an element name that matches no media type, and readFrom is called only on
     * a created item.
     */
    public static MediaInstallerConfig createFromElement(Element mediaFileElement, TransformableConfig parent) {
        MediaInstallerConfig mediaFile = createByElementName(mediaFileElement, parent);
        if (mediaFile != null) {
            mediaFile.readFrom(mediaFileElement);
        }
        return mediaFile;
    }

    private static MediaInstallerConfig createByElementName(Element mediaFileElement, TransformableConfig parent) {
        switch (normalizeTypeName(mediaFileElement.getName())) {
            case "windows" -> {return new WindowsInstallerFile(parent);}
            case "windowsArchive" -> {return new WindowsArchiveFile(parent);}
            case "unixInstaller" -> {return new UnixInstallerFile(parent);}
            case "unixArchive" -> {return new UnixArchiveFile(parent);}
            case "macosFolder" -> {return new MacOsFolderInstallerFile(parent);}
            case "macosFolderArchive" -> {return new MacOsFolderArchiveFile(parent);}
            case "macosArchive" -> {return new MacOsBundleFile(parent);}
            case "linuxRPM" -> {return new RpmArchiveFile(parent);}
            case "linuxDeb" -> {return new DebianArchiveFile(parent);}
            default -> {return null;}
        }
    }
    public MediaSetsConfig(TransformableConfig parent) {
        super(parent);
    }
    
    @Override
    public void write(Element rootElement) {
        Element child = new Element(mediaSetsKey);
        // Each item writes its own element into mediaSets in list order, and read restores the
        // items in that child order.
        for (MediaInstallerConfig mediaInstallerFile : getItems()) {
            mediaInstallerFile.writeTo(child);
        }
        addChildElement(child, rootElement);
    }

    @Override
    public void read(Element rootElement) {
        // Clearing first keeps repeated reads from adding to the old items; a missing mediaSets
        // element leaves the list empty.
        clearItems();
        Element child = rootElement.getChild(mediaSetsKey);
        if (child == null) {
            return;
        }
        for (Element mediaFileElement : (List<Element>) child.getChildren()) {
            // Each item gets the root config as its parent, not this list, and children with
            // unknown names are skipped.
            MediaInstallerConfig mediaFile = createFromElement(mediaFileElement, getRoot());
            if (mediaFile != null) {
                addItem(mediaFile);
            }
        }
    }

    // older projects use "genericUnix" for the Unix archive media type
    private static String normalizeTypeName(String name) {
        if (name.equals("genericUnix")) {
            return "unixArchive";
        } else {
            return name;
        }
    }

    public void writeSummary(PrintWriter out, MainFrame mainFrame, ProjectSetting projectSetting) {
        // Renders the list under the heading of the MediaStep page view, with the given message
        // shown when no media files exist.
        writeItems(out, mainFrame, projectSetting, MediaStep.class, new MediaFileListCellRenderer(null), "no media files defined");
    }
}
