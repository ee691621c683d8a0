package com.install4j.config.beans;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.Anchor;
import com.install4j.api.context.WizardIndex;
import com.install4j.config.ProjectConfig;

import java.awt.Color;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

public class WizardIndexConfig extends RootedConfig {

    /**
     * Defaults are read from a runtime WizardIndex instance, so new configs start with the same
     * flags, widths and anchor as the runtime class.
     */
    private final static WizardIndex WIZARD_INDEX = new WizardIndex(new String[]{""});

    public final static boolean DEFAULT_PARTIALLY_DEFINED = WIZARD_INDEX.isPartiallyDefined();
    public final static boolean DEFAULT_NUMBERED = WIZARD_INDEX.isNumbered();
    public final static int DEFAULT_MIN_WIDTH = WIZARD_INDEX.getMinWidth();
    public final static int DEFAULT_MAX_WIDTH = WIZARD_INDEX.getMaxWidth();
    public final static Anchor DEFAULT_BACKGROUND_IMAGE_ANCHOR = WIZARD_INDEX.getBackgroundImageAnchor();
    public final static String DEFAULT_BACKGROUND_IMAGE = "";
    public final static Color DEFAULT_BACKGROUND = null;
    public final static Color DEFAULT_FOREGROUND = null;
    public final static String DEFAULT_INITIAL_KEY = "";

    private LinkedHashMap<String, String> steps;
    private boolean partiallyDefined2;
    private int maxWidth2;
    private int minWidth2;
    private boolean numbered2;
    private Color background2;
    private Color foreground2;
    private String backgroundImage;
    private Anchor backgroundImageAnchor2;
    private String initialKey;

    /**
     * Every field starts at its static default. readFromXml then overwrites only the attributes
     * present in the XML.
     */
    public WizardIndexConfig(TransformableConfig root) {
        super(root);
        backgroundImage = DEFAULT_BACKGROUND_IMAGE;
        initialKey = DEFAULT_INITIAL_KEY;
        // getDefaultSteps is public and non-final, and it runs during construction. A subclass
        // override would execute before that subclass's own fields are initialised.
        steps = getDefaultSteps();
        partiallyDefined2 = DEFAULT_PARTIALLY_DEFINED;
        maxWidth2 = DEFAULT_MAX_WIDTH;
        minWidth2 = DEFAULT_MIN_WIDTH;
        numbered2 = DEFAULT_NUMBERED;
        background2 = DEFAULT_BACKGROUND;
        foreground2 = DEFAULT_FOREGROUND;
        backgroundImageAnchor2 = DEFAULT_BACKGROUND_IMAGE_ANCHOR;
    }

    public boolean isPartiallyDefined() {
        return partiallyDefined2;
    }

    public void setPartiallyDefined(boolean partiallyDefined2) {
        // Fires before the field is assigned, so a listener that calls the getter during
        // notification still sees the old value. The same order is used in every setter below.
        firePropertyChange("partiallyDefined", this.partiallyDefined2, partiallyDefined2);
        this.partiallyDefined2 = partiallyDefined2;
    }

    public int getMaxWidth() {
        return maxWidth2;
    }

    public void setMaxWidth(int maxWidth2) {
        firePropertyChange("maxWidth", this.maxWidth2, maxWidth2);
        this.maxWidth2 = maxWidth2;
    }

    public int getMinWidth() {
        return minWidth2;
    }

    public void setMinWidth(int minWidth2) {
        firePropertyChange("minWidth", this.minWidth2, minWidth2);
        this.minWidth2 = minWidth2;
    }

    public boolean isNumbered() {
        return numbered2;
    }

    public void setNumbered(boolean numbered2) {
        firePropertyChange("numbered", this.numbered2, numbered2);
        this.numbered2 = numbered2;
    }

    public Color getBackground() {
        return background2;
    }

    public void setBackground(Color background2) {
        firePropertyChange("background", this.background2, background2);
        this.background2 = background2;
    }

    public Color getForeground() {
        return foreground2;
    }

    public void setForeground(Color foreground2) {
        firePropertyChange("foreground", this.foreground2, foreground2);
        this.foreground2 = foreground2;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        firePropertyChange("backgroundImage", this.backgroundImage, backgroundImage);
        this.backgroundImage = backgroundImage;
    }

    public Anchor getBackgroundImageAnchor() {
        return backgroundImageAnchor2;
    }

    public void setBackgroundImageAnchor(Anchor backgroundImageAnchor2) {
        firePropertyChange("backgroundImageAnchor", this.backgroundImageAnchor2, backgroundImageAnchor2);
        this.backgroundImageAnchor2 = backgroundImageAnchor2;
    }

    public String getInitialKey() {
        return initialKey;
    }

    public void setInitialKey(String initialKey) {
        firePropertyChange("initialKey", this.initialKey, initialKey);
        this.initialKey = initialKey;
    }

