/*
 * Unchecked exception for hardware data that cannot be read, parsed or matched; the throws clauses
 * naming it are informational only.
 */
package com._1c.license.activator.hard;

/**
 * Исключение по аппаратным свойствам
 * 
 */
public final class ComputerInfoException extends RuntimeException {

    public ComputerInfoException(String message) {
        super(message);
    }

    public ComputerInfoException(String message, Throwable cause) {
        super(message, cause);
    }
}
