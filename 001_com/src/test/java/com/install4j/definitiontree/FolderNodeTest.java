package com.install4j.definitiontree;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FolderNodeTest {

    /** Sibling folders sorted by their natural ordering come in ascending order of their names. */
    @Test
    void foldersSortByNameAscending() {
        List<FolderNode> folders = new ArrayList<>(List.of(new FolderNode("lib"), new FolderNode("bin"), new FolderNode("doc")));
        Collections.sort(folders);
        assertEquals(List.of("bin", "doc", "lib"), folders.stream().map(FolderNode::getName).toList());
    }
}
