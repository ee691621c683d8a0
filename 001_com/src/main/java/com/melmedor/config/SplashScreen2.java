/*
 * Holds a configuration's splash screen settings and maps them to and from a splashScreen XML
 * element: a show flag, a size, a bitmap path, a text overlay flag and two text lines. Each setter
 * fires a property change with the old and new value before storing the new one.
 * addPropertyListeners hooks one listener to this object and to both lines, so an edit to any of
 * them reaches it. write stores only text lines that differ from freshly built defaults, while
 * read keeps the current value for anything the XML lacks. getImageName derives an output name
 * from the bitmap file and caches it until the path changes.
 */
package com.melmedor.config;

import com.melmedor.ExeApp;
import com.melmedor.b.settings.TextLine;
import com.melmedor.launcher.PathUtils;

import java.beans.PropertyChangeListener;
import java.io.File;

import org.jdom2.Element;

public class SplashScreen2 extends RootedConfig {
    public static final String SHOW_ATTR = "show";
    public static final String WIDTH_ATTR = "width";
    public static final String HEIGHT_ATTR = "height";
    public static final String BITMAP_FILE_ATTR = "bitmapFile";
    public static final String TEXT_OVERLAY_ATTR = "textOverlay";

    private static final String SPLASH_SCREEN_ELEMENT = "splashScreen";
    private static final String TEXT_ELEMENT = "text";
    private static final String STATUS_LINE_ELEMENT = "statusLine";
    private static final String VERSION_LINE_ELEMENT = "versionLine";

    private static final boolean DEFAULT_TEXT_OVERLAY = false;
    private static final int DEFAULT_WIDTH = 0;
    private static final int DEFAULT_HEIGHT = 0;
    private static final String DEFAULT_BITMAP_FILE = "";
    private static final boolean DEFAULT_SHOW = false;

    private boolean show = DEFAULT_SHOW;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private String bitmapFile = DEFAULT_BITMAP_FILE;
    private boolean textOverlay = DEFAULT_TEXT_OVERLAY;
    /**
     * These initializers run after super(cfg) returns, so getRoot() is usable in the create
     * methods. Both lines are never reassigned, which is why listeners can be attached to them
     * once.
     */
    private TextLine statusLine = createStatusLine();
    private TextLine versionLine = createVersionLine();

    /**
     * Cached result of getImageName, where null means it must be recomputed; setBitmapFile and
     * read both reset it to null.
     */
    private String imageName;

    public SplashScreen2(TransformableConfig cfg) {
        super(cfg);
    }

    /**
     * Remove with removePropertyListeners and the same listener, since it is registered on three
     * separate objects.
     */
    public void addPropertyListeners(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
        statusLine.addPropertyChangeListener(listener);
        versionLine.addPropertyChangeListener(listener);
    }

    public void removePropertyListeners(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
        statusLine.removePropertyChangeListener(listener);
        versionLine.removePropertyChangeListener(listener);
    }

    public boolean isTextOverlay() {
        return textOverlay;
    }

    public void setTextOverlay(boolean textOverlay) {
        // The old value is read from the field before it is overwritten, which is why the fire
        // call comes first.
        fireBooleanChange("textOverlay", this.textOverlay, textOverlay);
        this.textOverlay = textOverlay;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        fireBooleanChange(SHOW_ATTR, this.show, show);
        this.show = show;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        fireIntChange(WIDTH_ATTR, this.width, width);
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        fireIntChange(HEIGHT_ATTR, this.height, height);
        this.height = height;
    }

    public String getBitmapFilePath(boolean resolveVars) {
        return resolvePath(bitmapFile, resolveVars);
    }

