/*
 * Stand-in for the host, 1C's ring command-line tool (com._1c.ring.framework.definition),
 * which no registry serves: only the members that the license commands call.
 */
package com._1c.ring.framework.definition;

/**
 * A command of the host: its {@link NamedParam} fields are set from the command line, then it is executed.
 *
 * @param <T> the type of its result
 */
public abstract class Command<T> {

    /**
     * Executes the command.
     *
     * @param context the host's context
     * @return the result that the host prints
     * @throws CommandFailedException if the command fails
     */
    public abstract T execute(CommandContext context) throws CommandFailedException;

    /**
     * @return the description that {@code --help} prints
     */
    public abstract String getDescription();

    /**
     * @param paramName the name of a {@link NamedParam}
     * @return its description, or null
     */
    public abstract String getParameterDescription(String paramName);
}
