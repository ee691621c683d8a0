/*
 * Marks configs that hold styles and report a style id.
 */
package com.install4j.config.beans;

public interface StyleContainer {

  default boolean isStyleContainer() {
    return true;
  }

  String getStyleId();

}
