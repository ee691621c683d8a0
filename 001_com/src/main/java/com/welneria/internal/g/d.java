package com.welneria.internal.g;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Licence state kept outside the settings file. g writes the user preferences (where AutoEval
 * records that an evaluation key was requested) to their store, so that they survive when an
 * installer ends right after saving licence information.
 */
public class d {
    public static void g() {
        try {
            Preferences.userRoot().flush();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
