/*
 * Serializable holder for two lists of tree nodes, stored as passed in; serializing it needs the
 * node lists themselves to be serializable.
 */
package com.install4j.definitiontree;

import java.io.Serializable;
import java.util.List;

public class NodeListPair implements Serializable {
    private List<ConfigTreeNode> firstList;
    private List<ConfigTreeNode> secondList;

    public NodeListPair(List<ConfigTreeNode> firstList, List<ConfigTreeNode> secondList) {
        this.firstList = firstList;
        this.secondList = secondList;
    }

    public List<ConfigTreeNode> getFirstList() {
        return firstList;
    }

    public List<ConfigTreeNode> getSecondList() {
        return secondList;
    }
}
