package com.install4j.api.update;

import java.util.prefs.Preferences;

/**
 * The update schedule chosen by the user, kept in the user preferences. Null if none was chosen.
 */
public class UpdateScheduleRegistry {
    private static final String KEY = "updateSchedule";
    private static final Preferences PREFERENCES = Preferences.userNodeForPackage(UpdateScheduleRegistry.class);

    public static UpdateSchedule getUpdateSchedule() {
        String name = PREFERENCES.get(KEY, null);
        try {
            return name == null ? null : UpdateSchedule.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void setUpdateSchedule(UpdateSchedule updateSchedule) {
        if (updateSchedule == null) {
            PREFERENCES.remove(KEY);
        } else {
            PREFERENCES.put(KEY, updateSchedule.name());
        }
    }
}
