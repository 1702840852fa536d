/*
 * Collects each decoded permit that has a request, for LicenseStorage.getLicenses, and lets the
 * file loop continue to the end.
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
public class LicensesStrategy implements IStrategy {

	private final List<LicensePermit> licenses = new LinkedList<>();

	public List<LicensePermit> getLicenses() {
		return licenses;
	}

	@Override
	public void doAction(LicensePermit licensePermit, File file, String encrypted) {
		// Checked first because getLicenseName throws IllegalArgumentException for a missing
		// permit or request. Such entries are skipped here instead of ending the whole scan.
		if (licensePermit != null && licensePermit.getRequest() != null) {
			final String licenseName = LicenseNameGenerator.getLicenseName(licensePermit);
			if (licenseName != null) {
				licenses.add(licensePermit);
			}
		}
	}
	
	@Override
	public boolean doNext() {
		return true;
	}
	
}
