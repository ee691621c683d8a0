/*
 * Lets callers read and replace an IconMode configuration and reach the KeymapManager settings.
 */
package com.welneria.codeeditor.actions;

import com.welneria.internal.util.IconMode;

public abstract interface ConfigSource
{
  public abstract void setConfig(IconMode config);

  public abstract IconMode getConfig();

  public abstract KeymapManager getSettings();
}
