/*
 * Choices for how a screen changes the wizard index. Each has display text returned by toString,
 * an XML value and a level from 1 to 4.
 */
package com.install4j.config.beans;

import com.welneria.internal.util.XMLEnum;

public enum WizardIndexChangeType implements XMLEnum {
  UNCHANGED("Leave unchanged", "unchanged", 1),
  NEW("Set a new wizard index", "new", 2),
  STEP("Activate another step", "step", 3),
  REMOVE("Remove the current wizard index", "remove", 4);

  private final String displayName;
  private final String xmlValue;
  private final int level;

  WizardIndexChangeType(String displayName, String xmlValue, int level) {
    this.displayName = displayName;
    this.xmlValue = xmlValue;
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  @Override
  public String getXMLValue() {
    return xmlValue;
  }

  public WizardIndexChangeType[] getXMLEnumValues() {
    return values();
  }

  @Override
  public String toString() {
    return displayName;
  }

  @Override
  public Enum[] getXMLEnums() {
    // Provides all four constants for XML enum handling.
    return getXMLEnumValues();
  }
}
