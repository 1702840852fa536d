/*
 * Maps the JVM's os.name system property to an OsFamily, reading the property through a privileged
 * action.
 */
package com._1c.license.activator.hard;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Информация об ОС
 * 
 * 
 */
public class OsFamilyInfo {

	/**
	 * Получить тип ос
	 * 
	 * @return семейство ОС
	 * @throws ComputerInfoException
	 */
	public OsFamily getOsFamily() throws ComputerInfoException {
		// Matching is a case-insensitive prefix test with Windows tried first: "Windows 10" gives
		// WINDOWS, "Linux" gives LINUX, and "Mac OS X" ends in ComputerInfoException.
		if (isWindows()) {
			return OsFamily.WINDOWS;
		} else if (isLinux()) {
			return OsFamily.LINUX;
		}

		throw new ComputerInfoException(IMessagesList.Messages.unknown_os());
	}

	private boolean isWindows() {
		return getProperty("os.name").toUpperCase().startsWith("WINDOWS");
	}

	private boolean isLinux() {
		return getProperty("os.name").toUpperCase().startsWith("LINUX");
	}

	private static String getProperty(String name) {
		// doPrivileged lets the property read succeed under a security manager when this class
		// holds the permission, even if its callers do not.
		return AccessController.doPrivileged(new GetPropertyAction(name));
	}

	private static final class GetPropertyAction implements PrivilegedAction<String> {
		private final String name;

		public GetPropertyAction(String name) {
			this.name = name;
		}

		@Override
		public String run() {
			return System.getProperty(name);
		}

	}

	@Localizable
	interface IMessagesList {

		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Unknown operating system.")
		String unknown_os();

	}
}
