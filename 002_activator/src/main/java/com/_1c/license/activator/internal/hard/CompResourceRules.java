package com._1c.license.activator.internal.hard;

/**
 * Data comparison rules.
 */
public enum  CompResourceRules {
    /**
     * Always different.
     */
    NO,
    /**
     * Old behavior.
     */
    OLD,
    /**
     * Always equal.
     * Example: VenDev.
     */
    YES
}
