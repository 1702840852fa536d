package com._1c.license.activator.crypt;

/**
 * Исключение чтения текста запроса, ответа или лицензии.
 */
public class StreamException extends RuntimeException {

    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
