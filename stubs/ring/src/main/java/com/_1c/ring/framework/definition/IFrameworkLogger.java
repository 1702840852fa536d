/*
 * Stand-in for the host, 1C's ring command-line tool (com._1c.ring.framework.definition),
 * which no registry serves: only the members that the license commands call.
 */
package com._1c.ring.framework.definition;

/**
 * The host's logger.
 */
public interface IFrameworkLogger {

    void warn(String message);

    void debug(String message);
}
