/*
 * Collects Linux hardware and OS details as named CompResource entries, mostly by running shell
 * pipelines through the TaskExecutor and once by reading /proc/cpuinfo directly. getComputerInfo
 * calls the collectors in a fixed order: OS name, host name, memory, CPUs, network adapters,
 * disks, partitions, video adapters. Each kind is named with its prefix plus a running index from
 * 0, such as DISK_0 and DISK_1. The code reads getResultLines right after each execute, before
 * starting another command, and passes every value through replaceLineSeparatorForWin.
 */
package com._1c.license.activator.internal.hard;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.ComputerInfoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Getting linux hardware information.
 */
public final class LinuxInfo implements IOsInfo {

    /**
     * One executor serves every command run by this object.
     */
    private final TaskExecutor taskExecutor;

    /**
     * Constructor.
     * @param taskExecutor task executor
     */
    public LinuxInfo(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public final ComputerInfo getComputerInfo() throws ComputerInfoException {
        ComputerInfo computerInfo = new ComputerInfo();
        getOSName(computerInfo);
        getSysName(computerInfo);
        getMemInfo(computerInfo);
        // Only the CPU step reads a file itself; its checked I/O errors are wrapped in
        // ComputerInfoException.
        try {
            enumerateCPUs(computerInfo);
        } catch (FileNotFoundException e) {
            // The fully qualified name is needed because the nested IMessagesList below shadows
            // the package-level one, which holds information_exception.
            throw new ComputerInfoException(
                    com._1c.license.activator.internal.hard.IMessagesList.Messages.information_exception(), e);
        } catch (IOException e) {
            throw new ComputerInfoException(
                    com._1c.license.activator.internal.hard.IMessagesList.Messages.information_exception(), e);
        }
        enumerateNICs(computerInfo);
        enumerateHardDrives(computerInfo);
        enumeratePartitions(computerInfo);
        enumerateVideoAdapters(computerInfo);
        return computerInfo;
    }

    /**
     * Get single-line output for commands.
     * @param line command line
     * @return string output
     * @throws ComputerInfoException if an error occured 
     */
    private String getSingleLineOutput(String line) {
        // Running via /bin/sh -c lets the command use pipes and backticks; only the first output
        // line is kept, and no output gives an empty string.
        taskExecutor.execute(new String[] {"/bin/sh", "-c", line});
        List<String> lines = taskExecutor.getResultLines();
        if (lines.isEmpty()) {
            return "";
        }
        return lines.get(0);
    }

    private final static String WINDOWS_LINE_SEPARATE = "\r\n";

    /**
     * Get CPU information: model name, cpu family, model, stepping, physical id, core id and cache size.
     * @param computerInfo computer information
     */
    private void enumerateCPUs(ComputerInfo computerInfo) throws FileNotFoundException,
            IOException, ComputerInfoException {
        // /proc/cpuinfo holds one block of key: value lines per processor, with blocks separated
        // by blank lines; each block becomes a map with key and value trimmed.
        List<Map<String,String>> cpuList = new LinkedList<>();
        Map<String,String> cpuProps = null;
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line = br.readLine();
            while (line != null) {
                if (cpuProps == null) {
                    cpuProps = new HashMap<>();
                }

                line = br.readLine();

                // A blank line or end of file closes the current block; its map is added even if
                // empty, and empty maps are skipped when building resources.
                if (line == null || line.isEmpty()) {
                    cpuList.add(cpuProps);
                    cpuProps = null;
                    continue;
                }

                String[] params = line.split(":");

                // A line with a second colon splits into more than two parts and aborts the whole
                // scan. A key with nothing after the colon, such as power management:, splits into
                // one part because split drops trailing empty strings, and is stored with an empty
                // value.
                if (params.length > 2 || params.length < 1) {
                    throw new ComputerInfoException(IMessagesList.Messages.cpuinfi_error());
                }
                else
                {
                    cpuProps.put(trim(params[0]), params.length == 2 ? trim(params[1]) : "");
                }
            }
            if (cpuProps != null && !cpuProps.isEmpty()) {
                cpuList.add(cpuProps);
            }
        }

        // The index advances only for non-empty maps, so CPU names stay consecutive.
        int i = 0;

        for (Map<String, String> mapProps: cpuList) {
            if (!mapProps.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Missing keys are written as the text null, since appending a null String does
                // so.
                sb.append(mapProps.get("model name"));
                sb.append(" Family " + mapProps.get("cpu family"));
                sb.append(" Model " + mapProps.get("model"));
                sb.append(" Stepping " + mapProps.get("stepping"));
                sb.append(" PhysID: " + mapProps.get("physical id"));
                sb.append(" CoreID: " + mapProps.get("core id"));
                sb.append(" Cache size: " + mapProps.get("cache size"));
                // This trailing line separator is turned into CRLF by replaceLineSeparatorForWin.
                sb.append(System.lineSeparator());
                computerInfo.addResource( new CompResource.Builder()
                        .name("CPU_" + i++)
                        .value(replaceLineSeparatorForWin(sb.toString()))
                        .build());
            }
        }
    }

