package com._1c.license.activator.file;

/**
 * Исключение при записи или удалении файла.
 */
public class FileWriteException extends RuntimeException {

    public FileWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
