/*
 * A mutable holder for the show-IDs flag, set when constructed and changeable later.
 */
package com.install4j.dialog;

public class ShowIdsOption2 implements ShowIdsOption {

  private boolean showIds;

  public ShowIdsOption2(boolean showIds) {
    this.showIds = showIds;
  }

  public void setShowIds(boolean showIds) {
    this.showIds = showIds;
  }

  public boolean isShowIds() {
    return this.showIds;
  }
}
