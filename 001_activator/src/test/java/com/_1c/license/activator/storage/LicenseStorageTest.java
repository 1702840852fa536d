/*
 * Drives LicenseStorage through adding, listing, reading and removing licences in a temporary
 * folder. The same request is added twice and another request once, and a stray unreadable .1cl
 * file is written beside them. The assertions show that files with colliding names get numbers,
 * that listing and reading skip the stray file, and that removal takes either one licence or all
 * licences of a name.
 */
package com._1c.license.activator.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com._1c.license.activator.crypt.Converter;
import com._1c.license.activator.crypt.Licences;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseStorageTest {

    @TempDir
    Path folder;

    /**
     * Builds a center response for the request, with a signature made by the test keys.
     */
    private static String response(LicenseRequest request) {
        return Licences.response(request.getSerial(), Licences.sign(request));
    }

    @Test
    void licenceIsAddedListedReadAndRemoved() throws Exception {
        File path = folder.resolve("licences").toFile();
        LicenseStorage storage = new LicenseStorage(path);
        LicenseRequest request = Licences.request("8100000001", "111", "Xeon");
        storage.addLicense(request, response(request));
        storage.addLicense(request, response(request));
        LicenseRequest other = Licences.request("8100000002", "222", "Core");
        storage.addLicense(other, response(other));
        Files.writeString(path.toPath().resolve("broken.1cl"), "not a licence");

        // All requests share one fixed time, so all three files start with the same timestamp and
        // the later two get the suffixes _1 and _2.
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(request.getTime());
        assertEquals(List.of(name + ".1cl", name + "_1.1cl", name + "_2.1cl", "broken.1cl"),
                List.of(path.list()).stream().sorted().toList());
        // Listed names take the form pin-serial, for example 111-8100000001.
        assertEquals(List.of("111-8100000001", "111-8100000001", "222-8100000002"), storage.getLicensesList());
        assertEquals(3, storage.getLicenses().size());

        List<LicensePermit> found = storage.getLicensesByName("222-8100000002");
        assertEquals(1, found.size());
        assertEquals(other, found.get(0).getRequest());
        assertEquals("8100", found.get(0).getBox().getCode());
        assertEquals(other,
                new Converter().getLicensePermitFromBase64(storage.getEncryptedLicensesByName("222-8100000002").get(0))
                        .getRequest());

        // With false only one of the two same-named licences is removed; with true, below, all of
        // them are, and an unknown name removes none.
        assertEquals(1, storage.removeLicense("111-8100000001", false).size());
        assertEquals(List.of("111-8100000001", "222-8100000002"), storage.getLicensesList());
        storage.addLicense(request, response(request));
        assertEquals(2, storage.removeLicense("111-8100000001", true).size());
        assertEquals(List.of("222-8100000002"), storage.getLicensesList());
        assertEquals(0, storage.removeLicense("unknown", true).size());
    }
}
