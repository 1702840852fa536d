/*
 * Builds fixtures for the tests: an RSA key pair made once when the class loads, a fixed request,
 * a signature over a request's signed bytes and a Base64 response text. Signing uses the same
 * algorithm and the same Converter.getSignedBytes input that DigestValidator verifies, so tests
 * can hand publicKey to a DigestValidator.
 */
package com._1c.license.activator.crypt;

import com._1c.license.activator.data.CustomerInfo;
import com._1c.license.activator.data.LicenseRequest;
import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;

/**
 * Requests and responses made by the tests, signed with the tests' own key pair.
 */
public final class Licences {

    /**
     * The pair is created during class initialisation, so a failure to generate the keys makes
     * every use of this class fail.
     */
    public static final KeyPair KEYS = keys();

    private Licences() {
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey() {
        // This is standard, not MIME, Base64 of the X.509 encoding; the MIME decoder in
        // DigestValidator reads it as well.
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    public static LicenseRequest request(String serial, String pin, String cpu) {
        ComputerInfo computer = new ComputerInfo();
        computer.addResource(new CompResource.Builder().name("Sys name_0").value("host").build());
        computer.addResource(new CompResource.Builder().name("CPU_0").value(cpu).build());
        // The fixed time of 1700000000000 ms gives every request the same date, which
        // LicenseStorageTest turns into the licence file name.
        return new LicenseRequest.Builder().time(new Date(1700000000000L)).serial(serial).pin(pin)
                .customer(new CustomerInfo.Builder().firstName("Иван").lastName("Petrov").country("Russia")
                        .zipCode("127434").town("Moscow").street("Dmitrovskoe").house("9").build())
                .computer(computer).build();
    }

    public static String sign(LicenseRequest request) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(new Converter().getSignedBytes(request));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String response(String serial, String signature) {
        // Properties text with the serial and signature entries that ResponseValidator requires;
        // the code, description, release date and permissions values are the ones ConverterTest
        // checks.
        String text = "code=8100\ndescription=Server licence\nserial=" + serial
                + "\nreleaseDate=2024-03-01\npermissions=3\nsignature=" + signature + "\n";
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
