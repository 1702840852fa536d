/*
 * Reads real hardware data through HardInfo on a Linux machine and compares it with what the
 * system itself reports. The test needs /proc/cpuinfo and a resolvable local host name.
 */
package com._1c.license.activator.hard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HardInfoTest {

    @Test
    void linuxMachineGivesCpuMemoryDiskAndHostName() throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        ComputerInfo info = new HardInfo(executor).getComputerInfo();
        executor.shutdown();
        List<String> names = info.getResources().stream().map(CompResource::getName).collect(Collectors.toList());

        long cpus = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(l -> l.startsWith("processor")).count();
        // One CPU_ resource is expected for each processor line in /proc/cpuinfo.
        assertEquals(cpus, names.stream().filter(n -> n.startsWith("CPU_")).count());
        assertTrue(names.contains("Phys mem_0"));
        assertTrue(names.contains("DISK_0"));
        CompResource host = info.getResources().stream().filter(r -> r.getName().equals("Sys name_0")).findFirst().get();
        // Only the part before the first dot is compared, so a short name and a fully qualified
        // one still match.
        assertEquals(InetAddress.getLocalHost().getHostName().split("\\.")[0], host.getValue().split("\\.")[0]);
        // The names list was built from the resources in order, so its index points at the same
        // resource.
        assertFalse(info.getResources().get(names.indexOf("CPU_0")).getValue().isEmpty());
    }
}
