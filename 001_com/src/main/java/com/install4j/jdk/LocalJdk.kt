/*
 * A JDK source config that also points to a local file.
 */
package com.install4j.jdk

import java.io.File

interface LocalJdk : JdkSourceConfig {
    fun getFile(): File
}
