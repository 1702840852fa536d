/*
 * Checks ComputerInfoValidator messages: validateSilent returns one message for each resource with
 * an empty value, in order, and validate joins them with a space into a ComputerInfoException.
 */
package com._1c.license.activator.hard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ComputerInfoValidatorTest {

    @Test
    void emptyResourceIsNamedWithItsPart() {
        ComputerInfo info = new ComputerInfo();
        info.addResource(new CompResource.Builder().name("CPU_0").value("Xeon").build());
        // An empty Phys mem value gets a message that mentions RAM, while the unknown Odd part
        // gets the plain form.
        info.addResource(new CompResource.Builder().name("Phys mem_0").value("").build());
        info.addResource(new CompResource.Builder().name("Odd_0").value("").build());
        assertEquals(List.of("Invalid resource \"Phys mem_0\": RAM options are not available.",
                "Invalid resource \"Odd_0\"."), new ComputerInfoValidator(info).validateSilent());
        ComputerInfoException e = assertThrows(ComputerInfoException.class, () -> new ComputerInfoValidator(info).validate());
        assertEquals("Invalid resource \"Phys mem_0\": RAM options are not available. Invalid resource \"Odd_0\".",
                e.getMessage());
    }

    @Test
    void noResourceAtAllIsRefused() {
        // With no resources at all, a single general message is thrown instead of per-resource
        // ones.
        ComputerInfoException e = assertThrows(ComputerInfoException.class,
                () -> new ComputerInfoValidator(new ComputerInfo()).validate());
        assertEquals("Resources are not available.", e.getMessage());
    }
}