    public String getImageName() {
        // The name is computed once and cached until the bitmap file is set again or read from
        // XML.
        if (imageName == null) {
            // The file is looked up against the config root, but the name below comes from the
            // path alone, so img/logo.png gives logo.png either way.
            File sourceFile = PathUtils.resolveFile(getBitmapFilePath(true), getRoot());
            String fileName = new File(getBitmapFilePath(true)).getName();
            // Example: an existing img/logo.png with checksum abc gives s_abc.png, an existing
            // file named logo gives s_abc, and a missing file keeps logo.png. A later change to
            // the file on disk does not refresh the cached name.
            if (!sourceFile.isFile()) {
                imageName = fileName;
            } else {
                // existing files get a name derived from their content, keeping the extension
                String suffix = PathUtils.getChecksum(sourceFile);
                // lastIndexOf keeps only the final extension, so archive.tar.gz contributes .gz.
                int pos = fileName.lastIndexOf('.');
                imageName = "s_" + suffix + (pos == -1 ? "" : fileName.substring(pos));
            }
        }
        return imageName;
    }

    public void setBitmapFile(String bitmapFile) {
        fireStringChange("bitmapFile", this.bitmapFile, bitmapFile);
        this.bitmapFile = bitmapFile;
        imageName = null;
    }

    public TextLine getStatusLine() {
        return statusLine;
    }

    public TextLine getVersionLine() {
        return versionLine;
    }

    @Override
    public void write(Element element) {
        Element wrapper = new Element(SPLASH_SCREEN_ELEMENT);

        // Each attribute call gets the matching DEFAULT_ constant next to its value, so these
        // defaults must match the field initializers.
        writeBooleanAttribute(wrapper, SHOW_ATTR, show, DEFAULT_SHOW);
        writeIntAttribute(wrapper, WIDTH_ATTR, width, DEFAULT_WIDTH);
        writeIntAttribute(wrapper, HEIGHT_ATTR, height, DEFAULT_HEIGHT);
        writeStringAttribute(wrapper, BITMAP_FILE_ATTR, bitmapFile, DEFAULT_BITMAP_FILE);
        writeBooleanAttribute(wrapper, TEXT_OVERLAY_ATTR, textOverlay, DEFAULT_TEXT_OVERLAY);

        Element text = new Element(TEXT_ELEMENT);

        // only text lines that differ from their defaults are written
        if (!statusLine.equals(createStatusLine())) {
            statusLine.write(text);
        }
        if (!versionLine.equals(createVersionLine())) {
            versionLine.write(text);
        }
        addChildElement(text, wrapper);

        addChildElement(wrapper, element);
    }

    @Override
    public void read(Element element) {
        Element wrapper = element.getChild(SPLASH_SCREEN_ELEMENT);
        if (wrapper != null) {
            // Current values serve as fallbacks, so a missing attribute leaves its field
            // unchanged. With no splashScreen element, nothing changes at all.
            show = readBooleanAttribute(wrapper, SHOW_ATTR, show);
            width = readIntAttribute(wrapper, WIDTH_ATTR, width);
            height = readIntAttribute(wrapper, HEIGHT_ATTR, height);
            bitmapFile = readStringAttribute(wrapper, BITMAP_FILE_ATTR, bitmapFile);
            // The bitmap path may have changed, so the cached image name is dropped.
            imageName = null;
            textOverlay = readBooleanAttribute(wrapper, TEXT_OVERLAY_ATTR, textOverlay);

            Element text = wrapper.getChild(TEXT_ELEMENT);
            if (text != null) {
                // Both lines read from the same text element and were created with different
                // element names.
                statusLine.read(text);
                versionLine.read(text);
            }
        }
    }

    /**
     * Builds the default status line at Y 20. write compares the live line against a fresh result
     * of this method, so changing this default changes what counts as unmodified.
     */
    private TextLine createStatusLine() {
        TextLine statusLine = new TextLine(getRoot(), STATUS_LINE_ELEMENT);
        statusLine.setY(20);
        return statusLine;
    }

    private TextLine createVersionLine() {
        TextLine versionLine = new TextLine(getRoot(), VERSION_LINE_ELEMENT);
        versionLine.setY(40);
        // writeXml compares against this text, so a line equal to the default for the current mode
        // is not written.
        // Compiler variables are used where the exe maker runs embedded (launchers of the IDE).
        if (ExeApp.getBuildDate() == null || ExeApp.getBuildDate().isEmbedded()) {
            versionLine.setText("version ${compiler:sys.version}");
        } else {
            versionLine.setText("version %VERSION%");
        }
        return versionLine;
    }
}
