package com.install4j.runtime.beans.delegates;

import java.awt.Insets;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Writes Insets through the constructor that takes top, left, bottom and right.
 */
public class InsetsDelegate extends PersistenceDelegate {
    public static final InsetsDelegate INSTANCE = new InsetsDelegate();

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        Insets insets = (Insets) oldInstance;
        return new Expression(oldInstance, Insets.class, "new", new Object[]{insets.top, insets.left, insets.bottom, insets.right});
    }
}
