/*
 * Stand-in for the host, 1C's ring command-line tool (com._1c.ring.framework.definition),
 * which no registry serves: only the members that the license commands call.
 */
package com._1c.ring.framework.definition;

/**
 * What the host hands a command when it executes it.
 */
public interface CommandContext {

    /**
     * @return the host's logger
     */
    IFrameworkLogger getLogger();
}
