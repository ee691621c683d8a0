package com.melmedor;

import com.install4j.config.ProjectConfig;

/**
 * Names of the product that outside services are told about.
 */
public class AppConstants {
    public static final String PRODUCT_NAME = ProjectConfig.PRODUCT_DIR;
}
