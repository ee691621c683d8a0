/*
 * Pairs a URL string with the Instant it was last checked.
 */
package com.install4j.jdk

import java.time.Instant

data class UrlInfo(val url: String, val lastCheck: Instant)