    @NotNull
    public LinkedHashMap<String, String> getDefaultSteps() {
        return new LinkedHashMap<String, String>();
    }

    /**
     * Returns the live map. Edits made through it fire no "steps" property change.
     */
    public LinkedHashMap<String, String> getSteps() {
        return steps;
    }

    public void setSteps(LinkedHashMap<String, String> steps) {
        firePropertyChange("steps", this.steps, steps);
        this.steps = steps;
    }

    @Override
    public void write(Element parent) {
        // The current background image is passed as the value written for the backgroundImage
        // attribute.
        writeElement(parent, backgroundImage);
    }

    public void writeElement(Element parent, String defaultBackground) {
        Element element = new org.jdom2.Element("wizardIndex");
        // Each attribute is written together with its static default, the same constant the
        // constructor used.
        writeAttribute(element, "partiallyDefined", partiallyDefined2, DEFAULT_PARTIALLY_DEFINED);
        writeAttribute(element, "maxWidth", maxWidth2, DEFAULT_MAX_WIDTH);
        writeAttribute(element, "minWidth", minWidth2, DEFAULT_MIN_WIDTH);
        writeAttribute(element, "numbered", numbered2, DEFAULT_NUMBERED);
        writeAttribute(element, "background", background2, DEFAULT_BACKGROUND);
        writeAttribute(element, "foreground", foreground2, DEFAULT_FOREGROUND);
        writePathAttribute(element, "backgroundImage", defaultBackground, DEFAULT_BACKGROUND_IMAGE);
        // The anchor is stored by its value. readFromXml maps it back through Anchor.getByValue.
        writeAttribute(element, "backgroundImageAnchor", backgroundImageAnchor2.getValue(), DEFAULT_BACKGROUND_IMAGE_ANCHOR.getValue());
        writeAttribute(element, "initialKey", initialKey, DEFAULT_INITIAL_KEY);

        // Steps are written as a child element after the attributes are set, and the element is
        // appended to the parent last.
        writeSteps(element);

        addChild(element, parent);
    }

    private void writeSteps(Element parent) {
        Element element = new org.jdom2.Element("steps");
        // LinkedHashMap iteration keeps the steps in insertion order.
        for (Map.Entry<String, String> entry : steps.entrySet()) {
            org.jdom2.Element keyElement = new org.jdom2.Element("step");
            setAttribute(keyElement, "key", entry.getKey());
            setAttribute(keyElement, "name", entry.getValue());
            element.addContent(keyElement);
        }

        addChild(element, parent);
    }

    @Override
    public void read(Element parent) {
        Element element = parent.getChild("wizardIndex");
        // With no wizardIndex element, every field keeps its current value.
        if (element == null) {
            return;
        }

        partiallyDefined2 = readAttribute(element, "partiallyDefined", partiallyDefined2);
        maxWidth2 = readAttribute(element, "maxWidth", maxWidth2);
        minWidth2 = readAttribute(element, "minWidth", minWidth2);
        numbered2 = readAttribute(element, "numbered", numbered2);
        background2 = readAttribute(element, "background", background2);
        foreground2 = readAttribute(element, "foreground", foreground2);
        backgroundImage = readPathAttribute(element, "backgroundImage", backgroundImage);

        // An anchor value that getByValue cannot map returns null, and the current anchor is kept
        // instead of being cleared.
        Anchor backgroundImageAnchorParsed = Anchor.getByValue(readAttribute(element, "backgroundImageAnchor", backgroundImageAnchor2.getValue()));
        if (backgroundImageAnchorParsed != null) {
            backgroundImageAnchor2 = backgroundImageAnchorParsed;
        }
        initialKey = readStringAttribute(element, "initialKey", initialKey);

        // Steps are read last and only replace the map when a steps element exists.
        readSteps(element);
    }

    private void readSteps(Element parent) {
        Element element = parent.getChild("steps");
        // With no steps element, the existing map is kept untouched. It is not cleared.
        if (element == null) {
            return;
        }

        steps.clear();
        for (Object childObject : element.getChildren("step")) {
            Element child = (Element) childObject;

            String key = readStringAttribute(child, "key", "");
            String name = readStringAttribute(child, "name", "");
            // A step with an empty key or name is dropped. For a duplicate key, put replaces the
            // name but keeps the first key's position: (a,X),(b,Y),(a,Z) yields a=Z, b=Y.
            if (!key.isEmpty() && !name.isEmpty()) {
                steps.put(key, name);
            }
        }
    }

    /**
     * Returns true only when the path changed. The update goes through the setter, so listeners
     * are notified.
     */
    public boolean makeBackgroundImageRelative(File oldRoot, File newRoot) {
        String backgroundImageRelative = ProjectConfig.relativizePath(backgroundImage, oldRoot, newRoot);
        if (!backgroundImageRelative.equals(backgroundImage)) {
            setBackgroundImage(backgroundImageRelative);
            return true;
        }
        return false;
    }
}
