package com.install4j.jdk.spi;

import java.util.Collection;

/**
 * A group of releases, for example all releases of one Java version. If it has a category key,
 * "key/latest" selects its newest release.
 */
public interface JdkCategoryNode extends JdkNode {
    Collection<JdkNode> getChildren();

    String getCategoryKey();
}
