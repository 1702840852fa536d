/*
 * Tests how HardProcessing filters and rewrites hardware resources for each OS family. Each test
 * builds a ComputerInfo from name/value pairs and runs it through HardProcessing.getProcessed. The
 * remaining resources are compared as "name=value" strings, with "/rule" added when a comparison
 * rule is set. Any input resource missing from the expected list was dropped.
 */
package com._1c.license.activator.internal.hard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.OsFamily;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HardProcessingTest {

    /**
     * Arguments must come in name/value pairs, in order. An odd count makes nameValues[i + 1] run
     * past the end on the last name.
     */
    static ComputerInfo info(String... nameValues) {
        ComputerInfo info = new ComputerInfo();
        for (int i = 0; i < nameValues.length; i += 2) {
            info.addResource(new CompResource.Builder().name(nameValues[i]).value(nameValues[i + 1]).build());
        }
        return info;
    }

    /**
     * Flattens each processed resource in list order, so the assertions also check the order that
     * HardProcessing keeps. For example, a resource with rule YES becomes "NET_0=... /YES" with no
     * space before the slash.
     */
    private static List<String> processed(OsFamily family, String... nameValues) {
        return new HardProcessing(info(nameValues), family).getProcessed().getResources().stream()
                .map(r -> r.getName() + "=" + r.getValue() + (r.getCmpRule() == null ? "" : "/" + r.getCmpRule()))
                .collect(Collectors.toList());
    }

    @Test
    void linuxNetworkKeepsOnlyAdaptersWithMacAddress() {
        // On Linux only the plain adapter with a MAC survives. The loopback has no MAC, and the
        // adapters marked USB or WAN are dropped even though they carry one.
        assertEquals(List.of("NET_0=eth0 00:11:22:33:44:55"),
                processed(OsFamily.LINUX, "NET_0", "eth0 00:11:22:33:44:55", "NET_1", "usb0 USB 00:11:22:33:44:66",
                        "NET_2", "lo", "NET_3", "ppp0 WAN 00:11:22:33:44:77"));
    }

    @Test
    void windowsNetworkRulesFromVendorAndDevice() {
        // A Windows adapter with a PCI vendor/device id loses its description text, keeping the
        // leading space, and gets rule YES. One without a device id keeps its value and gets rule
        // OLD. The Bluetooth, ROOT\NET and SSTP miniport entries are removed.
        assertEquals(List.of("NET_0= 00:11:22:33:44:55, PCI\\VEN_8086&DEV_100E/YES",
                "NET_3=Intel adapter, 00:11:22:33:44:99/OLD"),
                processed(OsFamily.WINDOWS,
                        "NET_0", "Intel PRO, 00:11:22:33:44:55, PCI\\VEN_8086&DEV_100E",
                        "NET_1", "Bluetooth device, 00:11:22:33:44:66, BTH\\MS_RFCOMM",
                        "NET_2", "Virtual adapter, 00:11:22:33:44:77, ROOT\\NET",
                        "NET_3", "Intel adapter, 00:11:22:33:44:99",
                        "NET_4", "Miniport, ROOT\\MS_SSTPMINIPORT"));
    }

    @Test
    void diskDropsLeadingFieldsAndRemovableDrives() {
        // Comma lists keep only their last six fields: seven fields drop one, and eight drop two
        // (a,b). A value starting with "USB" is dropped as removable, a value without commas is
        // kept unchanged, and PART_ resources are removed.
        assertEquals(List.of("DISK_0=b,c,d,e,f,g", "DISK_1=c,d,e,f,g,h", "DISK_3=WDC Ver: 01 Size: 100"),
                processed(OsFamily.WINDOWS, "DISK_0", "a,b,c,d,e,f,g", "DISK_1", "a,b,c,d,e,f,g,h",
                        "DISK_2", "USB stick,b,c,d,e,f,g", "DISK_3", "WDC Ver: 01 Size: 100", "PART_0", "p"));
    }

    @Test
    void cpuDropsFifthField() {
        // Of the eight fields, only the fifth (256 here) is removed. A value with no commas passes
        // through as is.
        assertEquals(List.of("CPU_0=CPU0,Intel,64,64,3000,BFEB,7", "CPU_1=Intel Core"),
                processed(OsFamily.WINDOWS, "CPU_0", "CPU0,Intel,64,64,256,3000,BFEB,7", "CPU_1", "Intel Core"));
    }

    @Test
    void osVersionKeepsMajorAndMinor() {
        // "6.1.7601, 7601" is cut to its first two dot parts. On Linux the OS_ and VIDEO_
        // resources are dropped, while the system name stays.
        assertEquals(List.of("OS Ver_0=6.1", "Sys name_0=host"),
                processed(OsFamily.LINUX, "OS Ver_0", "6.1.7601, 7601", "OS_0", "Debian 12 x86_64",
                        "Sys name_0", "host", "VIDEO_0", "0x1234:0x5678"));
    }

    @Test
    void installDateBecomesUnixTimeInItsZone() {
        // The trailing "+180" is read as minutes east of UTC. The expected epoch seconds are
        // therefore 10800 less than the same clock time read as UTC. An eight-digit value with no
        // time part is left unchanged.
        assertEquals(List.of("OS Inst Date_0=1577869200", "OS Inst Date_1=20200101"),
                processed(OsFamily.WINDOWS, "OS Inst Date_0", "20200101120000.000000+180",
                        "OS Inst Date_1", "20200101"));
    }
}
