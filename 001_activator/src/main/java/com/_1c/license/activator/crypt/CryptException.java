package com._1c.license.activator.crypt;

/**
 * Исключение кодирования или проверки подписи.
 */
public class CryptException extends RuntimeException {

    public CryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
