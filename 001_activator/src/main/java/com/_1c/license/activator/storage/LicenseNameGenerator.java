/*
 * Builds a license's name as pin, hyphen, serial; for example, pin 123 and serial 456 give
 * 123-456. A null permit or request throws IllegalArgumentException.
 */
package com._1c.license.activator.storage;

import com._1c.license.activator.data.LicensePermit;
import com.google.common.base.Preconditions;

/**
 * Класс-генератор имени по данным.
 *
 */
public final class LicenseNameGenerator {

	public static String getLicenseName(LicensePermit licensePermit) {
        Preconditions.checkArgument(licensePermit != null && licensePermit.getRequest() != null, "Parameters incorrect");
        return licensePermit.getRequest().getPin() + "-" + licensePermit.getRequest().getSerial();
    }
	
	private LicenseNameGenerator() {};
}
