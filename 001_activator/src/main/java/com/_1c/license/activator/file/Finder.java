package com._1c.license.activator.file;

import java.io.File;
import java.util.Arrays;

/**
 * Поиск файлов лицензий в каталоге.
 */
public class Finder {

    private final File path;

    /**
     * @param path каталог лицензий
     */
    public Finder(File path) {
        this.path = path;
    }

    /**
     * Получить файлы лицензий каталога, по имени.
     * @return файлы лицензий
     * @exception FileReadException если каталог не прочитан
     */
    public File[] getLicenses() throws FileReadException {
        File[] files = path.listFiles(file -> file.isFile() && file.getName().endsWith(FileCover.LICENSE_EXTENSION));
        if (files == null) {
            throw new FileReadException(IMessagesList.Messages.read_exception(path.getPath()), null);
        }
        Arrays.sort(files);
        return files;
    }
}
