/*
 * Holds string constants only; platform ids are compared against these values.
 */
package com.install4j.jdk.spi;

/**
 * Platform ids that JDK providers and JRE bundles share (os-architecture).
 */
public interface CommonPlatforms {
    String WINDOWS_X86 = "windows-x86";
    String WINDOWS_AMD64 = "windows-amd64";
    String WINDOWS_AARCH64 = "windows-aarch64";
    String MACOS_AMD64 = "macos-amd64";
    String MACOS_AARCH64 = "macos-aarch64";
    String MACOS_UNIVERSAL = "macos-universal";
    String LINUX_X86 = "linux-x86";
    String LINUX_AMD64 = "linux-amd64";
    String LINUX_AARCH64 = "linux-aarch64";
    /**
     * The musl-based Linux ids use linux_musl as their operating system part, so they differ from
     * the plain linux ids before the hyphen.
     */
    String ALPINE_LINUX_AMD64 = "linux_musl-amd64";
    String ALPINE_LINUX_ARM = "linux_musl-aarch64";
}
