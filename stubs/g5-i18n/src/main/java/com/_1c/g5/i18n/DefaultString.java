/*
 * Stand-in for 1C's localisation library (com._1c.g5.i18n), which no registry serves:
 * only the members that the licence activator calls.
 */
package com._1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message of a {@link Localizable} method, a {@link java.text.MessageFormat} pattern.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultString {

    /**
     * @return the message pattern
     */
    String value();
}
