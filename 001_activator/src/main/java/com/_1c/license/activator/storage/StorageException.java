package com._1c.license.activator.storage;

/**
 * Собственное исключение класса управления хранилищем лицензий. 
 *
 */
public class StorageException extends RuntimeException {

    /**
     * Собственное исключение класса управления хранилищем лицензий.
     * @param message собственное сообщение о возникшей ситуации
     * @param cause причина ошибки
     */
    public StorageException(String message, Throwable cause) {
        // Unchecked, since it extends RuntimeException; throws clauses document it, but callers
        // are not forced to catch it.
        super(message, cause);
    }
}
