/*
 * Read and write access to a string name and a string value.
 */
package com.welneria.internal.gui.property;

public interface NamedValue {
  String getName();
  void setName(String name);
  String getValue();
  void setValue(String value);
}
