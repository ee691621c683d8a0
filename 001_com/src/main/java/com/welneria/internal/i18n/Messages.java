/*
 * Serves the UI texts through one shared instance whose getBundleName names the bundle; getMessage
 * hands key and arguments to its inherited formattedMessage.
 */
package com.welneria.internal.i18n;

/**
 * Texts of the UI framework, from the bundle com/welneria/internal/gui/messages.properties.
 */
public class Messages extends BaseBundle {
    private static final Messages INSTANCE = new Messages();

    private Messages() {
    }

    @Override
    protected String getBundleName() {
        return "com.welneria.internal.gui.messages";
    }

    public static String getMessage(String key, Object... args) {
        return INSTANCE.formattedMessage(key, args);
    }
}
