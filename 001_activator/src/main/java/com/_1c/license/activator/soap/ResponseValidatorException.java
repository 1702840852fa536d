package com._1c.license.activator.soap;

/**
 * Ответ лицензионного центра отклонён: центр отказал, или ответ пуст или искажён.
 */
public class ResponseValidatorException extends RuntimeException {

    public ResponseValidatorException(String message) {
        super(message);
    }

    public ResponseValidatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
