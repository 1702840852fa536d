package com._1c.license.activator.internal.storage;

import com._1c.license.activator.data.LicensePermit;

import java.io.File;

/**
 * Стратегия действий над файлами лицензий хранилища.
 *
 */
public interface IStrategy {
	
	void doAction(LicensePermit licensePermit, File file, String encrypted);

	/**
	 * Checked after every doAction call; false stops the scan at once.
	 */
	boolean doNext();
}
