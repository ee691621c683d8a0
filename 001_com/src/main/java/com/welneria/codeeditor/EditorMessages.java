/*
 * Gives static access to the editor's message bundle by forwarding each call to one shared
 * instance that is created eagerly. Plain, formatted and argument-filled messages are looked up by
 * key alone. Localized entries and values marked @Encrypted are looked up by a prefix plus a key,
 * through BaseBundle's localized and decoded helpers.
 */
package com.welneria.codeeditor;

import com.welneria.internal.i18n.BaseBundle;
import com.welneria.internal.i18n.Encrypted;
import com.welneria.internal.annotations.Localizable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class EditorMessages extends BaseBundle
{
    public static final String BUNDLE_NAME = "com.welneria.codeeditor.messages.Editor";

    private static final EditorMessages INSTANCE = new EditorMessages();

    /**
     * A private constructor keeps INSTANCE as the only instance.
     */
    private EditorMessages() {
    }

    /**
     * BaseBundle calls this to find the bundle to load.
     */
    @Override
    protected String getBundleName() {
        return "com.welneria.codeeditor.messages.Editor";
    }

    @NotNull
    public static BaseBundle getInstance() {
        return INSTANCE;
    }

    @NotNull
    public static String getString(@PropertyKey(resourceBundle="com.welneria.codeeditor.messages.Editor") @NotNull String key, Object... args) {
        return INSTANCE.getPlainMessage(key, args);
    }

    @NotNull
    public static String getStringFormatted(@PropertyKey(resourceBundle="com.welneria.codeeditor.messages.Editor") @NotNull String key, Object... args)
    {
        return INSTANCE.formattedMessage(key, args);
    }

    @NotNull
    public static String getStringWithArgs(@PropertyKey(resourceBundle="com.welneria.codeeditor.messages.Editor") @NotNull String key, Object... args)
    {
        return INSTANCE.messageWithArgs(key, args);
    }

    /**
     * With two String arguments, Java picks this overload over the varargs one, so getString("p",
     * "k") goes to localized rather than getPlainMessage.
     */
    @Localizable
    @NotNull
    public static String getString(@NotNull String prefix, @Localizable @NotNull String key) {
        return INSTANCE.localized(prefix, key);
    }

    @NotNull
    public static BaseBundle.Entry getEntry(@NotNull String prefix, @Localizable @NotNull String key) {
        return INSTANCE.localizedEntry(prefix, key);
    }

    @NotNull
    public static String getValue(@NotNull String prefix, @Encrypted @NotNull String key) {
        return INSTANCE.decoded(prefix, key);
    }

    @NotNull
    public static BaseBundle.Pair getPair(@NotNull String prefix, @Encrypted @NotNull String key) {
        return INSTANCE.decodedPair(prefix, key);
    }
}
