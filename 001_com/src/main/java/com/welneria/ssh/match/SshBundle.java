/*
 * Gives static access to the SSH message bundle through one shared instance created when the class
 * loads. Each static method forwards its key and arguments to the matching lookup inherited from
 * BaseBundle. Callers therefore never create or hold a bundle themselves.
 */
package com.welneria.ssh.match;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import com.welneria.internal.i18n.BaseBundle;
import com.welneria.internal.i18n.FormatPattern;
import com.welneria.internal.annotations.Localizable;

public class SshBundle extends BaseBundle {
   /**
    * Name of the properties bundle that the keys resolve against; getBundleName and every
    * PropertyKey annotation below repeat the same literal, so renaming the bundle means changing
    * all of them together.
    */
   public static final String BUNDLE_NAME = "com.welneria.ssh.ui.messages.Ssh";
   /**
    * The private constructor keeps this the only instance, and every static method reads through
    * it.
    */
   private static final SshBundle INSTANCE = new SshBundle();

   private SshBundle() {
   }

   @Override
   protected String getBundleName() {
      return "com.welneria.ssh.ui.messages.Ssh";
   }

   @NotNull
   public static BaseBundle getBundle() {
      return INSTANCE;
   }

   @NotNull
   public static String message(@PropertyKey(resourceBundle = "com.welneria.ssh.ui.messages.Ssh") @NotNull String key, Object... args) {
      // Formats the text for key with args; plainMessage and messageHtml differ from this method
      // only in which base lookup they call.
      return INSTANCE.formattedMessage(key, args);
   }

   @NotNull
   public static String plainMessage(@PropertyKey(resourceBundle = "com.welneria.ssh.ui.messages.Ssh") @NotNull String key, Object... args) {
      return INSTANCE.getPlainMessage(key, args);
   }

   @NotNull
   public static String messageHtml(@PropertyKey(resourceBundle = "com.welneria.ssh.ui.messages.Ssh") @NotNull String key, Object... args) {
      return INSTANCE.getHtmlMessage(key, args);
   }

   @Localizable
   @NotNull
   public static String messageWithDefault(@NotNull String key, @Localizable @NotNull String defaultText) {
      // Both key and defaultText go to the base lookup, so the caller's default text travels with
      // the key.
      return INSTANCE.messageOrDefault(key, defaultText);
   }

   @NotNull
   public static BaseBundle.LazyMessage lazyMessage(@NotNull String key, @Localizable @NotNull String defaultText) {
      return INSTANCE.getLazyMessage(key, defaultText);
   }

   @NotNull
   public static String messageWithHint(@NotNull String key, @FormatPattern @NotNull String defaultPattern) {
      return INSTANCE.getMessageWithHint(key, defaultPattern);
   }

   @NotNull
   public static BaseBundle.LazyFormat lazyMessageWithDefault(@NotNull String key, @FormatPattern @NotNull String defaultPattern) {
      return INSTANCE.getLazyFormat(key, defaultPattern);
   }
}
