/*
 * Tests two runtime helpers used by the activator.
 * ActivateLifecycle.readSystemInputWithPrintMessage must print its prompt before reading standard
 * input. DefaultThreadFactory must make numbered daemon threads whose uncaught exceptions
 * LoggingUncaughtExceptionHandler reports as warnings. LOGGER discards everything and is reused
 * elsewhere to build an ActivateLifecycle.
 */
package com._1c.license.activator.ring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.ring.framework.definition.IFrameworkLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

class ActivateLifecycleTest {

    /**
     * Shared with LicenseCheckCommandsTest, which needs an ActivateLifecycle only to collect this
     * machine's hardware.
     */
    static final IFrameworkLogger LOGGER = new IFrameworkLogger() {
        @Override
        public void warn(String message) {
        }

        @Override
        public void debug(String message) {
        }
    };

    @Test
    void standardInputIsReadAfterItsPrompt() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ActivateLifecycle lifecycle = new ActivateLifecycle(LOGGER,
                new ByteArrayInputStream("123-456\n".getBytes(StandardCharsets.UTF_8)), new PrintStream(out, true));
        // The input is returned with its trailing newline kept. The prompt is followed by two line
        // separators, so a blank line separates it from what follows.
        assertEquals("123-456\n", lifecycle.readSystemInputWithPrintMessage("Enter:"));
        assertEquals("Enter:" + System.lineSeparator() + System.lineSeparator(), out.toString());
    }

    @Test
    void threadsAreNamedDaemonsThatLogUncaughtExceptions() throws Exception {
        List<String> warnings = new ArrayList<>();
        // The proxy implements slf4j Logger by recording each warn call's first two arguments
        // joined by a space. Every method returns null, so the handler under test may call only
        // methods with reference or void results; a primitive result would fail on null.
        Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("warn")) {
                        warnings.add(args[0] + " " + args[1]);
                    }
                    return null;
                });
        DefaultThreadFactory factory = new DefaultThreadFactory("worker", null, new LoggingUncaughtExceptionHandler(logger),
                Thread.NORM_PRIORITY);
        // The first thread is never started. It only uses up number 1, showing that names count
        // from 1 per factory, so the next one is "worker-2".
        factory.newThread(() -> { });
        Thread thread = factory.newThread(() -> {
            throw new IllegalStateException("boom");
        });
        assertEquals("worker-2", thread.getName());
        assertTrue(thread.isDaemon());
        assertEquals(Thread.NORM_PRIORITY, thread.getPriority());
        thread.start();
        // join makes the handler's warning visible before it is asserted. The expected text holds
        // the thread name in quotes and then the exception's toString.
        thread.join();
        assertEquals(List.of("Uncaught exception in thread 'worker-2' java.lang.IllegalStateException: boom"), warnings);
    }
}
