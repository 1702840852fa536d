/*
 * Filters and normalizes the hardware resources of one ComputerInfo before they are sent for
 * activation. getProcessed walks the resources given to the constructor in order and picks a
 * branch by a substring of each name. Some kinds are dropped outright, and disk, CPU, install date
 * and OS version values are rewritten into new CompResource objects. On Windows, network entries
 * also get a comparison rule from withVenDevRule, which relies on hasSubstrWithVenDev and
 * eraseFld. The date formatter is an instance field whose time zone is reset on each date
 * conversion, so one instance carries that state between calls.
 */
package com._1c.license.activator.internal.hard;

import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.OsFamily;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preparing hardware data for transmission to the activation service.
 */
public class HardProcessing {

    private final static Logger LOGGER = LoggerFactory.getLogger(HardProcessing.class);

    /**
     * Regex pattern for check mac address.
     */
    private final static Pattern MAC_ADDRESS_PATTERN = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})");

    /**
     * Character for split component resource value.
     */
    private final static String SPLIT_VALUES = ",";

    /**
     * Date format for windows.
     */
    private final SimpleDateFormat winDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Component information instance.
     */
    private final ComputerInfo computerInfo;
    /**
     * Operational system family.
     */
    private final OsFamily family;

    /**
     * Constructor.
     * @param computerInfo computer information
     * @param family operational system family
     */
    public HardProcessing(ComputerInfo computerInfo, OsFamily family) {
        this.computerInfo = computerInfo;
        this.family = family;
    }

    /**
     * Return processed computer information.
     * @return processed computer information
     */
    public ComputerInfo getProcessed() {
        // Kept resources go into a new ComputerInfo in the order they are read, either as they
        // came or as rebuilt copies; the source object is only read.
        ComputerInfo processed = new ComputerInfo();
        for (CompResource resource: computerInfo.getResources()) {

            // A resource is kept unless a branch clears this flag, so names that match no branch
            // pass through unchanged.
            boolean toPush = true;

            // Entries with a null name or value are left out of the result entirely.
            if (resource.getName() == null || resource.getValue() == null) {
                continue;
            }

            String value = resource.getValue();

            // Branches are tried in this order and only the first matching name substring applies,
            // so a name containing both NET_ and DISK_ is treated as a network entry.
            if (resource.getName().contains("NET_")) {

                // Adapters described as 1394, USB, WAN or RAS are dropped on every OS, and
                // Bluetooth ones on Windows; other Windows adapters need a MAC address or a comma
                // field holding VEN_ and DEV_, while other systems need a MAC address.
                if (value.contains("1394")) {
                    toPush = false;
                } else if (value.contains("USB")) {
                    toPush = false;
                } else if (value.contains("WAN")) {
                    toPush = false;
                } else if (value.contains("RAS")) {
                    toPush = false;
                } else if (family.equals(OsFamily.WINDOWS) && resource.getValue().contains("Bluetooth")) {
                    toPush = false;
                } else if (family.equals(OsFamily.WINDOWS)) {
                    if (!hasMacAddr(value) && !hasSubstrWithVenDev(value)) {
                        toPush = false;
                    }

                } else if (!hasMacAddr(value)) {
                    toPush = false;
                }

                // Every Windows network entry is rebuilt with a comparison rule here, even one
                // already marked to drop; a NO rule drops it whatever the checks above decided.
                if (family.equals(OsFamily.WINDOWS)) {
                    resource = withVenDevRule(resource);
                    if (resource.getCmpRule().equals(CompResourceRules.NO))
                        toPush = false;
                }
            } else if (resource.getName().contains("VIDEO_")) {
                // Video and partition entries are never sent.
                toPush = false;
            } else if (resource.getName().contains("PART_")) {
                toPush = false;
            } else if (resource.getName().contains("DISK_")) {
                if (value.contains("1394")) {
                    // A 1394 or USB disk is marked to drop, but its value is still trimmed below.
                    toPush = false;
                } else if (value.contains("USB")) {
                    toPush = false;
                }
                // String.split discards trailing empty fields, so trailing commas do not count
                // toward the field totals below.
                String[] diskValues = value.split(SPLIT_VALUES);
                // drop the leading fields of disk info
                if (diskValues.length >= 7) {
                    // With exactly 7 fields one leading field is skipped, with 8 or more two:
                    // a,b,c,d,e,f,g becomes b,c,d,e,f,g and a,b,c,d,e,f,g,h becomes c,d,e,f,g,h.
                    int skip = diskValues.length == 7 ? 1 : 2;
                    StringBuilder diskResult = new StringBuilder();
                    for(int i = skip; i < diskValues.length; ++i) {
                        diskResult.append(diskValues[i]
                                + (i + 1 == diskValues.length ? "" : SPLIT_VALUES));
                    }
                    resource = new CompResource.Builder().name(resource.getName())
                            .value(diskResult.toString()).build();
                }
            // cpu info: drop the field with index 4
            } else if (resource.getName().contains("CPU_")) {
                String[] cpuValues = value.split(SPLIT_VALUES);
                // Only values with more than 3 fields are rewritten; a,b,c,d,e,f becomes
                // a,b,c,d,f, while a 4-field value has no index 4 and is only rejoined.
                if (cpuValues.length > 3) {
                    StringBuilder cpuResult = new StringBuilder();
                    for (int i = 0; i < cpuValues.length; ++i) {
                        // skip field with index 4
                        if (i == 4) {
                            continue;
                        }
                        cpuResult.append(cpuValues[i]
                                + (i + 1 == cpuValues.length ? "" : SPLIT_VALUES));
                    }
                    resource = new CompResource.Builder().name(resource.getName())
                            .value(cpuResult.toString()).build();
                }
            // convert windows date to unix date
            } else if (resource.getName().contains("OS Inst Date_")) {
                // Expects the form yyyyMMddHHmmss.ffffff+MMM, where MMM is the offset from GMT in
                // minutes; a value without exactly one dot is kept unchanged.
                String[] winTimes = value.split("\\.");
                if (winTimes.length == 2) {
                    boolean plus = true;
                    String[] ext = winTimes[1].split("\\+");
                    // When splitting on + does not give two parts, the offset is taken after a
                    // minus sign and negated.
                    if (ext.length != 2) {
                        plus = false;
                        ext = winTimes[1].split("\\-");
                    }
                    if (ext.length == 2) {
                        try {
                            TimeZone timeZone = TimeZone.getTimeZone("GMT");
                            // Minutes become milliseconds, e.g. +180 gives a raw offset of
                            // 10800000 ms, three hours ahead of GMT.
                            int tz = Integer.valueOf(ext[1]) * 60 * 1000;
                            timeZone.setRawOffset(plus ? tz : -tz);
                            winDateFormat.setTimeZone(timeZone);
                            // The part before the dot is parsed in that zone, and the epoch
                            // milliseconds are divided by 1000 so the stored value is whole Unix
                            // seconds.
                            Date date = winDateFormat.parse(winTimes[0]);
                            resource = new CompResource.Builder().name(resource.getName())
                                    .value(String.valueOf(date.getTime() / 1000)).build();
                        } catch (ParseException | NumberFormatException e) {
                            // On a bad offset or date text the original value is kept and the
                            // entry is still sent.
                            LOGGER.debug("Parse date error fow : {}", value);
                        }
                    }
                }
            } else if (resource.getName().contains("OS Ver_")) {
                // Keeps the digits of the leading version numbers. Non-digits before the first
                // digit are ignored; after it, the first non-digit adds a dot and the second ends
                // the scan, since the flag is never reset. For example, Version 6.1.7601 becomes
                // 6.1, and a value with no digits stays as is.
                char[] array = value.toCharArray();
                StringBuilder sb = new StringBuilder();
                int currentNumber = 0;
                boolean prevSymbolIsNumeric = false;
                for (int i = 0; i < array.length; ++i) {
                    if (StringUtils.isNumeric(String.valueOf(array[i]))) {
                        sb.append(array[i]);
                        prevSymbolIsNumeric = true;
                    } else {
                        if (prevSymbolIsNumeric) {
                            ++currentNumber;
                            if (currentNumber == 1) {
                                sb.append(".");
                            }
                        }
                    }
                    if (currentNumber >= 2) {
                        break;
                    }
                }
                if (sb.length() > 0) {
                    resource = new CompResource.Builder().name(resource.getName())
                            .value(sb.toString()).build();
                }
            } else if (resource.getName().contains("OS_") && family.equals(OsFamily.LINUX)) {
                // On Linux the OS_ entry is dropped; the OS Inst Date_ and OS Ver_ names do not
                // contain OS_ and are handled above.
                toPush = false;
            }

            if (toPush) {
                processed.addResource(resource);
            }
        }
        return processed;
    }

    /**
     * Check if string contains mac address.
     * @param mac string for check
     * @return check result
     */
    private boolean hasMacAddr(String mac) {
        // find looks anywhere in the value, so eth0 00:1A:2B:3C:4D:5E matches; six hex pairs
        // separated by colons or hyphens are required.
        return MAC_ADDRESS_PATTERN.matcher(mac).find();
    }

    /**
     * Check if any substring contains both identifiers VEN_ and DEV_.
     * @param value component resource value
     * @return check result.
     */
    private boolean hasSubstrWithVenDev(String value) {
        // Each comma field is uppercased on its own, so lower-case ven_ and dev_ match too, but
        // both must sit in the same field.
        String[] subValues = value.split(",");
        for (String val : subValues) {
            val = val.toUpperCase();
            if (val.contains("VEN_") && val.contains("DEV_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get VenDev identifiers.
     * @param comp component resource
     * @return component resource with comparison rule set and one field erased
     */
    private CompResource withVenDevRule(CompResource comp) {
        CompResourceRules cmpRule= comp.getCmpRule();
        String name = comp.getName();
        String value = comp.getValue();
        // A VEN_/DEV_ field gives YES and drops field 0, e.g. Adapter,PCI\VEN_x&DEV_y,z becomes
        // PCI\VEN_x&DEV_y,z. Otherwise field 2 is removed: a value with three or more fields
        // changes and gets NO, so getProcessed drops it, while one with one or two fields stays
        // the same and gets OLD.
        if (hasSubstrWithVenDev(comp.getValue())) {
            cmpRule = CompResourceRules.YES;
            value = eraseFld(value, 0);
        } else {
            String res = eraseFld(value, 2);
            if (!res.equals(value)) {
                cmpRule = CompResourceRules.NO;
            } else {
                cmpRule = CompResourceRules.OLD;
            }
            value = res;
        }

        return new CompResource.Builder()
                .cmpRule(cmpRule)
                .name(name)
                .value(value).build();
    }

    /**
     * Erase a field from comma separated value.
     * @param value string for check
     * @param nFld index of field to erase
     * @return string without field
     */
    private String eraseFld(String value, int nFld) {
        if (value == null || value.isEmpty()) {
            return value;
        } else {
            // Trailing empty fields are lost in split, so a,b, is rebuilt as a,b even when no
            // field is erased.
            String[] values = value.split(",");
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < values.length; ++i) {
                if (i == nFld) {
                    continue;
                }

                sb.append(values[i]);
                // When the erased field is the last one, the loop stops after the field before it
                // so no trailing comma is written: a,b,c with nFld 2 gives a,b, and with nFld 1 it
                // gives a,c.
                if (i + 2 == values.length && i + 1 == nFld) {
                    break;
                }
                if (i + 1 < values.length) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }
    }

}
