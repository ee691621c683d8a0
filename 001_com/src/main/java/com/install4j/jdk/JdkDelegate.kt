/*
 * Forwards the display name and ID to a wrapped config, while subclasses supply the rest,
 * including `getFile`.
 */
package com.install4j.jdk

abstract class JdkDelegate(private val delegate: JdkSourceConfig) : JdkSourceConfig, LocalJdk {
    override fun getDisplayName(): String {
        return delegate.getDisplayName()
    }

    override fun getId(): String {
        return delegate.getId()
    }
}
