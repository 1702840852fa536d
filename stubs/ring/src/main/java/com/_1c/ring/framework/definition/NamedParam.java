/*
 * Stand-in for the host, 1C's ring command-line tool (com._1c.ring.framework.definition),
 * which no registry serves: only the members that the license commands call.
 */
package com._1c.ring.framework.definition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A command field set from the command line option {@code --name}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NamedParam {

    String name();

    boolean required() default false;
}
