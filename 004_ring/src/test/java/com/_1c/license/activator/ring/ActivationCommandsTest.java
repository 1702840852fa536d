/*
 * Runs prepare, acquire and generate through Runs.ring and checks exit codes, stdout and stderr.
 * request() writes a request file into the temp folder, with the PIN on standard input. The tests
 * then decode that file with Converter, send it to a local HttpServer on a free port, or combine
 * it with a Base64 response from Runs.response.
 */
package com._1c.license.activator.ring;

import static com._1c.license.activator.ring.Runs.ring;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.license.activator.crypt.Converter;
import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.soap.WebClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stub.licensecenter.LicenseCenter;

/**
 * prepare, acquire and generate.
 */
class ActivationCommandsTest {

    /**
     * Trailing options shared by every prepare call. The serial must equal the one passed to
     * Runs.response for generate to succeed, and --force keeps missing hardware data from stopping
     * the command.
     */
    private static final String[] ADDRESS = {"--country", "Russia", "--zip-code", "127434", "--town", "Moscow",
            "--street", "Dmitrovskoe shosse", "--house", "9", "--serial", "8100000001", "--force"};

    @TempDir
    Path folder;

    /**
     * Builds "prepare", then the customer options, then ADDRESS. With two customer options the
     * array has 1 + 2 + 13 = 16 elements.
     */
    private static String[] prepare(String... customer) {
        String[] args = new String[1 + customer.length + ADDRESS.length];
        args[0] = "prepare";
        System.arraycopy(customer, 0, args, 1, customer.length);
        System.arraycopy(ADDRESS, 0, args, 1 + customer.length, ADDRESS.length);
        return args;
    }

    private Path request() throws Exception {
        Path request = folder.resolve("request.txt");
        // No --pin is given, so the PIN comes from standard input. The stored PIN is "111222": the
        // dash and newline are gone.
        Runs.Result result = ring("111-222\n", prepare("--company", "Roga i Kopyta", "--request", request.toString()));
        assertEquals(0, result.code(), result.err());
        // endsWith is used because the input prompt is printed before the success line.
        assertTrue(result.out().endsWith("The activation request is written.\n"), result.out());
        return request;
    }

    @Test
    void prepareMakesRequestFromCustomerAndThisMachine() throws Exception {
        LicenseRequest request = new Converter().getLicenseRequestFromBase64(Files.readString(request()));
        assertEquals("111222", request.getPin());
        assertEquals("Roga i Kopyta", request.getCustomer().getEnterprise());
        // A CPU_ resource in the decoded request shows that prepare added this machine's hardware,
        // not only the customer data.
        assertTrue(request.getComputer().getResources().stream().anyMatch(r -> r.getName().startsWith("CPU_")));
    }

    @Test
    void prepareRefusesWhatTheValidatorRefuses() throws Exception {
        // With --pin given nothing is read from standard input. A validator refusal exits with 1,
        // prints nothing to stdout, and puts the headline and the validator's message on separate
        // stderr lines.
        assertEquals(new Runs.Result(1, "", "Cannot prepare the activation request.\nInvalid user name.\n"),
                ring("", prepare("--first-name", "I", "--last-name", "P", "--pin", "1")));
        String[] noStreet = prepare("--first-name", "Ivan", "--last-name", "Petrov", "--pin", "1");
        // Overwrites the value after --street with a single space while keeping the option in
        // place.
        noStreet[Arrays.asList(noStreet).indexOf("--street") + 1] = " ";
        assertEquals(new Runs.Result(1, "", "Cannot prepare the activation request.\nThe street name is empty.\n"),
                ring("", noStreet));
    }

    @Test
    void acquireIsRefusedByTheCenter() throws Exception {
        Path request = request();
        // Port 0 lets the system choose a free port. The address reaches WebClient through a
        // JVM-wide property, which the finally block clears so later tests are unaffected.
        HttpServer center = LicenseCenter.start(0);
        try {
            System.setProperty(WebClient.ADDRESS_PROPERTY, "http://127.0.0.1:" + center.getAddress().getPort() + "/");
            assertEquals(new Runs.Result(1, "", "Cannot get the licensing center's response.\n"
                    + "The licensing center refused the request: " + LicenseCenter.REFUSAL + "\n"),
                    ring("", "acquire", "--request", request.toString()));
        } finally {
            center.stop(0);
            System.clearProperty(WebClient.ADDRESS_PROPERTY);
        }
    }

    @Test
    void generateJoinsRequestAndResponse() throws Exception {
        Path request = request();
        Path response = Files.writeString(folder.resolve("response.txt"), Runs.response("8100000001", "c2lnbg=="));
        // Without --license the generated license is printed to stdout, and that text is Base64
        // that Converter decodes.
        Runs.Result printed = ring("", "generate", "--request", request.toString(), "--response", response.toString());
        LicensePermit permit = new Converter().getLicensePermitFromBase64(printed.out());
        assertEquals("8100", permit.getBox().getCode());
        assertEquals("Roga i Kopyta", permit.getRequest().getCustomer().getEnterprise());

        Path license = folder.resolve("license.txt");
        // With --license the license goes to the file, and stdout only confirms it.
        assertEquals(new Runs.Result(0, "The license is written.\n", ""), ring("", "generate", "--request",
                request.toString(), "--response", response.toString(), "--license", license.toString()));
        assertEquals(0, ring("", "put", "--license", license.toString(), "--path", folder.toString()).code());
        // The listed name joins the PIN without its dash and the serial.
        assertEquals("111222-8100000001\n", ring("", "list", "--path", folder.toString()).out());
    }

    @Test
    void generateRefusesResponseForAnotherSerial() throws Exception {
        Path response = Files.writeString(folder.resolve("other.txt"), Runs.response("8100000009", "c2lnbg=="));
        // generate compares the response's serial with the request's and refuses a mismatch. Both
        // serials are quoted in the message.
        assertEquals(new Runs.Result(1, "", "Cannot generate the license.\n"
                + "The response is for serial number \"8100000009\", the request for \"8100000001\".\n"),
                ring("", "generate", "--request", request().toString(), "--response", response.toString()));
    }
}
