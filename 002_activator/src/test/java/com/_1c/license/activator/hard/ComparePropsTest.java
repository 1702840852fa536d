/*
 * Checks CompareProps.getDiff between a saved and a current set of computer resources for both OS
 * families. Resources are built from name and value pairs. For LINUX the diff lists only removed
 * parts and tolerates one changed part plus memory growth. For WINDOWS a changed part appears as
 * both removed and added.
 */
package com._1c.license.activator.hard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ComparePropsTest {

    /**
     * Takes names and values in alternation, so an odd count would fail on the last index.
     */
    private static ComputerInfo info(String... nameValues) {
        ComputerInfo info = new ComputerInfo();
        for (int i = 0; i < nameValues.length; i += 2) {
            info.addResource(new CompResource.Builder().name(nameValues[i]).value(nameValues[i + 1]).build());
        }
        return info;
    }

    private static ComparedComputerInfo diff(OsFamily family, ComputerInfo saved, ComputerInfo current) {
        return new CompareProps.Builder().computerInfo(saved, family).build()
                .getDiff(new CompareProps.Builder().computerInfo(current, family).build());
    }

    private static List<String> names(List<CompResource> resources) {
        return resources.stream().map(CompResource::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void newLicenceListsRemovedPartsOnly() {
        // The host name and DISK_0 change and DISK_1 is new; both changed parts are reported as
        // removed, while the new disk is not listed.
        ComparedComputerInfo diff = diff(OsFamily.LINUX,
                info("Sys name_0", "host", "CPU_0", "Xeon", "DISK_0", "WDC", "Phys mem_0", "1024"),
                info("Sys name_0", "other", "CPU_0", "Xeon", "DISK_0", "Samsung", "DISK_1", "WDC2", "Phys mem_0", "1024"));
        assertEquals(List.of("DISK_0", "Sys name_0"), names(diff.getRemoved()));
        assertTrue(diff.getAdded().isEmpty());
    }

    @Test
    void oneChangeAndMemoryGrowthAreTolerated() {
        // Only the host name changes and memory grows from 1024 to 4096, so nothing is reported.
        ComparedComputerInfo diff = diff(OsFamily.LINUX,
                info("Sys name_0", "host", "CPU_0", "Xeon", "Phys mem_0", "1024"),
                info("Sys name_0", "other", "CPU_0", "Xeon", "Phys mem_0", "4096"));
        assertTrue(diff.getRemoved().isEmpty());
        assertTrue(diff.getAdded().isEmpty());
    }

    @Test
    void memoryUnreadOnBothSidesIsNoChange() {
        ComparedComputerInfo diff = diff(OsFamily.LINUX,
                info("Sys name_0", "host", "Phys mem_0", ""), info("Sys name_0", "host", "Phys mem_0", ""));
        assertTrue(diff.getRemoved().isEmpty());
    }

    @Test
    void memoryShrinkCountsAsChange() {
        // Memory falling from 4096 to 1024 counts as a change, which with the host name makes two;
        // both are reported.
        ComparedComputerInfo diff = diff(OsFamily.LINUX,
                info("Sys name_0", "host", "Phys mem_0", "4096"),
                info("Sys name_0", "other", "Phys mem_0", "1024"));
        assertEquals(List.of("Phys mem_0", "Sys name_0"), names(diff.getRemoved()));
    }

    @Test
    void oldLicenceListsAddedAndRemovedParts() {
        // Only the CPU differs, and this family reports it in both lists.
        ComparedComputerInfo diff = diff(OsFamily.WINDOWS,
                info("NET_0", "Intel adapter, 00:11:22:33:44:99", "CPU_0", "Xeon", "DISK_0", "WDC"),
                info("NET_0", "Intel adapter, 00:11:22:33:44:99", "CPU_0", "Core", "DISK_0", "WDC"));
        assertEquals(List.of("CPU_0"), names(diff.getRemoved()));
        assertEquals(List.of("CPU_0"), names(diff.getAdded()));
    }

    @Test
    void resourceNameWithoutIndexIsRefused() {
        // Names must end with an index such as CPU_0; a bare CPU makes the builder throw.
        assertThrows(ComputerInfoException.class,
                () -> new CompareProps.Builder().computerInfo(info("CPU", "Xeon"), OsFamily.LINUX).build());
    }
}
