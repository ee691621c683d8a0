/*
 * Lists the four choices offered when an evaluation key expires, each with a short label returned
 * by toString and a longer description that may contain HTML. Both texts are looked up in the
 * license bundle once, when the enum class is initialized. Only PURCHASE has a built-in fallback
 * description for when its bundle key is missing.
 */
package com.welneria.internal.license;

import com.welneria.internal.annotations.Localizable;

import org.jetbrains.annotations.Nls;

public enum ExpiryOption
{
    PURCHASE(LicenseMessages.getMessage("expiry.purchase"),
            LicenseMessages.getMessageOrDefault("expiry.option.purchase", "Your default web browser will be opened and the online shop will be displayed. <font color=\"#009000\"><b>You can get your permanent license key within minutes</b></font>.")),
    ENTER_KEY(LicenseMessages.getMessage("expiry.enter.key"), LicenseMessages.getMessage("expiry.option.enter.key")),
    REQUEST_NEW_KEY(LicenseMessages.getMessage("expiry.request.new.key"), LicenseMessages.getMessage("expiry.option.request.new.key")),
    EXIT(LicenseMessages.getMessage("expiry.exit"), LicenseMessages.getMessage("expiry.option.exit"));

    private final String label;
    private final @Localizable String description;

    ExpiryOption(String label, @Nls @Localizable String description)
    {
        this.label = label;
        this.description = description;
    }

    public @Localizable String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
