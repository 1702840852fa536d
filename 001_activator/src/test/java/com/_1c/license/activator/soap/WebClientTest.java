/*
 * Checks that a SOAP fault from a stub center reaches the caller with its text, and that
 * ResponseValidator refuses responses without a serial or a signature.
 */
package com._1c.license.activator.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.license.activator.crypt.Converter;
import com._1c.license.activator.crypt.Licences;

import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stub.licensecenter.LicenseCenter;

class WebClientTest {

    @Test
    void centersRefusalArrivesWithItsText() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer center = LicenseCenter.start(0);
        String request = new Converter().getBase64FromLicenseRequest(Licences.request("8100000001", "111", "Xeon"),
                true, true);
        try {
            System.setProperty(WebClient.ADDRESS_PROPERTY, "http://127.0.0.1:" + center.getAddress().getPort() + "/");
            ResponseValidatorException e = assertThrows(ResponseValidatorException.class,
                    () -> new WebClient().getLicense(request));
            assertEquals("The licensing center refused the request: " + LicenseCenter.REFUSAL, e.getMessage());
        } finally {
            center.stop(0);
            // Clearing the property leaves it unset for the next assertion and for other tests.
            System.clearProperty(WebClient.ADDRESS_PROPERTY);
        }
        // With no address set, getLicense fails before any network call.
        assertThrows(ResponseValidatorException.class, () -> new WebClient().getLicense(request));
    }

    @Test
    void responseFormIsChecked() {
        new ResponseValidator().validate(Licences.response("8100000001", "c2lnbg=="));
        ResponseValidator validator = new ResponseValidator();
        assertThrows(ResponseValidatorException.class, () -> validator.validate(""));
        // The first text lacks serial and the second lacks signature; either gap alone is enough
        // to refuse the response.
        assertThrows(ResponseValidatorException.class,
                () -> validator.validate(Base64.getEncoder().encodeToString("code=1\nsignature=c2lnbg==".getBytes())));
        assertThrows(ResponseValidatorException.class,
                () -> validator.validate(Base64.getEncoder().encodeToString("serial=1\n".getBytes())));
    }
}
