/*
 * Declares a node name that can be read and replaced.
 */
package com.install4j.definitiontree;

public interface NamedNode {
  String getName();

  void setName(String name);
}
