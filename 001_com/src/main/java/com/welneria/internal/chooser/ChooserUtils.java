/*
 * Static helpers for named and keyed items: making a name unique within a list, finding items by
 * key or name, and reading a key or name as "" when the item is null.
 */
package com.welneria.internal.chooser;

import java.util.List;

public class ChooserUtils {

    public static void uniquify(Named named, List<? extends Named> others) {
        uniquify(named.getName(), named, others);
    }

    /**
     * Tries baseName, then "baseName (2)", "baseName (3)" and so on: count++ > 0 is false only on
     * the first pass, and count is already incremented when the suffix is built. E.g. with "Map"
     * and "Map (2)" taken by others, the name becomes "Map (3)".
     */
    public static void uniquify(String baseName, Named named, List<? extends Named> others) {
        int count = 0;
        String name;
        while(true) {
            name = (baseName + ((count++ > 0) ? " (" + count + ")" : ""));
            if (!isNameTaken(name, named, others)) {
                break;
            }
        }
        named.setName(name);
    }

    private static boolean isNameTaken(String name, Named named, List<? extends Named> others) {
        for(Named n : others) {
            // The item itself is skipped, so keeping its own current name is not a clash.
            if (n != named && n.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Keyed> T findKeyed(String key, List<T> list) {
        // Returns the first match in list order, or null if there is none.
        for(Keyed t : list) {
            if (t.getKey().equals(key)) {
                return (T)t;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Named> T findNamed(String name, List<T> list) {
        for(Named t : list) {
            if (t.getName().equals(name)) {
                return (T)t;
            }
        }
        return null;
    }

    public static String keyOf(Keyed keyed) {
        return keyed == null ? "" : keyed.getKey();
    }

    public static String nameOf(Named named) {
        return named == null ? "" : named.getName();
    }

}
