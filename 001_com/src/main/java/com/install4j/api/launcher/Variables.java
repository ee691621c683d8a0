package com.install4j.api.launcher;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Compiler variables of the running launcher. The launcher names the file with the compiler
 * variables in the system property "install4j.compilerVariablesFile" (properties syntax, UTF-8).
 */
public class Variables {

    /**
     * Null if the variable is not defined; an IOException if no variables file is available.
     */
    public static String getCompilerVariable(String name) throws IOException {
        String fileName = System.getProperty("install4j.compilerVariablesFile");
        if (fileName == null) {
            throw new IOException("Not started by a launcher");
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(fileName).toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties.getProperty(name);
    }
}
