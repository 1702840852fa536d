/*
 * Drives the license folder commands through Runs.ring against a temp folder. The tests cover a
 * full put, list, get and remove cycle, the refusals that exit with 1, and the --help text of each
 * command.
 */
package com._1c.license.activator.ring;

import static com._1c.license.activator.ring.Runs.ring;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * put, list, get and remove on a licence folder.
 */
class StorageCommandsTest {

    @TempDir
    Path folder;

    @Test
    void putListGetRemove() throws Exception {
        // This subfolder does not exist yet. put still succeeds, whereas list on a missing folder
        // fails in mistakesAreRefused.
        String path = folder.resolve("licenses").toString();
        // The PIN contains a dash, but the stored name drops it: "111222-8100000001".
        String first = Runs.license("8100000001", "111-222");
        Path file = Files.writeString(folder.resolve("first.txt"), first);
        assertEquals(new Runs.Result(0, "The license is added.\n", ""),
                ring("", "put", "--license", file.toString(), "--path", path));
        // Without --license, put reads the license from standard input.
        assertEquals(0, ring(Runs.license("8100000002", "333"), "put", "--path", path).code());
        // Putting the same license again adds a second copy, so list shows the name twice.
        assertEquals(0, ring(first, "put", "--path", path).code());

        // Sorted because the order of list output is not checked.
        assertEquals(List.of("111222-8100000001", "111222-8100000001", "333-8100000002"),
                ring("", "list", "--path", path).out().lines().sorted().toList());
        // get without --license prints the license followed by a newline.
        assertEquals(first + "\n", ring("", "get", "--name", "111222-8100000001", "--path", path).out());
        Path copy = folder.resolve("copy.txt");
        // With --license the file receives the license text exactly, with no added newline.
        assertEquals(0, ring("", "get", "--name", "111222-8100000001", "--path", path, "--license", copy.toString()).code());
        assertEquals(first, Files.readString(copy));

        assertEquals("The license \"333-8100000002\" is removed.\n",
                ring("", "remove", "--name", "333-8100000002", "--path", path).out());
        // --all removes both copies under this name. After that, list prints only an empty line.
        assertEquals(0, ring("", "remove", "--name", "111222-8100000001", "--path", path, "--all").code());
        assertEquals("\n", ring("", "list", "--path", path).out());
    }

    @Test
    void mistakesAreRefused() throws Exception {
        String path = folder.toString();
        // Text that is not a license is refused with exit 1. Only the headline of the error output
        // is checked.
        Runs.Result notLicense = ring("hello world", "put", "--path", path);
        assertEquals(1, notLicense.code());
        assertTrue(notLicense.err().startsWith("Cannot put the license.\n"), notLicense.err());
        assertEquals(new Runs.Result(1, "", "Cannot get the license. The license is not found.\n"),
                ring("", "get", "--name", "1-2", "--path", path));
        assertEquals(new Runs.Result(1, "", "Cannot remove the license. The license is not found.\n"),
                ring("", "remove", "--name", "1-2", "--path", path));
        String missing = folder.resolve("missing").toString();
        // A missing folder fails with three lines: the headline, the storage error, and the
        // unreadable path in quotes.
        assertEquals(new Runs.Result(1, "", "Cannot list the licenses.\nError when working with storage licenses.\n"
                + "Cannot read \"" + missing + "\".\n"), ring("", "list", "--path", missing));
    }

    @Test
    void helpDescribesEachParameter() throws Exception {
        // Help prints the description, then one two-space-indented line per option, marking
        // required options with "(required)".
        assertEquals("Removes a license from the license folder.\n"
                + "  --name (required): License name (pin-serial).\n"
                + "  --path: License folder (default: the system license folder).\n"
                + "  --all: Remove every copy of the license.\n", ring("", "remove", "--help").out());
        assertTrue(ring("", "put", "--help").out().contains("  --license: License file. Read from the standard input"));
        assertTrue(ring("", "get", "--help").out().startsWith("Gets a license from the license folder.\n"));
        assertTrue(ring("", "list", "--help").out().startsWith("Lists the names (pin-serial)"));
        // Every other command's help exits with 0 and contains no "null", so each of its
        // parameters has a text.
        for (String command : List.of("prepare", "acquire", "generate", "info", "validate")) {
            Runs.Result help = ring("", command, "--help");
            assertEquals(0, help.code());
            assertFalse(help.out().contains("null"), help.out());
        }
    }
}
