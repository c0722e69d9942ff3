package com.dc.angry.abstraction

import kotlin.reflect.KClass

/**
 * Marks a field that InjectUtil.inject fills from the service dispatcher. path is the service
 * group ("" is the default one), clazz the service type (Any means the field's own type) and
 * extra the qualifier the service was registered with.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class InjectSer(
    val path: String = "",
    val clazz: KClass<*> = Any::class,
    val extra: String = ""
)
