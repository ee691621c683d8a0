/*
 * Tree leaf wrapping one application template. The template's name is the node's user object, its
 * description is the displayed label, and the template itself is the payload returned to the
 * dialog.
 */
package com.install4j.autoupdate.template;

import com.welneria.internal.gui.registry.ValueNode;

import org.jetbrains.annotations.NotNull;

public class TemplateTreeNode extends ValueNode {
    private ApplicationTemplate template;

    public TemplateTreeNode(ApplicationTemplate template) {    
        setUserObject(template.getName());
        this.template = template;
    }

    public ApplicationTemplate getTemplate() {
        return template;
    }

    @Override
    @NotNull
    public String getLabel() {
        return template.getDescription();
    }

    @Override
    public Object getPayload() {
        return getTemplate();
    }
}
