/*
 * Groups a JDK file with the source config and URL info that produced it.
 */
package com.install4j.jdk

import java.io.File

class JdkLocation(val file: File, val usedSourceConfig: JdkSourceConfig, val source: UrlInfo)
