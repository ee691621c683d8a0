package com.welneria.internal.classtree;

/**
 * A JAR file of a collected class path.
 */
public class JarEntry extends ArchiveClasspathEntry {
}
