package com.dc.angry.abstraction

import com.dc.angry.api.service.ServiceFinderProxy

/**
 * Field injection for objects the dispatcher does not create.
 */
class InjectUtil {

    companion object {

        /**
         * Fills every @InjectSer field of target and of its superclasses with the service that
         * ServiceFinderProxy finds. A field whose service is not found keeps its value, so a
         * nullable field stays null and a lateinit field stays unset.
         */
        fun inject(target: Any) {
            var cls: Class<*>? = target.javaClass
            while (cls != null && cls != Any::class.java) {
                for (field in cls.declaredFields) {
                    val ano = field.getAnnotation(InjectSer::class.java) ?: continue
                    val type = if (ano.clazz == Any::class) field.type else ano.clazz.java
                    val service = ServiceFinderProxy.findService(ano.path, type, ano.extra) ?: continue
                    field.isAccessible = true
                    field.set(target, service)
                }
                cls = cls.superclass
            }
        }
    }
}
