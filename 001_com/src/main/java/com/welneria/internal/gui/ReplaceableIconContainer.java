package com.welneria.internal.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Something that shows icons which may be swapped, for example for selected or disabled variants.
 */
public interface ReplaceableIconContainer {

    /** One icon slot. */
    interface ReplaceableIcon {
        Icon getIcon();

        void setIcon(Icon icon);
    }

    Iterable<? extends ReplaceableIcon> getReplaceableIcons();

    /** A copy whose slots can be changed without touching this one, or null if there is none. */
    default ReplaceableIconContainer cloneIconContainer() {
        return null;
    }

    /** Collects the slots of a label: its icon, or the slots of an icon that is a container itself. */
    class IconCollector {
        public static List<ReplaceableIcon> collect(JLabel label) {
            List<ReplaceableIcon> result = new ArrayList<>();
            if (label.getIcon() instanceof ReplaceableIconContainer container) {
                for (ReplaceableIcon icon : container.getReplaceableIcons()) {
                    result.add(icon);
                }
            } else if (label.getIcon() != null) {
                result.add(new ReplaceableIcon() {
                    @Override
                    public Icon getIcon() {
                        return label.getIcon();
                    }

                    @Override
                    public void setIcon(Icon icon) {
                        label.setIcon(icon);
                    }
                });
            }
            return result;
        }
    }
}
