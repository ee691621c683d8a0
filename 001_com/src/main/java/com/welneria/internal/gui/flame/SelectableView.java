package com.welneria.internal.gui.flame;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A view of flame graph entries that can be selected and scrolled to.
 */
public interface SelectableView<F extends FlameNode> {
    FlameController.Entry2<F> getEntryAt(Point p);

    Rectangle getEntryBounds(FlameController.Entry2<F> entry);

    void selectEntry(FlameController.Entry2<F> entry);

    void scrollToEntry(FlameController.Entry2<F> entry);
}
