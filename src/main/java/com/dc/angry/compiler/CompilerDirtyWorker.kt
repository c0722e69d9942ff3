package com.dc.angry.compiler

import javax.annotation.processing.ProcessingEnvironment
import javax.lang.model.element.Element
import javax.lang.model.type.TypeMirror
import javax.tools.Diagnostic

/**
 * Holds the processing environment of the running annotation processor for the helpers in gen.
 */
class CompilerDirtyWorker private constructor() {

    private lateinit var env: ProcessingEnvironment

    /** Called by the processor's init before any helper runs. */
    fun init(env: ProcessingEnvironment) {
        this.env = env
    }

    /** A note in the compiler's output. */
    fun print(msg: String) {
        env.messager.printMessage(Diagnostic.Kind.NOTE, msg)
    }

    /** The element of a declared type; null for primitives and other types without one. */
    fun mirrorAsElement(mirror: TypeMirror): Element? = env.typeUtils.asElement(mirror)

    companion object {
        private val instance = CompilerDirtyWorker()

        @JvmStatic
        fun getInstance(): CompilerDirtyWorker = instance
    }
}
