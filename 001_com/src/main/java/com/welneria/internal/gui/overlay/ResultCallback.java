/*
 * Receives the result passed to GlassPaneOverlay.complete, after the overlay has been hidden.
 */
package com.welneria.internal.gui.overlay;

public interface ResultCallback<T> {
  void accept(T result);
}
