/*
 * Holds a titled file, a key and an attribute map, all fixed at construction, and compares two
 * instances by their attributes.
 */
package com.install4j.compiler;

import java.io.File;
import java.util.Map;

public class CompilerFile {
  private String title;
  private String key;
  private File file;
  private Map<String, String> attributes;

  public CompilerFile(String title, File file, Map<String, String> attributes, String key) {
    this.title = title;
    this.file = file;
    this.attributes = attributes;
    this.key = key;
  }

  public String getTitle() {
    return title;
  }

  public File getFile() {
    return file;
  }

  public String getKey() {
    return key;
  }

  /**
   * Returns false when either map is null, so two instances that both have null maps never match.
   */
  public boolean sameAttributes(CompilerFile other) {
    return attributes != null && other.attributes != null && attributes.equals(other.attributes);
  }

}
