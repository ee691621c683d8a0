package com.install4j.runtime.installer.helper.registry;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The registry of installations that the installer runtime keeps per user: one file per
 * application id below install4j/apps in the user's data directory, listing the installation
 * directories of that application.
 */
public class InstallRegistry {

    public static String getFileEncodedApplicationId(String applicationId) {
        return URLEncoder.encode(applicationId, StandardCharsets.UTF_8);
    }
}
