/*
 * Empty-labelled group holding tagged snippets; the renderer draws the current tag.
 */
package com.install4j.b.d.e.h.c.snippet;

import com.welneria.internal.gui.registry.LeafNode;

public class CodeGalleryGroupNode extends LeafNode {

    public CodeGalleryGroupNode() {
        super("");
    }
}
