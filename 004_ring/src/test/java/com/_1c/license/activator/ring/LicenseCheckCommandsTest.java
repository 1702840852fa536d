/*
 * Exercises info and validate on licenses put into a temp folder. Licenses come from Runs.license.
 * The default one carries hardware that is not this machine's, while the other is built from this
 * machine's ComputerInfo, so validate can fail either on hardware or on the signature.
 */
package com._1c.license.activator.ring;

import static com._1c.license.activator.ring.Runs.ring;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * info and validate on a licence folder.
 */
class LicenseCheckCommandsTest {

    /**
     * Expected info output: a heading line, then "label: value" lines. Fields that Runs.request
     * leaves unset, such as middle name, e-mail and region, have no line at all.
     */
    private static final String INFO = "Customer\nFirst name: Ivan\nLast name: Petrov\nCountry: Russia\nZIP code: 127434\n"
            + "Town: Moscow\nStreet: Dmitrovskoe\nHouse: 9\nProduct\nDescription: Server license\n"
            + "Release date: 2024-03-01\nSerial number: 8100000001\nCode: 8100\n";

    @TempDir
    Path folder;

    @Test
    void infoShowsCustomerAndProduct() throws Exception {
        // With PIN "111" and this serial, the stored name is "111-8100000001".
        String license = Runs.license("8100000001", "111");
        assertEquals(0, ring(license, "put", "--path", folder.toString()).code());
        assertEquals(new Runs.Result(0, INFO, ""), ring("", "info", "--name", "111-8100000001", "--path", folder.toString()));
        // Without --name, info reads the license from standard input. The prompt and a blank line
        // come first, so only the ending is compared.
        assertTrue(ring(license, "info", "--path", folder.toString()).out().endsWith("\n\n" + INFO));
    }

    @Test
    void validateOfThisMachinesLicenseRefusesTheSignature() throws Exception {
        // The hardware matches this machine, so the hardware check passes and validate stops at
        // the signature with exit code 2.
        String license = Runs.license("8100000001", "111",
                new ActivateLifecycle(ActivateLifecycleTest.LOGGER, System.in, System.out).getComputerInfo());
        ring(license, "put", "--path", folder.toString());
        assertEquals(new Runs.Result(2, "", "The license signature is not valid.\n"),
                ring("", "validate", "--name", "111-8100000001", "--path", folder.toString()));
    }

    @Test
    void validateListsRemovedHardware() throws Exception {
        ring(Runs.license("8100000001", "111"), "put", "--path", folder.toString());
        // Mismatched hardware gives exit 1, and stderr lists each resource of the license that
        // this machine lacks.
        Runs.Result result = ring("", "validate", "--name", "111-8100000001", "--path", folder.toString());
        assertEquals(1, result.code());
        assertTrue(result.err().startsWith("Hardware removed: \n\t"), result.err());
        assertTrue(result.err().contains("\tCPU_0: Xeon\n") && result.err().contains("\tSys name_0: otherhost\n"));
    }

    @Test
    void unknownNameIsNotFound() throws Exception {
        // A missing name fails with exit 1. Headline and cause share one line, separated by a
        // space.
        assertEquals(new Runs.Result(1, "", "Cannot show the license. The license is not found.\n"),
                ring("", "info", "--name", "1-2", "--path", folder.toString()));
        assertEquals(new Runs.Result(1, "", "Cannot validate the license. The license is not found.\n"),
                ring("", "validate", "--name", "1-2", "--path", folder.toString()));
    }
}
