/*
 * Wraps one object for copy and paste or drag and drop under a single data flavor. getTransferData
 * returns the stored object itself, and only for that flavor.
 */
package com.welneria.internal.gui.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transfers one object under one data flavor, for copy and paste or drag and drop inside the
 * application.
 */
public class ObjectTransferable implements Transferable {
    private final Object data;
    private final DataFlavor flavor;

    public ObjectTransferable(Object data, DataFlavor flavor) {
        this.data = data;
        this.flavor = flavor;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new one-element array on each call, so callers cannot change the stored flavor through
        // it.
        return new DataFlavor[]{flavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return this.flavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            // Any other flavor is refused.
            throw new UnsupportedFlavorException(flavor);
        }
        return data;
    }
}
