/*
 * Converts colors to and from text. It extends RGB conversion to LightOrDarkColor pairs, written
 * as the light color, then " / ", then the dark color, where "none" stands for the transparent
 * color. Values and strings without a pair fall back to RgbColorConverter's handling.
 */
package com.install4j.propertyeditor;

import com.install4j.runtime.beans.LightOrDarkColor;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.RgbColorConverter;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class LightOrDarkColorConverter extends RgbColorConverter {
    public static final ConverterContext LIGHT_OR_DARK_CONTEXT;
    private static final String NONE_TEXT = "none";

    private static final String SEPARATOR = "/";

    static {
        LIGHT_OR_DARK_CONTEXT = new ConverterContext("lightOrDark");
    }

    public static Color nullIfTransparent(Color color) {
        // The argument must not be null, since equals is called on it.
        if (color.equals(LightOrDarkColor.TRANSPARENT)) {
            return null;
        }
        return color;
    }

    @Override
    public String toString(Object o, ConverterContext context) {
        if (o instanceof LightOrDarkColor) {
            LightOrDarkColor lightOrDarkColor = (LightOrDarkColor) o;
            // For example, a pair with a dark half that is transparent is written as "<light text>
            // / none".
            return colorToText(context, lightOrDarkColor.getLightColor()) + " " + SEPARATOR + " " + colorToText(context, lightOrDarkColor.getDarkColor());
        } else {
            return super.toString(o, context);
        }
    }

    private String colorToText(ConverterContext context, @NotNull Color color) {
        Color nullableColor = nullIfTransparent(color);
        return nullableColor == null ? NONE_TEXT : super.toString(nullableColor, context);
    }

    @Override
    public Object fromString(String s, ConverterContext context) {
        if (s != null && s.contains(SEPARATOR)) {
            // The string is split at the first "/" only. Each part keeps its surrounding spaces
            // when passed to textToColor.
            int index = s.indexOf(SEPARATOR);
            String lightText = s.substring(0, index);
            String darkText = s.substring(index + 1);
            return new LightOrDarkColor(textToColor(context, lightText), textToColor(context, darkText));
        } else {
            return textToColor(context, s);
        }
    }

    private Color textToColor(ConverterContext context, String s) {
        // Matching "none" ignores case but not surrounding spaces, and it produces a null color.
        if (NONE_TEXT.equalsIgnoreCase(s)) {
            return null;
        }
        return (Color) super.fromString(s, context);
    }

}
