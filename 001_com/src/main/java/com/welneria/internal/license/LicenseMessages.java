/*
 * Gives static access to the license message bundle named by BUNDLE_NAME. Each static method
 * forwards to one BaseBundle lookup or formatting method on the single eagerly created INSTANCE.
 * The PropertyKey annotations let tooling check keys passed to getMessage, getText and getTitle
 * against the bundle, while the OrDefault-style methods accept any key and take a fallback value.
 */
package com.welneria.internal.license;

import com.welneria.internal.i18n.BaseBundle;
import com.welneria.internal.i18n.Encrypted;
import com.welneria.internal.annotations.Localizable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class LicenseMessages extends BaseBundle
{
    public static final String BUNDLE_NAME = "com.welneria.internal.license.messages.LicenseConfig";

    /**
     * The private constructor keeps this the only instance.
     */
    private static final LicenseMessages INSTANCE = new LicenseMessages();

    private LicenseMessages()
    {
    }

    @Override
    protected String getBundleName()
    {
        return BUNDLE_NAME;
    }

    @NotNull
    public static BaseBundle getInstance()
    {
        return INSTANCE;
    }

    @NotNull
    public static String getMessage(@NotNull @PropertyKey(resourceBundle = BUNDLE_NAME) String key, Object... params)
    {
        return INSTANCE.formatMessage(key, params);
    }

    @NotNull
    public static String getText(@NotNull @PropertyKey(resourceBundle = BUNDLE_NAME) String key, Object... params)
    {
        return INSTANCE.formatText(key, params);
    }

    @NotNull
    public static String getTitle(@NotNull @PropertyKey(resourceBundle = BUNDLE_NAME) String key, Object... params)
    {
        return INSTANCE.formatTitle(key, params);
    }

    @NotNull
    public static @Localizable String getMessageOrDefault(@NotNull String key, @Localizable @NotNull String defaultValue)
    {
        return INSTANCE.messageOrDefault(key, defaultValue);
    }

    @NotNull
    public static Link getLinkOrDefault(@NotNull String key, @Localizable @NotNull String defaultValue)
    {
        return INSTANCE.linkOrDefault(key, defaultValue);
    }

    @NotNull
    public static String getDetail(@NotNull String key, @Encrypted @NotNull String defaultValue)
    {
        return INSTANCE.detailOrDefault(key, defaultValue);
    }

    @NotNull
    public static Help getHelp(@NotNull String key, @Encrypted @NotNull String defaultValue)
    {
        return INSTANCE.helpOrDefault(key, defaultValue);
    }
}
