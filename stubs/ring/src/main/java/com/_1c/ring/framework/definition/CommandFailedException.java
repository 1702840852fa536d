/*
 * Stand-in for the host, 1C's ring command-line tool (com._1c.ring.framework.definition),
 * which no registry serves: only the members that the license commands call.
 */
package com._1c.ring.framework.definition;

/**
 * A command failed: the host prints the message and its causes' messages and exits with the code.
 */
public class CommandFailedException extends RuntimeException {

    private final int code;

    public CommandFailedException(String message) {
        this(1, message);
    }

    public CommandFailedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CommandFailedException(String message, Throwable cause) {
        super(message, cause);
        this.code = 1;
    }

    /**
     * @return the exit code
     */
    public int getCode() {
        return code;
    }
}
