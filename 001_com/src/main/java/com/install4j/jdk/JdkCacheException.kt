package com.install4j.jdk

import com.melmedor.core.NameCheckException

import java.io.File

/** Exception that carries the cache directory that was in use. */
class JdkCacheException(message: String, val cacheDirectory: File) : NameCheckException(message)
