/*
 * Tree leaf for one gallery snippet. The tree shows its description as the label, toString gives
 * the short name, and the payload passed to the dialog's preview is the code text.
 */
package com.install4j.b.d.e.h.c.snippet;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.registry.ValueNode;

import org.jetbrains.annotations.NotNull;

public class CodeSnippetNode extends ValueNode {

    private String name;
    @Localizable
    private String description;
    private String code;
    private String tag;

    public CodeSnippetNode(String tag, String name, @Localizable String description, String code) {
        this.name = name;
        this.description = description;
        this.code = code;
        this.tag = tag;
    }

    @NotNull
    @Localizable
    @Override
    public String getLabel() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The dialog reads this as the node's value for the preview, so it returns the code.
     */
    @Override
    public Object getPayload() {
        return getCode();
    }
}
