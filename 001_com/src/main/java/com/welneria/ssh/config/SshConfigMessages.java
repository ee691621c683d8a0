/*
 * Gives static access to one message bundle for the SSH configuration text, named by BUNDLE_NAME.
 * A single private instance is created when the class loads, and every static accessor delegates
 * to a BaseBundle method on that instance. The PropertyKey annotations tie keys to that bundle so
 * tooling can check that they exist.
 */
package com.welneria.ssh.config;

import com.welneria.internal.i18n.BaseBundle;
import com.welneria.internal.i18n.Encrypted;
import com.welneria.internal.annotations.Localizable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class SshConfigMessages extends BaseBundle {
    public static final String BUNDLE_NAME = "com.welneria.ssh.config.messages.SshConfig";
    private static final SshConfigMessages INSTANCE = new SshConfigMessages();

    /**
     * Private so that INSTANCE stays the only object; getBundle hands it out as a BaseBundle.
     */
    private SshConfigMessages() {
    }

    @Override
    protected String getBundleName() {
        return BUNDLE_NAME;
    }

    @NotNull
    public static BaseBundle getBundle() {
        return INSTANCE;
    }

    @NotNull
    public static String getMessage(@PropertyKey(resourceBundle = BUNDLE_NAME) @NotNull String key, Object... params) {
        return INSTANCE.formattedMessage(key, params);
    }

    @NotNull
    public static String getOptionalMessage(@PropertyKey(resourceBundle = BUNDLE_NAME) @NotNull String key, Object... params) {
        return INSTANCE.optionalMessage(key, params);
    }

    @NotNull
    public static String getLocalizedMessage(@PropertyKey(resourceBundle = BUNDLE_NAME) @NotNull String key, Object... params) {
        return INSTANCE.localizedMessage(key, params);
    }

    @Localizable
    @NotNull
    public static String getMessageWithDefault(@NotNull String key, @Localizable @NotNull String defaultValue) {
        return INSTANCE.messageOrDefault(key, defaultValue);
    }

    @NotNull
    public static BaseBundle.MessageEntry getMessageEntry(@NotNull String key, @Localizable @NotNull String defaultValue) {
        return INSTANCE.messageEntry(key, defaultValue);
    }

    @NotNull
    public static String getMessageHtml(@NotNull String key, @Encrypted @NotNull String keyChecksum) {
        return INSTANCE.detailOrDefault(key, keyChecksum);
    }

    @NotNull
    public static BaseBundle.MessageSource getMessageSource(@NotNull String key, @Encrypted @NotNull String keyChecksum) {
        return INSTANCE.messageSource(key, keyChecksum);
    }
}
