/*
 * Content of an overlay; it receives the overlay so it can later call complete with a result.
 */
package com.welneria.internal.gui.overlay;

public interface OverlayTarget<T> {
  void attach(GlassPaneOverlay<T> caller);
}
