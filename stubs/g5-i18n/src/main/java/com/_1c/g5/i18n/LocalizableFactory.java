/*
 * Stand-in for 1C's localisation library (com._1c.g5.i18n), which no registry serves:
 * only the members that the licence activator calls.
 */
package com._1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Makes the instances of {@link Localizable} interfaces.
 */
public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    /**
     * Creates an instance whose methods format their {@link DefaultString} with the call's arguments.
     *
     * @param type the {@link Localizable} interface
     * @return its instance
     */
    public static <T> T create(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            DefaultString message = method.getAnnotation(DefaultString.class);
            if (message == null) {
                return method.getName();
            }
            return MessageFormat.format(message.value(), args == null ? new Object[0] : args);
        }));
    }
}
