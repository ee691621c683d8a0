/*
 * Base `XMLEncoder` setup that attaches a fixed set of persistence delegates to each encoder it
 * configures. The boolean constructor maps `true` to `TransformMode.FULL` and `false` to
 * `TransformMode.NONE`. `configureEncoder` runs the superclass setup first and then
 * `registerDelegates`. Subclasses override `registerDelegates` to add their own delegates, then
 * call this version.
 */
package com.install4j.config.actions

import com.welneria.internal.xml.AbstractXmlEncoder
import com.welneria.internal.xml.ExternalFileDelegate
import com.welneria.internal.persist.TransformMode
import com.install4j.api.beans.ExternalFile
import com.install4j.runtime.beans.LightOrDarkColor
import com.install4j.runtime.beans.delegates.InsetsDelegate
import com.install4j.runtime.beans.delegates.LightOrDarkColorDelegate
import java.awt.Insets
import java.beans.DefaultPersistenceDelegate
import java.beans.PersistenceDelegate
import java.beans.XMLEncoder
import java.io.File
import java.io.Serializable
import kotlin.reflect.KClass

open class PersistenceDelegateXmlEncoder : AbstractXmlEncoder {
    constructor(mode: TransformMode) : super(mode)
    constructor(transform: Boolean) : this(if (transform) TransformMode.FULL else TransformMode.NONE)

    protected override fun configureEncoder(encoder: XMLEncoder) {
        super.configureEncoder(encoder)
        registerDelegates(encoder)
    }

    protected open fun registerDelegates(encoder: XMLEncoder) {
        // Each map key is converted to its Java class because `setPersistenceDelegate` takes a
        // `Class`.
        for ((key, value) in delegates) {
            encoder.setPersistenceDelegate(key.java, value)
        }
    }

    companion object {
        /**
         * Shared by all instances. `File` is written as a constructor call with its `path`
         * property, so a file is restored as `new File(path)`.
         */
        val delegates: Map<KClass<out Serializable>, PersistenceDelegate> = mapOf(
            ExternalFile::class to ExternalFileDelegate.INSTANCE,
            Insets::class to InsetsDelegate.INSTANCE,
            LightOrDarkColor::class to LightOrDarkColorDelegate.INSTANCE,
            File::class to DefaultPersistenceDelegate(arrayOf("path"))
        )
    }
}
