/*
 * Collects the raw encrypted text of each stored license whose pin-serial name matches a given
 * name. LicenseStorage.getEncryptedLicensesByName passes it every readable file and reads the list
 * afterwards.
 */
package com._1c.license.activator.internal.storage;

import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.storage.LicenseNameGenerator;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class EncryptedLicensesByNameStrategy implements IStrategy {
	
	private final List<String> licenses = new LinkedList<>();
	
	private final String name;
	
	private final boolean all;
	
	/**
	 * Becomes false after the first match when all is false, which makes the storage loop stop
	 * reading further files.
	 */
	private boolean next = true;
	
	
	
	public EncryptedLicensesByNameStrategy(String name, boolean all) {
		this.name = name;
		this.all = all;
	}

	
	public List<String> getLicenses() {
		return licenses;
	}

	@Override
	public void doAction(LicensePermit licensePermit, File file, String encrypted) {
		final String licenseName = LicenseNameGenerator.getLicenseName(licensePermit);
		if (name.equals(licenseName)) {
			licenses.add(encrypted);
			if (!all) {
				next = false;
			}
		}
	}

	@Override
	public boolean doNext() {
		return next;
	}

}
