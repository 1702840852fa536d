/*
 * Runs the command line in-process through Ring.run and builds the Base64 texts that the tests
 * feed to it. ring swaps System.in, out and err for in-memory UTF-8 streams, then restores them.
 * response, request and license build a licensing center response and a license for a fixed
 * customer, with the serial, PIN and hardware chosen by the test.
 */
package com._1c.license.activator.ring;

import com._1c.license.activator.crypt.Converter;
import com._1c.license.activator.data.CustomerInfo;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import stub.ring.Ring;

/**
 * Runs commands through the host stand-in as the launcher does, and makes the texts they read.
 */
final class Runs {

    /**
     * Record equality compares code, stdout and stderr together, so a test can assert a whole
     * outcome with one assertEquals.
     */
    record Result(int code, String out, String err) {
    }

    private Runs() {
    }

    /**
     * Synchronized because System.in, out and err are JVM-wide. Two concurrent calls would
     * otherwise capture each other's output. The finally block restores the streams even when
     * Ring.run throws.
     */
    static synchronized Result ring(String stdin, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
            // Autoflush makes everything printed reach outBytes before it is read.
            System.setOut(new PrintStream(outBytes, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
            int code = Ring.run(args);
            return new Result(code, outBytes.toString(StandardCharsets.UTF_8), errBytes.toString(StandardCharsets.UTF_8));
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
    }

    /**
     * Builds key=value lines with a fixed code 8100 and Base64-encodes them. Only the serial and
     * the signature vary.
     */
    static String response(String serial, String signature) {
        String text = "code=8100\ndescription=Server license\nserial=" + serial
                + "\nreleaseDate=2024-03-01\npermissions=3\nsignature=" + signature + "\n";
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static LicenseRequest request(String serial, String pin, ComputerInfo computer) {
        // The request time is the current time, so two licenses built from the same arguments
        // differ.
        return new LicenseRequest.Builder().time(new Date()).serial(serial).pin(pin).computer(computer)
                .customer(new CustomerInfo.Builder().firstName("Ivan").lastName("Petrov").country("Russia")
                        .zipCode("127434").town("Moscow").street("Dmitrovskoe").house("9").build())
                .build();
    }

    /**
     * The default license carries two resources, CPU_0 and Sys name_0. Validate reports both as
     * removed hardware.
     */
    static String license(String serial, String pin) {
        ComputerInfo computer = new ComputerInfo();
        computer.addResource(new CompResource.Builder().name("CPU_0").value("Xeon").build());
        computer.addResource(new CompResource.Builder().name("Sys name_0").value("otherhost").build());
        return license(serial, pin, computer);
    }

    static String license(String serial, String pin, ComputerInfo computer) {
        // Uses the same serial for request and response, so these licenses pass the serial check
        // that generate applies.
        return new Converter().getBase64License(request(serial, pin, computer), response(serial, "c2lnbg=="));
    }
}
