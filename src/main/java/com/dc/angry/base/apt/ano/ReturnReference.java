package com.dc.angry.base.apt.ano;

import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;

/**
 * Marks a method whose result crosses to the engine as a reference typed by one of its arguments:
 * value is the index of the argument holding the type's external name. An empty value keeps the
 * declared return type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReturnReference {

    String value() default "";

    class Helper {
        /** The type named by the argument at the annotation's index; null for an unknown name. */
        public static Type handle(ReturnReference annotation, Object[] params) {
            return ExternalApiMapper.get((String) params[Integer.parseInt(annotation.value())]);
        }
    }
}
