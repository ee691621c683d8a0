/*
 * Carries a list row index through drag and drop under a single flavor whose representation class
 * is Integer. Any flavor with that representation class is accepted and gets the stored index, not
 * only INDEX_FLAVOR itself.
 */
package com.install4j.ui.list;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ItemIndexTransferable implements Transferable {
    /**
     * The panel's drop handling looks for this exact instance by identity.
     */
    public static final DataFlavor INDEX_FLAVOR = new DataFlavor(Integer.class, "index");

    private static final DataFlavor[] INDEX_FLAVORS = {INDEX_FLAVOR};

    private Integer index;

    public ItemIndexTransferable(Integer index) {
        this.index = index;
    }

    @Override
    @NotNull
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.getRepresentationClass() != Integer.class) {
            throw new UnsupportedFlavorException(flavor);
        }
        return index;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return INDEX_FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.getRepresentationClass() == Integer.class;
    }
}