    /**
     * Get HDD information.
     * @param computerInfo computer information
     * @throws ComputerInfoException if an error occured
     */
    public void enumerateHardDrives(ComputerInfo computerInfo) throws ComputerInfoException {
        // Lists block device names: /proc/partitions from its third line, keeping lines that do
        // not end in a digit and only their last word, so sda is kept while sda1 is left out.
        taskExecutor.execute(
                new String[]{"/bin/sh", "-c", "cat /proc/partitions | tail -n +3 | grep -v \"[0-9]$\" | sed \"s/.* //\""});
        List<String> lines = taskExecutor.getResultLines();
        int i = 0;
        for (String line: lines) {
            // The device name is inserted into the shell command unquoted. Size is the sector
            // count in /sys/block/<name>/size times 512 via bc, e.g. 1000 sectors gives 512000.
            String cmd = "cd /sys/block/" + line
                    + "; echo `cat device/model` Ver: `cat device/rev` Size: `echo \\`cat size\\`*512 | bc`";
            computerInfo.addResource( new CompResource.Builder()
                    .name("DISK_" + i++)
                    .value(replaceLineSeparatorForWin(getSingleLineOutput(cmd)))
                    .build());
        }
    }

    private void enumerateNICs(ComputerInfo computerInfo) throws ComputerInfoException {
        // Keeps ifconfig -a lines containing HWaddr, with the encapsulation text and trailing
        // spaces removed, so each value is the interface name followed by its MAC address, which
        // HardProcessing later looks for.
        enumerate(computerInfo,
                "/sbin/ifconfig -a | grep HWaddr | sed \"s/Link encap:Ethernet  HWaddr //\" | sed \"s/ *$//\"", "NET_");
    }

    private void enumeratePartitions(ComputerInfo computerInfo) throws ComputerInfoException {
        // Partition lines are those ending in a digit, with leading spaces stripped.
        enumerate(computerInfo, "cat /proc/partitions | tail -n +3 | grep \"[0-9]$\" | sed \"s/^ *//\"", "PART_");
    }

    /**
     * Adds one resource per output line, in output order, named prefix plus index from 0.
     */
    private void enumerate(ComputerInfo computerInfo, String command, String prefix) throws ComputerInfoException {
        taskExecutor.execute(new String[] {"/bin/sh", "-c", command});
        List<String> lines = taskExecutor.getResultLines();
        int i = 0;
        for (String line: lines) {
            computerInfo.addResource( new CompResource.Builder()
                    .name(prefix + i++)
                    .value(replaceLineSeparatorForWin(line))
                    .build());
        }
    }

