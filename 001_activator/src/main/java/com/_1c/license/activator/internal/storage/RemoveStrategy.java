/*
 * Deletes the files of stored licenses whose pin-serial name matches the given name and records
 * the removed permits, for LicenseStorage.removeLicense. The storage loop hands it each readable
 * file. With all false, it stops after the first deletion.
 */
package com._1c.license.activator.internal.storage;

import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.file.Remover;
import com._1c.license.activator.storage.LicenseNameGenerator;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.List;

/**
 * Стратегия удаления лицензий.
 *
 */
public class RemoveStrategy implements IStrategy {
	
	private final boolean all;

	private final String name;
	
	private final List<LicensePermit> licenses = new LinkedList<>();
	
	private boolean next = true;
	
	public RemoveStrategy(String name, boolean all) {
		this.all = all;
		this.name = name;
	}

	public List<LicensePermit> getLicenses() {
		return licenses;
	}

	@Override
	public void doAction(LicensePermit licensePermit, File file, String encrypted) {
		final String licenseName = LicenseNameGenerator.getLicenseName(licensePermit);
		if (licenseName != null && name.equals(licenseName)) {
			// The deletion runs inside doPrivileged, so the Remover's file access is checked
			// against this code's permissions rather than its callers'. The permit is recorded
			// only after remove returns.
			AccessController.doPrivileged(new RemoveAction(file));
			licenses.add(licensePermit);
			if (!all) {
				next = false;
			}
		}
	}
	
	@Override
	public boolean doNext() {
		return next;
	}
	
	/**
	 * privileged-действие по удалению файла лицензии
	 */
	private static final class RemoveAction implements PrivilegedAction<Void> {
		
		private final File file;

		public RemoveAction(File file) {
			super();
			this.file = file;
		}

		@Override
		public Void run() {
			new Remover(file).remove();
			return null;
		}		
	}
}
