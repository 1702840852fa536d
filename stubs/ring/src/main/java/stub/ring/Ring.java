/*
 * Stand-in for the host, 1C's ring command-line tool, which no registry serves: a short runner that
 * does the host's part for the license commands and no more.
 */
package stub.ring;

import com._1c.ring.framework.definition.Command;
import com._1c.ring.framework.definition.CommandContext;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.definition.NamedParam;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code license <command> [--param value | --flag]...}, or {@code license <command> --help}.
 */
public final class Ring {

    /** The package of the license commands: command {@code put} is {@code PutLicenseCommand}. */
    private static final String COMMANDS = "com._1c.license.activator.ring.";

    private Ring() {
    }

    public static void main(String[] args) throws Exception {
        System.exit(run(args));
    }

    /**
     * Runs one command on System.in and System.out, errors on System.err.
     *
     * @param args the command and its options
     * @return the exit code
     */
    public static int run(String... args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: license <command> [--param value | --flag]... | license <command> --help");
            return 1;
        }
        Class<?> type;
        try {
            type = Class.forName(COMMANDS + Character.toUpperCase(args[0].charAt(0)) + args[0].substring(1)
                    + "LicenseCommand");
        } catch (ClassNotFoundException e) {
            System.err.println("Unknown command: " + args[0]);
            return 1;
        }
        Command<?> command = (Command<?>) type.getDeclaredConstructor().newInstance();
        Map<String, Field> params = new LinkedHashMap<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(NamedParam.class)) {
                field.setAccessible(true);
                params.put(field.getAnnotation(NamedParam.class).name(), field);
            }
        }
        if (args.length == 2 && args[1].equals("--help")) {
            System.out.println(command.getDescription());
            for (String name : params.keySet()) {
                System.out.println("  --" + name + (params.get(name).getAnnotation(NamedParam.class).required()
                        ? " (required)" : "") + ": " + command.getParameterDescription(name));
            }
            return 0;
        }
        List<String> given = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            Field field = args[i].startsWith("--") ? params.get(args[i].substring(2)) : null;
            if (field == null) {
                System.err.println("Unknown parameter: " + args[i]);
                return 1;
            }
            given.add(args[i].substring(2));
            if (field.getType() == boolean.class) {
                field.setBoolean(command, true);
            } else if (i + 1 < args.length) {
                String value = args[++i];
                field.set(command, field.getType() == File.class ? new File(value) : value);
            } else {
                System.err.println("No value for parameter: " + args[i]);
                return 1;
            }
        }
        for (Map.Entry<String, Field> param : params.entrySet()) {
            if (param.getValue().getAnnotation(NamedParam.class).required() && !given.contains(param.getKey())) {
                System.err.println("Missing required parameter: --" + param.getKey());
                return 1;
            }
        }
        try {
            Object result = command.execute(new Context());
            if (result != null) {
                System.out.println(result);
            }
            return 0;
        } catch (CommandFailedException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                System.err.println(t.getMessage() != null ? t.getMessage() : t.toString());
            }
            return e.getCode();
        }
    }

    /** The context: a logger that writes warnings to System.err and drops debug lines. */
    private static final class Context implements CommandContext, IFrameworkLogger {

        @Override
        public IFrameworkLogger getLogger() {
            return this;
        }

        @Override
        public void warn(String message) {
            System.err.println("WARN " + message);
        }

        @Override
        public void debug(String message) {
        }
    }
}
