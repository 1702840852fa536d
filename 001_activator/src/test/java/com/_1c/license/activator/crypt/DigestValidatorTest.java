/*
 * Checks that DigestValidator accepts only the test key's signature over the exact request it was
 * made for.
 */
package com._1c.license.activator.crypt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.license.activator.data.LicenseRequest;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class DigestValidatorTest {

    @Test
    void onlyTheCentersSignatureOverThisRequestFits() {
        LicenseRequest request = Licences.request("8100000001", "123456789", "Xeon");
        byte[] sign = Base64.getDecoder().decode(Licences.sign(request));

        assertTrue(new DigestValidator(Licences.publicKey()).validate(request, sign));
        // Changing only the CPU value changes the signed bytes, so the same signature no longer
        // fits.
        assertFalse(new DigestValidator(Licences.publicKey())
                .validate(Licences.request("8100000001", "123456789", "Core"), sign));
        // An empty key, or key text other than the test key, gives false instead of throwing.
        assertFalse(new DigestValidator("").validate(request, sign));
        assertFalse(new DigestValidator("bm8ga2V5").validate(request, sign));
    }
}
