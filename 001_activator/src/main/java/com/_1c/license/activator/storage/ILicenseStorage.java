package com._1c.license.activator.storage;

import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;

import java.util.Date;
import java.util.List;

/**
 * Хранилище лицензий 1с предприятия.
 *
 */
public interface ILicenseStorage {

	/**
	 * Метод получения всех лицензий из текущего хранилища.
	 * @return все лицензии из хранилища
	 * @exception StorageException в случае неполадок при работе с хранилищем
	 */
    public List<LicensePermit> getLicenses() throws StorageException;
    
    /**
     * Метод получения списка всех лицензий из текущего хранилища.
     * Результат является списком имён лицензий (пин-код и серийный номер).
     * @return список имён лицензий из хранилища
     * @exception StorageException в случае неполадок при работе с хранилищем
     */
    public List<String> getLicensesList() throws StorageException;
    
    /**
     * Метод получения всех лицензий из текущего хранилища по заданному
     * имени.
     * @param name имя требуемых лицензий
     * @return все лицензии с заданным именем из хранилища
     * @exception StorageException в случае неполадок при работе с хранилищем
     */
    public List<LicensePermit> getLicensesByName(String name) throws StorageException;
    
    /**
     * Метод получения всех закодированных лицензий из текущего хранилища по заданному
     * имени.
     * @param name имя требуемых лицензий
     * @return все закодированные лицензии с заданным именем из хранилища
     * @exception StorageException в случае неполадок при работе с хранилищем
     */
    public List<String> getEncryptedLicensesByName(String name) throws StorageException;
    
    /**
     * Метод добавления новой лицензии. При необходимости, новый файл будет создан
     * автоматически.
     * @param request запрос на лицензию
     * @param response ответ на выше указанный запрос
     * @exception StorageException в случае неполадок при работе с хранилищем
     * 			Так же это исключение выбрасывается, в случае попытки писать не лицензию.
     * @exception IllegalArgumentException в случае несоответствия запроса и ответа запросу.<br>
     * 			Так же выбрасывается и в случае попытки писать не лицензию.
     */
    public void addLicense(LicenseRequest request, String response) throws StorageException, IllegalArgumentException;
    
    /**
     * Метод добавления новой лицензии. При необходимости, новый файл будет создан
     * автоматически.
     * @param date дата лицензии
     * @param encrypt текст лицензии
     * @exception StorageException в случае неполадок при работе с хранилищем
     * @exception IllegalArgumentException в случае отсутствия даты
     */
    public void addLicense(Date date, String encrypt) throws StorageException, IllegalArgumentException;
    
    /**
     * Метод удаления выбранной лицензии.
     * @param name имя требуемой лицензии
     * @param all указывает на то, что требуется удалить все файлы с выбранным названием
     * @return массив удаленных лицензий
     * @exception StorageException в случае неполадок при работе с хранилищем
     */
    public List<LicensePermit> removeLicense(String name, boolean all) throws StorageException;
}
