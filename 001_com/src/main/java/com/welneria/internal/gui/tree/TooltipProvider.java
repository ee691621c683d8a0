/*
 * Checkable item that also supplies help text for the renderer.
 */
package com.welneria.internal.gui.tree;

import com.welneria.internal.annotations.Localizable;

public interface TooltipProvider extends CheckableNode2
{
   @Localizable
   public String getTooltip();
}
