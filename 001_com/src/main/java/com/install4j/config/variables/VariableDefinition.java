/*
 * Read-only value context describing a variable by its name, its escaped HTML description and its
 * category, all fixed at construction.
 */
package com.install4j.config.variables;

import com.welneria.internal.html.HtmlText;

public class VariableDefinition implements ValueContext {
    private String name;
    private @HtmlText String description;
    private String category;

    public VariableDefinition(String name, @HtmlText String escapedDescription) {
        // The two-argument form uses an empty category.
        this(name, escapedDescription, "");
    }

    public VariableDefinition(String path, @HtmlText String escapedDescription, String category) {
        // The path argument becomes the name that getName returns.
        this.name = path;
        this.description = escapedDescription;
        this.category = category;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public @HtmlText String getDescription() {
        return description;
    }

    @Override
    public String getCategory() {
        return category;
    }
}
