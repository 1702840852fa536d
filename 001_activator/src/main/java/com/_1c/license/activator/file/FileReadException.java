/*
 * Unchecked exception for a failed file or directory read, with a message and cause.
 */
package com._1c.license.activator.file;

/**
 * Исключение при чтении файла.
 */
public class FileReadException extends RuntimeException {

    public FileReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
