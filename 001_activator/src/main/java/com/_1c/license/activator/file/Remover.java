/*
 * Deletes the file given at construction. Files.delete also fails on a missing file, so that case
 * ends in FileWriteException with the path, too.
 */
package com._1c.license.activator.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Удаление файла лицензии.
 */
public class Remover {

    private final File file;

    public Remover(File file) {
        this.file = file;
    }

    /**
     * Удалить файл.
     * @exception FileWriteException если файл не удалён
     */
    public void remove() throws FileWriteException {
        try {
            Files.delete(file.toPath());
        } catch (IOException e) {
            throw new FileWriteException(IMessagesList.Messages.write_exception(file.getPath()), e);
        }
    }
}
