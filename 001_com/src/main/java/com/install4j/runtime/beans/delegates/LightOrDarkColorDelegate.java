package com.install4j.runtime.beans.delegates;

import com.install4j.runtime.beans.LightOrDarkColor;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Writes a LightOrDarkColor through the constructor that takes its light and its dark color.
 */
public class LightOrDarkColorDelegate extends PersistenceDelegate {
    public static final LightOrDarkColorDelegate INSTANCE = new LightOrDarkColorDelegate();

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        LightOrDarkColor color = (LightOrDarkColor) oldInstance;
        return new Expression(oldInstance, LightOrDarkColor.class, "new", new Object[]{color.getLightColor(), color.getDarkColor()});
    }
}
