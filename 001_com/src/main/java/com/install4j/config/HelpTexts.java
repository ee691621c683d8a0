package com.install4j.config;

/**
 * Help texts shared by the settings pages.
 */
public class HelpTexts {
    public static final String PATH_NOTE = "A relative path is interpreted relative to the project file. Compiler variables can be used in the path.";
}
