/*
 * Tree node that is equivalent for a refresh to another such node only when both return the very
 * same config object.
 */
package com.install4j.definitiontree;

public abstract class RefreshableConfigNode extends ConfigTreeNode {
    protected RefreshableConfigNode(String title) {
        super(title);
    }

    protected abstract Object getConfigForRefresh();

    @Override
    public boolean isEquivalentForRefresh(ConfigTreeNode node) {
        if (!(node instanceof RefreshableConfigNode))
            return false;

        // identity comparison, independent of equals/hashCode implementations
        return getConfigForRefresh() == ((RefreshableConfigNode)node).getConfigForRefresh();
    }
}
