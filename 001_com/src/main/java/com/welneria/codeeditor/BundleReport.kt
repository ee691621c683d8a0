/*
 * Scans a directory of bundles, either unpacked folders or jar files, and reads each manifest's
 * symbolic name and required bundle names. It then prints every bundle that requires a name which
 * no bundle in that directory provides.
 */
package com.welneria.codeeditor

import java.io.File
import java.io.FileInputStream
import java.util.jar.JarFile
import java.util.jar.Manifest

fun main(args: Array<String>) {
    val bundles = requireNotNull(File(args[0]).listFiles()).mapNotNull { file ->
        if (file.isDirectory) {
            // An unpacked bundle must contain META-INF/MANIFEST.MF, or FileInputStream throws and
            // the scan stops.
            FileInputStream(File(file, "META-INF/MANIFEST.MF")).use { readBundleInfo(Manifest(it)) }
        } else if (file.name.endsWith(".jar")) {
            val manifest: Manifest = JarFile(file).use { it.manifest }
            readBundleInfo(manifest)
        } else {
            null
        }
    }
    val bundleNames = bundles.map { it.first }

    // bundles that require bundles which are not present in the directory
    println(
        bundles
            .map { (name, dependencies) ->
                name to dependencies.filter { it !in bundleNames }
            }
            .filter { it.second.isNotEmpty() }
    )
}

fun readBundleInfo(manifest: Manifest): Pair<String, List<String>> {
    val attributes = manifest.mainAttributes
    // Parameters after the first semicolon are dropped, so "a.b;singleton:=true" gives "a.b".
    val symbolicName = attributes.getValue("Bundle-SymbolicName")
        .substringBefore(";")
    // quoted attribute values are removed before splitting on commas
    val dependencies = (attributes.getValue("Require-Bundle") ?: "")
        .replace("\"[^\"]*?\"".toRegex(), "")
        .split(",")
        .map { it.substringBefore(";") }
        .filter { it.isNotEmpty() }
    return symbolicName to dependencies
}
