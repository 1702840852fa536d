/*
 * Builds the list of pin-serial names of the readable license files for
 * LicenseStorage.getLicensesList. The file loop never stops early because doNext returns true.
 */
package com._1c.license.activator.internal.storage;

import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.storage.LicenseNameGenerator;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Стратегия формирования листа лицензий.
 *
 */
public class LicenseListStrategy implements IStrategy {
	
	private final List<String> licenses = new LinkedList<>();

	public List<String> getLicenses() {
		return licenses;
	}
	
	@Override
	public void doAction(LicensePermit licensePermit, File file, String encrypted) {
		// A permit without a request makes this call throw IllegalArgumentException.
		final String licenseName = LicenseNameGenerator.getLicenseName(licensePermit);
		if (licenseName != null) {
			licenses.add(licenseName);
		}
	}
	
	@Override
	public boolean doNext() {
		return true;
	}
}
