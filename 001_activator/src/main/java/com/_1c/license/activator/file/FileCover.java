package com._1c.license.activator.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Чтение и запись текста файлов лицензий, запросов и ответов.
 */
public class FileCover {

    /** Расширение файлов лицензий */
    public static final String LICENSE_EXTENSION = ".1cl";

    private final File file;

    /**
     * @param file файл, а для {@link #putBase64File(Date, String)} каталог лицензий
     */
    public FileCover(File file) {
        this.file = file;
    }

    /**
     * Прочитать текст файла.
     * @return текст файла без пробелов по краям
     * @exception FileReadException если файл не прочитан
     */
    public String getBase64File() throws FileReadException {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new FileReadException(IMessagesList.Messages.read_exception(file.getPath()), e);
        }
    }

    /**
     * Записать новый файл лицензии в каталог; имя файла строится от даты,
     * а если оно занято, берётся следующее свободное.
     * @param date дата лицензии
     * @param text текст лицензии
     * @exception FileWriteException если файл не записан
     */
    public void putBase64File(Date date, String text) throws FileWriteException {
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        File target = null;
        try {
            Files.createDirectories(file.toPath());
            for (int i = 0; target == null; i++) {
                File candidate = new File(file, name + (i == 0 ? "" : "_" + i) + LICENSE_EXTENSION);
                try {
                    Files.write(candidate.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
                    target = candidate;
                } catch (java.nio.file.FileAlreadyExistsException e) {
                    // имя занято, пробуем следующее
                }
            }
        } catch (IOException e) {
            throw new FileWriteException(IMessagesList.Messages.write_exception(file.getPath()), e);
        }
    }

    /**
     * Записать текст в сам файл.
     * @param text текст
     * @exception FileWriteException если файл не записан
     */
    public void putBase64File(String text) throws FileWriteException {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileWriteException(IMessagesList.Messages.write_exception(file.getPath()), e);
        }
    }
}
