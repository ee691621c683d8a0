/*
 * Holds the settings for a wizard index: an ordered map from step key to step name, width bounds,
 * numbering, colours, a background image with its anchor, and an initial key. Defaults are read
 * from a WizardIndex built with a single empty step, and the constructor applies them. Setters
 * fire a property change before they store the value. write and read map the state to and from a
 * "wizardIndex" XML element with attributes and a "steps" child of "step" elements. read leaves
 * every field unchanged when that element is absent.
 */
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
     * Built only to read its getters; the DEFAULT_ constants below take their values from it.
     */
    private final static WizardIndex WIZARD_INDEX = new WizardIndex(new String[]{""});

    public final static boolean DEFAULT_PARTIALLY_DEFINED = WIZARD_INDEX.isPartiallyDefined();
    public final static boolean DEFAULT_NUMBERED = WIZARD_INDEX.isNumbered();
    public final static int DEFAULT_MIN_WIDTH = WIZARD_INDEX.getMinWidth();
    public final static int DEFAULT_MAX_WIDTH = WIZARD_INDEX.getMaxWidth();
    public final static Anchor DEFAULT_BACKGROUND_IMAGE_ANCHOR = WIZARD_INDEX.getBackgroundImageAnchor();
    public final static String DEFAULT_BACKGROUND_IMAGE = "";
    /**
     * Null means no colour is set.
     */
    public final static Color DEFAULT_BACKGROUND = null;
    public final static Color DEFAULT_FOREGROUND = null;
    public final static String DEFAULT_INITIAL_KEY = "";

    /**
     * Insertion order is the step order: writeSteps emits steps in this order, and readSteps
     * rebuilds it from document order.
     */
    private LinkedHashMap<String, String> steps;
    private boolean partiallyDefined;
    private int maxWidth;
    private int minWidth;
    private boolean numbered;
    private Color background;
    private Color foreground;
    private String backgroundImage;
    private Anchor backgroundImageAnchor;
    private String initialKey;

    public WizardIndexConfig(TransformableConfig root) {
        super(root);
        backgroundImage = DEFAULT_BACKGROUND_IMAGE;
        initialKey = DEFAULT_INITIAL_KEY;
        // getDefaultSteps is public and non-final, and it runs during construction. A subclass
        // override would execute before that subclass's own fields are initialised.
        steps = getDefaultSteps();
        partiallyDefined = DEFAULT_PARTIALLY_DEFINED;
        maxWidth = DEFAULT_MAX_WIDTH;
        minWidth = DEFAULT_MIN_WIDTH;
        numbered = DEFAULT_NUMBERED;
        background = DEFAULT_BACKGROUND;
        foreground = DEFAULT_FOREGROUND;
        backgroundImageAnchor = DEFAULT_BACKGROUND_IMAGE_ANCHOR;
    }

    public boolean isPartiallyDefined() {
        return partiallyDefined;
    }

    public void setPartiallyDefined(boolean partiallyDefined) {
        firePropertyChange("partiallyDefined", this.partiallyDefined, partiallyDefined);
        this.partiallyDefined = partiallyDefined;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        firePropertyChange("maxWidth", this.maxWidth, maxWidth);
        this.maxWidth = maxWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        firePropertyChange("minWidth", this.minWidth, minWidth);
        this.minWidth = minWidth;
    }

    public boolean isNumbered() {
        return numbered;
    }

    public void setNumbered(boolean numbered) {
        firePropertyChange("numbered", this.numbered, numbered);
        this.numbered = numbered;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        firePropertyChange("background", this.background, background);
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        firePropertyChange("foreground", this.foreground, foreground);
        this.foreground = foreground;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        firePropertyChange("backgroundImage", this.backgroundImage, backgroundImage);
        this.backgroundImage = backgroundImage;
    }

    public Anchor getBackgroundImageAnchor() {
        return backgroundImageAnchor;
    }

    public void setBackgroundImageAnchor(Anchor backgroundImageAnchor) {
        firePropertyChange("backgroundImageAnchor", this.backgroundImageAnchor, backgroundImageAnchor);
        this.backgroundImageAnchor = backgroundImageAnchor;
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
        // Returns a new empty map on each call, so instances never share a steps map.
        return new LinkedHashMap<String, String>();
    }

    public LinkedHashMap<String, String> getSteps() {
        // Returns the live map: changes by callers affect this config without firing a property
        // change, and readSteps clears and refills this same map.
        return steps;
    }

    public void setSteps(LinkedHashMap<String, String> steps) {
        firePropertyChange("steps", this.steps, steps);
        this.steps = steps;
    }

    @Override
    public void write(Element parent) {
        // Writes the stored path; writeElement lets callers pass a different background image
        // path.
        writeElement(parent, backgroundImage);
    }

    public void writeElement(Element parent, String backgroundImagePath) {
        Element element = new org.jdom2.Element("wizardIndex");
        writeAttribute(element, "partiallyDefined", partiallyDefined, DEFAULT_PARTIALLY_DEFINED);
        writeAttribute(element, "maxWidth", maxWidth, DEFAULT_MAX_WIDTH);
        writeAttribute(element, "minWidth", minWidth, DEFAULT_MIN_WIDTH);
        writeAttribute(element, "numbered", numbered, DEFAULT_NUMBERED);
        writeAttribute(element, "background", background, DEFAULT_BACKGROUND);
        writeAttribute(element, "foreground", foreground, DEFAULT_FOREGROUND);
        writePathAttribute(element, "backgroundImage", backgroundImagePath, DEFAULT_BACKGROUND_IMAGE);
        // The anchor is written by its value, the same form that read parses with
        // Anchor.getByValue.
        writeAttribute(element, "backgroundImageAnchor", backgroundImageAnchor.getValue(), DEFAULT_BACKGROUND_IMAGE_ANCHOR.getValue());
        writeAttribute(element, "initialKey", initialKey, DEFAULT_INITIAL_KEY);

        writeSteps(element);

        addChild(element, parent);
    }

    private void writeSteps(Element parent) {
        Element element = new org.jdom2.Element("steps");
        // Each entry becomes one "step" element with "key" and "name" attributes.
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
        // Without the element, every field keeps its current value, such as the constructor
        // defaults.
        if (element == null) {
            return;
        }

        // Each missing attribute falls back to the field's current value.
        partiallyDefined = readAttribute(element, "partiallyDefined", partiallyDefined);
        maxWidth = readAttribute(element, "maxWidth", maxWidth);
        minWidth = readAttribute(element, "minWidth", minWidth);
        numbered = readAttribute(element, "numbered", numbered);
        background = readAttribute(element, "background", background);
        foreground = readAttribute(element, "foreground", foreground);
        backgroundImage = readPathAttribute(element, "backgroundImage", backgroundImage);

        Anchor backgroundImageAnchorParsed = Anchor.getByValue(readAttribute(element, "backgroundImageAnchor", backgroundImageAnchor.getValue()));
        // When getByValue returns null for the stored value, the existing anchor is kept.
        if (backgroundImageAnchorParsed != null) {
            backgroundImageAnchor = backgroundImageAnchorParsed;
        }
        initialKey = readStringAttribute(element, "initialKey", initialKey);

        readSteps(element);
    }

    private void readSteps(Element parent) {
        Element element = parent.getChild("steps");
        // A missing "steps" element keeps the current steps, while a present but empty one clears
        // them.
        if (element == null) {
            return;
        }

        steps.clear();
        for (Object childObject : element.getChildren("step")) {
            Element child = (Element) childObject;

            String key = readStringAttribute(child, "key", "");
            String name = readStringAttribute(child, "name", "");
            // Steps with an empty key or name are skipped. A repeated key replaces the name but
            // keeps its first position: a→X, b→Y, a→Z gives {a=Z, b=Y}.
            if (!key.isEmpty() && !name.isEmpty()) {
                steps.put(key, name);
            }
        }
    }

    public boolean makeBackgroundImageRelative(File oldRoot, File newRoot) {
        // Returns true only when the relativized path differs from the stored one; the update goes
        // through the setter, so listeners are notified.
        String backgroundImageRelative = ProjectConfig.relativizePath(backgroundImage, oldRoot, newRoot);
        if (!backgroundImageRelative.equals(backgroundImage)) {
            setBackgroundImage(backgroundImageRelative);
            return true;
        }
        return false;
    }
}
