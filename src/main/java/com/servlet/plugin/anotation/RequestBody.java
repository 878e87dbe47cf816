/*
 * Marker annotation, kept at runtime and placed on methods; it carries no values.
 */
package com.servlet.plugin.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface RequestBody {
}
