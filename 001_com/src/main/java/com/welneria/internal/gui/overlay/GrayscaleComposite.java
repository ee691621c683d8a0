package com.welneria.internal.gui.overlay;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Acts as its own context, so one instance serves every paint and keeps no per-call state.
 */
public class GrayscaleComposite implements Composite, CompositeContext {

  @Override
  public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
    return this;
  }

  @Override
  public void dispose() {}

  @Override
  public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
    // Iterates over the destination size. The output is built from dstIn alone; src is not used.
    int width = dstOut.getWidth();
    int height = dstOut.getHeight();
    int bands = dstIn.getNumBands();

    // Buffers are reused for every pixel. Bands past the third, such as alpha, keep the
    // destination's values.
    int[] inRaster = new int[bands];
    int[] outRaster = new int[bands];

    for (int x=0; width > x; x++) {
      for (int y=0; height > y; y++) {
        dstIn.getPixel(x, y, inRaster);
        // average of the first three bands, written to the first three bands only
        int val = (inRaster[0] + inRaster[1] + inRaster[2]) / 3;
        outRaster[0] = val;
        outRaster[1] = val;
        outRaster[2] = val;
        System.arraycopy(inRaster, 3, outRaster, 3, bands - 3);

        dstOut.setPixel(x, y, outRaster);
      }
    }
  }
}
