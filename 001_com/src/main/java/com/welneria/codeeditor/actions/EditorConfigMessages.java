/*
 * Gives static access to the editor configuration message bundle through one shared, eagerly
 * created instance. Key-only methods return plain, formatted or argument-filled messages.
 * Prefix-and-key methods return localized strings or entries, or the decoded value or pair for
 * keys marked @Encrypted.
 */
package com.welneria.codeeditor.actions;

import com.welneria.internal.i18n.BaseBundle;
import com.welneria.internal.i18n.Encrypted;
import com.welneria.internal.annotations.Localizable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class EditorConfigMessages extends BaseBundle
{
  public static final String BUNDLE_NAME = "com.welneria.codeeditor.config.messages.EditorConfig";
  private static final EditorConfigMessages INSTANCE = new EditorConfigMessages();

  /**
   * A private constructor means the only instance is INSTANCE.
   */
  private EditorConfigMessages() {
  }

  /**
   * BaseBundle uses this name to load the bundle.
   */
  @Override
  protected String getBundleName() {
    return "com.welneria.codeeditor.config.messages.EditorConfig";
  }

  @NotNull
  public static BaseBundle getInstance() {
    return INSTANCE;
  }

  @NotNull
  public static String getString(@PropertyKey(resourceBundle="com.welneria.codeeditor.config.messages.EditorConfig") @NotNull String key, Object... args) {
    return INSTANCE.getPlainMessage(key, args);
  }

  @NotNull
  public static String getStringFormatted(@PropertyKey(resourceBundle="com.welneria.codeeditor.config.messages.EditorConfig") @NotNull String key, Object... args)
  {
    return INSTANCE.formattedMessage(key, args);
  }

  @NotNull
  public static String getStringWithArgs(@PropertyKey(resourceBundle="com.welneria.codeeditor.config.messages.EditorConfig") @NotNull String key, Object... args)
  {
    return INSTANCE.messageWithArgs(key, args);
  }

  /**
   * A call with two Strings resolves here rather than to the varargs getString, so it goes to
   * localized instead of getPlainMessage.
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
