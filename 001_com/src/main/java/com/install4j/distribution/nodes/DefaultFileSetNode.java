/*
 * Named node for the default file set, whose id is the empty string.
 */
package com.install4j.distribution.nodes;

public class DefaultFileSetNode extends NamedNode {

    public DefaultFileSetNode() {
        super("Default file set");
    }

    @Override
    public String getConfig() {
        return "";
    }
}
