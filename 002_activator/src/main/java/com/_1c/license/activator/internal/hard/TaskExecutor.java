package com._1c.license.activator.internal.hard;

import com._1c.license.activator.hard.ComputerInfoException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Runs an operating system command and keeps the lines of its output.
 */
public class TaskExecutor {

    private final Executor executor;

    private List<String> resultLines = new LinkedList<>();

    /**
     * Constructor.
     * @param executor executor that reads the command's output and error streams
     */
    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Run a command and wait for it to end.
     * @param command command line and its arguments
     * @throws ComputerInfoException if the command cannot be run
     */
    public void execute(String[] command) throws ComputerInfoException {
        try {
            Process process = new ProcessBuilder(command).start();
            process.getOutputStream().close();
            FutureTask<List<String>> output = new FutureTask<>(() -> readLines(process.getInputStream()));
            FutureTask<List<String>> errors = new FutureTask<>(() -> readLines(process.getErrorStream()));
            executor.execute(output);
            executor.execute(errors);
            resultLines = output.get();
            errors.get();
            process.waitFor();
        } catch (IOException | ExecutionException e) {
            throw new ComputerInfoException(IMessagesList.Messages.information_exception(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ComputerInfoException(IMessagesList.Messages.information_exception(), e);
        }
    }

    /**
     * Return the output lines of the last command.
     * @return output lines
     */
    public List<String> getResultLines() {
        return resultLines;
    }

    private static List<String> readLines(InputStream stream) throws IOException {
        List<String> lines = new LinkedList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
