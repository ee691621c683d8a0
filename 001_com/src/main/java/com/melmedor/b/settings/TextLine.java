/*
 * Stores a splash screen text line as named values of its settings element. Every getter and
 * setter reads or writes one key, and getSize and getFontSize share the "fontSize" key.
 */
package com.melmedor.b.settings;

import com.melmedor.config.TransformableConfig;
import com.melmedor.config.ValueSettings;

/** A text line drawn on the splash screen: text, position, font size, bold and color (RGB). */
public class TextLine extends ValueSettings {
    public TextLine(TransformableConfig root, String elementName) {
        super(root, elementName);
        // Initial values: empty text at (20, 20), font size 8, not bold, color 0.
        define("text", "");
        define("x", 20);
        define("y", 20);
        define("fontSize", 8);
        define("bold", false);
        define("color", 0);
    }

    /**
     * The resolve flag is passed to string(), so callers choose between the stored text and the
     * resolved text.
     */
    public String getText(boolean resolve) {
        return string("text", resolve);
    }

    public void setText(String text) {
        put("text", text);
    }

    public int getX() {
        return value("x");
    }

    public void setX(int x) {
        put("x", x);
    }

    public int getY() {
        return value("y");
    }

    public void setY(int y) {
        put("y", y);
    }

    public int getSize() {
        return value("fontSize");
    }

    public int getFontSize() {
        return getSize();
    }

    public void setSize(int size) {
        put("fontSize", size);
    }

    public boolean isBold() {
        return bool("bold");
    }

    public void setBold(boolean bold) {
        put("bold", bold);
    }

    public int getColor() {
        return value("color");
    }

    /**
     * The color is kept as a single int in RGB form.
     */
    public void setColor(int rgb) {
        put("color", rgb);
    }
}