    private void enumerateVideoAdapters(ComputerInfo computerInfo) throws ComputerInfoException {
        // Finds device directories under /sys/devices/pci0000:00 whose class file contains
        // 0x030000; each value is that directory's vendor and device file contents joined by a
        // colon.
        taskExecutor.execute(new String[] {"/bin/sh", "-c",
                "find /sys/devices/pci0000:00 -name \"class\" | xargs grep -l 0x030000 | sed \"s|/class||\""});
        List<String> lines = taskExecutor.getResultLines();
        int i = 0;
        for (String line: lines) {
            String cmd = "echo \"`cat " + line + "/vendor`:`cat " + line + "/device`\"";
            computerInfo.addResource( new CompResource.Builder()
                    .name("VIDEO_" + i++)
                    .value(replaceLineSeparatorForWin(getSingleLineOutput(cmd)))
                    .build());
        }
    }

    private void getOSName(ComputerInfo computerInfo) throws ComputerInfoException {
        StringBuilder result = new StringBuilder();
        // The first existing release file in this order is used; if none exists, the value begins
        // with a space followed by the uname -m machine name.
        if (new File("/etc/lsb-release").exists()) {
            // Keeps the quoted text of the DESCRIPTION line.
            result.append(getSingleLineOutput("cat /etc/lsb-release | grep DESCRIPTION | sed \"s/.*=\\\"\\(.*\\)\\\"/\\1/\""));
        } else if (new File("/etc/debian_version").exists()) {
            result.append(getSingleLineOutput("cat /etc/debian_version"));
        } else if (new File("/etc/mandriva-release").exists()) {
            result.append(getSingleLineOutput("cat /etc/mandriva-release"));
        } else if (new File("/etc/fedora-release").exists()) {
            result.append(getSingleLineOutput("cat /etc/fedora-release"));
        } else if (new File("/etc/redhat-release").exists()) {
            result.append(getSingleLineOutput("cat /etc/redhat-release"));
        }
        result.append(" " + getSingleLineOutput("uname -m"));
        computerInfo.addResource( new CompResource.Builder()
                .name("OS_0")
                .value(replaceLineSeparatorForWin(result.toString()))
                .build());
    }

    private void getSysName(ComputerInfo computerInfo) throws ComputerInfoException {
        computerInfo.addResource( new CompResource.Builder()
                .name("Sys name_0")
                .value(replaceLineSeparatorForWin(getSingleLineOutput("hostname")))
                .build());
    }

    private void getMemInfo(ComputerInfo computerInfo) throws ComputerInfoException {
        // Takes the number before k or K that follows a slash in the dmesg Memory: line and
        // multiplies it by 1024 in bc, e.g. .../2048000k available gives 2097152000 bytes.
        computerInfo.addResource( new CompResource.Builder()
                .name("Phys mem_0")
                .value(replaceLineSeparatorForWin(getSingleLineOutput(
                        "echo \"`dmesg | grep Memory: | sed 's|.*/\\([0-9]*\\)[kK] .*|\\1|'`*1024\""
                        + "| bc")))
                .build());
    }

    /**
     * Trim string.
     * @param str string for trime
     * @return result
     */
    private String trim(String str) {
        if (str == null) {
            return null;
        }
        return str.trim();
    }
    private String replaceLineSeparatorForWin(String value) {
        // On systems whose separator is not CRLF, each CR or LF character on its own becomes CRLF,
        // so abc\n becomes abc\r\n; with a CRLF separator the value is untouched.
        if (value != null && !System.lineSeparator().equals(WINDOWS_LINE_SEPARATE)) {
            value = value.replaceAll("\\r|\\n", WINDOWS_LINE_SEPARATE);
        }
        return value;
    }

    /**
     * Holds the message for a malformed /proc/cpuinfo line; the annotation gives its default
     * wording.
     */
    @Localizable
    interface IMessagesList {
        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);
        @DefaultString("Cannot parse CPU data.")
        String  cpuinfi_error();
    }
}
