/*
 * Checks that Converter turns a request into text and back unchanged, and that it wraps a request
 * and a center response into a licence whose fields read back. It also checks that texts of the
 * wrong kind are refused. Requests and signed responses come from Licences.
 */
package com._1c.license.activator.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.license.activator.data.LicensePermit;
import com._1c.license.activator.data.LicenseRequest;

import java.text.SimpleDateFormat;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ConverterTest {

    private final Converter converter = new Converter();

    @Test
    void requestAndLicenceRoundTrip() throws Exception {
        LicenseRequest request = Licences.request("8100000001", "123-456-789", "Xeon\r\n");
        // The PIN reads back as 123456789 for the input 123-456-789, so the dashes are dropped
        // when the request is built.
        assertEquals("123456789", request.getPin());
        LicenseRequest readBack =
                converter.getLicenseRequestFromBase64(converter.getBase64FromLicenseRequest(request, true, true));
        // Both equality and hash code must survive the round trip, including the CPU value that
        // ends in CR LF.
        assertEquals(request, readBack);
        assertEquals(request.hashCode(), readBack.hashCode());

        String signature = Licences.sign(request);
        LicensePermit permit = converter.getLicensePermitFromBase64(
                converter.getBase64License(request, Licences.response("8100000001", signature)));
        assertEquals(request, permit.getRequest());
        assertEquals("Иван", permit.getRequest().getCustomer().getFirstName());
        assertEquals("8100", permit.getBox().getCode());
        assertEquals("Server licence", permit.getBox().getDescr());
        assertEquals("8100000001", permit.getBox().getSerial());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"), permit.getBox().getReleaseDate());
        // The response's permissions entry surfaces through getPermitions, and its signature entry
        // is decoded from Base64 into getSign.
        assertEquals(3, permit.getPermitions());
        assertArrayEquals(Base64.getDecoder().decode(signature), permit.getSign());
    }

    @Test
    void textsThatAreNoLicenceAreRefused() {
        LicenseRequest request = Licences.request("8100000001", "123456789", "Xeon");
        String requestText = converter.getBase64FromLicenseRequest(request, true, true);
        // A request text is not a licence, so reading it as a permit fails with StreamException;
        // Properties text lacking the other request fields is refused the same way.
        assertThrows(StreamException.class, () -> converter.getLicensePermitFromBase64(requestText));
        assertThrows(StreamException.class, () -> converter.getLicenseRequestFromBase64(
                Base64.getEncoder().encodeToString("serial=1\ntime=now\npin=1".getBytes())));
        assertThrows(CryptException.class, () -> converter.getLicensePermitFromBase64("***=*"));
    }
}
