package com.welneria.internal.gui.graph;

import java.awt.RenderingHints;

/**
 * Passed to a graph while it paints. The graphics carry the visible part of the graph, in graph
 * coordinates, under the hint VISIBLE_RECT.
 */
public class RenderContext {
    public static final RenderingHints.Key VISIBLE_RECT = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value == null || value instanceof java.awt.Rectangle;
        }
    };
}
