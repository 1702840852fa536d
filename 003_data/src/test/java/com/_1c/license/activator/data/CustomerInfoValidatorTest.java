/*
 * Tests CustomerInfoValidator.validateFields. It returns true for an accepted customer and
 * otherwise throws CustomerInfoValidateException, whose message names the problem found. address()
 * supplies a complete address, so each refusal case changes one field or the name.
 */
package com._1c.license.activator.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CustomerInfoValidatorTest {

    /**
     * Returned unbuilt so a test can add a person or company name, or overwrite one address field
     * with a blank or null.
     */
    private static CustomerInfo.Builder address() {
        return new CustomerInfo.Builder().country("Russia").zipCode("127434").town("Moscow").street("Dmitrovskoe")
                .house("9");
    }

    /**
     * Fails the test unless validation throws, and returns only the message so tests compare the
     * exact text.
     */
    private static String refusal(CustomerInfo customer) {
        return assertThrows(CustomerInfoValidateException.class,
                () -> new CustomerInfoValidator(customer).validateFields()).getMessage();
    }

    @Test
    void personAndCompanyAreAccepted() {
        assertTrue(new CustomerInfoValidator(address().firstName("Ivan").lastName("Petrov").build()).validateFields());
        assertTrue(new CustomerInfoValidator(address().enterprise("Roga i Kopyta").build()).validateFields());
    }

    @Test
    void namesAreChecked() {
        // A first name without a last name is refused, as are one-letter names and a name with a
        // long run of one repeated letter. A three-letter company name is refused as not the full
        // name.
        assertEquals("Invalid user name.", refusal(address().firstName("Ivan").build()));
        assertEquals("Invalid user name.", refusal(address().firstName("I").lastName("P").build()));
        assertEquals("Invalid user name.", refusal(address().firstName("Ivaaaan").lastName("Petrov").build()));
        assertEquals("Invalid company name. Enter the full company name.", refusal(address().enterprise("OOO").build()));
    }

    @Test
    void addressIsChecked() {
        // A street of a single space counts as empty, so blank values are treated like missing
        // ones. A null house is refused because building and apartment are also unset.
        assertEquals("The street name is empty.",
                refusal(address().firstName("Ivan").lastName("Petrov").street(" ").build()));
        assertEquals("The house, building, and apartment fields are empty.",
                refusal(address().firstName("Ivan").lastName("Petrov").house(null).build()));
        assertEquals("The ZIP code is empty.",
                refusal(address().firstName("Ivan").lastName("Petrov").zipCode(null).build()));
    }
}
