package com._1c.license.activator.storage;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.license.activator.crypt.Converter;
import com._1c.license.activator.crypt.CryptException;
import com._1c.license.activator.crypt.EncryptChecker;
import com._1c.license.activator.crypt.StreamException;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.file.FileCover;
import com._1c.license.activator.file.FileReadException;
import com._1c.license.activator.file.FileWriteException;
import com._1c.license.activator.file.Finder;
import com._1c.license.activator.internal.storage.EncryptedLicensesByNameStrategy;
import com._1c.license.activator.internal.storage.IStrategy;
import com._1c.license.activator.internal.storage.LicenseListStrategy;
import com._1c.license.activator.internal.storage.LicensesByNameStrategy;
import com._1c.license.activator.internal.storage.LicensesStrategy;
import com._1c.license.activator.internal.storage.RemoveStrategy;
import com.google.common.base.Preconditions;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс управления лицензиями. Позволяет добавлять новые лицензии, удалять.
 * В том числе управлять базой лицензий.
 * 
 *
 */
public class LicenseStorage implements ILicenseStorage{

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseStorage.class);

    /** Кодировщик данных */
    private final Converter converter = new Converter();
    /** Путь, по которому происходит управление */
    private final File path;


    /**
     * Only null is rejected here; the directory itself is not touched until a scan or write.
     */
    public LicenseStorage(File path) {
        Preconditions.checkArgument(path != null, "Path is null");
        this.path = path;
    }
    
    /**
     * Метод получения списка имён всех лицензий.
     */
    @Override
    public List<String> getLicensesList() throws StorageException {
    	// Each operation builds a fresh strategy and runs one scan; strategies keep results and
    	// stop flags, so they are not reused.
    	final LicenseListStrategy strategy = new LicenseListStrategy();
    	doAction(strategy);
    	return strategy.getLicenses();
    }

    /**
     * Метод получения всех лицензий из текущего хранилища.
     */
    @Override
    public List<LicensePermit> getLicenses() throws StorageException {
        final LicensesStrategy strategy = new LicensesStrategy();
    	doAction(strategy);
    	return strategy.getLicenses();
    }
    
    /**
     * Метод получения списка лицензий с заданным именем.
     * Результат является списком лицензий.
     * Если заданное имя не найдет соответствий, то будет возвращен пустой лист.
     */
    @Override
    public List<LicensePermit> getLicensesByName(String name) throws StorageException {
        // all is true, so every file with this name is returned, possibly several.
        final LicensesByNameStrategy strategy = new LicensesByNameStrategy(name, true);
        doAction(strategy);
    	return strategy.getLicenses();
    }
    
    /**
     * Метод получения списка закодированных файлов лицензий соответсвующих заданному
     * имени лицензии.
     * @return Результат является списком закодированных лицензий.
     * <br>
     * Если заданное имя не найдет соответствий, то будет возвращен пустой лист.
     */
	@Override
	public List<String> getEncryptedLicensesByName(String name) throws StorageException {
		final EncryptedLicensesByNameStrategy strategy = new EncryptedLicensesByNameStrategy(name, true);
        doAction(strategy);
    	return strategy.getLicenses();
	}
    
    /**
     * Метод добавления новой лицензии. При необходимости, новый файл будет создан
     * автоматически.
     * @param request запрос на лицензию
     * @param response ответ на выше указанный запрос
     * @exception StorageException в случае неполадок при работе с хранилищем
     * 			Так же это исключение выбрасывается, в случае попытки писать не лицензию.
     * @exception IllegalArgumentException в случае несоответствия запроса и ответа запросу.
     * 
     */
    @Override
    public void addLicense(LicenseRequest request, String response) 
    		throws StorageException {
        Preconditions.checkArgument(request != null, "Request is null");
        Preconditions.checkArgument(request.getTime() != null, "Time request is null");
        // Пытаемся сделать шифратор, тестируем
        checkEncoder();
        String fileLicense = "";
        try {
        	// Encoding happens before the write, so an encoding failure is rewrapped as
        	// StorageException and leaves the storage untouched.
        	fileLicense = converter.getBase64License(request, response);
            // The request time was checked non-null above, so the dated branch of WriteAction is
            // always taken here.
            AccessController.doPrivileged(new WriteAction(path, request.getTime(), fileLicense));
        } catch (CryptException | StreamException | FileWriteException e) {
            throw new StorageException(IMessagesList.Messages.storage_exception(), e);
        }
    }
    
    /**
     * Метод добавления новой лицензии в файл заданой даты.<p>
     * При необходимости, новый файл будет создан.
     * @param date дата лицензии
     * @param encrypt текст лицензии
     * @exception StorageException в случае неполадок при работе с хранилищем
     */
    @Override
    public void addLicense(Date date, String encrypt)
    		throws StorageException {
        Preconditions.checkArgument(date != null, "Time request is null");
        try {
            // The text is written as given, without being decoded or checked first.
            AccessController.doPrivileged(new WriteAction(path, date, encrypt));
        } catch (FileWriteException e) {
            throw new StorageException(IMessagesList.Messages.storage_exception(), e);
        }
    }
    
    
    /**
     * Метод удаления выбранной лицензии.
     * @param name имя требуемой лицензии
     * @param all указывает на то, что требуется удалить все файлы с выбранным названием
     * @return массив удаленных лицензий
     * @exception StorageException в случае неполадок при работе с хранилищем
     */
	@Override 
	public List<LicensePermit> removeLicense(String name, boolean all) throws StorageException {
		// With all false, only the first matching file in Finder's order is removed.
		final RemoveStrategy strategy = new RemoveStrategy(name, all);
		doAction(strategy);
		return strategy.getLicenses();
	}
    
    
    /**
     * Проверяет возможность шифрования и расшифровки файла.
     * @exception StorageException
     * 			Из-за неполадок процедуры шифрации
     */
	private void checkEncoder() throws StorageException {
	    final EncryptChecker encryptChecker = new EncryptChecker();
	    try {
	    	encryptChecker.checkEncryption();
	    } catch (CryptException e) {
	        throw new StorageException(IMessagesList.Messages.storage_exception(), e);
	    }
	}
    
    /**
     * Определяет доступные файлы лицензий и исполняет над ними переданную стратегию.
     * @param strategy стратегия действий с файлами лицензий
     * @throws StorageException 
     */
	private void doAction(IStrategy strategy) throws StorageException {
        Preconditions.checkArgument(strategy != null, "Strategy is null");
        // Every scan first proves that encryption works; if it does not, StorageException is
        // thrown before any file is read.
        checkEncoder();
        try {
            // Finder decides which files count as licenses, and its order decides which match wins
            // when a strategy stops early.
            final Finder finder = new Finder(path);
            final File[] files = finder.getLicenses();
            // Перебираем файлы по одному, и для каждого. 
            for(File file: files) {
            	try {
            		// Reading runs privileged, so file permission checks use this code's rights
            		// rather than those of the callers.
            		final String encrypted = AccessController.doPrivileged(new ReadAction(file));
            		
            		// A file that fails to read or decode is logged only at debug level and
            		// skipped, so results leave it out without any error.
            		final LicensePermit licensePermit = converter.getLicensePermitFromBase64(encrypted);
            		strategy.doAction(licensePermit, file, encrypted);
            		// Checked after the action, so the file that ends the scan has already been
            		// processed.
            		if (!strategy.doNext()) {
            			return;
            		}
            	} catch (FileReadException | CryptException | StreamException e) {
            		// нечитаемый файл пропускаем
            		LOGGER.debug(String.format("Skip file %s, %s", file.getAbsolutePath(), e.getMessage()));
            	}
            }
        } catch (FileReadException e) {
        	// Only a failure in listing the files aborts the whole scan; per-file errors are
        	// caught inside the loop.
        	throw new StorageException(IMessagesList.Messages.storage_exception(), e);
        } 
    }
    
    /**
     * Privileged-операция для чтения данных из файла .1cl
     */
    private static final class ReadAction implements PrivilegedAction<String> {
    	
    	private final File file;

		public ReadAction(File file) {
			super();
			this.file = file;
		}

		@Override
		public String run() {
			final FileCover fileCover = new FileCover(file);
			return fileCover.getBase64File();
		}
	}
    
    /**
     * Privileged-операция для записи данных
     */
    private static final class WriteAction implements PrivilegedAction<Void> {
    	
    	private final File path;
    	private final Date date;
    	private final String fileLicense;
    	
		public WriteAction(File path, Date date, String fileLicense) {
			super();
			this.path = path;
			this.date = date;
			this.fileLicense = fileLicense;
		}

		@Override
		public Void run() {
			final FileCover fileCover = new FileCover(path);
	        // A null date falls back to the undated put; both callers in this class check the date
	        // first, so that branch is not reached from here.
	        if (date != null) {
	        	fileCover.putBase64File(date, fileLicense);
	        } else {
	        	fileCover.putBase64File(fileLicense);
	        }
	        return null;
		}		
    }
    
    /**
     * Спискок локализованных сообщений. Сообщения не типизированы,
     * носят общий характер.
     */
    @Localizable
    interface IMessagesList {
    	/**
         * Блок с локализуемыми сообщениями.
         */
        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);
        
        /** Ошибка при работе с хранилищем лицензий */
        @DefaultString("Error when working with storage licenses.")
        String storage_exception();
    }

}
