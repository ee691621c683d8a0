package com.install4j.definitiontree;

public enum DropType {
    /**
     * Above and below place the dropped nodes as siblings of the target node.
     */
    DROP_TYPE_ABOVE, DROP_TYPE_BELOW,
    // drop as child of the given node
    DROP_TYPE_INSIDE
}
