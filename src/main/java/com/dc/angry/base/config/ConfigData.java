package com.dc.angry.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One entry of a config template. Type "node" makes the entry hold the template of the
 * parameter's own config class.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface ConfigData {

    String key();

    String name() default "";

    String type() default "";

    String desc() default "";
}
