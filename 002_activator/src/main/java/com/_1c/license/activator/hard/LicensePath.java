/*
 * Resolves the default license directory from the detected OS family. Linux gets a fixed path, and
 * Windows gets a path under the shared application data folder taken from the environment.
 */
package com._1c.license.activator.hard;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * 
 * Путь по умолчанию
 */
public class LicensePath {

    public File getPath() throws ComputerInfoException {
        OsFamily osFamily = new OsFamilyInfo().getOsFamily();

        switch (osFamily) {
            case WINDOWS:
                // Set only when ProgramData supplied the base; it decides whether the Application
                // Data segment is inserted.
                boolean newerVariable = false;
                String etc = getEnv("ProgramData");
                if (etc == null || etc.isEmpty()) {
                    // без ProgramData путь строится от ALLUSERSPROFILE
                    etc = getEnv("ALLUSERSPROFILE");
                } else {
                    newerVariable = true;
                }
                if (etc == null || etc.isEmpty()) {
                    throw new ComputerInfoException(IMessagesList.Messages.unknown_default_path());
                }
                // For example, ProgramData=C:\ProgramData gives C:\ProgramData\1C\licenses. A base
                // taken from ALLUSERSPROFILE gets \Application Data\1C\licenses appended instead.
                String fix = newerVariable ? "" : "\\Application Data";
                return new File(etc + fix + "\\1C\\licenses");

            case LINUX:
                return new File("/var/1C/licenses");

            default:
                throw new ComputerInfoException(IMessagesList.Messages.unknown_default_path());
        }

    }

    private static String getEnv(String name) {
        // Reads the variable inside AccessController.doPrivileged, so under a security manager the
        // check uses this class's permissions rather than its callers'. An unset variable yields
        // null.
        return AccessController.doPrivileged(new GetEnvAction(name));
    }

    private static final class GetEnvAction implements PrivilegedAction<String> {
        private final String name;

        public GetEnvAction(String name) {
            this.name = name;
        }

        @Override
        public String run() {
            return System.getenv(name);
        }

    }

    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Unknown license storage.")
        String unknown_default_path();

    }
}
